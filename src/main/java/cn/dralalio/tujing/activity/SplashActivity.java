/*
 * Shows the app's launcher logo for two seconds, then routes the user. If the stored version code
 * is missing or differs from the installed one, it opens GuideActivity. Otherwise it opens
 * LoginActivity2 when nobody is logged in, or Home2Activity after starting a background order
 * fetch for the logged-in user. The check stores the current version code, so the guide appears
 * once per installed version.
 */
package cn.dralalio.tujing.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import cn.dralalio.tujing.app.AppUtil;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.util.SystemUtils;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

public class SplashActivity extends BaseActivity {
    /**
     * Delay before redirecting, in milliseconds: two seconds.
     */
    private static final long DELAY_TIME = 2000;

    private boolean showGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = (ImageView)findViewById(R.id.logo);
        logo.setImageDrawable(getResources().getDrawable(AppUtil.getApp().getLauncherLogo()));

        redirectByTime();
    }

    private void redirectByTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentVersion = SystemUtils.getVersionCode(context);
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                int version = pre.getInt("KEY_LAST_VERSION_CODE", -1);

                // Both branches act alike. A stored -1 on first launch, or a stored 5 against an
                // installed 6, sets the guide flag and saves 6; the next start with version 6 then
                // goes straight to login or home.
                if (version == -1) {
                    setShowGuide(pre, currentVersion);
                }else if (currentVersion != version){
                    setShowGuide(pre, currentVersion);
                }

                if (showGuide) {
                    startActivity(GuideActivity.class);
                } else {
                    // goLogin has already opened the login page and finished this screen, so
                    // nothing more is done here.
                    if (goLogin()) {
                        return;
                    }
                    startActivity(new Intent(SplashActivity.this, Home2Activity.class));
                }

                finish();
            }
        }, DELAY_TIME);
    }

    private boolean goLogin() {
        boolean result = false;
        if(!LoggingService.isLogging()){
            Intent intent = new Intent(this, LoginActivity2.class);
            startActivity(intent);
            finish();
            result = true;
        }else {
            // For a logged-in user, orders are fetched on the shared executor while the home
            // screen opens; the second argument is null.
            GetOrderRunnable getOrderRunnable = new GetOrderRunnable(LoggingService.getUserId(), null);
            Utils.getExecutor().execute(getOrderRunnable);
        }
        return result;
    }

    private void setShowGuide(SharedPreferences pre, int currentVersion) {
        //需要引导
        this.showGuide = true;
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt("KEY_LAST_VERSION_CODE", currentVersion);
        edit.apply();
    }
}
