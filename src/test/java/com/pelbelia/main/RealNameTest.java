/*
 * Robolectric tests for the real-name verification screens: RealNameActivity for a first
 * submission, and RealNameCheckActivity, reached from Auth2Activity, for viewing or resubmitting a
 * record. Each submit flow types the fields and picks an ID photo through the camera-or-album
 * dialog. It then waits until the upload has set the activity's handcard field, taps submit and
 * checks the record the backend stores. Other tests check the toast each missing field gives, that
 * a pending record is locked, and that a backend refusal or a failed upload keeps the screen open.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.activity.Auth2Activity;
import com.pelbelia.main.activity.RealNameActivity;
import com.pelbelia.main.activity.RealNameCheckActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RealNameTest extends AppTestCase {

    /**
     * Relative to the working directory; it is used both as a file URI for the album result and as
     * raw bytes for the camera output.
     */
    private static final String PHOTO = "stubs/files/handcard.png";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the photo, picks Camera (0) or Album (1) and returns the intent that opens that app.
     */
    private static Intent pick(Activity activity, int item) {
        View card = activity.findViewById(R.id.iv_card);
        // iv_card is visible once a photo is shown, as the album test checks; otherwise the tap
        // goes to ll_handimg.
        click(card.getVisibility() == View.VISIBLE ? card : activity.findViewById(R.id.ll_handimg));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The started intent is returned so the test can answer it through receiveResult, as the
        // chosen app would.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void waitForUpload(Activity activity, String name) throws InterruptedException {
        // handcard is the activity's private upload address, read by reflection. The backend names
        // the first upload it gets 1_ plus the last path segment, so "alumb_" matches an album
        // upload and "camera_" a camera one.
        waitFor(() -> ReflectionHelpers.<String>getField(activity, "handcard").contains("/files/1_" + name));
    }

    private static void submit(Activity activity) throws InterruptedException {
        click(activity.findViewById(R.id.btn_submit));
        waitFor(activity::isFinishing);
    }

    @Test
    public void submitsWithAnAlbumPhoto() throws Exception {
        Activity activity = open(RealNameActivity.class, null);
        type(activity, R.id.et_name, "Han Meimei");
        type(activity, R.id.et_phone, "13900000000");
        type(activity, R.id.et_cd, "110101199202021234");
        Intent album = pick(activity, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PHOTO))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_card).getVisibility());
        waitForUpload(activity, "alumb_");

        submit(activity);
        // setUserAuth writes the form into record 0 and resets its status to "0", whatever it was
        // before.
        assertEquals("0", record(0).get("status").getAsString());
        assertEquals("Han Meimei", record(0).get("name").getAsString());
        assertEquals("13900000000", record(0).get("mobile").getAsString());
        assertEquals("110101199202021234", record(0).get("cardno").getAsString());
        assertTrue(record(0).get("handcard").getAsString().startsWith(WordUtil.getString(R.string.host) + "files/1_alumb_"));
    }

    @Test
    public void resubmitsAFailedVerificationWithACameraPhoto() throws Exception {
        // Record 0 is marked "2" before Auth2Activity loads it, so the check screen offers a
        // resubmit labelled check_fail.
        record(0).addProperty("status", "2");
        Activity auth = open(Auth2Activity.class, null);
        waitFor(() -> auth.findViewById(R.id.rl_shiming).getVisibility() == View.VISIBLE);
        click(auth.findViewById(R.id.rl_shiming));
        Activity activity = open(RealNameCheckActivity.class, started(auth, RealNameCheckActivity.class));
        assertEquals("Li Lei", text(activity, R.id.et_name));
        assertEquals(WordUtil.getString(R.string.check_fail), text(activity, R.id.btn_submit));

        Intent camera = pick(activity, 0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test writes the photo into the EXTRA_OUTPUT URI itself, and
        // the result then comes with null data.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get(PHOTO)));
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitForUpload(activity, "camera_");

        submit(activity);
        assertEquals("0", record(0).get("status").getAsString());
        assertTrue(record(0).get("handcard").getAsString().contains("/files/1_camera_"));
    }

    @Test
    public void missingFieldsGiveTheirToasts() {
        Activity activity = open(RealNameActivity.class, null);
        // Each step fills the field the previous step found missing (0 fills none) and expects the
        // next toast. An empty form gives name_no; with a name it gives mobile_no; with a phone it
        // gives hand_card_no.
        int[][] steps = {{0, R.string.name_no}, {R.id.et_name, R.string.mobile_no}, {R.id.et_phone, R.string.hand_card_no}};
        for (int[] step : steps) {
            if (step[0] != 0) {
                type(activity, step[0], "x");
            }
            click(activity.findViewById(R.id.btn_submit));
            assertEquals(WordUtil.getString(step[1]), toast());
        }
        // Opened with every field except cardNo, the check screen passes the other checks and
        // stops at card_no.
        Intent intent = new Intent().putExtra("name", "Li Lei").putExtra("phone", "1").putExtra("status", "2")
                .putExtra("handcard", "handcard.png");
        click(open(RealNameCheckActivity.class, intent).findViewById(R.id.btn_submit));
        assertEquals(WordUtil.getString(R.string.card_no), toast());
    }

    @Test
    public void pendingVerificationCannotBeResubmitted() {
        // Status "0" makes the button read video_status_verify and not clickable; taps on it and
        // on the photo then give no toast and no dialog.
        Activity activity = open(RealNameCheckActivity.class, new Intent().putExtra("name", "Li Lei").putExtra("status", "0"));
        assertEquals(WordUtil.getString(R.string.video_status_verify), text(activity, R.id.btn_submit));
        assertFalse(activity.findViewById(R.id.btn_submit).isClickable());
        click(activity.findViewById(R.id.btn_submit));
        click(activity.findViewById(R.id.iv_card));
        assertNull(toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backendRefusalAndFailedUploadKeepTheScreen() throws Exception {
        // A name of one space passes the screen's checks, since the toast then comes from the
        // backend, whose trim rejects it.
        Intent intent = new Intent().putExtra("name", " ").putExtra("cardNo", "1").putExtra("phone", "1")
                .putExtra("status", "2").putExtra("handcard", "handcard.png");
        Activity activity = open(RealNameCheckActivity.class, intent);
        click(activity.findViewById(R.id.btn_submit));
        waitFor(() -> toast() != null);
        assertEquals("Name, phone and ID photo are required", toast());
        assertFalse(activity.isFinishing());
        // With the backend stopped the album upload fails, and the next submit reports the ID
        // photo missing, although the screen opened with handcard.png.
        backend.stop();
        shadowOf(activity).receiveResult(pick(activity, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PHOTO))));
        waitFor(() -> WordUtil.getString(R.string.upload_fail).equals(toast()));
        click(activity.findViewById(R.id.btn_submit));
        assertEquals(WordUtil.getString(R.string.hand_card_no), toast());
    }
}
