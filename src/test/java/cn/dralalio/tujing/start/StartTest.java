package cn.dralalio.tujing.start;

import static android.os.Looper.getMainLooper;
import static cn.dralalio.tujing.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.activity.setting.Setting2Activity;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cityselect.CityPickerActivity;
import cn.dralalio.tujing.cityselect.api.CitySelectListen;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.fragment.SettingFragment;
import cn.dralalio.tujing.manager.ProviderManage;

import com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.tourjing.huangmei.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import stubserver.UserApi;

/** Issue 3, jobs 1-5: start, SMS and password login, password reset, the two home screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void loggedOut() {
        LoggingService.setLoginOut();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Clicks the view (or its clickable row) that shows the text; layout-bound buttons have no id. */
    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void splashShowsGuideOnceThenLoginOrHome() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GuideActivity.class.getName(), next(splash));
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        click(guide, "立即体验");
        assertEquals(LoginActivity2.class.getName(), next(guide));

        splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity2.class.getName(), next(splash));

        User user = new User();
        user.setUserId(1001);
        LoggingService.setUser(user);
        splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Home2Activity.class.getName(), next(splash));
    }

    @Test
    public void smsLoginChecksCodeAndReadsItFromTheInbox() {
        LoginActivity2 a = Robolectric.setupActivity(LoginActivity2.class);
        View send = a.findViewById(R.id.reg_verify_btn_resend1), login = a.findViewById(R.id.login);
        text(a, R.id.reg_phone_et_phone1, "1390000");
        send.performClick();
        assertTrue(toast("手机号码不合法"));
        text(a, R.id.reg_phone_et_phone1, "13900000009");
        login.performClick();
        assertTrue(toast("请输入验证码"));
        text(a, R.id.reg_verify_et_verifycode1, "00000");
        login.performClick();
        assertTrue(toast("验证码错误，请检查后重试"));

        send.performClick();
        assertTrue(await(() -> UserApi.lastCode("13900000009") != null));
        String code = UserApi.lastCode("13900000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        shadowOf(a.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"),
                new Sms("【" + a.getString(R.string.app_name) + "】您的验证码是" + code));
        a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(getMainLooper()).idle();
        assertEquals(code, ((TextView) a.findViewById(R.id.reg_verify_et_verifycode1)).getText().toString());

        login.performClick();
        assertTrue(await(() -> a.isFinishing()));
        assertEquals(Home2Activity.class.getName(), next(a));
        assertEquals("13900000009", LoggingService.getLoginPhone());
    }

    @Test
    public void passwordLoginAndResetBySms() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_success_action", "just_finish")).setup().get();
        text(a, R.id.login_et_account, "13800000002");
        text(a, R.id.login_et_pwd, "ab");
        a.findViewById(R.id.login).performClick();
        assertTrue(toast("密码不能小于4位"));
        text(a, R.id.login_et_pwd, "abcd");
        a.findViewById(R.id.login).performClick();
        assertTrue(toast("手机号或密码错误"));

        a.findViewById(R.id.login_htv_forgotpassword).performClick();
        assertEquals(FindPwdPhoneActivity.class.getName(), next(a));
        FindPwdPhoneActivity f = Robolectric.setupActivity(FindPwdPhoneActivity.class);
        text(f, R.id.find_et_phone, "13800000002");
        click(f, "获取验证码");
        assertTrue(await(() -> UserApi.lastCode("13800000002") != null));
        text(f, R.id.find_et_code, UserApi.lastCode("13800000002"));
        text(f, R.id.find_et_pwd, "abcd");
        click(f, "重置密码");
        assertTrue(await(() -> f.isFinishing()));

        a.findViewById(R.id.login).performClick();
        assertTrue(await(() -> a.isFinishing()));
        assertEquals("13800000002", LoggingService.getLoginPhone());
        assertEquals(null, next(a));
    }

    @Test
    public void home2OpensSettingsMessagesAndScannedSpot() {
        Home2Activity h = Robolectric.setupActivity(Home2Activity.class);
        h.findViewById(R.id.home_title_btn_left).performClick();
        assertEquals(Setting2Activity.class.getName(), next(h));
        h.findViewById(R.id.home_title_btn_right).performClick();
        assertEquals(MsgActivity.class.getName(), next(h));
        click(h, "AI管家");
        assertEquals(AIActivity.class.getName(), next(h));
        click(h, "扫二维码");
        Intent scan = shadowOf(h).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(h).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://x/qr?a=1"));
        assertTrue(toast("二维码不正确"));
        shadowOf(h).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://x/qr?poiId=2818&a=1"));
        assertTrue(await(() -> DetailActivity.class.getName().equals(next(h))));
    }

    @Test
    public void homeTabsAndDoubleBackExit() {
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_setting).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("SettingFragment") instanceof SettingFragment);
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("MainFragment").isHidden());
        String[] got = {null};
        ProviderManage.getInstance().setProvider(CitySelectListen.class.getName(), new CitySelectListen() {
            @Override
            public void getCityData(String id, String name, double lat, double lon) {
                got[0] = id + "/" + name + "/" + lat;
            }
        });
        h.startActivityForResult(new Intent(h, CityPickerActivity.class), 99);
        shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cityId", "420100").putExtra("cityName", "武汉").putExtra("lat", 30.5));
        assertEquals("420100/武汉/30.5", got[0]);
        h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(h.isFinishing());
    }

    /** The phone's SMS inbox holding one message. */
    static class Sms extends BaseCursor {
        final String body;

        Sms(String body) {
            this.body = body;
        }

        @Override
        public boolean moveToNext() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return body;
        }

        @Override
        public void close() {
        }
    }
}
