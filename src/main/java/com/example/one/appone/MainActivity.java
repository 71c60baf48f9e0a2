/*
 * Hosts one screen that shows device memory, model and Android version, computes pi to a chosen
 * number of digits, switches and saves a light or dark theme, copies random strings to the
 * clipboard, saves the current wallpaper as a PNG, and posts an ongoing notification whose tap
 * reopens a settings dialog. onCreate only prepares the window and defers all view wiring to
 * initViews, which runs once when the main queue first goes idle and stores this activity in the
 * static Act. showToast, the static dialog and the receiver all rely on Act. Theme state lives in
 * isDark plus the blendFromColor/blendToColor pair, shared by the animated switch, the instant
 * switch and initViews, and is saved under "theme" in the "themeInfo" preferences. Pi work flows
 * from a click through PiCalcTask, whose constructor publishes the digit count in calcDigits for
 * its two worker threads, into the shared count string that the second button hands to
 * Main2Activity.
 */
package com.example.one.appone;

import view.cache.ViewCache;
import view.cache.ViewState;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
    /**
     * Set whenever the settings dialog opens and cleared by each of its three buttons; the
     * notification receiver checks it so repeated taps do not stack dialogs.
     */
    static boolean isDialogShowing = false;
    /**
     * Shared text: it seeds the dialog's edit field and is reposted when the dialog is confirmed
     * empty. It is overwritten both by a confirmed non-empty entry and by each random string
     * copied to the clipboard.
     */
    static String notificationText = "内容";
    /**
     * Created in initViews; the static dialog's confirm button posts through it.
     */
    public static NotificationHelper notifier;

    /**
     * Set to this activity in initViews and returned by getAppContext, so code that goes through
     * it needs initViews to have run. Being an activity rather than the application context lets
     * the static dialog be built and shown from it.
     */
    static Context Act;

    /**
     * t1 is stamped in attachBaseContext and t2 on each focus gain. initViews reports the gap only
     * when it lies between 0 and 10 seconds, so a t2 still at zero gives a negative gap and no
     * toast.
     */
    public long t1 = 0, t2 = 0;
    /**
     * isCalculating is true while a PiCalcTask body runs and blocks new runs and the hand-off to
     * Main2Activity; the two "first" flags keep the warm-up run from initViews silent.
     */
    boolean isCalculating = false, firstProgressShown = false, firstResultStored = false;
    boolean isDark;

    public int digits = 0;
    /**
     * calcDigits is the digit count of the latest PiCalcTask, read by the pi worker runnables to
     * size their arrays. The colour fields are loaded in initViews, and blendFromColor and
     * blendToColor are the endpoints of the animated theme switch.
     */
    int calcDigits = 100, blendToColor, whiteColor, blendFromColor, blackColor, goldColor, greyColor;
    /**
     * Wallpaper folder under the external storage root; the trailing slash lets a file name be
     * appended directly.
     */
    static String file = Environment.getExternalStorageDirectory().getPath() + "/Aaudios_yanji/";
    public EditText editNum;
    public TextView ramInf, tvModelNameInf, tvAndVerInf, resultText;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    SeekBar seekBar;
    ProgressBar pb;
    /**
     * Holds "3" until a displayed pi result exists. btn1_click2 treats "3" as no result yet, and
     * PiCalcTask replaces it with the spaced-out digits.
     */
    String count = "3";
    /**
     * Bound by ButterKnife in onCreate and looked up again in initViews; its background carries
     * the theme colour.
     */
    @Bind(R.id.RL)
    RelativeLayout RL;
    private NotificationManager notificationManager;
    private PiCalcTask calcTask;
    /**
     * Runs saveWallpaper off the main thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns null until initViews has run at least once.
     */
    public static Context getAppContext() {
        return Act;
    }

    /**
     * IdleHandler callback: returning false removes the handler after one call, so initViews runs
     * once per onCreate.
     */
    private boolean onReady() {
        initViews();
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        t1 = System.currentTimeMillis();
    }

    protected void initViews() {
        ActivityRegistry.getInstance().register(this);

        tvModelNameInf = findViewById(R.id.textView_model_name);
        tvAndVerInf = findViewById(R.id.textView_android_ver_name);
        ramInf = findViewById(R.id.textView_Ram_Inf);
        editNum = findViewById(R.id.edit_num);
        resultText = findViewById(R.id.edit_predict);
        seekBar = findViewById(R.id.seekBar);
        pb = findViewById(R.id.PB);
        RL = findViewById(R.id.RL);

        blendFromColor = getResources().getColor(R.color.greyBg);
        blackColor = getResources().getColor(R.color.blackBg);
        goldColor = getResources().getColor(R.color.goldBg);
        greyColor = getResources().getColor(R.color.greyBg);
        whiteColor = getResources().getColor(R.color.whiteBg);
        blendToColor = getResources().getColor(R.color.whiteBg);
        // Any stored value other than "dark", a missing key included, loads the light theme.
        preferences = getSharedPreferences("themeInfo", MODE_PRIVATE);
        editor = preferences.edit();
        isDark = true;
        String theme = preferences.getString("theme", "fail");
        if ((theme != null ? theme : "fail").equals("dark")) {
            RL.setBackgroundColor(blendFromColor);
            applyTextColor(whiteColor);
            isDark = true;
        } else {
            RL.setBackgroundColor(blendToColor);
            applyTextColor(blackColor);
            isDark = false;
        }
        // blendFromColor and blendToColor are the start and end of the animated background blend
        // in onThemeAnimationUpdate. They are set here to match the loaded theme.
        if (isDark) {
            blendFromColor = blendToColor;
            blendToColor = whiteColor;
        }
        updateSystemUi(isDark);
        // Starts at index 1, so the first child of RL is not animated. Buttons are driven to full
        // scale, and other children to translationY 130 and alpha 1. Each starts i·100 ms late and
        // lasts 300 ms, so the third child begins after 300 ms.
        for (int i = 1; i < RL.getChildCount(); i++) {
            View v = RL.getChildAt(i);
            boolean isButton = v instanceof Button;
            ViewState state = ViewCache.getState(v);
            ((isButton ? state.scaleX(1f).scaleY(1f) : state.translationY(130).alpha(1f)).startDelay(i * 100).duration(300).interpolator(new DecelerateInterpolator())).start();
        }

        // Act is assigned only here, after the theme code, so the code above cannot use showToast
        // or the static dialog.
        Act = this;
        pb.setVisibility(View.GONE);
        showSystemInfo(this.getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifier = new NotificationHelper();
        // Every slider change writes its position into editNum, so the slider sets both the pi
        // digit count and the random string length.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                seekValue = Integer.toString(progress);
                editNum.setText(seekValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Only shown when focus was already gained before this idle callback and the gap is under
        // ten seconds.
        if ((t2 - t1) > 0 && (t2 - t1) < 10000)
            Toast.makeText(this, "启动花了" + String.valueOf(t2 - t1) + "ms", Toast.LENGTH_SHORT).show();
        // Warm-up run of 1000 digits. Because firstProgressShown and firstResultStored are still
        // false, its result is not shown and count stays "3".
        calcTask = new PiCalcTask(this, 1000);
        calcTask.execute();
    }

    /**
     * Recolours all theme text, the seek bar thumb and its progress layer with one colour. It runs
     * on every animation frame and needs the view fields assigned in initViews.
     */
    public void applyTextColor(int color) {

        int[] colors = {color};
        int[][] states = {{color}};
        ColorStateList themeColors = new ColorStateList(states, colors);

        tvModelNameInf.setTextColor(themeColors);
        ramInf.setTextColor(themeColors);
        tvAndVerInf.setTextColor(themeColors);
        resultText.setTextColor(themeColors);
        resultText.setHintTextColor(themeColors);
        editNum.setTextColor(themeColors);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Expects the seek bar's progress drawable to be a LayerDrawable with at least three
        // layers. Layer 2 is filtered with SRC, while the thumb uses SRC_ATOP, which keeps the
        // thumb's transparent areas.
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progressFinalDrawable = progressDrawable.getDrawable(2);//处理好的进度条，也就是当前进度的Drawable
        progressFinalDrawable.setColorFilter(color, PorterDuff.Mode.SRC);

        ((Button) findViewById(R.id.button)).setTextColor(themeColors);
        ((Button) findViewById(R.id.button2)).setTextColor(themeColors);
        ((Button) findViewById(R.id.button3)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.tv_system_mes)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.textView_model)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.textView_android_ver)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.textView_RAM)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.calPi)).setTextColor(themeColors);
        ((TextView) findViewById(R.id.seekText)).setTextColor(themeColors);
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Edge-to-edge layout with transparent bars from API 26; updateSystemUi later applies the
        // same flags and adds the light status bar flag in light mode.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getActionBar();
        // The eight-digit form puts alpha first, so this action bar background is fully
        // transparent.
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000ff")));
        // Defers all view setup until the main thread's message queue first goes idle after
        // onCreate.
        Looper.myQueue().addIdleHandler(this::onReady);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels every notification of the app, including the ongoing one marked FLAG_NO_CLEAR.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit hint.
     */
    public long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms moves the task to the background rather than
            // finishing the activity. Otherwise the press time is recorded and a hint shown, and
            // back is consumed either way.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.moveTaskToBack(true);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home launches the home screen through a MAIN/HOME intent and is consumed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_opt1:
                showToast("来自 黑白灰");
                return true;
            case R.id.action_getRanNum: {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                RandomPicker picker = RandomPicker.getInstance();
                boolean valid = true;
                String value = editNum.getText().toString().trim();
                int i;
                // Empty input and "0" are refused first, and anything longer than two characters
                // is reset to 50.
                if (value.isEmpty()) {
                    valid = false;
                    showToast("请输入位数1~50");
                } else if (value.equals("0")) {
                    valid = false;
                    showToast("请输入位数1~50");
                } else if (value.length() > 2) {
                    valid = false;
                    showToast("超标!请输入1~50");
                    editNum.setText("50");
                }
                if (valid) {
                    // The length check runs first, so at most two characters reach
                    // Integer.valueOf. Together with the checks below, the accepted range is 1 to
                    // 50, and "00" or a signed digit is refused like "0".
                    i = Integer.valueOf(value);
                    if (i > 50) {
                        showToast("超标!请输入1~50");
                        editNum.setText("50");
                    } else if (i < 1) {
                        showToast("请输入位数1~50");
                    } else {
                        // For input "12", a 12-character string is copied. It also becomes
                        // notificationText, so the settings dialog and an empty confirmation later
                        // reuse it.
                        notificationText = picker.randomString(i);
                        cmb.setText(notificationText);
                        showToast("已生成随机密码到剪切板:" + notificationText);
                    }
                }
                return true;
            }

            case R.id.action_opt3:
                // Flag set before the dialog opens, so a notification tap meanwhile does not open
                // a second one.
                isDialogShowing = true;
                showNotificationSettingsDialog();
                return true;
            case R.id.action_getWalpaper:
                // File work runs on the pool thread; 1024 is the request code used if all-files
                // access must be requested.
                executor.execute(() -> saveWallpaper(1024));
                return true;
            case R.id.action_grayBg:
                // Animated switch: the background goes from grey to white when leaving dark and
                // from white to grey when leaving light. isDark keeps its old value until the
                // animation reaches 100.
                int targetColor;
                if (isDark) {
                    blendFromColor = greyColor;
                    targetColor = whiteColor;
                } else {
                    blendFromColor = whiteColor;
                    targetColor = greyColor;
                }
                blendToColor = targetColor;
                // Status bar icons switch to the new mode at the start of the animation.
                updateSystemUi(!isDark);
                // Counts 0 to 100 over one second; each frame calls onThemeAnimationUpdate with
                // the current percentage.
                ValueAnimator valueA = ValueAnimator.ofInt(0, 100);
                valueA.addUpdateListener(this::onThemeAnimationUpdate);
                valueA.setDuration(1000);
                valueA.start();
                return true;
            case R.id.action_eatWhat:
                showToast(RandomPicker.getInstance().pickFood());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each RGB channel blends linearly: at ratio 0 the background is blendFromColor, and at 100
     * it is blendToColor. For a channel going from 32 to 240, ratio 50 gives 32 + 208·50/100 =
     * 136. Alpha is masked off, so the result is opaque.
     */
    private void onThemeAnimationUpdate(ValueAnimator a) {
        int blendRatio = (Integer) a.getAnimatedValue();
        int bgTR = (blendFromColor & 0xff0000) >> 16;
        int bgTG = (blendFromColor & 0xff00) >> 8;
        int bgTB = (blendFromColor & 0xff);

        int bgFR = (blendToColor & 0xff0000) >> 16;
        int bgFG = (blendToColor & 0xff00) >> 8;
        int bgFB = (blendToColor & 0xff);
        RL.setBackgroundColor(Color.rgb(bgTR + ((((bgFR - bgTR) * blendRatio) / 100)), bgTG + ((((bgFG - bgTG) * blendRatio) / 100)), bgTB + ((((bgFB - bgTB) * blendRatio) / 100))));
        int dTR, dTG, dTB;
        int dFR, dFG, dFB;
        // Leaving light mode, the text goes from blackColor to whiteColor. Leaving dark
        // mode, it goes the other way.
        if (!isDark) {
            dTR = (blackColor & 0xff0000) >> 16;
            dTG = (blackColor & 0xff00) >> 8;
            dTB = (blackColor & 0xff);

            dFR = (whiteColor & 0xff0000) >> 16;
            dFG = (whiteColor & 0xff00) >> 8;
            dFB = (whiteColor & 0xff);
        } else {
            dFR = (blackColor & 0xff0000) >> 16;
            dFG = (blackColor & 0xff00) >> 8;
            dFB = (blackColor & 0xff);

            dTR = (whiteColor & 0xff0000) >> 16;
            dTG = (whiteColor & 0xff00) >> 8;
            dTB = (whiteColor & 0xff);
        }
        applyTextColor(Color.rgb(dTR + ((((dFR - dTR) * blendRatio) / 100)), dTG + ((((dFG - dTG) * blendRatio) / 100)), dTB + ((((dFB - dTB) * blendRatio) / 100))));
        // The finishing step relies on the final frame, which ValueAnimator delivers at the end of
        // its run, reporting exactly 100.
        if (blendRatio == 100) {
            // clear() wipes every key of themeInfo when applied, so the file keeps only "theme";
            // both branches do the same.
            if (isDark)
                editor.clear();
            else
                editor.clear();
            // The stored name is the mode being entered: leaving dark stores "light", and isDark
            // flips only after the write.
            String a1 = "dark";
            if (isDark)
                a1 = "light";
            editor.putString("theme", a1);
            editor.apply();
            isDark = !isDark;
        }
    }

    /**
     * Copies the current wallpaper into the folder named by file. Any exception lands in the
     * permission path, including a denied write or a wallpaper drawable that is not a
     * BitmapDrawable.
     */
    private void saveWallpaper(int Requestcode) {
        try {
            RandomPicker picker = RandomPicker.getInstance();
            WallpaperManager wpm = WallpaperManager.getInstance(getAppContext());
            BitmapDrawable bd = (BitmapDrawable) wpm.getDrawable();
            Bitmap picture = bd.getBitmap();
            String s;
            File dir = new File(file);
            if (!dir.exists())
                dir.mkdirs();
            Date d = new Date();
            // The name is a timestamp to the second plus three random characters, so two saves
            // within one second still get different names unless the random parts match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            s = file + sdf.format(d) + picker.randomString(3) + ".png";
            OutputStream os = new FileOutputStream(s);
            // The quality value is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            s = "当前壁纸已保存至 " + s;
            // Toast needs a Looper on the calling thread. prepare gives this pool thread one, and
            // loop then blocks the thread while it serves that queue.
            Looper.prepare();
            showToast(s);
            Looper.loop();
        } catch (Exception e) {
            int i = Build.VERSION.SDK_INT;
            if (i != -1) {
                Looper.prepare();
                // From API 30 the request is for all-files access. It is sent only when
                // Environment.isExternalStorageManager reports that access missing, using the
                // given request code.
                if (i >= 30) {
                    showToast("在？给个权限先!");
                    if (!Environment.isExternalStorageManager()) {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        Intent i1 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        startActivityForResult(i1, Requestcode);
                    }
                } else {
                    // Below API 30 the app's settings page opens: the standard details screen from
                    // API 26, and the legacy InstalledAppDetails class below it. NEW_TASK is added
                    // because the intent may be started from a pool thread.
                    showToast("请先到权限管理授予存储权限!");
                    Intent i2 = new Intent();
                    i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (i >= 26) {
                        i2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i2.setData(uri);
                    } else if (i <= 26) {
                        i2.setAction(Intent.ACTION_VIEW);
                        i2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        i2.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(i2);
                }
                Looper.loop();
            }
        }
    }

    /**
     * Goes through the static Act, so it needs initViews to have run. Off the main thread it also
     * needs a prepared Looper, as saveWallpaper provides.
     */
    private void showToast(String errInfText) {
        Toast.makeText(getAppContext(), errInfText, Toast.LENGTH_SHORT).show();
    }

    /**
     * The Boolean is unboxed, so null would throw. Dark mode leaves the light-status-bar flag off
     * so icons draw light, and light mode sets it for dark icons. Below API 26 nothing changes.
     */
    private void updateSystemUi(Boolean darkMode) {
        if (darkMode) {
            if (Build.VERSION.SDK_INT < 26)
                return;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT < 26)
                return;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Every focus gain overwrites t2, but only the value present when initViews runs is
        // reported.
        if (hasFocus)
            t2 = System.currentTimeMillis();
    }

    /**
     * Fills the three info views from ActivityManager.MemoryInfo and Build. Memory is a snapshot
     * taken once, in initViews, and shown as available/total in readable units.
     */
    public void showSystemInfo(Context context) {
        String modelName, a1, a2;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long totalMemorySize = mi.totalMem;
        a1 = "可用/总共   " + Formatter.formatFileSize(context, mi.availMem) + "/" + Formatter.formatFileSize(context, totalMemorySize);
        ramInf.setText(a1);

        modelName = Build.BRAND + " " + Build.MODEL;
        tvModelNameInf.setText(modelName);

        a2 = Build.VERSION.RELEASE;
        tvAndVerInf.setText(a2);
    }

    /**
     * Validates editNum and starts a PiCalcTask. The spinner is shown first and hidden on every
     * refusal except the busy case, where the running task hides it when it finishes.
     */
    public void btn1_click(View view) {
        pb.setVisibility(View.VISIBLE);
        String q = editNum.getText().toString().trim();
        if (q.isEmpty()) {
            pb.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this, "输入不可为空", Toast.LENGTH_SHORT).show();
        } else {
            // More than seven characters is refused before parseInt, so the parsed value always
            // fits an int. A seven-digit input such as 1234567 passes here and is caught by the
            // 100000 limit.
            if (q.length() > 7) {
                Toast.makeText(MainActivity.this, "拒绝计算!", Toast.LENGTH_SHORT).show();
                editNum.setText("100000");
                pb.setVisibility(View.GONE);
            } else {
                // digits keeps the parsed value even when a check below refuses it.
                digits = Integer.parseInt(q);
                if (digits < 1) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "输入为0算个啥", Toast.LENGTH_SHORT).show();
                } else if (digits > 100000) {
                    Toast.makeText(MainActivity.this, "输入悠着点!", Toast.LENGTH_LONG).show();
                    editNum.setText("100000");
                    pb.setVisibility(View.GONE);
                } else if (isCalculating) {
                    Toast.makeText(MainActivity.this, "计算中，稍安勿躁", Toast.LENGTH_SHORT).show();
                } else {
                    editNum.setText(q);
                    resultText.setText("计算中...");
                    // Example: "2000" starts a task with N = 2000, which also sets calcDigits to
                    // 2000 for the worker threads.
                    calcTask = new PiCalcTask(this, digits);
                    calcTask.execute();
                }
            }
        }
    }

    String seekValue;

    /**
     * Opens Main2Activity with the spaced digits in extra "data", but only once a displayed result
     * exists and no run is in progress.
     */
    public void btn1_click2(View view) {
        if (isCalculating)
            Toast.makeText(MainActivity.this, "计算中，稍安勿躁", Toast.LENGTH_SHORT).show();
        else if (count.equals("3"))
            Toast.makeText(this, "先计算吧", Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("data", count);
            startActivity(intent);
        }
    }

    /**
     * Static so the receiver can call it. The dialog is not cancelable, so only its three buttons
     * close it, and each one clears isDialogShowing.
     */
    public static void showNotificationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext()).setCancelable(false);
        View view = LayoutInflater.from(getAppContext()).inflate(R.layout.dialog_customize, null);
        builder.setTitle("通知设置");
        builder.setView(view);
        builder.setIcon(R.drawable.icc2);
        EditText editText = view.findViewById(R.id.edit_text);
        editText.setText(notificationText);
        builder.setNegativeButton("取消", (dialog, which) -> {
            ((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12321);
            isDialogShowing = false;
        });
        builder.setNeutralButton("跳过", (dialog, which) -> isDialogShowing = false);
        builder.setPositiveButton("确定", ((dialog, which) -> {
            // Confirming empty reposts the previous text; non-empty text is posted and kept for
            // next time.
            String infos = editText.getText().toString();
            if (infos.isEmpty())
                notifier.sendNotification(notificationText);
            else {
                notifier.sendNotification(infos);
                notificationText = infos;
            }
            isDialogShowing = false;
        }));

        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            //动画
            window.setWindowAnimations(R.style.dialog_anim);
        }
    }

    @SuppressLint("ApplySharedPref")
    public void btn1_click3(View view) {
        RevealOverlay.fromView(view)
                .setDuration(600)
                .startReveal();

        isDark = !isDark;

        if (isDark) {
            applyTextColor(whiteColor);
            RL.setBackgroundColor(greyColor);
        } else {
            applyTextColor(blackColor);
            RL.setBackgroundColor(whiteColor);
        }
        updateSystemUi(isDark);
        // The stored name is the new mode: after flipping to dark it writes "dark". clear() again
        // drops any other keys.
        String a1 = "light";
        if (!isDark)
            editor.clear();
        else {
            editor.clear();
            a1 = "dark";
        }
        editor.putString("theme", a1);
        editor.apply();
        // Swaps the two blend endpoints; the menu's animated switch assigns both anew before it
        // starts.
        int previousColor = blendToColor;
        blendToColor = blendFromColor;
        blendFromColor = previousColor;
    }

    /**
     * Posts the ongoing notification under id 12321 with the given text; tapping it sends a
     * broadcast to NotificationBroadcastReceiver. It uses the outer activity as context and its
     * notificationManager from initViews.
     */
    private class NotificationHelper {
        private void sendNotification(String infos) {
            int notificationTag = 12321;

            Intent notificationIntent = new Intent(getAppContext(), NotificationBroadcastReceiver.class);
            notificationIntent.setAction("notification_clicked");
            notificationIntent.putExtra("type", notificationTag);
            PendingIntent pIntent;
            Notification notification = null;

            // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used.
            // Earlier versions use FLAG_UPDATE_CURRENT, so a repeat send with request code 0
            // updates the existing intent's extras.
            if (Build.VERSION.SDK_INT < 31) {
                pIntent = PendingIntent.getBroadcast(MainActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pIntent = PendingIntent.getBroadcast(MainActivity.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            }

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 16) {
                // API 22 to 25 get a titled notification. The next branch, written for 16 to 22,
                // is reached only for 16 to 21, since 22 is taken here. Below 16 nothing is built
                // and the null check skips posting.
                if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT >= 22) {
                    builder = new Notification.Builder(MainActivity.this)
                            .setContentTitle("标题1")
                            .setContentText(infos)
                            .setSmallIcon(R.drawable.icc2)
                            .setContentIntent(pIntent);
                    notification = builder.build();

                } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 22) {

                    builder = new Notification.Builder(MainActivity.this)
                            .setAutoCancel(false)
                            .setContentText(infos)
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.drawable.icc2)
                            .setWhen(System.currentTimeMillis());
                    notification = builder.build();
                } else if (Build.VERSION.SDK_INT >= 26) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // this runs on every send. High importance, no lights, a single 200 ms
                    // vibration and no badge.
                    String channelId = "MC_1";
                    String channelName = "稽知";
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                    channel.enableLights(false);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 200});
                    channel.setShowBadge(false);
                    MainActivity.this.notificationManager.createNotificationChannel(channel);

                    builder = new Notification.Builder(MainActivity.this, channelId)
                            .setSmallIcon(R.drawable.icc2)
                            .setContentTitle("通知")
                            .setContentIntent(pIntent)
                            .setContentText(infos);

                    // Text longer than 23 characters gets BigTextStyle so it can expand: a
                    // 30-character text expands, while a 20-character one stays on one line.
                    if (infos.length() > 23) {
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                        bigTextStyle.setBigContentTitle("通知").bigText(infos);
                        builder.setStyle(bigTextStyle);
                    }
                    notification = builder.build();
                }
            }

            if (null != notification) {
                // FLAG_NO_CLEAR keeps it through clear-all; the dialog's cancel button and
                // onDestroy remove it.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                MainActivity.this.notificationManager.notify(notificationTag, notification);
            }
        }
    }

    /**
     * Handles the notification tap by bringing the app's task forward and opening the settings
     * dialog unless one is already up. Being static, it reaches the activity only through static
     * fields.
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // sendNotification always puts 12321 here.
            int type = intent.getIntExtra("type", -1);
            if (type == -1)
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(type);
            if (action == null)
                return;
            if (action.equals("notification_clicked")) {
                // Uses the static Act as context, so it depends on an activity in this process
                // having run initViews.
                bringToFront(getAppContext());
                if (!isDialogShowing) {
                    isDialogShowing = true;
                    showNotificationSettingsDialog();
                }
            }
        }
    }

    /**
     * True when a running process with foreground importance has this app's process name.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the app is not in the foreground. It checks up to 100 running tasks and moves
     * the first one whose top activity belongs to this package to the front.
     */
    public static void bringToFront(Context context) {
        if (!isAppInForeground(context)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo appTask : appTasks) {
                if (appTask.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(appTask.id, 0);
                    return;
                }
            }
        }
    }

    /**
     * Runs one pi computation off the main thread. doInBackground reports through
     * onProgressUpdate, which runs on the main thread, to toggle the spinner and show the timing
     * message. The constructor must run before computePi because it writes calcDigits.
     */
    public class PiCalcTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private Integer N;
        private String s = "";

        PiCalcTask(Context context, Integer N) {
            this.context = context;
            this.N = N;
            // The worker runnables size their arrays from calcDigits, so this must equal N. For N
            // = 1000 they use 1000/4 + 4 = 254 blocks, equal to b.
            calcDigits = N;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Set on the background thread; the click handlers read it to refuse overlapping
                // runs.
                isCalculating = true;
                this.publishProgress(1);
                long start = System.currentTimeMillis();
                count = computePi(N);
                double time = (System.currentTimeMillis() - start) / 1000.0;
                // The message uses this task's own N, since a click refused during the run still
                // changes the digits field.
                s = "计算" + String.valueOf(N) + "位用时" + String.valueOf((float) time) + "秒";
                this.publishProgress(0);
                StringBuilder count1 = new StringBuilder(count);
                // Inserts a space after every ten fractional digits; the position i·10 + i + 1
                // accounts for the i − 1 spaces already added. For N = 25, spaces go in at 12 and
                // 23, giving "3.1415926535 8979323846 26433".
                for (int i = 1; i < (count.length() - 2) / 10 + 1; i++) {
                    count1.insert(i * 10 + i + 1, " ");
                }
                // The warm-up result is discarded and count set to "3", which keeps btn1_click2
                // locked until a clicked run finishes.
                count = firstResultStored ? count1.toString() : "3";
                firstResultStored = true;
                isCalculating = false;
            } catch (Exception e) {
                showToast(e.toString());
            }

            // Results travel through count and s, not through the return value.
            return null;
        }

        // Machin's formula: each thread sums one arctan series in base-10000 blocks
        private String computePi(int N) {
            final StringBuffer result = new StringBuffer();
            // a blocks of four digits cover N digits. b adds three more: block 0 for the integer
            // part and two guard blocks at the end that absorb truncation error and are never
            // printed. For N = 1000, a = 251 and b = 254.
            int a = (N + 4) / 4, b;
            b = 3 + a;
            // finResult collects the 1/5 series and pi1 the 1/239 series, so the two threads never
            // write the same array.
            long[] finResult = new long[b];
            long[] pi1 = new long[b];
            long[] pi2 = new long[b];
            for (int i = 0; i < b; i++) {
                finResult[i] = 0;
                pi1[i] = 0;
            }

            // Completion flags: d[0] for the 1/5 thread, d[1] for the 1/239 thread.
            final boolean[] d = new boolean[]{false, false};

            Thread t1 = new Thread(new Runnable() {
                long q, power, mod, dx, mip;
                int j, k, count;
                // This runnable uses index 1 of Machin's pi = 16·arctan(1/5) − 4·arctan(1/239). It
                // starts from 80 = 16·5 and divides by 25 = 5² on each pass, so the first term is
                // 16/5, added with a plus sign since sign starts at 1.
                long[] arr, numerators = new long[]{956, 80}, divider = new long[]{57121, 25};
                // size equals b only because the constructor set calcDigits to N; the series
                // writes finResult[k] for every k below size.
                int size = MainActivity.this.calcDigits / 4 + 4, skipA = size, i = 1;
                int sign;

                @Override
                public void run() {
                    this.sign = i;
                    j = i;
                    arr = new long[size];
                    arr[0] = numerators[j];
                    skipA = size;

                    // Zeroes blocks size−1 down to 1, leaving skipA at 0 and arr holding only the
                    // numerator in block 0.
                    while (--skipA != 0)
                        arr[skipA] = 0;
                    k = skipA - 1;
                    count = 1;
                    while (true) {
                        power = 0;
                        mod = 0;
                        while (true) {
                            k++;
                            if (k >= size)
                                break;
                            // Long division of arr by the divider, block by block, carrying the
                            // remainder. For 80/25, block 0 becomes 3 with remainder 5, and block
                            // 1 becomes 50000/25 = 2000, giving 3.2000 = 16/5.
                            mip = (mod * (long) 10000) + arr[k];
                            arr[k] = mip / divider[i];
                            q = arr[k];
                            mod = mip % divider[i];
                            // A second long division, of the term by the odd denominator count (1,
                            // 3, 5, ...), gives the series term. It is added or subtracted per
                            // sign, which alternates on each pass.
                            power = (power * (long) 10000) + q;
                            dx = power / count;
                            power = power % count;
                            finResult[k] = finResult[k] + (sign == 0 ? -dx : dx);

                        }
                        // The next pass starts at skipA and skips a leading block once it is zero.
                        // The loop ends when skipA reaches size, meaning the term is zero in every
                        // block.
                        k = skipA - 1;
                        if (skipA >= size)
                            break;
                        if (arr[skipA] == 0) skipA++;
                        count += 2;
                        sign = 1 - sign;
                    }
                    // Signals completion to the polling loop below.
                    d[0] = true;
                }
            });
            t1.start();
            Thread t2 = new Thread(new Runnable() {
                long q, power, mod, dx, mip;
                int j, k, count;
                // Index 0 is the 239 series: 956 = 4·239 and 57121 = 239², so the first term is
                // 4/239. Its sum goes into pi1 and starts negative because sign starts at 0.
                long[] arr, numerators = new long[]{956, 80}, divider = new long[]{57121, 25};
                int size = MainActivity.this.calcDigits / 4 + 4, skipA = size, i = 0;
                int sign;

                @Override
                public void run() {
                    this.sign = i;
                    j = i;
                    arr = new long[size];
                    arr[0] = numerators[j];
                    skipA = size;

                    while (--skipA != 0)
                        arr[skipA] = 0;
                    k = skipA - 1;
                    count = 1;
                    while (true) {
                        power = 0;
                        mod = 0;
                        while (true) {
                            k++;
                            if (k >= size)
                                break;
                            mip = (mod * (long) 10000) + arr[k];
                            arr[k] = mip / divider[i];
                            q = arr[k];
                            mod = mip % divider[i];
                            power = (power * (long) 10000) + q;
                            dx = power / count;
                            power = power % count;
                            // Accumulates into pi1, which is added to finResult only after both
                            // threads finish.
                            pi1[k] = pi1[k] + (sign == 0 ? -dx : dx);

                        }
                        k = skipA - 1;
                        if (skipA >= size)
                            break;
                        if (arr[skipA] == 0) skipA++;
                        count += 2;
                        sign = 1 - sign;
                    }
                    d[1] = true;

                }
            });
            t2.start();
            // The AsyncTask thread polls the two flags every 10 ms rather than joining the
            // threads.
            while (!d[0] || !d[1]){
                SystemClock.sleep(10);
            }
            // Adds the two series block by block; a sum can be negative or above 9999 until the
            // carry pass.
            for (int ix = 0; ix < b; ix++)
                finResult[ix] = finResult[ix] + pi1[ix];
            long carry = 0;
            int i;
            // This normalises from the last block toward block 1, so each block ends in 0..9999
            // and its carry moves left. Java's % keeps the sign of the dividend, so a negative sum
            // borrows: sum = −3 gives 9997 and a carry of −1.
            for (i = b - 1; i != 0; i--) {
                long sum = finResult[i] + carry;
                finResult[i] = (sum % 10000);
                if (finResult[i] < 0) {
                    finResult[i] += 10000;
                    carry = sum / 10000 - 1;
                } else carry = sum / 10000;
            }
            // Block 0 keeps the integer part plus the final carry and is not printed; "3." is
            // written directly.
            result.append("3.");
            // Prints blocks 1 to b − 3 and drops the two guard blocks. Adding 10000 and taking
            // characters 1 to 4 pads each block to four digits: block 59 becomes "10059" and
            // prints "0059".
            for (int k = i + 1; k < b - 2; k++) {
                finResult[k] += 10000;
                result.append(String.valueOf(finResult[k]).substring(1, 5));
            }
            // 4·a digits always exceed N, so the cut keeps "3." plus exactly N digits. For N = 1,
            // block 1 prints "1415" and the result is "3.1".
            return result.toString().substring(0, N + 2);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 1 is published when the work starts and shows the spinner; 0 is published after the
            // timing message is ready.
            switch (values[0]) {
                case 1:
                    pb.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    pb.setVisibility(View.GONE);
                    // The first result, which comes from the warm-up, is not shown in resultText.
                    if (firstProgressShown) {
                        resultText.setText(s);
                    } else firstProgressShown = true;
                    break;
                case 3:
                    Toast.makeText(this.context, s, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
        }


    }


}
