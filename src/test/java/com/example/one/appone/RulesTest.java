/*
 * Checks the limits and refusal paths behind the jobs: input checks on the compute and password
 * fields, the password alphabet, theme persistence across launches, each notification dialog
 * button, and the permission request when no wallpaper can be read. Each test drives the app as
 * the user would and reads the answer from toasts, fields, notifications or started intents.
 */
package com.example.one.appone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {
    @Test
    public void computeRefusesBadInputAndASecondRun() {
        MainActivity activity = launch();
        press(activity, "");
        assertEquals("输入不可为空", ShadowToast.getTextOfLatestToast());
        // Eight digits are refused outright and the field is reset to the 100000 limit; 100001,
        // one above it, gets a different toast but the same reset.
        press(activity, "12345678");
        assertEquals("拒绝计算!", ShadowToast.getTextOfLatestToast());
        assertEquals("100000", activity.editNum.getText().toString());
        press(activity, "0");
        assertEquals("输入为0算个啥", ShadowToast.getTextOfLatestToast());
        press(activity, "100001");
        assertEquals("输入悠着点!", ShadowToast.getTextOfLatestToast());
        assertEquals("100000", activity.editNum.getText().toString());

        // The 30000-digit run must still be in progress when 20000 is pressed, so that the second
        // press is refused; waiting for its result keeps it from running into the next test.
        press(activity, "30000");
        await(() -> activity.isCalculating);
        press(activity, "20000");
        assertEquals("计算中，稍安勿躁", ShadowToast.getTextOfLatestToast());
        await(() -> activity.resultText.getText().toString().startsWith("计算30000位用时") && !activity.isCalculating);
    }

    @Test
    public void passwordLengthMustBeOneToFifty() {
        MainActivity activity = launch();
        password(activity, "");
        assertEquals("请输入位数1~50", ShadowToast.getTextOfLatestToast());
        // Empty and 0 share one toast; 123 and 51, both over 50, get the over-limit toast and the
        // field clamped to 50.
        password(activity, "0");
        assertEquals("请输入位数1~50", ShadowToast.getTextOfLatestToast());
        password(activity, "123");
        assertEquals("超标!请输入1~50", ShadowToast.getTextOfLatestToast());
        assertEquals("50", activity.editNum.getText().toString());
        password(activity, "51");
        assertEquals("超标!请输入1~50", ShadowToast.getTextOfLatestToast());
        assertEquals("50", activity.editNum.getText().toString());
    }

    @Test
    public void passwordsUseTheirWholeAlphabetAndNothingElse() {
        // The alphabet is 3 symbols, 10 digits and 26 letters of each case, 65 characters in all;
        // 5000 draws must hit every one and nothing else.
        Set<Character> expected = new TreeSet<>();
        for (char c : "!@_".toCharArray()) expected.add(c);
        for (char c = '0'; c <= '9'; c++) expected.add(c);
        for (char c = 'A'; c <= 'Z'; c++) expected.add(c);
        for (char c = 'a'; c <= 'z'; c++) expected.add(c);
        Set<Character> drawn = new TreeSet<>();
        for (char c : RandomPicker.getInstance().randomString(5000).toCharArray()) drawn.add(c);
        assertEquals(expected, drawn);
        // Length 0 yields an empty string.
        assertEquals("", RandomPicker.getInstance().randomString(0));
    }

    @Test
    public void savedThemeIsAppliedOnTheNextLaunch() {
        launch().findViewById(R.id.button3).performClick();
        // The dark theme saved by the first launch's button is read from preferences by the second
        // launch in the same test.
        MainActivity next = launch();
        assertEquals(0xFF303030, background(next));
        assertEquals(Color.WHITE, next.editNum.getCurrentTextColor());
    }

    @Test
    public void notificationDialogButtons() {
        MainActivity activity = launch();
        openNotificationSettings(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog dialog = openNotificationSettings(activity);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("内容", posted(activity).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        dialog = openNotificationSettings(activity);
        // The neutral button only closes the dialog and clears the flag, leaving the notification
        // posted; the negative button cancels it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(MainActivity.isDialogShowing);
        assertNotNull(posted(activity));

        openNotificationSettings(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(posted(activity));
        assertFalse(MainActivity.isDialogShowing);
    }

    @Test
    public void wallpaperSaveWithoutAWallpaperAsksForFileAccess() {
        MainActivity activity = launch();
        // A device with external storage and no all-files access: Robolectric has neither by default.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Nothing calls setBitmap in this test, so the wallpaper shadow returns null.
        shadowOf(activity).clickMenuItem(R.id.action_getWalpaper);
        // At the test's API level the app starts the all-files access screen for its own package,
        // expecting a result.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("在？给个权限先!", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
        assertEquals("package:com.example.one.appone", intent.getDataString());

        // Below API 26 it opens the app's page in the settings app.
        shadowOf(activity).clearNextStartedActivities();
        // The earlier intent was cleared, so peekNextStartedActivity sees only the one started
        // under API 25.
        onApi25(() -> {
            shadowOf(activity).clickMenuItem(R.id.action_getWalpaper);
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        });
        assertEquals("请先到权限管理授予存储权限!", ShadowToast.getTextOfLatestToast());
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails"), intent.getComponent());
        assertEquals("com.example.one.appone", intent.getStringExtra("com.android.settings.ApplicationPkgName"));
    }
}
