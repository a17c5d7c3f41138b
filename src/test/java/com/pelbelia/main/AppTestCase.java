/*
 * Base for the screen tests. Before each test a fresh BackendStandIn is started and the click
 * throttle is reset; after each test the server is stopped. Helpers open screens with Robolectric,
 * read texts and the latest toast, check the next started activity, and poll the main looper while
 * real time passes, so HTTP answers from background threads get delivered.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.WordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/**
 * Each test runs against the backend stand-in, in-process from stubs/backend.json on the host setting's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn(BackendStandIn.load(), Uri.parse(WordUtil.getString(R.string.host)).getPort());
        // ClickUtil keeps its last click time in a static field across tests; resetting it keeps a
        // click from an earlier test from throttling the first click here.
        ReflectionHelpers.setStaticField(ClickUtil.class, "sLastClickTime", 0L);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Returns the record object held in backend.data, so a test can edit it in place before a
     * screen requests it.
     */
    protected JsonObject record(int index) {
        return backend.data.getAsJsonArray("auth_info").get(index).getAsJsonObject();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent started(Activity activity, Class<?> screen) {
        // Pops the next started intent. If none was started, the next line throws
        // NullPointerException instead of failing the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the main looper, with time passing, until the condition holds or ten seconds went by.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets network threads answer, and idling runs what they posted to the main
        // looper. The final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void click(View view) {
        // Advancing the looper clock by one second first puts the click outside ClickUtil's 500 ms
        // window, counted from any earlier click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }
}
