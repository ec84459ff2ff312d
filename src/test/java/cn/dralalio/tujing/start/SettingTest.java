/*
 * Tests the "mine" tab and the settings screens against the stub server. The server starts once
 * for the class, and before every test the seeded user is logged in through HttpUtil and stored in
 * LoggingService, so each activity starts logged in. Tests drive screens by clicking views or
 * labels, poll with await until asynchronous work has finished, and then check both the UI (texts,
 * toasts, started intents) and what the server recorded through UserApi and MsgApi. ensure accepts
 * the app's APNoticePopDialog wherever an action asks for confirmation first.
 */
package cn.dralalio.tujing.start;

import static android.os.Looper.getMainLooper;
import static cn.dralalio.tujing.TestServer.await;
import static cn.dralalio.tujing.start.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.activity.setting.*;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.devtool.DevToolActivity;
import cn.dralalio.tujing.util.*;
import cn.dralalio.tujing.view.APNoticePopDialog;

import com.tencent.tauth.Tencent;
import com.tourjing.huangmei.R;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MsgApi;
import stubserver.StubServer;
import stubserver.UserApi;

/** Issue 3, jobs 6-9: the "mine" tab, the profile editors, feedback, about and the update download, sharing, dev tool. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class; every test's login request depends on it.
        TestServer.start();
    }

    /** Logs the seeded user in the way LoginActivity does. */
    @Before
    public void login() throws Exception {
        // The phone number and password must match the user seeded on the stub server, whose id
        // the tests read as 1001.
        HashMap<String, Object> form = new HashMap<>();
        form.put("phoneNum", "13800000001");
        form.put("password", "tujing123");
        // A synchronous post; body().string() throws if the server cannot be reached, failing the
        // test before it runs.
        String body = HttpUtil.postHttpResult(RuntimeEnvironment.getApplication(), HttpUtil.LOGIN, form).body().string();
        // The "result" object of the JSON answer becomes the current user, whose nickname
        // mineRowsShareAndLogout later expects on screen.
        LoggingService.setUser(JsonUtil.getUser(JsonUtil.parseObject(body).getJSONObject("result")));
        host();
    }

    static void ensure() {
        // await polls until the latest dialog is a showing APNoticePopDialog; if it times out, the
        // assertion fails before the click.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof APNoticePopDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
    }

    @Test
    public void mineRowsShareAndLogout() {
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        h.findViewById(R.id.buttom_setting).performClick();
        // Idling lets work posted by the tab switch run before the nickname is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(LoggingService.getUser().getNickname(), ((TextView) h.findViewById(R.id.user_bg_tx)).getText().toString());
        h.findViewById(R.id.promotion).performClick();
        // peek checks the url extra without consuming the intent, so next(h) still sees the same
        // intent and is compared with its class name.
        assertEquals(HttpUtil.PROMOTION_URL, shadowOf(h).peekNextStartedActivity().getStringExtra("url"));
        assertEquals("PromotionH5Activity", next(h));
        h.findViewById(R.id.cdkey).performClick();
        assertEquals("CdkeyActivity", next(h));
        h.findViewById(R.id.share).performClick();
        // The share panel is the latest PopupWindow; its share_qq button triggers the share
        // recorded by Tencent.getLastShare.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
        assertTrue(Tencent.getLastShare().getString("targetUrl").endsWith("userId=1001"));

        h.findViewById(R.id.logout).performClick();
        ensure();
        // After confirmation, the activity finishing, the login screen queued, the local session
        // ended and the server token being null together show a complete logout.
        assertTrue(await(() -> h.isFinishing()));
        assertEquals("LoginActivity2", next(h));
        assertFalse(LoggingService.isLogging());
        assertNull(UserApi.user(1001).get("token"));
    }

    @Test
    public void profileEditorsSaveOnTheServer() {
        ActivityController<Setting2Activity> c = Robolectric.buildActivity(Setting2Activity.class).setup();
        // The middle four digits are masked: "13800000001" is shown as "138****0001".
        assertEquals("138****0001", ((TextView) c.get().findViewById(R.id.shouji)).getText().toString());
        click(c.get(), "个性签名");
        assertEquals("GexingqianmingActivity", next(c.get()));
        // The editors are built directly, not reached from the profile, and each saves when its
        // "保存" label is clicked.
        NichengActivity n = Robolectric.setupActivity(NichengActivity.class);
        // The &, + and = check that form encoding keeps them literal on the server.
        text(n, R.id.text, "新的昵称&A+B=C");
        click(n, "保存");
        GexingqianmingActivity g = Robolectric.setupActivity(GexingqianmingActivity.class);
        text(g, R.id.text, "一路向前");
        click(g, "保存");
        XingbieActivity x = Robolectric.setupActivity(XingbieActivity.class);
        click(x, "女");
        SelectHeadActivity s = Robolectric.setupActivity(SelectHeadActivity.class);
        s.findViewById(R.id.ren03).performClick();
        // The server values are read only after all four editors have finished.
        assertTrue(await(() -> n.isFinishing() && g.isFinishing() && x.isFinishing() && s.isFinishing()));
        Map<String, Object> u = UserApi.user(1001);
        assertEquals(Arrays.asList("新的昵称&A+B=C", "一路向前", "女", "3"),
                Arrays.asList(u.get("nickname"), u.get("perIntroduct"), u.get("gender"), u.get("headImgUrl")));
        // After the pause and resume, the edited signature must show on the profile screen that
        // was already open.
        c.pause().resume();
        assertEquals("一路向前", ((TextView) c.get().findViewById(R.id.gexingqianming)).getText().toString());
    }

    @Test
    public void profileEditorStaysOpenAndSaysSoWhenTheServerAnswersAnErrorPage() {
        // Only this endpoint fails; down() in finally undoes it even when an assertion fails.
        StubServer.down("/portal/api/user/update.do");
        try {
            NichengActivity n = Robolectric.setupActivity(NichengActivity.class);
            text(n, R.id.text, "新的昵称");
            click(n, "保存");
            assertTrue(toast("请求出错：服务器返回数据有误"));
            // On the error answer, the editor shows the error toast and stays open so the input is
            // kept.
            assertFalse(n.isFinishing());
        } finally {
            StubServer.down();
        }
    }

    @Test
    public void feedbackAboutAndUpdateDownload() {
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        click(f, "提交");
        // An empty message is refused with a toast, and the screen stays open.
        assertTrue(toast("请填写留言内容"));
        text(f, R.id.text, "讲解很清楚 & 100%+");
        click(f, "提交");
        assertTrue(await(() -> f.isFinishing()));
        List<Map<String, Object>> feedback = MsgApi.feedback();
        // The newest feedback entry, the list's last, must hold the text with & and % intact.
        assertEquals("讲解很清楚 & 100%+", feedback.get(feedback.size() - 1).get("content"));

        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("v1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        a.findViewById(R.id.bt_update).performClick();
        // Confirming the update prompt starts the download, which ends in an install intent for
        // the downloaded APK.
        ensure();
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file lies in the cache dir under apk/ and must not be empty.
        assertTrue(new File(a.getCacheDir(), "apk/update.apk").length() > 0);
    }

    @Test
    public void devToolSavesAndSharesTheFix() {
        DevToolActivity d = Robolectric.setupActivity(DevToolActivity.class);
        d.findViewById(R.id.bt_loc).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first positive click with no name only gives a toast, so the same dialog takes the
        // second click.
        assertTrue(toast("请输入保存地点名称"));
        text(d, R.id.ed_loc, "山门");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The cached entry under the key "DevToolActivity" ends with the saved name followed by
        // the fix values the location stub reports.
        assertTrue(Utils.getStringFromCache(d, "DevToolActivity").endsWith("*****山门 getLatitude:30.058108076091056 getLongitude115.93522176146507 getAccuracy: 10.0"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());

        System.setProperty("amap.location.errorCode", "12"); // no fix: a client keeps locating
        try {
            ActivityController<DevToolActivity> again = Robolectric.buildActivity(DevToolActivity.class).setup();
            again.get().findViewById(R.id.bt_loc).performClick();
            // Two clicks while no fix comes, then leaving the screen, must produce no toast
            // afterwards.
            again.get().findViewById(R.id.bt_loc).performClick();
            again.pause().stop().destroy(); // left before any fix came
            // Resetting before the idle means only toasts from callbacks that are still pending
            // are counted.
            ShadowToast.reset();
            shadowOf(getMainLooper()).idle();
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            // Cleared in finally so that later tests get fixes again.
            System.clearProperty("amap.location.errorCode");
        }
    }
}
