/*
 * A settings screen that shows the cached user's avatar, gender, nickname, masked phone number and
 * signature, with entries that open the matching edit screens. The fields are filled in onResume
 * rather than onCreate, so a change saved by an edit screen appears as soon as the user returns.
 * Logout asks for confirmation and posts the logout request on a background executor. Back on the
 * main thread, it clears the login state and payment info, then restarts at the login screen in a
 * fresh task.
 */
package cn.dralalio.tujing.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.activity.LoginActivity2;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.APNoticePopDialog;

import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Setting2Activity extends BaseActivity {

    private ImageView touxiang;
    private TextView xingbie;
    private TextView nicheng;
    private TextView shouji;
    private TextView gexing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        showBackBtn();
        setTitle("设置");

        touxiang = (ImageView) findViewById(R.id.touxiang);
        xingbie = (TextView) findViewById(R.id.xingbie);
        nicheng = (TextView) findViewById(R.id.nicheng);
        shouji = (TextView) findViewById(R.id.shouji);
        gexing = (TextView) findViewById(R.id.gexingqianming);
    }

    /**
     * Reads only LoggingService's cached user, never the server. When no user is cached, the views
     * keep whatever they last showed.
     */
    private void initData() {
        User user = LoggingService.getUser();
        if (user != null) {
            // The default avatar is used for any head value other than "1" to "4", including null.
            // The comparisons ignore case.
            int touxiangRes = R.drawable.touxiang;
            String headImgUrl = user.getHeadImgUrl();
            if ("1".equalsIgnoreCase(headImgUrl)) {
                touxiangRes = R.drawable.ren01;
            } else if ("2".equalsIgnoreCase(headImgUrl)) {
                touxiangRes = R.drawable.ren02;
            } else if ("3".equalsIgnoreCase(headImgUrl)) {
                touxiangRes = R.drawable.ren03;
            } else if ("4".equalsIgnoreCase(headImgUrl)) {
                touxiangRes = R.drawable.ren04;
            }
            touxiang.setImageDrawable(getResources().getDrawable(touxiangRes));
            xingbie.setText(user.getGender());
            nicheng.setText(user.getNickname());
            String phoneNum = user.getPhoneNum();
            // Keeps the first three and the last four characters, so "13812345678" is shown as
            // "138****5678".
            shouji.setText(StringUtils.left(phoneNum, 3) + "****" + StringUtils.right(phoneNum, 4));
            gexing.setText(user.getPerIntroduct());
        }
    }

    public void logout(View view) {
        // The dialog takes an empty title, the question, a confirm label with its listener, and a
        // cancel label with no listener, so cancelling only closes the dialog.
        notice("", "是否退出当前账户", "确定", new APNoticePopDialog.OnClickPositiveListener() {
                @Override
                public void onClick() {
                    final User user = LoggingService.getUser();
                    if (user != null) {
                        showProgressDialog("注销中......");
                        // The network call runs off the main thread. The progress dialog stays up
                        // until the Runnable posted back to the main thread dismisses it.
                        Utils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, Object> paramsMap = new HashMap<>();
                                paramsMap.put("id", user.getUserId());
                                paramsMap.put("token", user.getToken());
                                // The response is used only to close its body; its status is not
                                // checked. The local logout below runs whatever the server
                                // returns.
                                Response response = HttpUtil.postHttpResult(context, HttpUtil.LOGOUT, paramsMap);
                                try {
                                    // Closing the body releases the connection. An IOException
                                    // while closing is only logged and does not stop the logout.
                                    if (response != null && response.body() != null) response.body().close();
                                } catch (IOException e) {
                                    FYLog.e(e);
                                }
                                // Dialog dismissal and the activity start must run on the main
                                // thread, so this work is posted back there.
                                Utils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        LoggingService.setLoginOut();
                                        Utils.clearPayInfo();
                                        LoggingService.setLoginOut();
                                        Intent intent = new Intent();
                                        // NEW_TASK combined with CLEAR_TASK removes this activity
                                        // and every other one in the task, so Back from the login
                                        // screen cannot return to logged-in screens.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.setClass(context, LoginActivity2.class);
                                        Setting2Activity.this.startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }
            },
            "取消", null, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume picks up values the edit screens saved into the cached user.
        initData();
    }

    public void touxiang(View view) {
        startActivity(SelectHeadActivity.class);
    }

    public void nicheng(View view) {
        startActivity(NichengActivity.class);
    }

    public void xingbie(View view) {
        startActivity(XingbieActivity.class);
    }

    public void gexing(View view) {
        startActivity(GexingqianmingActivity.class);
    }
}
