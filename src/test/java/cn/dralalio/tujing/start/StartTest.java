/*
 * Robolectric tests that drive the start-up and login screens against the shared test server: the
 * splash routing, SMS-code login, password login with a reset, and the two home screens. Each test
 * starts logged out, with the permissions, the TuringService binding and the media info set up by
 * host(). Activities are built directly, and toasts, fields and the next started activity are
 * checked through the static helpers below. Server-side facts such as the last SMS code are read
 * straight from UserApi.
 */
package cn.dralalio.tujing.start;

import static android.os.Looper.getMainLooper;
import static cn.dralalio.tujing.TestServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cityselect.api.CitySelectListen;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.manager.ProviderManage;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.util.PermissionsChecker;

import com.tourjing.huangmei.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.UserApi;

/** Issue 3, jobs 1-5: start, SMS and password login, password reset, the two home screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the server once for the whole class; every test below sends its requests to it.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void loggedOut() {
        // Clears the login first, so every test begins without a user; the splash test depends on
        // this.
        LoggingService.setLoginOut();
        host();
    }

    /** What the device and its user do for the app: grant the permissions, bind its TuringService, play bg.mp3. */
    static void host() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permission sets are granted up front, so checks against them pass during the tests.
        shadowOf(app).grantPermissions(PermissionsChecker.LOC_PERMISSION);
        shadowOf(app).grantPermissions(PermissionsChecker.SMS_PERMISSION);
        // A bindService call for TuringService is answered with the binder of a real TuringService
        // that Robolectric creates, so the app gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TuringService.class),
                Robolectric.buildService(TuringService.class).create().get().onBind(null));
        // Every data source reports a duration of 1000 ms and no preparation delay, so
        // Robolectric's MediaPlayer shadow can prepare whatever the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Simple name of the activity the app started next. */
    static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start, and null once none is left.
        Intent i = shadowOf(a).getNextStartedActivity();
        // The regex drops everything up to the last dot, so ".activity.GuideActivity" and a full
        // class name both come out as "GuideActivity".
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Clicks the view (or its clickable row) that shows the text; layout-bound buttons have no id. */
    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // only the first match is used; no match makes get(0) throw, which fails the test.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // A label inside a row is often not clickable itself, so the loop climbs to the nearest
        // clickable ancestor and clicks that.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static boolean toast(String text) {
        // Polls through TestServer.await until the newest toast equals the text; before any toast
        // the shadow gives null, which never matches.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills the EditText with the given id; a view of any other type fails with
     * ClassCastException.
     */
    static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String splash() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper by two seconds, so work the splash screen posts with a delay of
        // up to two seconds runs before its next activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    /**
     * The splash screen runs three times: before the guide has been passed, after it while still
     * logged out, and with a user stored.
     */
    @Test
    public void splashShowsGuideOnceThenLoginOrHome() {
        assertEquals("GuideActivity", splash());
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // Clicking the guide's button must make later splash runs skip the guide, as the second
        // splash() call checks.
        click(guide, "立即体验");
        assertEquals("LoginActivity2", next(guide));
        assertEquals("LoginActivity2", splash());
        User user = new User();
        // Once LoggingService holds a user with an id, the splash goes to Home2Activity instead of
        // the login screen.
        user.setUserId(1001);
        LoggingService.setUser(user);
        assertEquals("Home2Activity", splash());
    }

    /**
     * The first three clicks are refused with toasts: a seven-digit phone number, a login without
     * a code, and a code entered before any was sent. The rest sends a real code and lets the
     * activity pick it up from a faked inbox.
     */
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
        // The code is read from the server's record of what it sent, once the send request has
        // arrived.
        assertTrue(await(() -> UserApi.lastCode("13900000009") != null));
        String code = UserApi.lastCode("13900000009");
        Uri inbox = Uri.parse("content://sms/inbox");
        // The message body holds the app name in 【】 followed by the code, and the activity must
        // copy that code into the code field.
        shadowOf(a.getContentResolver()).setCursor(inbox, new Sms("【" + a.getString(R.string.app_name) + "】验证码" + code));
        // notifyChange wakes any observer registered on the inbox URI, and idle() runs its
        // callback on the main looper before the field is checked.
        a.getContentResolver().notifyChange(inbox, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(code, ((TextView) a.findViewById(R.id.reg_verify_et_verifycode1)).getText().toString());
        login.performClick();
        // Login completes asynchronously, so the test waits for the activity to finish before it
        // reads the next start.
        assertTrue(await(() -> a.isFinishing()));
        assertEquals("Home2Activity", next(a));
        assertEquals("13900000009", LoggingService.getLoginPhone());
    }

    /**
     * The extra makes the login screen finish after success without opening a home screen, which
     * is why the final next(a) is null. The FindPwdPhoneActivity intent has already been taken
     * from the queue by then.
     */
    @Test
    public void passwordLoginAndResetBySms() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_success_action", "just_finish")).setup().get();
        text(a, R.id.login_et_account, "13800000002");
        // Two characters are refused with the length toast; "abcd" passes that check but is
        // refused as a wrong phone or password until the reset below sets it.
        text(a, R.id.login_et_pwd, "ab");
        a.findViewById(R.id.login).performClick();
        assertTrue(toast("密码不能小于4位"));
        text(a, R.id.login_et_pwd, "abcd");
        a.findViewById(R.id.login).performClick();
        assertTrue(toast("手机号或密码错误"));

        a.findViewById(R.id.login_htv_forgotpassword).performClick();
        assertEquals("FindPwdPhoneActivity", next(a));
        // The reset screen is built on its own rather than from the captured intent, and it works
        // here without extras.
        FindPwdPhoneActivity f = Robolectric.setupActivity(FindPwdPhoneActivity.class);
        text(f, R.id.find_et_phone, "13800000002");
        click(f, "获取验证码");
        assertTrue(await(() -> UserApi.lastCode("13800000002") != null));
        text(f, R.id.find_et_code, UserApi.lastCode("13800000002"));
        text(f, R.id.find_et_pwd, "abcd");
        click(f, "重置密码");
        assertTrue(await(() -> f.isFinishing()));
        // The login fields still hold the phone number and "abcd", so this click logs in with the
        // new password.
        a.findViewById(R.id.login).performClick();
        assertTrue(await(() -> a.isFinishing()));
        assertEquals("13800000002", LoggingService.getLoginPhone());
        assertNull(next(a));
    }

    /**
     * Scan results are fed back with receiveResult on the intent the scan button started; only a
     * URL with a numeric poiId opens a spot.
     */
    @Test
    public void home2OpensSettingsMessagesAndScannedSpot() {
        Home2Activity h = Robolectric.setupActivity(Home2Activity.class);
        h.findViewById(R.id.home_title_btn_left).performClick();
        assertEquals("Setting2Activity", next(h));
        h.findViewById(R.id.home_title_btn_right).performClick();
        assertEquals("MsgActivity", next(h));
        click(h, "扫二维码");
        Intent scan = shadowOf(h).getNextStartedActivity();
        shadowOf(h).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://x/qr?a=1"));
        assertTrue(toast("二维码不正确"));
        // Clearing the toast record means the next check needs a new toast and cannot pass on the
        // first one.
        ShadowToast.reset();
        shadowOf(h).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://x/qr?poiId=abc"));
        assertTrue(toast("二维码不正确"));
        // The parameter after poiId shows that other query parameters do not block opening the
        // spot.
        shadowOf(h).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://x/qr?poiId=2818&a=1"));
        // A one-element array lets the lambda store the name it found, since a lambda can only
        // capture effectively final locals.
        String[] opened = {null};
        await(() -> (opened[0] = next(h)) != null);
        assertEquals("DetailActivity", opened[0]);
    }

    /**
     * The tab click hides MainFragment rather than removing it, so both fragments can still be
     * found by tag and checked.
     */
    @Test
    public void homeTabsCityResultAndDoubleBackExit() {
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_setting).performClick();
        // Lets the fragment transaction posted by the tab click commit before the visibility
        // checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("SettingFragment").isVisible());
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("MainFragment").isHidden());
        String[] got = {null};
        // The activity's result handler must pass the city to the provider registered under
        // CitySelectListen's class name. The lambda joins id, name and latitude, so the double
        // 30.5 shows as "30.5".
        ProviderManage.getInstance().setProvider(CitySelectListen.class.getName(),
                (CitySelectListen) (id, name, lat, lon) -> got[0] = id + "/" + name + "/" + lat);
        // Any activity start works here; it only gives receiveResult a started intent to answer
        // with the city extras.
        h.startActivityForResult(new Intent(), 99);
        shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cityId", "990100").putExtra("cityName", "青石市").putExtra("lat", 30.5));
        assertEquals("990100/青石市/30.5", got[0]);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses happen with no looper time passing, so the second counts as the quick
        // repeat and finishes the activity.
        h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(h.isFinishing());
    }

    /** The phone's SMS inbox holding one message. */
    static class Sms extends BaseCursor {
        final String body;

        Sms(String body) {
            this.body = body;
        }

        /**
         * Always true, so a reader always finds a row, including on its first move.
         */
        @Override
        public boolean moveToNext() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Every column name maps to index 0, and getString gives the body for any index, so
            // whichever column a reader asks for, it gets the message text.
            return 0;
        }

        @Override
        public String getString(int column) {
            return body;
        }

        /**
         * Closing does nothing, so the same cursor can be read again after a reader closes it.
         */
        @Override
        public void close() {
        }
    }
}
