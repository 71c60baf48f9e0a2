/*
 * Helpers that launch MainActivity, drive it through its number field, buttons and menu items, and
 * wait by idling the main looper until the app's fields or text show that a job has finished.
 * Every wait goes through await, which gives main-thread and background work turns until the
 * condition holds.
 */
package com.example.one.appone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts the app as Android does and puts back the statics that a new process would have. */
abstract class AppTestBase {
    @Before
    public void newProcess() {
        // Robolectric can keep app classes loaded between tests, so without this reset a dialog
        // flag or edited notification text from one test would change the next.
        MainActivity.isDialogShowing = false;
        MainActivity.notificationText = "内容";
        MainActivity.file = Environment.getExternalStorageDirectory().getPath() + "/Aaudios_yanji/";
    }

    /** Launches MainActivity, lets initViews run and waits for its warm-up pi run. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Waiting for the warm-up run to end keeps it from colliding with a test's own compute
        // press, which is refused while isCalculating is set.
        await(() -> activity.firstResultStored && !activity.isCalculating);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main queue until the condition holds, for a minute at most. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        // Each pass runs queued main-thread work and yields so background threads can post their
        // results; the assert fails the test once 60 seconds pass without the condition.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.yield();
        }
    }

    /** Types the digits and presses the compute button. */
    static void press(MainActivity activity, String digits) {
        activity.editNum.setText(digits);
        activity.findViewById(R.id.button).performClick();
    }

    /** Presses compute with the digits, then waits for the result. */
    static void compute(MainActivity activity, String digits) {
        press(activity, digits);
        // The prefix holds the digit count, so for "100" it waits for text starting 计算100位用时, not
        // for an older result.
        await(() -> activity.resultText.getText().toString().startsWith("计算" + digits + "位用时") && !activity.isCalculating);
    }

    /** Runs the steps as a device below API 26 would, then puts the real API level back. */
    static void onApi25(Runnable steps) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Types the length and picks the random password from the menu. */
    static void password(MainActivity activity, String length) {
        activity.editNum.setText(length);
        shadowOf(activity).clickMenuItem(R.id.action_getRanNum);
    }

    static int background(MainActivity activity) {
        return ((ColorDrawable) activity.RL.getBackground()).getColor();
    }

    static Notification posted(Context context) {
        // Returns null when nothing is posted under id 12321, which the cancel and destroy checks
        // assert.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12321);
    }

    static AlertDialog openNotificationSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_opt3);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
