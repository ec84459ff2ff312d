/*
 * Drives the AI chat screen end to end under Robolectric. Each test builds AIActivity, feeds
 * recognised speech through SpeechRecognizer, and reads chat rows back through shown, which lays
 * out the RecyclerView so the wanted row has a view. Before every test the TuringService binder is
 * wired in so the activity's bindService reaches a real service. TuringManager's scripted answer
 * and the turing.fail property are also reset, so one test's reply or failure cannot leak into the
 * next. say and menu build on shown: say checks that the newest two rows are the answer and the
 * question, and menu taps a span in the newest row.
 */
package cn.dralalio.tujing.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.adapter.MessageAdapter;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.fragment.SpeechFragment;
import cn.dralalio.tujing.msg.Message;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.util.speech.JsonParser;
import com.iflytek.cloud.*;
import com.tourjing.huangmei.R;
import com.turing.androidsdk.TuringManager;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/** Issue 5, jobs 3, 4 and 6: the voice assistant, the AI chat screen and the POI search behind it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before any activity sends a request to it.
        TestServer.start();
    }

    @Before
    public void services() {
        Application app = RuntimeEnvironment.getApplication();
        // Tells Robolectric which binder bindService hands back for the TuringService intent;
        // without this the activity never connects and no question is ever answered.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TuringService.class),
                new ComponentName(app, TuringService.class), Robolectric.setupService(TuringService.class).onBind(null));
        TuringManager.setAnswer(null);
        System.clearProperty("turing.fail");
    }

    /** Holds the mic button while the user says the text, lets go, and waits for the answer. */
    static void say(AIActivity a, String text, String answer) {
        // The recognised text must be set before the press, because the press starts listening.
        SpeechRecognizer.setSpeechText(text);
        View mic = a.findViewById(R.id.speech_ib_mic);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advances the main looper by 300 ms so the up event, stamped at 300, ends a real hold
        // rather than a tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        // The answer comes after a server round trip, so the newest row is polled for it. Only
        // then is the row before it checked, which pins the order: question first, answer newest.
        assertTrue(TestServer.await(() -> answer.equals(shown(a, 0).getText().toString())));
        assertEquals(text, shown(a, 1).getText().toString());
    }

    /** A chat row's text, counted back from the newest (0). */
    static TextView shown(AIActivity a, int back) {
        RecyclerView list = a.findViewById(R.id.list);
        // Counts from the end: with 5 items and back 1, at is 3.
        int at = list.getAdapter().getItemCount() - 1 - back;
        list.scrollToPosition(at);
        // Measuring and laying out at 480x800 after the scroll makes the layout manager bind a
        // view at that position; without it findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(at).findViewById(R.id.content);
    }

    /** Taps the first POI name of the newest row and picks a menu item. */
    static Intent menu(AIActivity a, int item) {
        TextView names = shown(a, 0);
        ((Spanned) names.getText()).getSpans(0, names.length(), ClickableSpan.class)[0].onClick(names);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, menu.getListView().getCount());
        // Each call re-taps the span, so every menu item is checked from a fresh dialog.
        menu.getListView().performItemClick(null, item, item);
        // Takes the intent off the shadow's queue, so successive calls each see only their own
        // start.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aiScreenAnswersWithPoisOpensTheirMenuAndSubAreaChips() {
        AIActivity a = Robolectric.buildActivity(AIActivity.class).setup().get();
        // On a fresh screen the newest row is the greeting.
        assertEquals("有什么能帮到您的!", shown(a, 0).getText().toString());
        say(a, "柳河古镇是什么", "为您找到以下景点\n柳河古镇");
        assertEquals("com.amap.api.navi.AmapRouteActivity", menu(a, 0).getComponent().getClassName());
        assertEquals(3001, ((Poi) menu(a, 1).getParcelableExtra("poi_extra")).getPoiId());
        assertTrue(menu(a, 2).getStringExtra("PARAM_URL").endsWith("/vr/3001.html"));

        ViewGroup chips = a.findViewById(R.id.ai_nav_container);
        // The sub-area chips fill in asynchronously after the POI answer; the first chip opens the
        // detail page of 山门.
        assertTrue(TestServer.await(() -> chips.getChildCount() == 3));
        chips.getChildAt(0).performClick();
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent the chip started.
        AiDetailActivity d = Robolectric.buildActivity(AiDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("山门", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/files/2819/detail/detail.html"));
    }

    @Test
    public void noPoiFoundAsksTuringAndErrorsAreSpoken() {
        AIActivity a = Robolectric.buildActivity(AIActivity.class).setup().get();
        TuringManager.setAnswer("今天晴，微风");
        say(a, "今天天气怎么样", "今天晴，微风");
        assertEquals("今天晴，微风", SpeechSynthesizer.getLastText());
        // With this property set, the next Turing request fails, and the failure reply is both
        // spoken and shown as the newest row.
        System.setProperty("turing.fail", "timeout");
        say(a, "讲个笑话", "脑回路不通，无法思考");
        assertEquals("脑回路不通，无法思考", SpeechSynthesizer.getLastText());

        SpeechRecognizer.setSpeechText("");
        View mic = a.findViewById(R.id.speech_ib_mic);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // An empty recognition result needs no server call, so a plain idle is enough before
        // checking the reply.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("您好像没有说话。", SpeechSynthesizer.getLastText());
        assertEquals("您好像没有说话。", shown(a, 0).getText().toString());
    }

    @Test
    public void textFromTheHomeScreenIsHandledOnceTheServiceIsBound() {
        Intent home = new Intent().putExtra(AIActivity.KEY_RESULT, "石桥");
        AIActivity a = Robolectric.buildActivity(AIActivity.class, home).setup().get();
        // Gives the service bind time to complete; the text from the home screen is only sent once
        // it is bound.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(TestServer.await(() -> "为您找到以下景点\n石桥".equals(shown(a, 0).getText().toString())));
    }

    /** Waits for the next millisecond: request ids are the time in ms. */
    static void nextId() {
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() == t) Thread.onSpinWait();
    }

    @Test
    public void onlyTheNewestRequestIsAnsweredAndAFailedSearchIsReported() throws Exception {
        TuringService.TuringServiceBinder turing = (TuringService.TuringServiceBinder) Robolectric.setupService(TuringService.class).onBind(null);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        turing.setTuringListener((TuringService.TuringListener) Proxy.newProxyInstance(TuringService.class.getClassLoader(),
                new Class<?>[]{TuringService.TuringListener.class}, (p, m, args) -> heard.add(m.getName() + " " + args[0])));
        turing.requestTuring("讲个笑话");
        nextId();
        turing.requestTuring("今天天气怎么样");
        shadowOf(getMainLooper()).idle();
        // Both requests were still pending, yet only the newer one is delivered.
        assertEquals(List.of("onTuringSuccess 今天天气怎么样"), heard);

        heard.clear();
        synchronized (StubServer.LOCK) { // the server answers neither search before both are sent
            turing.requestTourjing("柳河古镇");
            nextId();
            turing.requestTourjing("石桥");
        }
        assertTrue(TestServer.await(() -> !heard.isEmpty()));
        Thread.sleep(500); // the first search's answer has come meanwhile
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onTourjingSuccess 石桥"), heard);

        heard.clear();
        // Makes the POI search path fail; the finally block restores the server so later tests are
        // not affected.
        StubServer.down("/portal/api/poi/search.do");
        try {
            turing.requestTourjing("石桥");
            assertTrue(TestServer.await(() -> heard.equals(List.of("onTourjingError 石桥"))));
        } finally {
            StubServer.down();
        }
    }

    @Test
    public void removingAMessageTakesAwayItsOwnRow() {
        AIActivity a = Robolectric.buildActivity(AIActivity.class).setup().get();
        SpeechFragment f = (SpeechFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment2);
        assertEquals("很高兴为您服务!", shown(a, 1).getText().toString());
        // Removes the first item. The newest row must still read the greeting, so the removal
        // takes away the removed message's own row and not the last one.
        f.removeMessage((Message) ((MessageAdapter) ((RecyclerView) a.findViewById(R.id.list)).getAdapter()).getItems().get(0));
        assertEquals("有什么能帮到您的!", shown(a, 0).getText().toString());
    }

    @Test
    public void recognisedWordsAreReadFromTheResultJson() {
        // The parser joins the first candidate word of each ws entry, "古镇" (not its alternative)
        // then "在哪". A result with no ws array yields an empty string.
        assertEquals("古镇在哪", JsonParser.parseIatResult("{\"sn\":2,\"ls\":false,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"古镇\",\"sc\":0},"
                + "{\"w\":\"鼓阵\",\"sc\":0}]},{\"bg\":4,\"cw\":[{\"w\":\"在哪\",\"sc\":0}]}]}"));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true}"));
    }
}
