/*
 * Drives each user-visible job of MainActivity and the digits screen through AppTestBase: launch,
 * then a click, menu item, key press or seek bar change, then an assertion on views, toasts, the
 * clipboard, preferences, started intents or posted notifications. Jobs that run off the main
 * thread are waited for with await, and timed animations are advanced with idleFor on the main
 * looper.
 */
package com.example.one.appone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One test a job of the app, each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppTestBase {
    @Test
    public void launchShowsTheDeviceAndAnimatesTheScreenIn() {
        MainActivity activity = launch();
        assertEquals(Build.BRAND + " " + Build.MODEL, activity.tvModelNameInf.getText().toString());
        assertEquals(Build.VERSION.RELEASE, activity.tvAndVerInf.getText().toString());
        assertTrue(activity.ramInf.getText().toString().startsWith("可用/总共   "));
        assertEquals(Color.WHITE, background(activity));
        assertEquals(Color.BLACK, activity.editNum.getCurrentTextColor());
        assertEquals("", activity.resultText.getText().toString());
        assertEquals(6, shadowOf(activity).getOptionsMenu().size());
        // Three seconds of looper time lets the entry animations finish; the loop starts at child
        // 1, so child 0 is not checked, buttons must end at full scale and other views at
        // translationY 130 and full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 1; i < activity.RL.getChildCount(); i++) {
            View v = activity.RL.getChildAt(i);
            if (v instanceof Button) {
                assertEquals(1f, v.getScaleX(), 0f);
                assertEquals(1f, v.getScaleY(), 0f);
            } else {
                assertEquals(130f, v.getTranslationY(), 0f);
                assertEquals(1f, v.getAlpha(), 0f);
            }
        }
    }

    @Test
    public void seekBarSetsTheDigits() {
        MainActivity activity = launch();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(2500);
        assertEquals("2500", activity.editNum.getText().toString());
    }

    @Test
    public void computeShowsTheTimeTaken() {
        MainActivity activity = launch();
        compute(activity, "100");
        // The regex admits only digits and dots for the seconds, so a negative or
        // exponent-formatted time would fail.
        assertTrue(activity.resultText.getText().toString().matches("计算100位用时[0-9.]+秒"));
    }

    @Test
    public void showDigitsOpensTheDigitsScreenWithPiGroupedByTen() {
        MainActivity activity = launch();
        activity.findViewById(R.id.button2).performClick();
        // Pressing show-digits before any computation answers with a toast.
        assertEquals("先计算吧", ShadowToast.getTextOfLatestToast());

        compute(activity, "1200");
        activity.findViewById(R.id.button2).performClick();
        // After the 1200-digit run the button starts Main2Activity with the digits in the "data"
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        // Before its first idle the digits screen shows the 1200 digits that it holds itself.
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, intent).create().get();
        String known = screen.editText.getText().toString();
        assertEquals(known, intent.getStringExtra("data"));
        // After "3." the digits come in blocks of ten, each followed by a space.
        assertTrue(known.startsWith("3.1415926535 8979323846 "));
    }

    @Test
    public void digitsScreenShowsTheDataInTheSavedThemeAndBackMovesTheTaskBack() {
        // The screen reads its theme from the "theme" key of the themeInfo preferences; commit()
        // writes synchronously, so the value is in place before the screen is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("themeInfo", 0).edit().putString("theme", "dark").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("data", "3.1415926535 ");
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        Main2Activity screen = controller.get();
        idle();
        assertEquals("3.1415926535 ", screen.editText.getText().toString());
        assertEquals(Color.WHITE, screen.editText.getCurrentTextColor());
        // Dark means white text on 0xFF303030, the same pair MainActivity uses.
        assertEquals(0xFF303030, ((ColorDrawable) screen.linearLayout.getBackground()).getColor());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the digits screen moves the task to the background.
        assertTrue(shadowOf(screen).isTaskMovedToBack());

        // A rotation or a reopening destroys the screen, and nothing may keep it from being freed.
        controller.destroy();
        WeakReference<Main2Activity> destroyed = new WeakReference<>(screen);
        screen = null;
        controller = null;
        // Up to 20 rounds of gc, each followed by idling so messages queued for the screen run and
        // are dropped; the local references were nulled first, so only a leak can keep it alive.
        for (int i = 0; i < 20 && destroyed.get() != null; i++) {
            System.gc();
            idle();
        }
        assertNull(destroyed.get());
    }

    @Test
    public void themeButtonRevealsAndSavesTheOtherTheme() {
        MainActivity activity = launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The reveal overlay is added to the decor view after its existing children, so its index
        // is the old child count.
        int children = decor.getChildCount();
        activity.findViewById(R.id.button3).performClick();
        RevealOverlay overlay = (RevealOverlay) decor.getChildAt(children);
        // Colors and the saved theme switch at the click, before the reveal animation ends.
        assertEquals(0xFF303030, background(activity));
        assertEquals(Color.WHITE, activity.editNum.getCurrentTextColor());
        assertEquals("dark", activity.preferences.getString("theme", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // After 700 ms the overlay has removed itself; startReveal then attaches the same overlay
        // again at that index, and it removes itself once more after another 700 ms.
        assertEquals(children, decor.getChildCount());
        overlay.startReveal();
        assertSame(overlay, decor.getChildAt(children));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void menuBlendsIntoTheOtherThemeAndSavesIt() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_grayBg);
        // Unlike the theme button, the menu stores no theme at the click; the dark colors and the
        // stored "dark" are checked only after a second of blending.
        assertNull(activity.preferences.getString("theme", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0xFF303030, background(activity));
        assertEquals(Color.WHITE, activity.editNum.getCurrentTextColor());
        assertEquals("dark", activity.preferences.getString("theme", null));
    }

    @Test
    public void menuCopiesARandomPassword() {
        MainActivity activity = launch();
        password(activity, "12");
        String password = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // Length 12 typed into the field gives a 12-character password on the clipboard, which is
        // also shown in the toast.
        assertEquals(12, password.length());
        assertEquals("已生成随机密码到剪切板:" + password, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuPicksAFood() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_eatWhat);
        // foods is private, so reflection reads the picker's full list; the toast must be one
        // entry, and 1000 draws must produce every entry, so no food is unreachable.
        Field foods = RandomPicker.class.getDeclaredField("foods");
        foods.setAccessible(true);
        List<String> all = Arrays.asList((String[]) foods.get(RandomPicker.getInstance()));
        assertTrue(all.contains(ShadowToast.getTextOfLatestToast()));
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 1000; i++) picked.add(RandomPicker.getInstance().pickFood());
        assertEquals(new HashSet<>(all), picked);
    }

    @Test
    public void menuSaysWhereItIsFrom() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_opt1);
        assertEquals("来自 黑白灰", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationDialogPostsTheText() {
        MainActivity activity = launch();
        AlertDialog dialog = openNotificationSettings(activity);
        EditText text = dialog.findViewById(R.id.edit_text);
        // The field starts with the notification text static, reset to 内容 before each test.
        assertEquals("内容", text.getText().toString());
        text.setText("明天交作业");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Notification notification = posted(activity);
        // At the test's API level the notification goes to channel MC_1, and confirming clears the
        // dialog flag.
        assertEquals("MC_1", notification.getChannelId());
        assertEquals("明天交作业", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(MainActivity.isDialogShowing);

        // Below API 26 the notification is built without a channel, and still shows the text.
        onApi25(() -> {
            AlertDialog again = openNotificationSettings(activity);
            ((EditText) again.findViewById(R.id.edit_text)).setText("后天考试");
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals("后天考试", posted(activity).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationClickOpensTheDialogOnce() throws Exception {
        MainActivity activity = launch();
        openNotificationSettings(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Notification notification = posted(activity);
        // Sending the content intent does what a tap on the notification would.
        notification.contentIntent.send();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(MainActivity.isDialogShowing);
        notification.contentIntent.send();
        idle();
        // A second tap while the dialog is showing opens no other, so the latest dialog is still
        // the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuSavesTheWallpaperAsPng() throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        // The wallpaper shadow keeps this bitmap as the wallpaper that getDrawable returns.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_getWalpaper);
        // String.valueOf turns a missing toast into "null", so the check can run before any toast
        // appears; the save finishes off the main thread, so it is awaited.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("当前壁纸已保存至 "));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith("当前壁纸已保存至 " + MainActivity.file));
        // The path after the prefix is decoded back, and the 40 by 30 size must survive the save.
        Bitmap saved = BitmapFactory.decodeFile(toast.substring("当前壁纸已保存至 ".length()));
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void backTwiceMovesTheTaskBackAndDestroyCancelsNotifications() {
        MainActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only warns, and the second moves the task back.
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        openNotificationSettings(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // onDestroy cancels the posted notification, so id 12321 reports none.
        activity.onDestroy();
        assertNull(posted(activity));
    }
}
