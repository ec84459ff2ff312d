package cn.dralalio.tujing.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.fragment.ShopFragment;
import cn.dralalio.tujing.service.MediaService;
import cn.dralalio.tujing.util.*;
import com.alipay.sdk.app.PayTask;
import com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.tourjing.huangmei.R;
import com.tourjing.huangmei.wxapi.WXPayEntryActivity;
import java.time.Duration;
import java.util.HashMap;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

/** Issue 6: buying audio, purchases re-read, my orders, cdkeys and the shop, as a user runs them against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    static final Application app = RuntimeEnvironment.getApplication();
    static String host;

    @BeforeClass
    public static void server() {
        host = TestServer.start();
    }

    @Before
    public void login() throws Exception {
        StubServer.reset();
        Utils.clearPayInfo();
        HashMap<String, Object> form = new HashMap<>();
        form.put("phoneNum", "13800000001");
        form.put("password", "tujing123");
        String body = HttpUtil.postHttpResult(app, HttpUtil.LOGIN, form).body().string();
        LoggingService.setUser(JsonUtil.getUser(JsonUtil.parseObject(body).getJSONObject("result")));
    }

    static void await(java.util.function.BooleanSupplier c) {
        assertTrue(TestServer.await(c));
    }

    static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean paid(String poiId) {
        return !Utils.isNeedPay(app, poiId, false);
    }

    static void order(String poiId, String channel) throws Exception {
        HashMap<String, Object> f = new HashMap<>();
        f.put("userId", "1001");
        f.put("poiId", poiId);
        f.put("channel", channel);
        HttpUtil.postHttpResult(app, HttpUtil.GET_POI_ORDER, f).body().string();
    }

    /** WeChat's stand-in starts the entry activity; the system would create it. */
    static void weChatAnswers() {
        Intent[] answer = new Intent[1];
        await(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null
                && WXPayEntryActivity.class.getName().equals(answer[0].getComponent().getClassName()));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).create().get().isFinishing());
    }

    static void payWith(Activity a, int channel) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(channel).performClick();
    }

    @Test
    public void buyAudioUnpaidStaysLockedPaidAnswerUnlocks() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
        Poi ss = null;
        for (Poi p : JsonUtil.getPoiList(HttpUtil.getHttpResult(HttpUtil.GET_SS_LIST).body().string())) if (p.getPoiId() == 2818) ss = p;
        ScopeMapActivity a = Robolectric.buildActivity(ScopeMapActivity.class, new Intent().putExtra("poi_extra", ss)).setup().get();
        shadowOf(getMainLooper()).idle();
        View play = a.findViewById(R.id.btn_play2);
        play.performClick();
        payWith(a, R.id.pay_alipay);
        toast("支付失败");
        assertEquals("0", OrderApi.orders().get(0).get("orderState"));
        assertFalse(paid("2818"));

        play.performClick();
        payWith(a, R.id.pay_weixin);
        weChatAnswers();
        toast("取消支付");
        assertEquals("wx_pay", OrderApi.orders().get(1).get("payChannel"));
        assertFalse(paid("2818"));

        PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
        play.performClick();
        payWith(a, R.id.pay_alipay);
        toast("支付成功");
        assertTrue(paid("2818"));
    }

    @Test
    public void purchasesReReadAtStartAndClearedAtLogout() throws Exception {
        order("3001", "wx_pay");
        order("4001", "ali_pay");
        OrderApi.markPaid(1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_LAST_VERSION_CODE", SystemUtils.getVersionCode(app)).commit();
        Robolectric.setupActivity(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> paid("3001"));
        assertFalse(paid("4001"));

        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_setting).performClick();
        shadowOf(getMainLooper()).idle();
        h.findViewById(R.id.logout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        await(() -> !paid("3001"));
    }

    @Test
    public void myOrdersEmptyRetryListAndPullToRefresh() throws Exception {
        PayDetailActivity a = Robolectric.setupActivity(PayDetailActivity.class);
        View error = a.findViewById(R.id.error_view);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("空空如也", ((TextView) error.findViewById(R.id.flow_tip_text)).getText().toString());
        order("2818", "ali_pay");
        error.findViewById(R.id.flow_tip_retry).performClick();
        ListView list = a.findViewById(R.id.xListView);
        await(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        assertEquals("云岚山风景区语音导览 ￥6.00 支付宝支付", row(list, 0));

        order("3001", "wx_pay");
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        await(() -> rows(list) == 2);
        assertEquals("柳河古镇语音导览 ￥3.00 微信支付", row(list, 1));
    }

    static int rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : 0;
    }

    static String row(ListView list, int i) {
        View v = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.price)).getText()
                + " " + ((TextView) v.findViewById(R.id.pay_channel)).getText();
    }

    @Test
    public void cdkeyEmptyTypedAndScannedCodesAreRefused() {
        CdkeyActivity a = Robolectric.setupActivity(CdkeyActivity.class);
        EditText code = a.findViewById(R.id.et_cdkey);
        a.findViewById(R.id.btn_use_cdkey).performClick();
        toast("请填写兑换码");
        code.setText("TJ2818A");
        a.findViewById(R.id.btn_use_cdkey).performClick();
        toast("兑换码无效或已被使用");

        ShadowToast.reset();
        a.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "QR2818"));
        assertEquals("QR2818", code.getText().toString());
        toast("兑换码无效或已被使用");
        assertFalse(paid("2818"));
    }

    @Test
    public void shopLoadsMenuBackLoginHandOverAndUnpaidPayLinks() {
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_shop).performClick();
        shadowOf(getMainLooper()).idle();
        ShopFragment f = (ShopFragment) h.getSupportFragmentManager().findFragmentByTag("ShopFragment");
        WebView web = f.webView;
        ShadowWebView sw = shadowOf(web);
        await(() -> (host + "/wap.jhtml").equals(sw.getLastLoadedUrl()));
        f.getView().findViewById(R.id.title_btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shop_menu_item_cart).performClick();
        assertEquals(host + "/wap/cart/list.jhtml", sw.getLastLoadedUrl());

        TextView title = f.getView().findViewById(R.id.title_text);
        sw.pushEntryToHistory(host + "/wap.jhtml");
        sw.getWebChromeClient().onReceivedTitle(web, "特产商城");
        sw.pushEntryToHistory(host + "/wap/member.jhtml");
        sw.getWebChromeClient().onReceivedTitle(web, "会员中心");
        assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(host + "/wap.jhtml", web.getUrl());
        assertEquals("特产商城", title.getText().toString());

        WebViewClient c = sw.getWebViewClient();
        assertTrue(c.shouldOverrideUrlLoading(web, host + "/wap/login.jhtml?url_forward=%2Fwap%2Fmember.jhtml"));
        await(() -> (host + "/wap/member.jhtml").equals(sw.getLastLoadedUrl()));

        c.shouldOverrideUrlLoading(web, host + "/wap/payment/beginAppPay.jhtml?goodsId=1&channel=ali_pay");
        await(() -> (host + "/wap/payment/success.jhtml?goodsId=1&channel=ali_pay&success=0").equals(sw.getLastLoadedUrl()));
        c.shouldOverrideUrlLoading(web, host + "/wap/payment/beginAppPay.jhtml?goodsId=2&channel=wx_pay");
        weChatAnswers();
        await(() -> (host + "/wap/payment/success.jhtml?goodsId=2&channel=wx_pay&success=0").equals(sw.getLastLoadedUrl()));
        assertEquals("0", OrderApi.orders().get(1).get("orderState"));

        LoggingService.setLoginOut();
        c.shouldOverrideUrlLoading(web, host + "/wap/login.jhtml?url_forward=%2Fwap%2Fcart%2Flist.jhtml");
        Intent login = shadowOf(h).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
        assertEquals("just_finish", login.getStringExtra("login_success_action"));
    }
}
