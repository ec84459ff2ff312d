/*
 * Builds the settings screen: it inflates the layout, looks up each entry view, and attaches click
 * handlers that open other activities, show confirm dialogs, share a download link or log out.
 * onCreateView must run findView before init, because init uses the fields that findView fills.
 * Login state is read from LoggingService when the view is created, and that decides whether
 * logout is shown and what the name label says. onResume then fills the avatar, nickname and
 * signature from the stored user each time the fragment resumes, replacing the name text set
 * earlier.
 */
package cn.dralalio.tujing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dralalio.tujing.activity.AboutActivity;
import cn.dralalio.tujing.activity.CdkeyActivity;
import cn.dralalio.tujing.activity.FavActivity;
import cn.dralalio.tujing.activity.FeedbackActivity;
import cn.dralalio.tujing.activity.LoginActivity2;
import cn.dralalio.tujing.activity.MsgActivity;
import cn.dralalio.tujing.activity.PayDetailActivity;
import cn.dralalio.tujing.activity.PromotionH5Activity;
import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cache.CacheFile;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.devtool.DevToolActivity;
import cn.dralalio.tujing.share.ShareActionCallback;
import cn.dralalio.tujing.share.SharePopupWindow;
import cn.dralalio.tujing.share.ShareUtil;
import cn.dralalio.tujing.update.SearchUpdate;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.APNoticePopDialog;

import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置界面
 */

public class SettingFragment extends BaseFragment {

    public static final String TAG = "SettingFragment";

    /**
     * Root of the inflated layout; findView looks up every child view from it, so it must be set
     * before findView runs.
     */
    private View mBaseView;

    private View aboutLayout;
    private View clearCacheLayout;
    private LinearLayout settingLayout;
    private View shareLayout;
    private View reportLayout;
    private View logoutLayout;
    /**
     * Starts as the login phone or an underlined login link, and is overwritten by the nickname in
     * onResume whenever a user is stored.
     */
    private TextView userNam;  //用户名字
    private ImageView touxiang;
    private View promotionLayout;
    /**
     * Entry to DevToolActivity, hidden when the app is not debuggable.
     */
    private View loc;
    private View payDetail;
    private View cdkey;
    private View msgCenter;
    private View fav;
    private View update;
    /**
     * Shows the user's perIntroduct, or a placeholder when that is blank.
     */
    private TextView gexing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied; the fragment system attaches the returned view itself.
        mBaseView = inflater.inflate(R.layout.setting, null);
        findView();
        init();
        return mBaseView;
    }

    /**
     * The casts assume these ids are a TextView, an ImageView and a LinearLayout in
     * R.layout.setting; any other type throws ClassCastException here.
     */
    private void findView() {
        aboutLayout = mBaseView.findViewById(R.id.about);
        clearCacheLayout = mBaseView.findViewById(R.id.clear_cache);
        shareLayout = mBaseView.findViewById(R.id.share);
        reportLayout = mBaseView.findViewById(R.id.report);
        logoutLayout = mBaseView.findViewById(R.id.logout);
        userNam = (TextView) mBaseView.findViewById(R.id.user_bg_tx);
        gexing= (TextView) mBaseView.findViewById(R.id.gexingqianming);
        touxiang= (ImageView) mBaseView.findViewById(R.id.user_bg_img);
        settingLayout = (LinearLayout) mBaseView.findViewById(R.id.ly_setting);
        promotionLayout = mBaseView.findViewById(R.id.promotion);
        loc = mBaseView.findViewById(R.id.loc);
        payDetail = mBaseView.findViewById(R.id.pay_info);
        cdkey = mBaseView.findViewById(R.id.cdkey);
        msgCenter = mBaseView.findViewById(R.id.msg_center);
        fav = mBaseView.findViewById(R.id.fav);
        update = mBaseView.findViewById(R.id.update);
    }

    private void init() {

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), FavActivity.class));
            }
        });
        // Only useful while the label is clickable, which init turns on only when not logged in.
        userNam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goLogin();
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first, and CacheFile.clearCache runs only on the positive
                // button; the cancel button has a null listener, so it only closes the dialog.
                notice("", "是否删除全部缓存(包括景区地图和语音讲解数据)", "确定", new APNoticePopDialog.OnClickPositiveListener() {
                    @Override
                    public void onClick() {
                        CacheFile.clearCache();
                    }
                }, "取消", null, true);

            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow sharePopupWindow = new SharePopupWindow(getActivity(), new ShareActionCallback() {
                    @Override
                    public void getChooseShareType(int shareType) {
                        String content = "欢迎下载" + getString(R.string.app_name);
                        // A missing user id falls back to "0", so download_url_promotion is always
                        // formatted with a value.
                        String userId = LoggingService.getUserId();
                        if (TextUtils.isEmpty(userId)) {
                            userId = "0";
                        }
                        // Types 0 and 1 make the same call and differ only in the shareType passed
                        // through; type 2 goes through a ShareUtil instance with an extra icon
                        // URL; any other value shares nothing.
                        if (shareType == 0) { //分享到微信
                            ShareUtil.startWXShareWithUrl(getActivity(), getString(R.string.app_name), content, getString(R.string.download_url_promotion, userId), shareType);
                        } else if (shareType == 1) { //分享到朋友圈
                            ShareUtil.startWXShareWithUrl(getActivity(), getString(R.string.app_name), content, getString(R.string.download_url_promotion, userId), shareType);

                        } else if (shareType == 2) { //分享到qq
                            ShareUtil util = new ShareUtil();
                            util.startQQShareWithUrl(getActivity(), getString(R.string.app_name), content,
                                    getString(R.string.download_url_promotion, userId), getString(R.string.share_app_icon_url));
                        }
                    }

                    @Override
                    public void cancelShare() {
                    }
                });
                // Shown at the bottom centre, anchored to the settings layout's window, with no
                // offset.
                sharePopupWindow.showAtLocation(settingLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),FeedbackActivity.class));
            }
        });

        // Decided once, when the view is created; logging in or out later does not update this
        // entry until the view is rebuilt.
        if (!LoggingService.isLogging()) {
            logoutLayout.setVisibility(View.GONE);
        } else {
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notice("", "是否退出当前账户", "确定", new APNoticePopDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            final User user = LoggingService.getUser();
                            // With no stored user, confirming does nothing: no progress dialog and
                            // no request.
                            if (user != null) {
                                showProgressDialog("注销中......");
                                // The logout request runs on the shared executor to keep network
                                // work off the main thread; the UI changes after it are posted
                                // back with Utils.runOnMain.
                                Utils.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, Object> paramsMap = new HashMap<>();
                                        paramsMap.put("id", user.getUserId());
                                        paramsMap.put("token", user.getToken());
                                        Response response = HttpUtil.postHttpResult(getActivity(), HttpUtil.LOGOUT, paramsMap);
                                        try {
                                            // The body is closed without being read; the outcome
                                            // depends only on the response status and whether a
                                            // body object exists.
                                            if (response != null && response.body() != null) response.body().close();
                                        } catch (IOException e) {
                                            FYLog.e(e);
                                        }
                                        // Success needs a non-null response with a 2xx status
                                        // (OkHttp's isSuccessful covers 200–299) and a non-null
                                        // body; for example, a 401 takes the failure branch.
                                        if (response != null && response.isSuccessful() && response.body() != null) { //注销成功
                                            Utils.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    // Local login state and pay info are cleared only
                                                    // after the server accepts the logout; on failure
                                                    // the user stays logged in.
                                                    LoggingService.setLoginOut();
                                                    Utils.clearPayInfo();
                                                    // The fragment can detach while the request is in
                                                    // flight, and then getActivity returns null, so the
                                                    // login screen is opened only while it is still
                                                    // attached.
                                                    if (getActivity() != null) {
                                                        goLogin();
                                                    }
                                                }
                                            });
                                        } else {
                                            // Reached when the response is null, has a non-2xx
                                            // status or has no body; it only hides the progress
                                            // dialog and shows a toast.
                                            Utils.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    Utils.showToast(getActivity(), "网络错误，退出登录失败", Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }, "取消", null, true);
                }
            });
        }

