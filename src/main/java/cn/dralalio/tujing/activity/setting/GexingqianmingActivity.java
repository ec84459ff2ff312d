/*
 * Lets the signed-in user edit their personal signature. onCreate fills the box from the cached
 * user, and onSubmit sends the text to the server. The cached user is updated only after the
 * server reports success.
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

public class GexingqianmingActivity extends BaseActivity {

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gexingqianming);
        showBackBtn();
        setTitle("设置个性签名");

        text = (EditText) findViewById(android.support.v4.R.id.text);
        text.setText(LoggingService.getUser().getPerIntroduct());
    }

    public void onSubmit(View view) {
        String content = text.getText().toString();
        // Empty or whitespace-only input is turned into an empty string, so a blank submit clears
        // the signature. The nickname screen refuses blank input instead.
        if (StringUtils.isBlank(content)) {
            content = "";
        }
        final User user = LoggingService.getUser();
        if (user != null) {
            final String finalContent = content;
            // Only the signature argument (the fifth) is filled; the head, nickname and gender
            // arguments are null. Only onSuccess is handled here, so the screen stays open until a
            // success arrives.
            HttpUtil.updateUserInfo(user.getUserId(), null, null, null, content, new HttpUtil.CommonResultCallback<String>() {
                @Override
                public void onSuccess(CommonResult<String> results) {
                    user.setPerIntroduct(finalContent);
                    LoggingService.setUser(user);
                    showShortToast("设置成功");
                    finish();
                }
            });
        }
    }
}
