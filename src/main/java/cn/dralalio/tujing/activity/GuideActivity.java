/*
 * Shows the guide layout; the start button sends a logged-in user to Home2Activity and anyone else
 * to LoginActivity2.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.view.View;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

/**
 * 引导页：新版本首次启动时显示，之后与启动页一样进入登录页或首页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    public void onStartClicked(View view) {
        if (LoggingService.isLogging()) {
            // Runs GetOrderRunnable for the logged-in user's id on the shared executor, off the
            // main thread.
            Utils.getExecutor().execute(new GetOrderRunnable(LoggingService.getUserId(), null));
            startActivity(Home2Activity.class);
        } else {
            startActivity(LoginActivity2.class);
        }
        // Keeps the guide out of the back stack, so Back from the next screen does not return
        // here.
        finish();
    }
}
