/*
 * Shows the shop as a web page inside a WebView, with a title bar and a drop-down menu for the
 * shop's home, cart and member pages. On the first view creation it asks the interface server for
 * the shop's start address, caches the raw reply, and loads the returned interContent into the
 * WebView on the main thread. A custom WebViewClient intercepts navigation: shop login links
 * become a background token login followed by a reload of the forwarded page, app-pay links fetch
 * an order and hand it to WeChat Pay or Alipay, and non-http schemes go to other apps. Page titles
 * are pushed onto listTitle so back navigation can restore the previous title. jumpToAlipay makes
 * onResume clear history and reload the start page after the user comes back from an Alipay app.
 */
package cn.dralalio.tujing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dralalio.tujing.activity.LoginActivity2;
import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.PayUtil;
import cn.dralalio.tujing.pay.api.PayResultCallback;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.TitleBarView;
import cn.dralalio.tujing.webview.WebViewRelease;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopFragment extends BaseFragment {

    private View mBaseView;
    public static final String TAG = "ShopFragment";
    private Context context;
    /**
     * Rebuilt by initPopupMenu on every onCreateView, even when mBaseView is reused, so its
     * listeners always refer to the current activity's inflater.
     */
    private PopupWindow menuPopup;
    private TitleBarView mTitleBarView;

    /**
     * The one shared instance handed out by getInstance; it is held statically for the life of the
     * class.
     */
    private static ShopFragment shopFragment;
    private ProgressBar progressBar;
    /**
     * Set when navigation hands an alipay: URL to another app. onResume reads it and clears it.
     */
    private boolean jumpToAlipay = false;
    /**
     * Created once in the first onCreateView. The menu items, the back handling and both page
     * clients all drive this single WebView.
     */
    public WebView webView;

    /**
     * Creates the instance lazily on the first call and returns the same object on every later
     * call.
     */
    public static ShopFragment getInstance(){
        if (shopFragment == null){
            shopFragment = new ShopFragment();
        }
        return shopFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every view creation. getUrl uses it for the package name, the version
        // header and the response cache.
        context = getActivity();
        initPopupMenu();
        // The view tree, the WebView and the first request are created only once. Later calls
        // reuse mBaseView, so the loaded page and its history survive the fragment being shown
        // again.
        if (mBaseView == null){
            mBaseView = inflater.inflate(R.layout.activity_shop,null);
            mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
            //设置通用标题
            mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
            mTitleBarView.setBtnLeft(R.drawable.ic_back_selector);
            mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only steps back through WebView history. Unlike onKeyDown, it does not pop
                    // listTitle.
                    webView.goBack();
                }
            });
            //设置右侧按钮
            mTitleBarView.setBtnRight(R.drawable.icon_menu_point);
            mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anchored under the title bar; initPopupMenu makes the popup full width.
                    menuPopup.showAsDropDown(mTitleBarView);
                }
            });

            webView = (WebView) mBaseView.findViewById(R.id.webView);
            // No clients are attached here. loadUrl installs them once the start address arrives.
            webView.getSettings().setJavaScriptEnabled(true);

            progressBar = (ProgressBar) mBaseView.findViewById(R.id.progress_shop);
            progressBar.setVisibility(View.VISIBLE);

            // errorView is an inherited field, assigned here for the error view helpers.
            errorView = (FYFlowTipView) mBaseView.findViewById(R.id.error_view);

            // Starts the start-address request. The WebView stays blank, with the progress bar
            // showing, until the request answers.
            getUrl();
        }
        // Because mBaseView is reused, it may still be attached to the container from an earlier
        // creation. It must be detached before it is returned, or adding it again fails with the
        // "child already has a parent" error.
        ViewGroup parent = (ViewGroup)mBaseView.getParent();
        if (parent!=null) {
            parent.removeView(mBaseView);
        }
        return mBaseView;


    }



    /**
     * Builds a focusable popup (the fourth constructor argument is true) that closes on outside
     * taps. The transparent background drawable is what lets outside touches and the back key
     * dismiss it.
     */
    private void initPopupMenu() {
        View menuView = getActivity().getLayoutInflater().inflate(R.layout.popup_shop_menu, null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item loads a fixed path under SHOP_SERVER_HOST. Any other id matches no
                // case and only dismisses the popup.
                switch (v.getId()) {
                    case R.id.shop_menu_item_home:
                        webView.loadUrl(HttpUtil.SHOP_SERVER_HOST + "/wap.jhtml");
                        break;
                    case R.id.shop_menu_item_cart:
                        webView.loadUrl(HttpUtil.SHOP_SERVER_HOST + "/wap/cart/list.jhtml");
                        break;
                    case R.id.shop_menu_item_member:
                        webView.loadUrl(HttpUtil.SHOP_SERVER_HOST + "/wap/member.jhtml");
                        break;
                }
                menuPopup.dismiss();
            }
        };
        menuView.findViewById(R.id.shop_menu_item_home).setOnClickListener(menuItemOnClickListener);
        menuView.findViewById(R.id.shop_menu_item_cart).setOnClickListener(menuItemOnClickListener);
        menuView.findViewById(R.id.shop_menu_item_member).setOnClickListener(menuItemOnClickListener);
    }

    /**
     * A stack of page titles. onReceivedTitle pushes every title, and onKeyDown pops one on back
     * navigation and shows the title below it.
     */
    private ArrayList<String> listTitle = new ArrayList<>();

    /**
     * Fetches the shop start address from the interface server. On success it caches the raw reply
     * and passes its interContent to loadUrl. On failure, or on a non-successful response, it
     * shows the error view with a retry that calls this method again.
     */
    private void getUrl() {
        final String requestUrl = HttpUtil.GET_INTER + "?interName=shangquan_v2&packageName=" + Utils.getPackageName(context);
        progressBar.setVisibility(View.VISIBLE);
        // The worker thread only builds and enqueues the call. OkHttp delivers the callbacks on
        // its own thread, which is why the progress-bar changes below are posted through
        // Utils.runOnMain.
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .addHeader("platform", "android")
                        .addHeader("version", Utils.getVersion(context))
                        .build();
                Call call = HttpUtil.getOkHttpClientInstance().newCall(request);
                call.enqueue(new Callback() {

                            @Override
                            public void onFailure(Request request, IOException e) {
                                FYLog.d(TAG, "onFailure");
                                Utils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                // The retry repeats the whole request, including showing the
                                // progress bar again.
                                showErrorView(new ErrorButtonListen() {
                                    @Override
                                    public void trayAgain() {
                                        getUrl();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                // The progress bar is hidden first, whatever the outcome of the
                                // response.
                                Utils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                // Only a successful status with a body counts. Anything else gets
                                // the same retry view as a network failure.
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    InputStream inputStream = response.body().byteStream();
                                    String result = Utils.inputStream2String(inputStream);
                                    inputStream.close();

                                    // The cache is keyed by the full request URL. The old entry is
                                    // removed before the fresh reply is stored.
                                    Utils.removeCache(context,requestUrl);
                                    Utils.putStringToCache(context,requestUrl,result);
                                    revertErrorView();

                                    FYLog.d(TAG,"requestUrl"+requestUrl+ " result:" + result);
                                    // If JsonUtil.getResult returns null, nothing is loaded. The
                                    // progress bar is already hidden and the error view has been
                                    // reverted, so the WebView stays as it was.
                                    JSONObject interObj = JsonUtil.getResult(result);
                                    if (interObj != null) {
                                        // interContent is used as is, as the address of the shop's
                                        // first page.
                                        String interContent = interObj.getString("interContent");
                                        loadUrl(interContent);
                                    }
                                } else {
                                    showErrorView(new ErrorButtonListen() {
                                        @Override
                                        public void trayAgain() {
                                            getUrl();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress bar whenever the fragment stops, so a load still in flight does not
        // leave it showing on return.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null if onCreateView never ran.
        if (webView != null){
            WebViewRelease.onRelease(webView);
        }
    }

    /**
     * Posts everything to the main thread. It shows the progress bar, loads the URL, then installs
     * new FYWebVewClient and FYWebChromeClient instances, replacing any from an earlier call.
     * Before the first call the WebView has neither client.
     */
    private void loadUrl(final String url) {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                FYLog.e("-----","url:" + url);
                webView.setWebViewClient(new FYWebVewClient());
                webView.setWebChromeClient(new FYWebChromeClient());
            }
        });
    }


    /**
     * Decides, for every navigation, whether the shop page loads normally, is replaced by a native
     * login or payment flow, or leaves the app.
     */
    public class FYWebVewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                FYLog.d(TAG,"url:"+ url);
                if (url.startsWith("http")) {
                    // For the Alipay gateway it only shows a waiting dialog, then falls through to
                    // the view.loadUrl below, so the page still loads.
                    if (url.contains("mapi.alipay.com")) {   //阿里支付 mapi.alipay.com
                        showProgressDialog("请求订单中，请稍后");
                    }else if (url.contains("wap/login.jhtml")) {  //跳转至登录页面
                        // A logged-out user is sent to the login screen and the link is dropped.
                        final User user = LoggingService.getUser();
                        if (user == null) {
                            startLoginActivity(null);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            // Only the text between the first and second "?" is examined. For
                            // example,
                            // ".../wap/login.jhtml?url_forward=%2Fwap%2Fcart%2Flist.jhtml" decodes
                            // the parameter to "/wap/cart/list.jhtml", so referer becomes
                            // SHOP_SERVER_HOST + "/wap/cart/list.jhtml". Without url_forward,
                            // referer stays the shop home.
                            String[] urlSplit = url.split("[?]");
                            String referer = HttpUtil.SHOP_SERVER_HOST + "/wap.jhtml";
                            if (urlSplit.length > 1) {
                                String paramStr = urlSplit[1];
                                if (!TextUtils.isEmpty(paramStr)) {
                                    String[] params = paramStr.split("[&]");
                                    if (params.length != 0){
                                        for (String s : params) {
                                            // A parameter with no "=" gives nv a length of 1 and
                                            // is skipped. A value that itself contains "=" is cut
                                            // at that sign, because only nv[1] is kept.
                                            String[] nv = s.split("[=]");
                                            if (nv.length > 1 && TextUtils.equals(nv[0], "url_forward")) {
                                                referer = HttpUtil.SHOP_SERVER_HOST + URLDecoder.decode(nv[1], "utf-8");
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            final String finalReferer = referer;
                            // postHttpResult returns the Response directly, so the login exchange
                            // runs on the executor, off the main thread.
                            Utils.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String touchUrl = HttpUtil.SHOP_SERVER_HOST + "/wap/login/touch.jhtml";
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    // The WebView's own cookies for the touch address are sent
                                    // with the post, together with the stored user id and token.
                                    String cookieStr = cookieManager.getCookie(touchUrl);

                                    HashMap<String, Object> paramsMap = new HashMap<>();
                                    paramsMap.put("id", user.getUserId());
                                    paramsMap.put("token", user.getToken());
                                    Response response = HttpUtil.postHttpResult(context, touchUrl, paramsMap, cookieStr);
                                    if (response != null && response.isSuccessful() && response.body() != null) {
                                        InputStream inputStream = null;
                                        // If reading the body throws, result stays empty and is
                                        // still passed to parseObject.
                                        String result = "";
                                        try {
                                            inputStream = response.body().byteStream();
                                            result = Utils.inputStream2String(inputStream);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        JSONObject jsonObject = JsonUtil.parseObject(result);
                                        if (jsonObject != null) {
                                            String status = JsonUtil.getString(jsonObject, "status");
                                            if ("1".equals(status)) {  //登录成功刷新页面
                                                Utils.runOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressBar.setVisibility(View.GONE);
                                                        // Reloads the forwarded target worked out above, not
                                                        // the login page that was intercepted.
                                                        view.loadUrl(finalReferer);
                                                    }
                                                });

                                            } else { // 登录失败需要重新登录账号
                                                Utils.runOnMain(() -> progressBar.setVisibility(View.GONE));
                                                // startLoginActivity also clears the stored login
                                                // through LoggingService.setLoginOut before opening
                                                // the login screen.
                                                startLoginActivity("验证身份失败，请重新登录");
                                            }
                                        } else {
                                            Utils.runOnMain(() -> progressBar.setVisibility(View.GONE));
                                            Utils.showToast(getActivity(), "请求数据出错", Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        dismissProgressDialog();
                                        Utils.runOnMain(() -> progressBar.setVisibility(View.GONE));
                                        Utils.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                        return true; //不将当前链接显示在WebView
                    } else if (url.contains("beginAppPay.jhtml")) { // 调用app支付
                        final User user = LoggingService.getUser();
                        if (user == null) {
                            startLoginActivity(null);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);

                            // For example, with ".../beginAppPay.jhtml?a=1&b=ali_pay", paramStr is
                            // "a=1&b=ali_pay". The order URL becomes HOST +
                            // "/wap/payment/getOrder.jhtml?a=1&b=ali_pay&packageName=" +
                            // PACKAGE_NAME + "&userId=" + id, and urlSuccess becomes HOST +
                            // "/wap/payment/success.jhtml?a=1&b=ali_pay&success=". So the payment
                            // method comes from the query string.
                            String[] urlSplit = url.split("[?]");
                            if (urlSplit.length > 1) {
                                String paramStr = urlSplit[1];
                                final String urlGetShopOrder = HttpUtil.SHOP_SERVER_HOST + "/wap/payment/getOrder.jhtml?" + paramStr+"&packageName="+HttpUtil.PACKAGE_NAME +"&userId="+LoggingService.getUserId();
                                final String urlSuccess = HttpUtil.SHOP_SERVER_HOST + "/wap/payment/success.jhtml?" + paramStr + "&success=";
                                // The callback appends "1" or "0" to urlSuccess, so the shop's
                                // result page shows the outcome.
                                startPay(urlGetShopOrder, new PayResultCallback() {
                                    @Override
                                    public void resultCode(String orderNum, String resultStatus, int payType, String result) {
                                        // 1: Alipay, 0: WeChat Pay
                                        if (1 == payType) {
                                            // For Alipay, "9000" loads the result page with
                                            // success=1. "8000" stays on the current page and only
                                            // tells the user to check the order. Any other status
                                            // loads the result page with success=0.
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                FYLog.e("AliPayActivity", "---支付成功");
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(getActivity(), "支付成功", Toast.LENGTH_SHORT);
                                                view.loadUrl(urlSuccess + "1");

                                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(getActivity(), "支付结果确认中，请到订单中查看支付状态", Toast.LENGTH_LONG);
                                            } else {
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(getActivity(), "支付失败", Toast.LENGTH_SHORT);
                                                view.loadUrl(urlSuccess + "0");

                                            }
                                        } else if (payType == 0) {
                                            // For WeChat Pay, "0" loads success=1, while "-1" and
                                            // "-2" load success=0 with their own messages. Any
                                            // other value matches no branch and changes nothing.
                                            if ("0".equals(resultStatus)) {
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(getActivity(), "支付成功", Toast.LENGTH_SHORT);
                                                view.loadUrl(urlSuccess + "1");

                                            } else if ("-1".equals(resultStatus)) {
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(Utils.getContext(), "调用微信支付失败", Toast.LENGTH_LONG);
                                                view.loadUrl(urlSuccess + "0");


                                            } else if ("-2".equals(resultStatus)) {
                                                dismissProgressDialog();
                                                progressBar.setVisibility(View.GONE);
                                                Utils.showToast(Utils.getContext(), "取消支付", Toast.LENGTH_LONG);
                                                view.loadUrl(urlSuccess + "0");

                                            }
                                        }
                                    }
                                });
                            } else {
                                // Without a query string there is no order to fetch, so the
                                // payment attempt ends with a failure toast.
                                dismissProgressDialog();
                                progressBar.setVisibility(View.GONE);
                                Utils.showToast(getActivity(), "调用支付失败", Toast.LENGTH_SHORT);
                            }
                        }
                        return true; //不将当前链接显示在WebView
                    }
                    // Ordinary http and https pages are loaded into the same WebView.
                    view.loadUrl(url);
                } else if (url.startsWith("alipay")) {
                    // Marks the hand-off to Alipay, so onResume reloads the start page when the
                    // user returns.
                    jumpToAlipay = true;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    // Any other scheme is handed to the system. If no app accepts it,
                    // startActivity throws ActivityNotFoundException, which the catch below logs
                    // before the method returns false.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }catch (Exception e){
                FYLog.e(TAG,e);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden after every finished page, whichever path started the
            // load.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only once after returning from Alipay, because the flag is cleared here. History is
        // cleared and getUrl fetches and loads the start address again.
        if (jumpToAlipay) {
            dismissProgressDialog();
            Utils.showToast(context, "正在处理订单，欢迎选购其他纪念品", Toast.LENGTH_SHORT);
            jumpToAlipay = false;
            webView.clearHistory();
            getUrl();
        }
    }


    /**
     * Chooses the payment path by substrings of the order URL. "wx_pay" is checked first, so a URL
     * containing both goes to WeChat Pay. The WeChat path requires the hosting activity to be a
     * BaseActivity, or the cast throws.
     */
    private void startPay(String url, PayResultCallback payResultCallback) {
        if (url.contains("wx_pay")) {
            PayUtil.weiXinPay(url, (BaseActivity) getActivity(), "商品支付", payResultCallback);
        } else if (url.contains("ali_pay")) {
            PayUtil.aliPay(url, getActivity(), "商品支付", payResultCallback);
        } else {
            dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
            Utils.showToast(getActivity(), "支付方式出错", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Always logs the user out first. A null msg shows the default "please log in to continue"
     * text. The "just_finish" extra is passed to LoginActivity2 under "login_success_action".
     */
    private void startLoginActivity(String msg) {
        LoggingService.setLoginOut();
        Utils.showToast(getActivity(), msg == null ? "请登录后继续操作" : msg, Toast.LENGTH_LONG);
        Intent intent = new Intent(getActivity(), LoginActivity2.class);
        intent.putExtra("login_success_action", "just_finish");
        startActivity(intent);
    }

    /**
     * Returns true when it consumed the back key by going back in the WebView; false leaves the
     * key to the caller. For example, with listTitle [A, B, C], the title becomes B and the list
     * becomes [A, B]. With a single entry the page still goes back, but the title is not changed.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            if (listTitle != null && !listTitle.isEmpty() && listTitle.size() > 1) {
                String lastTitle = listTitle.get(listTitle.size() - 2);
                FYLog.d(TAG,"lastTitle " + listTitle);
                mTitleBarView.setTitleText(lastTitle);
                listTitle.remove(listTitle.size() - 1);
            }
            return true;
        }

        return false;
    }

    /**
     * Used only to feed page titles to the title bar and listTitle. Progress changes are passed
     * straight to the base class.
     */
    public class FYWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Every title received, including one from a reload or a back step, is shown and
            // pushed onto listTitle.
            mTitleBarView.setTitleText(title);
            if (listTitle != null) {
                listTitle.add(title);
            }
        }
    }






}
