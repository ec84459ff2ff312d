/*
 * Lets the user choose a gender with two buttons. The chosen label, "男" or "女", is sent as the
 * gender value. After the server confirms, it is saved into the cached user and the screen closes.
 */
package cn.dralalio.tujing.activity.setting;

import android.os.Bundle;
import android.view.View;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.HttpUtil;

import com.tourjing.huangmei.R;

public class XingbieActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xingbie);
        showBackBtn();
        setTitle("选择性别");
    }

    /**
     * Ids other than the two gender buttons are ignored.
     */
    public void onXingbieClick(View view) {
        switch (view.getId()) {
            case R.id.nan:
                setXingbie("男");
                break;
            case R.id.nv:
                setXingbie("女");
                break;
        }
    }

    private void setXingbie(final String xingbie) {
        final User user = LoggingService.getUser();
        if (user != null) {
            // Gender is the fourth argument, and the Chinese label itself is stored.
            // Setting2Activity displays that text directly.
            HttpUtil.updateUserInfo(user.getUserId(), null, null, xingbie, null, new HttpUtil.CommonResultCallback<String>() {
                @Override
                public void onSuccess(CommonResult<String> results) {
                    // This runs only on success, so the cached gender keeps its old value until
                    // the server accepts the new one.
                    user.setGender(xingbie);
                    LoggingService.setUser(user);
                    showShortToast("设置成功");
                    finish();
                }
            });
        }
    }
}