//登陆信息
        if (LoggingService.isLogging()) {
            // When logged in, the phone number is shown and cannot be tapped; onResume later
            // replaces it with the nickname when a user object exists.
            userNam.setClickable(false);
            userNam.setText(LoggingService.getLoginPhone());
        } else {
            userNam.setClickable(true);
            userNam.setText(Html.fromHtml("<u>登陆/注册</u>"));
        }
        // The listener below is still attached, but it cannot be reached while the view is GONE.
        if (!Utils.isDebuggable(getActivity())) {
            loc.setVisibility(View.GONE);
        }
        loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DevToolActivity.class);
                getActivity().startActivity(intent);
            }
        });
        payDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at the moment of the click, so this stays correct after the
                // login state changes, unlike the logout entry.
                if (LoggingService.isLogging()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PayDetailActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    notice("", "登录以后才能查询订单状态，是否登录", "确定", new APNoticePopDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            goLogin();
                        }
                    }, "取消", null, true);

                }

            }
        });
        msgCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MsgActivity.class));
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUpdate update = new SearchUpdate(getActivity(), true);
                update.update();
            }
        });
        promotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PromotionH5Activity.class);
                // PromotionH5Activity receives the page address under the extra key "url".
                intent.putExtra("url", HttpUtil.PROMOTION_URL);
                startActivity(intent);
            }
        });
        cdkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CdkeyActivity.class));
            }
        });
    }



    /**
     * Clears the login state, opens LoginActivity2, and then finishes the hosting activity through
     * ActivityManager so that back does not return here. On the logout success path setLoginOut
     * has already been called, so it runs twice there.
     */
    public void goLogin() {
        LoggingService.setLoginOut();
        final Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity2.class);
        startActivity(intent);
        ActivityManager.getInstance().finishActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so profile changes made in other screens show up on return; with
        // no stored user, the texts set in init stay as they are.
        User user= LoggingService.getUser();
        if (user!=null){
            // Maps headImgUrl "1" to "4" to the drawables ren01 to ren04; any other value,
            // including null, keeps the default touxiang. Calling equalsIgnoreCase on the constant
            // means a null headImgUrl causes no exception.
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
            Utils.loadImageAsCircle(touxiang,touxiangRes);

            String nickname = user.getNickname();
            // isBlank treats null, empty and whitespace-only text as missing, so a nickname of "
            // " shows the placeholder.
            if (StringUtils.isBlank(nickname)){
                nickname="未设置昵称";
            }
            userNam.setText(nickname);
            String perIntroduct = user.getPerIntroduct();
            // Uses the same blank rule as the nickname, so a null or whitespace-only introduction
            // shows the default text.
            if (StringUtils.isBlank(perIntroduct)){
                perIntroduct="这个家伙很懒，什么都没有留下~";
            }
            gexing.setText(perIntroduct);

        }


    }

}
