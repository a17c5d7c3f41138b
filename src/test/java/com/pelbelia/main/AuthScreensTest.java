/*
 * Checks the verification list screen, the two-row Auth2Activity and the read-only record screens
 * against BackendStandIn's two records: real-name at index 0 and anchor at index 1. The tests
 * cover row texts and icons, routing of the real-name row by status, the lock on the anchor row,
 * fewer records after a refresh, and a cancelled call never reaching onSuccess. Record data is
 * edited through record() before a screen asks for it.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.BitmapList;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.activity.AnchorAuthActivity;
import com.pelbelia.main.activity.Auth2Activity;
import com.pelbelia.main.activity.AuthActivity;
import com.pelbelia.main.activity.MyAuthActivity;
import com.pelbelia.main.activity.RealNameActivity;
import com.pelbelia.main.activity.RealNameCheckActivity;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

public class AuthScreensTest extends AppTestCase {

    /**
     * Opens a screen and waits until it shows backend data: either the real-name row is visible or
     * the list has at least one row.
     */
    private static Activity openAnswered(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = open(screen, null);
        waitFor(() -> activity.findViewById(R.id.rl_shiming).getVisibility() == View.VISIBLE
                || ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return activity;
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for an unbound row, so this must be called
        // only after the rows are laid out.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView image(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits until the screens' image download threads have ended.
     */
    private static void waitForDownloads() throws InterruptedException {
        // Finds the download threads by a class name ending in $MyThread and waits until none is
        // alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$MyThread")));
    }

    @Test
    public void listShowsEachRecordAndOpensIt() throws Exception {
        // Cleared first, so the later assertNotNull proves that this run downloaded the cover.
        BitmapList.sBitmap = null;
        Activity activity = openAnswered(AuthActivity.class);
        // One row for each of the two served records.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() == 2);
        assertEquals("Under review", ((TextView) row(activity, 1).findViewById(R.id.tv_status)).getText().toString());
        waitForDownloads();
        // Two back-wall bitmaps are expected from the served anchor record.
        assertEquals(2, BitmapList.list.size());
        assertNotNull(BitmapList.sBitmap);
        // Row 1 is the anchor record and opens AnchorAuthActivity; row 0 is the real-name record,
        // which with the served status opens MyAuthActivity.
        click(row(activity, 1));
        started(activity, AnchorAuthActivity.class);
        click(row(activity, 0));
        Activity myAuth = open(MyAuthActivity.class, started(activity, MyAuthActivity.class));
        assertEquals("Li Lei", text(myAuth, R.id.tv_name));
        assertEquals("110101199001011234", text(myAuth, R.id.tv_card));
        assertEquals("13800000000", text(myAuth, R.id.tv_phone));
        // The card image arrives asynchronously through Glide, so the test polls for it.
        waitFor(() -> image(myAuth, R.id.iv_card).getDrawable() != null);
    }

    @Test
    public void twoRowsShowTheirIconsAndOpenTheAnchorRecord() throws Exception {
        // Marks the anchor record verified and points its first back-wall entry at a file that
        // does not exist; the anchor screen is still expected to show two back-wall views.
        record(1).addProperty("status", "1");
        record(1).getAsJsonArray("backwall_list").set(0, new JsonPrimitive("missing.png"));
        Activity activity = openAnswered(Auth2Activity.class);
        // With anchor status 1, img_author must show the verified icon resource.
        assertEquals(R.mipmap.yirenzheng, shadowOf(image(activity, R.id.img_author).getDrawable()).getCreatedFromResId());
        waitFor(() -> image(activity, R.id.img2).getDrawable() != null);
        waitForDownloads();
        click(activity.findViewById(R.id.rl_zhubo));
        Activity anchor = open(AnchorAuthActivity.class, started(activity, AnchorAuthActivity.class));
        assertEquals("Verified", text(anchor, R.id.tv_status));
        // The expected video text is the host setting plus files/intro.mp4.
        assertEquals(WordUtil.getString(R.string.host) + "files/intro.mp4", text(anchor, R.id.tv_video));
        assertNotNull(image(anchor, R.id.iv_cover).getDrawable());
        assertEquals(2, ((LinearLayout) anchor.findViewById(R.id.ll_backwall)).getChildCount());
    }

    @Test
    public void eachStatusRoutesTheRealNameRowFromBothScreens() throws Exception {
        // Maps each real-name status to the screen its row must open: -1 opens RealNameActivity, 0
        // and 2 open RealNameCheckActivity, and 1 opens MyAuthActivity.
        Object[][] routes = {{"-1", RealNameActivity.class}, {"0", RealNameCheckActivity.class},
                {"1", MyAuthActivity.class}, {"2", RealNameCheckActivity.class}};
        for (Object[] route : routes) {
            record(0).addProperty("status", (String) route[0]);
            Activity two = openAnswered(Auth2Activity.class);
            click(two.findViewById(R.id.rl_shiming));
            Activity list = openAnswered(AuthActivity.class);
            click(row(list, 0));
            for (Activity screen : new Activity[]{two, list}) {
                // Both screens are checked for every status, so the two routings must agree.
                String status = started(screen, (Class<?>) route[1]).getStringExtra("status");
                // Only RealNameCheckActivity receives the status extra; the other targets must get
                // none.
                assertEquals(route[1] == RealNameCheckActivity.class ? route[0] : null, status);
            }
        }
    }

    @Test
    public void anchorRowIsLockedUntilRealNameIsVerified() throws Exception {
        // Status 2 leaves the real-name record unverified, so the anchor row must refuse to open.
        record(0).addProperty("status", "2");
        Activity activity = openAnswered(Auth2Activity.class);
        assertEquals(R.mipmap.weirenzheng, shadowOf(image(activity, R.id.img_auth).getDrawable()).getCreatedFromResId());
        click(activity.findViewById(R.id.rl_zhubo));
        // A refusal means the auth_no toast is shown and no activity is started.
        assertEquals(WordUtil.getString(R.string.auth_no), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fewerRecordsShowFewerRowsAlsoOnRefresh() throws Exception {
        ActivityController<Auth2Activity> two = Robolectric.buildActivity(Auth2Activity.class).setup();
        waitFor(() -> two.get().findViewById(R.id.rl_zhubo).getVisibility() == View.VISIBLE);
        // Drops the anchor record from the served data before the screen refreshes.
        backend.data.getAsJsonArray("auth_info").remove(1);
        // The pause and resume cycle is expected to make the screen request the status again.
        two.pause().resume();
        // Waits until the refreshed answer has redrawn the verified icon.
        waitFor(() -> shadowOf(image(two.get(), R.id.img_author).getDrawable()).getCreatedFromResId() == R.mipmap.yirenzheng);
        // A freshly opened screen with one record must hide the anchor row.
        assertEquals(View.GONE, openAnswered(Auth2Activity.class).findViewById(R.id.rl_zhubo).getVisibility());
        RecyclerView list = openAnswered(AuthActivity.class).findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // With no records left, the list screen must still set an adapter.
        backend.data.getAsJsonArray("auth_info").remove(0);
        RecyclerView none = open(AuthActivity.class, null).findViewById(R.id.recyclerView);
        waitFor(() -> none.getAdapter() != null);
    }

    @Test
    public void cancelledCallNeverReachesOnSuccess() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean(), answered = new AtomicBoolean();
        MainHttpUtil.getAuthStatus(callback(cancelled));
        // Cancels the first call right after it is enqueued; the second call to the same service
        // is enqueued only after this, so it is not cancelled.
        MainHttpUtil.cancel("getAuthStatus");
        MainHttpUtil.getAuthStatus(callback(answered));
        waitFor(answered::get);
        // After the second answer, extra real time and a looper idle give any late delivery for
        // the first call a chance to run before the assert.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.get());
    }

    /**
     * Records only onSuccess; onError keeps its inherited toast.
     */
    private static HttpCallback callback(AtomicBoolean flag) {
        return new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                flag.set(true);
            }
        };
    }
}
