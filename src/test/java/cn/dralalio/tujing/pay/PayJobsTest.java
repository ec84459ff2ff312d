/*
 * Runs the payment jobs through the real app screens against the stub server. Each test binds
 * MediaService and TuringService, gives every media source a 1000 ms duration, resets the stub
 * server and the local pay cache, and then logs in as the stub user. Helpers post forms through
 * HttpUtil, create orders directly on the server, and wait for toasts, dialogs, started activities
 * or web loads via TestServer.await. A purchase goes from the confirm dialog's positive button to
 * a channel in the popup. It then ends either in PayTask's scripted result or in the WeChat entry
 * activity. paid reads the app's local purchase record through Utils.isNeedPay.
 */
package cn.dralalio.tujing.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.bean.*;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.fragment.ShopFragment;
import cn.dralalio.tujing.pay.alipay.AddOrderRunnable;
import cn.dralalio.tujing.service.*;
import cn.dralalio.tujing.util.*;
import com.alipay.sdk.app.PayTask;
import com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.tourjing.huangmei.R;
import com.tourjing.huangmei.wxapi.WXPayEntryActivity;
import java.util.HashMap;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** Issue 6 jobs against the stub server: audio purchase, purchases re-read, my orders, cdkeys, the shop. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    static Application app;
    /**
     * Initialised when the class loads, so static helpers can build full URLs from the server's
     * base address.
     */
    static String host = TestServer.start();

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binders are registered for both services, so any screen that binds them gets connected.
        for (Class<? extends Service> s : new Class[]{MediaService.class, TuringService.class})
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s), new ComponentName(app, s), Robolectric.setupService(s).onBind(null));
        // Every data source reports a 1000 ms duration, so the player can prepare whatever audio a
        // test starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Server state and the local pay record are cleared before login, so no test sees another
        // test's orders or purchases.
        StubServer.reset();
        Utils.clearPayInfo();
        // Posts the stub credentials, reads the "result" object into a User and makes it the
        // current user; later requests go out as that user.
        LoggingService.setUser(JsonUtil.getUser(JsonUtil.parseObject(post(HttpUtil.LOGIN, "phoneNum", "13800000001", "password", "tujing123")).getJSONObject("result")));
    }

    static String post(String url, String... kv) throws Exception {
        HashMap<String, Object> f = new HashMap<>();
        // kv is read as key, value pairs, so it must have even length; an odd count throws on kv[i
        // + 1].
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return HttpUtil.postHttpResult(app, url, f).body().string();
    }

    static void order(String poiId, String channel) throws Exception {
        // Creates an order for user 1001 straight on the server, bypassing any payment screen.
        post(HttpUtil.GET_POI_ORDER, "userId", "1001", "poiId", poiId, "channel", channel);
    }

    static void await(java.util.function.BooleanSupplier c) {
        assertTrue(TestServer.await(c));
    }

    static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean paid(String poiId) {
        // A POI counts as paid exactly when the app reports that it does not need payment.
        return !Utils.isNeedPay(app, poiId, false);
    }

    /** The next start of that class (others, e.g. permission requests, are passed over). */
    static Intent started(Class<?> c) {
        Intent[] i = new Intent[1];
        // Each poll takes one intent off the queue, so non-matching starts are dropped. The
        // one-slot array lets the lambda hand the match back out.
        await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && i[0].getComponent() != null
                && c.getName().equals(i[0].getComponent().getClassName()));
        return i[0];
    }

    /** WeChat's stand-in starts the entry activity with its answer; the system would create it. */
    static void weChatAnswers() {
        Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).create();
    }

    static void loaded(ShadowWebView w, String path) {
        // Compares the whole URL, host included, so a query string must match exactly too.
        await(() -> (host + path).equals(w.getLastLoadedUrl()));
    }

    static Dialog dialog() {
        // Waits for the dialog to be showing as well, because the latest dialog may still be an
        // earlier one that was already dismissed.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void popup(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static Poi poi(String url, long id) throws Exception {
        // Returns null when the list lacks the id.
        for (Poi p : JsonUtil.getPoiList(HttpUtil.getHttpResult(url).body().string())) if (p.getPoiId() == id) return p;
        return null;
    }

    static void payWith(int channel) {
        dialog().findViewById(R.id.ios_alert_positive).performClick();
        popup(channel);
    }

    @Test
    public void buyAudioUnpaidStaysLockedPaidAnswerUnlocks() throws Exception {
        ScopeMapActivity a = Robolectric.buildActivity(ScopeMapActivity.class, new Intent().putExtra("poi_extra", poi(HttpUtil.GET_SS_LIST, 2818))).setup().get();
        shadowOf(getMainLooper()).idle();
        // Asks for scope 2820's audio inside scenic area 2818, which brings up the purchase
        // confirm dialog.
        a.showPoiPopupAndPlayMedia(poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=2818", 2820), false);
        payWith(R.id.pay_alipay);
        // No PayTask result is scripted yet, so the first Alipay attempt fails and its order stays
        // in state "0".
        toast("支付失败");
        assertEquals("0", OrderApi.orders().get(0).get("orderState"));
        a.findViewById(R.id.btn_play2).performClick();
        payWith(R.id.pay_weixin);
        // The WeChat path ends in the entry activity; the cancel toast and the second order's
        // wx_pay channel show that its answer was read.
        weChatAnswers();
        toast("取消支付");
        assertEquals("wx_pay", OrderApi.orders().get(1).get("payChannel"));
        assertFalse(paid("2818"));

        // With this scripted result line, the third attempt ends in the success toast and 2818 is
        // recorded as paid locally.
        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        a.findViewById(R.id.btn_play2).performClick();
        payWith(R.id.pay_alipay);
        toast("支付成功");
        assertTrue(paid("2818"));
    }

    @Test
    public void purchasesReReadAtStartAndClearedAtLogout() throws Exception {
        // Two orders exist on the server before the app starts; after markPaid(1), starting the
        // splash screen must bring 3001's purchase into the local record without any pay flow,
        // while 4001 stays unpaid.
        order("3001", "wx_pay");
        order("4001", "ali_pay");
        OrderApi.markPaid(1);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_LAST_VERSION_CODE", SystemUtils.getVersionCode(app)).commit();
        Robolectric.setupActivity(SplashActivity.class);
        // Moves the main looper on three seconds so the splash screen's delayed work runs.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        await(() -> paid("3001"));
        assertFalse(paid("4001"));

        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        // The logout button sits on the settings tab, so that tab is opened first; confirming
        // logout must clear the local purchases.
        h.findViewById(R.id.buttom_setting).performClick();
        shadowOf(getMainLooper()).idle();
        h.findViewById(R.id.logout).performClick();
        dialog().findViewById(R.id.ensure).performClick();
        await(() -> !paid("3001"));
    }

    @Test
    public void myOrdersEmptyRetryListAndPullToRefresh() throws Exception {
        PayDetailActivity a = Robolectric.setupActivity(PayDetailActivity.class);
        View error = a.findViewById(R.id.error_view);
        // With no orders the error view shows the empty tip, and its retry button reloads the
        // list.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("空空如也", ((TextView) error.findViewById(R.id.flow_tip_text)).getText().toString());
        order("2818", "ali_pay");
        error.findViewById(R.id.flow_tip_retry).performClick();
        ListView list = a.findViewById(R.id.xListView);
        // The list count is two more than the number of orders, so 3 means one order row.
        await(() -> list.getCount() == 3 && list.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        assertEquals("云岚山风景区语音导览 ￥6.00 支付宝支付", row(list, 0));

        order("3001", "wx_pay");
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y 10 to y 600, all stamped at the same time, pulls the list down by 590 px
        // and starts a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        await(() -> list.getCount() == 4);
        // After the refresh the newer order is the second row.
        assertEquals("柳河古镇语音导览 ￥3.00 微信支付", row(list, 1));
    }

    static String row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row, so the text read belongs to
        // this position only.
        View v = list.getAdapter().getView(i + 1, null, list); // after FYListView's header
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.price)).getText()
                + " " + ((TextView) v.findViewById(R.id.pay_channel)).getText();
    }

    @Test
    public void refusedOrderAddIsReportedAsAnError() {
        // Run on the test thread for a phone number the server does not know; the refusal must
        // appear as a MobclickAgent log whose throwable carries the server's message.
        new AddOrderRunnable("13900000000", "2818", "T-1", "ali_pay", "").run();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(l -> l.throwable != null && l.throwable.getMessage().contains("用户不存在")));
    }

    @Test
    public void cdkeyEmptyTypedAndScannedCodesAreRefused() {
        CdkeyActivity a = Robolectric.setupActivity(CdkeyActivity.class);
        EditText code = a.findViewById(R.id.et_cdkey);
        // An empty field is refused with its own toast before anything is sent.
        a.findViewById(R.id.btn_use_cdkey).performClick();
        toast("请填写兑换码");
        code.setText("TJ2818A");
        a.findViewById(R.id.btn_use_cdkey).performClick();
        toast("兑换码无效或已被使用");

        // Resetting makes the next toast check match only a toast that comes after the scan.
        ShadowToast.reset();
        a.findViewById(R.id.btn_scan).performClick();
        // The scan result's url extra fills the code field and is submitted like a typed code.
        shadowOf(a).receiveResult(started(QrCodeActivity.class), Activity.RESULT_OK, new Intent().putExtra("url", "QR2818"));
        assertEquals("QR2818", code.getText().toString());
        toast("兑换码无效或已被使用");
        assertFalse(paid("2818"));
    }

    @Test
    public void shopLoadsMenuBackLoginHandOverAndUnpaidPayLinks() {
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_setting).performClick();
        // The settings tab is opened first, and then the shop tab brings up ShopFragment.
        h.findViewById(R.id.buttom_shop).performClick();
        shadowOf(getMainLooper()).idle();
        ShopFragment f = (ShopFragment) h.getSupportFragmentManager().findFragmentByTag("ShopFragment");
        WebView web = f.webView;
        ShadowWebView sw = shadowOf(web);
        loaded(sw, "/wap.jhtml");
        // The title's right button opens the shop menu popup, whose cart item loads the cart page.
        f.getView().findViewById(R.id.title_btn_right).performClick();
        popup(R.id.shop_menu_item_cart);
        assertEquals(host + "/wap/cart/list.jhtml", sw.getLastLoadedUrl());

        // Two history entries with titles form a back stack, so back has a page to return to.
        sw.pushEntryToHistory(host + "/wap.jhtml");
        sw.getWebChromeClient().onReceivedTitle(web, "特产商城");
        sw.pushEntryToHistory(host + "/wap/member.jhtml");
        sw.getWebChromeClient().onReceivedTitle(web, "会员中心");
        // While the shop is showing, back is consumed by the page: the web view returns to the
        // shop front and the title shows the earlier page's title again.
        assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(host + "/wap.jhtml", web.getUrl());
        assertEquals("特产商城", ((TextView) f.getView().findViewById(R.id.title_text)).getText().toString());
        sw.pushEntryToHistory(host + "/wap/member.jhtml");
        h.findViewById(R.id.buttom_setting).performClick(); // 我的: back is the home's, not the hidden shop page's
        shadowOf(getMainLooper()).idle();
        // With the shop hidden, back goes to the home screen's exit prompt and leaves the shop
        // page where it was.
        h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(host + "/wap/member.jhtml", web.getUrl());
        h.findViewById(R.id.buttom_shop).performClick();
        shadowOf(getMainLooper()).idle();

        WebViewClient c = sw.getWebViewClient();
        // A login link is intercepted, and since the user is logged in, the page named by
        // url_forward is loaded instead.
        assertTrue(c.shouldOverrideUrlLoading(web, host + "/wap/login.jhtml?url_forward=%2Fwap%2Fmember.jhtml"));
        loaded(sw, "/wap/member.jhtml");
        // With no scripted PayTask result, an Alipay link ends on the success page with success=0.
        c.shouldOverrideUrlLoading(web, host + "/wap/payment/beginAppPay.jhtml?goodsId=1&channel=ali_pay");
        loaded(sw, "/wap/payment/success.jhtml?goodsId=1&channel=ali_pay&success=0");
        c.shouldOverrideUrlLoading(web, host + "/wap/payment/beginAppPay.jhtml?goodsId=2&channel=wx_pay");
        weChatAnswers();
        loaded(sw, "/wap/payment/success.jhtml?goodsId=2&channel=wx_pay&success=0");
        // The WeChat order is still recorded on the server as state "0".
        assertEquals("0", OrderApi.orders().get(1).get("orderState"));

        User u = LoggingService.getUser();
        // With a stale token the login hand-over fails: the user is logged out and sent to
        // LoginActivity2 with the just_finish action.
        u.setToken("stale");
        LoggingService.setUser(u);
        c.shouldOverrideUrlLoading(web, host + "/wap/login.jhtml?url_forward=%2Fwap%2Fcart%2Flist.jhtml");
        toast("验证身份失败，请重新登录");
        assertFalse(LoggingService.isLogging());
        assertEquals("just_finish", started(LoginActivity2.class).getStringExtra("login_success_action"));
    }
}
