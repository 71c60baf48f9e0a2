/*
 * Shows a theme-coloured screen with a long run of digits in an EditText. Once the main thread
 * goes idle, it registers itself with ActivityRegistry and replaces that text with the intent's
 * "data" extra. onCreate binds the views, makes the system bars transparent, reads the saved theme
 * and picks colours and system UI flags through applyUiFlags. The idle handler queued at the end
 * of onCreate calls initOnIdle, which hands off to registerAndShowData. The Back and Home keys
 * send the task to the background.
 */
package com.example.one.appone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

public class Main2Activity extends Activity {
    @Bind(R.id.edit_Pi) EditText editText;
    @Bind(R.id.linLay) LinearLayout linearLayout;
    public SharedPreferences preferences;

    /**
     * Returning false removes this idle handler from the queue after its first run, so
     * registration and the text swap happen once per onCreate.
     */
    private boolean initOnIdle() {
        registerAndShowData();
        return false;
    }

    private void registerAndShowData() {
        ActivityRegistry.getInstance().register(this);
        // String.valueOf on a null extra yields the four-character text "null", so a missing extra
        // still replaces the digits.
        String msg = String.valueOf(getIntent().getStringExtra("data"));
        editText.setText(msg);
    }

    /**
     * The flags set here replace the whole system UI visibility set in onCreate. In the dark
     * branch, on API 21 and up, LIGHT_STATUS_BAR is dropped, so the status bar icons turn light.
     * The light branch needs API 23 because LIGHT_STATUS_BAR exists only from that level. A null
     * argument would throw on unboxing, but both callers pass literals.
     */
    private void applyUiFlags(Boolean dark) {
        if (dark) {
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            View decorView = getWindow().getDecorView();
            // Lay out the content behind the status and navigation bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // Lay out the content behind the system bars.
            // Sets status bar icon color to dark.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        ButterKnife.bind(this);
        // These lookups assign the same fields ButterKnife just bound, using the same ids.
        editText = findViewById(R.id.edit_Pi);
        linearLayout = findViewById(R.id.linLay);
        //transparent system bars drawn over the content
        if (Build.VERSION.SDK_INT >= 23) {
            // Transparent bar colours are applied only on API 23 and up here; on older versions
            // the bars keep their default colours.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // In #AARRGGBB form the leading alpha byte is zero, so the action bar background is
            // fully transparent.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000ff")));
            actionBar.setDisplayShowHomeEnabled(false);
        }
        preferences = getSharedPreferences("themeInfo", MODE_PRIVATE);
        // The default "fail" stands for no stored theme, and any value other than "dark" falls
        // through to the light branch.
        String themeInfo = preferences.getString("theme", "fail");
        String theme = themeInfo == null ? "fail" : themeInfo;
        if (theme.equals("dark")) {
            editText.setTextColor(getResources().getColor(R.color.whiteBg));
            linearLayout.setBackgroundColor(getResources().getColor(R.color.greyBg));
            applyUiFlags(true);
        } else {
            editText.setTextColor(getResources().getColor(R.color.blackBg));
            linearLayout.setBackgroundColor(getResources().getColor(R.color.whiteBg));
            applyUiFlags(false);
        }
        String pi =
                "3.1415926535 8979323846 2643383279 5028841971 6939937510 5820974944 5923078164 0628620899 8628034825 3421170679" +
                        " 8214808651 3282306647 0938446095 5058223172 5359408128 4811174502 8410270193 8521105559 6446229489 5493038196" +
                        " 4428810975 6659334461 2847564823 3786783165 2712019091 4564856692 3460348610 4543266482 1339360726 0249141273" +
                        " 7245870066 0631558817 4881520920 9628292540 9171536436 7892590360 0113305305 4882046652 1384146951 9415116094" +
                        " 3305727036 5759591953 0921861173 8193261179 3105118548 0744623799 6274956735 1885752724 8912279381 8301194912" +
                        " 9833673362 4406566430 8602139494 6395224737 1907021798 6094370277 0539217176 2931767523 8467481846 7669405132" +
                        " 0005681271 4526356082 7785771342 7577896091 7363717872 1468440901 2249534301 4654958537 1050792279 6892589235" +
                        " 4201995611 2129021960 8640344181 5981362977 4771309960 5187072113 4999999837 2978049951 0597317328 1609631859" +
                        " 5024459455 3469083026 4252230825 3344685035 2619311881 7101000313 7838752886 5875332083 8142061717 7669147303" +
                        " 5982534904 2875546873 1159562863 8823537875 9375195778 1857780532 1712268066 1300192787 6611195909 2164201989" +
                        " 3809525720 1065485863 2788659361 5338182796 8230301952 0353018529 6899577362 2599413891 2497217752 8347913151" +
                        " 5574857242 4541506959 5082953311 6861727855 8890750983 8175463746 4939319255 0604009277 0167113900 9848824012 ";
        editText.setText(pi);
        // The lambda runs when the main looper's queue empties, so the digits set above stay
        // visible only until then.
        Looper.myQueue().addIdleHandler(() -> initOnIdle());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // super.onKeyDown still runs after the task is moved back, so the default key handling is
        // not skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode ==KeyEvent.KEYCODE_HOME){
            moveTaskToBack(true);//回到Home界面
        }
        return super.onKeyDown(keyCode, event);
    }
}
