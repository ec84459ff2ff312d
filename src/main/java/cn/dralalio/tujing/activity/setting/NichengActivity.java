/*
 * Lets the signed-in user change their nickname. Blank input is refused with a toast. Otherwise
 * the text goes to the server, and the cached user takes the new name only after the call
 * succeeds.
 */
package cn.dralalio.tujing.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.HttpUtil;

import com.tourjing.huangmei.R;

import org.apache.commons.lang3.StringUtils;

public class NichengActivity extends BaseActivity {

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nicheng);
        showBackBtn();
        setTitle("设置昵称");

        text = (EditText) findViewById(android.support.v4.R.id.text);
        text.setText(LoggingService.getUser().getNickname());
    }

    public void onSubmit(View view) {
        final String content = text.getText().toString();
        // A name of only spaces counts as blank. A name that is not blank is sent exactly as
        // typed, surrounding spaces included.
        if (StringUtils.isBlank(content)) {
            showShortToast("昵称不能为空");
        } else {
            final User user = LoggingService.getUser();
            if (user != null) {
                // The nickname is the third argument; the head, gender and signature arguments
                // stay null. If no user is cached, nothing is sent and no message appears.
                HttpUtil.updateUserInfo(user.getUserId(), null, content, null, null, new HttpUtil.CommonResultCallback<String>() {
                    @Override
                    public void onSuccess(CommonResult<String> results) {
                        user.setNickname(content);
                        LoggingService.setUser(user);
                        showShortToast("设置成功");
                        finish();
                    }
                });
            }
        }
    }
}
