/*
 * Lets the signed-in user submit a text message. Blank input is refused with a toast. Otherwise
 * the text is sent with the user's id and phone number, and the screen closes once the server
 * reports success.
 */
package cn.dralalio.tujing.activity;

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

public class FeedbackActivity extends BaseActivity {

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        showBackBtn();
        setTitle("在线留言");
        text = findViewById(android.support.v4.R.id.text);
    }

    /**
     * The single View parameter matches a view click handler.
     */
    public void onSubmit(View view) {
        final String content = text.getText().toString();

        // isBlank treats null, empty and whitespace-only input alike, and no request is sent.
        if (StringUtils.isBlank(content)) {
            showShortToast("请填写留言内容");
        }else {
            User user = LoggingService.getUser();
            // Only onSuccess is overridden here, so the screen stays open unless the call
            // succeeds.
            HttpUtil.feedback(user.getUserId(),user.getPhoneNum(),content, new HttpUtil.CommonResultCallback<String>() {
                @Override
                public void onSuccess(CommonResult<String> results) {
                    showShortToast("提交成功");
                    finish();
                }
            });
        }
    }
}
