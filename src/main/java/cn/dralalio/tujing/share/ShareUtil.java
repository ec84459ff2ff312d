/*
 * Share helpers for web links to WeChat and QQ. One static WeChat API object is created at startup
 * by registerWXApp, or lazily on the first share, and getWx_api hands it to other callers. WeChat
 * sharing is static and fire-and-forget here, while QQ sharing needs an instance, builds a fresh
 * Tencent object per call and reports its outcome as toasts.
 */
package cn.dralalio.tujing.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cn.dralalio.tujing.app.AppUtil;
import cn.dralalio.tujing.util.Utils;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tourjing.huangmei.R;

/**
 * 微信、QQ分享；微信接口在应用启动时注册，支付也使用它
 */
public class ShareUtil {

    /**
     * Null until registerWXApp runs, so getWx_api returns null before then.
     */
    private static IWXAPI wx_api;

    public static void registerWXApp(Context context) {
        // The same app-level id is used both to create the API and to register it.
        wx_api = WXAPIFactory.createWXAPI(context, AppUtil.getApp().getWeiXinShareId(), true);
        wx_api.registerApp(AppUtil.getApp().getWeiXinShareId());
    }

    public static IWXAPI getWx_api() {
        return wx_api;
    }

    /**
     * @param scene 0 微信好友，1 朋友圈
     */
    public static void startWXShareWithUrl(Activity activity, String title, String desc, String url, int scene) {
        startWXShareWithUrl(activity, title, desc, url, scene, null);
    }

    public static void startWXShareWithUrl(Activity activity, String title, String desc, String url, int scene, byte[] thumb) {
        // Registers lazily if nothing did at startup, using the activity as the context.
        if (wx_api == null) {
            registerWXApp(activity);
        }
        if (!wx_api.isWXAppInstalled()) {
            Utils.showToast(activity, "您还没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        // The caller's thumbnail bytes take priority; otherwise the launcher logo is decoded and
        // set as the thumbnail.
        if (thumb != null) {
            msg.thumbData = thumb;
        } else {
            msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), AppUtil.getApp().getLauncherLogo()));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The appended current millis make each transaction string differ from call to call.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only scene 1 goes to the timeline; 0 and any other value share to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wx_api.sendReq(req);
    }

    public void startQQShareWithUrl(final Activity activity, String title, String summary, String url, String imageUrl) {
        Tencent tencent = Tencent.createInstance(AppUtil.getApp().getQQShareID(), activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        // The listener turns completion, error and cancel into toasts, and the error toast
        // includes the SDK's message.
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Utils.showToast(activity, "分享成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(UiError error) {
                Utils.showToast(activity, "分享失败：" + error.errorMessage, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
                Utils.showToast(activity, "取消分享", Toast.LENGTH_SHORT);
            }
        });
    }
}
