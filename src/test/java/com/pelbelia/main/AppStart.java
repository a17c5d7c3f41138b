/*
 * Starts BackendStandIn on the port of the host setting, or reuses one already bound there. It
 * then builds the launcher activity through Robolectric and runs the main looper in real time for
 * about three seconds, so network answers can be delivered. Last it prints the screen's class, its
 * title and a tree of its visible texts and images.
 */
package com.pelbelia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.time.Duration;

import backend.BackendStandIn;

/**
 * The app's start (README): with the backend stand-in running, launches the manifest's
 * MAIN/LAUNCHER screen as Android would and prints what it shows once the backend has answered.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // The port is parsed from the host string. A BindException means something already
            // listens there, and that is taken to be a running BackendStandIn.
            new BackendStandIn(BackendStandIn.load(), Uri.parse(app.getString(R.string.host)).getPort());
        } catch (BindException e) {
            System.out.println("Using the backend stand-in that runs already");
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the launch intent, so this follows whatever the manifest
        // declares as the launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Runs 300 rounds of 10 ms: the sleep gives OkHttp's threads real time to answer, and the
        // idle runs what they posted to the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view, GONE or INVISIBLE, is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // An image set from a resource prints its entry name; a drawable with no resource id,
            // such as a loaded bitmap, prints as downloaded image.
            int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            System.out.println(indent + "[" + (drawable == null ? "no image" : res > 0
                    ? view.getResources().getResourceEntryName(res) : "downloaded image") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
