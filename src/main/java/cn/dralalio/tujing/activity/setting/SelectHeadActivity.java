/*
 * Offers four preset avatars. Tapping one sends its index, a string from "1" to "4", to the server
 * as the head-image value. On success the index is stored in the cached user and the screen
 * closes.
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

public class SelectHeadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_head);
        showBackBtn();
        setTitle("选择头像");
    }

    /**
     * This click handler is bound from the layout. Ids other than the four avatar views fall
     * through with no action.
     */
    public void onHeadClick(View view) {
        switch (view.getId()) {
            case R.id.ren01:
                setHead("1");
                break;
            case R.id.ren02:
                setHead("2");
                break;
            case R.id.ren03:
                setHead("3");
                break;
            case R.id.ren04:
                setHead("4");
                break;
        }
    }

    private void setHead(final String head) {
        final User user = LoggingService.getUser();
        if (user != null) {
            // The head value is the second argument. Setting2Activity maps the stored "1" to "4"
            // back to the ren01 to ren04 drawables, so these strings must stay in step with it.
            HttpUtil.updateUserInfo(user.getUserId(), head, null, null, null, new HttpUtil.CommonResultCallback<String>() {
                @Override
                public void onSuccess(CommonResult<String> results) {
                    // The local copy changes only inside onSuccess, so the cached user and the
                    // server agree after a successful update.
                    user.setHeadImgUrl(head);
                    LoggingService.setUser(user);
                    showShortToast("设置成功");
                    finish();
                }
            });
        }
    }
}
