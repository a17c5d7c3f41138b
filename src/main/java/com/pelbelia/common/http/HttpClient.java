/*
 * Posts form bodies to the host string plus a service name on one shared OkHttp client and turns
 * each JSON answer into a code, a msg and an info array of strings. Answers and errors reach the
 * HttpCallback on the main thread through deliver, which drops them if the call was cancelled in
 * the meantime. Each request is tagged with its service name, so cancel(service) stops every
 * queued or running call to that service.
 */
package com.pelbelia.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbelia.common.R;
import com.pelbelia.common.utils.WordUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Shared by every request, so the dispatcher that cancel scans sees all calls made through
     * this class.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    /**
     * Posts to one of the backend's services, tagged with the service's name. The answer's
     * {code, msg, info[]} reaches the callback on the main thread, unless the call was cancelled.
     */
    public static void post(String service, RequestBody body, final HttpCallback callback) {
        // The tag is the service name alone, so all pending calls to one service share a tag and
        // are cancelled together.
        Request request = new Request.Builder().url(WordUtil.getString(R.string.host) + service)
                .tag(service).post(body).build();
        sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is routed through onFailure, so the caller sees onError rather
                // than a code.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // The body must be a JSON object with code, msg and an info array; a non-object
                // body or a missing field throws here, and onSuccess is never reached.
                JsonObject obj = JsonParser.parseString(response.body().string()).getAsJsonObject();
                final int code = obj.get("code").getAsInt();
                final String msg = obj.get("msg").getAsString();
                JsonArray array = obj.getAsJsonArray("info");
                final String[] info = new String[array.size()];
                for (int i = 0; i < info.length; i++) {
                    JsonElement element = array.get(i);
                    // Primitives come through as their text, for example the number 3 as "3";
                    // objects, arrays and JSON null come through as their JSON text, so null
                    // becomes the string "null".
                    info[i] = element.isJsonPrimitive() ? element.getAsString() : element.toString();
                }
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(code, msg, info);
                    }
                });
            }
        });
    }

    private static void deliver(final Call call, final Runnable runnable) {
        // Cancellation is checked on the main thread at the moment of delivery, so a cancel made
        // after the answer arrived but before this runnable runs still suppresses the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    public static void cancel(String tag) {
        // Queued and running calls are copied into one list first, so cancelling does not touch
        // the dispatcher's own collections while they are iterated. The tag must not be null,
        // since equals is called on it.
        List<Call> calls = new ArrayList<>(sOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(sOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
