/*
 * An HTTP server on the loopback address that keeps verification records and contact details in
 * the given JSON object and changes them in place, so tests can read data after a request.
 * getAuthStatus answers deep copies with file names turned into full addresses. setUserAuth
 * rejects a blank name, mobile or handcard; otherwise it overwrites record 0 and sets its status
 * to "0". seveWeixin overwrites the contact. Uploads are kept in memory under the upload count
 * plus one and the last path segment. /files/ serves these uploads or files under stubs/files, and
 * answers 404 for anything else.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here. One user: it keeps the verification
 * records and the contact details in memory, starting from stubs/backend.json (edit the statuses
 * there: -1, 0, 1, 2; drop the second record for one record). It stores uploaded files and serves
 * them and the placeholder images in stubs/files, answering each file's full address on this host.
 * Every answer is {code, msg, info[]}. Run alone: see the README.
 */
public class BackendStandIn {

    public final JsonObject data;
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public BackendStandIn(JsonObject data, int port) throws IOException {
        this.data = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/getAuthStatus", this::getAuthStatus);
        mServer.createContext("/setUserAuth", this::setUserAuth);
        mServer.createContext("/seveWeixin", this::seveWeixin);
        mServer.createContext("/upload/", this::upload);
        mServer.createContext("/files/", this::file);
        mServer.start();
    }

    public static JsonObject load() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        new BackendStandIn(load(), port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    private void getAuthStatus(HttpExchange ex) throws IOException {
        JsonArray records = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("auth_info")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            for (String key : new String[]{"handcard", "auth_icon"}) {
                if (record.has(key)) {
                    record.addProperty(key, address(ex, record.get(key).getAsString()));
                }
            }
            for (String key : new String[]{"thumb", "video_thumb", "video"}) {
                if (record.has(key)) {
                    record.addProperty(key + "_format", address(ex, record.get(key).getAsString()));
                }
            }
            if (record.has("backwall_list")) {
                JsonArray list = new JsonArray();
                for (JsonElement name : record.getAsJsonArray("backwall_list")) {
                    list.add(address(ex, name.getAsString()));
                }
                record.add("backwall_list_format", list);
            }
            records.add(record);
        }
        JsonObject bean = new JsonObject();
        bean.add("auth_info", records);
        answer(ex, 0, "", bean);
    }

    private void setUserAuth(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        for (String key : new String[]{"name", "mobile", "handcard"}) {
            if (form.getOrDefault(key, "").trim().isEmpty()) {
                answer(ex, 1001, "Name, phone and ID photo are required");
                return;
            }
        }
        JsonObject record = data.getAsJsonArray("auth_info").get(0).getAsJsonObject();
        for (String key : new String[]{"name", "mobile", "cardno", "handcard"}) {
            record.addProperty(key, form.getOrDefault(key, ""));
        }
        record.addProperty("status", "0");
        answer(ex, 0, "Submitted, please wait for the review");
    }

    private void seveWeixin(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject contact = data.getAsJsonObject("contact");
        contact.addProperty("weixin", form.getOrDefault("weixin", ""));
        contact.addProperty("weixin_price", form.getOrDefault("weixin_price", ""));
        answer(ex, 0, "Contact details saved");
    }

    private void upload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = (mUploads.size() + 1) + "_" + path.substring(path.lastIndexOf('/') + 1);
        mUploads.put(name, ex.getRequestBody().readAllBytes());
        answer(ex, 0, "", name, address(ex, name));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = mUploads.get(name);
        Path path = Paths.get("stubs/files", name).normalize();
        if (bytes == null && path.startsWith("stubs/files") && Files.isRegularFile(path)) {
            bytes = Files.readAllBytes(path);
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, bytes);
    }

    /**
     * A file's full address, from the host and port that the request was sent to.
     */
    private static String address(HttpExchange ex, String name) {
        return name.startsWith("http") ? name : "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange ex, int code, String msg, Object... info) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("info", new Gson().toJsonTree(info));
        send(ex, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
