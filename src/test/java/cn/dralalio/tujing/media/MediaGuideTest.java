/*
 * Robolectric tests of the audio guide, its pay gate, media-button recognition, map search and
 * beacon guiding, all against the stub server. setUp binds MediaService, BeaconDetectService and
 * TuringService through shadow binders, so activities connect to the same instances the test
 * inspects. It also resets the login, the play permissions and the pay record so no test leaks
 * into the next. Helpers open a screen with a POI fetched from a list URL, log in, compare button
 * icons and list timer threads.
 */
package cn.dralalio.tujing.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.view.*;
import android.widget.*;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.beacondetect.service.BeaconDetectService;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.pay.alipay.GetOrderRunnable;
import cn.dralalio.tujing.service.*;
import cn.dralalio.tujing.util.*;
import com.tourjing.huangmei.R;
import java.time.Duration;
import java.util.HashMap;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.OrderApi;
import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;

/** Issue 5, jobs 1, 2 and 5: the audio guide, its pay gate and beacon guiding. */
@RunWith(RobolectricTestRunner.class)
public class MediaGuideTest {
    /**
     * Binder of the bound MediaService, used to ask whether audio is playing.
     */
    private MediaService.MediaServiceBinder media;
    private MediaService mediaService;
    /**
     * Binder of TuringService, used to ask whether recognition is listening.
     */
    private TuringService.TuringServiceBinder turing;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        for (Class<? extends Service> s : java.util.List.of(MediaService.class, BeaconDetectService.class, TuringService.class)) {
            Application app = RuntimeEnvironment.getApplication();
            Service service = Robolectric.setupService(s);
            android.os.IBinder b = service.onBind(null);
            // Registers this real binder for bindService calls with the matching intent, so any
            // activity binding the service gets it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s), new ComponentName(app, s), b);
            if (b instanceof MediaService.MediaServiceBinder) media = (MediaService.MediaServiceBinder) b;
            if (service instanceof MediaService) mediaService = (MediaService) service;
            if (b instanceof TuringService.TuringServiceBinder) turing = (TuringService.TuringServiceBinder) b;
        }
        // Every media source reports 10 s of duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        LoggingService.setLoginOut();
        PermisionPalyUtil.clear();
        Utils.clearPayInfo();
    }

    static void await(java.util.function.BooleanSupplier c) {
        assertTrue(TestServer.await(c));
    }

    /**
     * Fetches the list at url, finds poiId and starts the activity with that Poi as the poi_extra
     * extra. Throws an AssertionError carrying the id when the list lacks it.
     */
    static <T extends Activity> T open(Class<T> c, long poiId, String url) throws Exception {
        for (Poi p : JsonUtil.getPoiList(HttpUtil.getHttpResult(url).body().string())) {
            if (p.getPoiId() == poiId) return Robolectric.buildActivity(c, new Intent().putExtra("poi_extra", p)).setup().get();
        }
        throw new AssertionError(poiId);
    }

    static boolean icon(ImageButton b, int res) {
        // True when the button's drawable was created from resource res; this is how the play and
        // pause icons are told apart.
        return shadowOf(b.getDrawable()).getCreatedFromResId() == res;
    }

    public static void logIn(Context c) throws Exception {
        HashMap<String, Object> form = new HashMap<>();
        form.put("phoneNum", "13800000001");
        form.put("password", "tujing123");
        // Posts the login form and stores the user from the response's result object, so later
        // calls see a logged-in user.
        LoggingService.setUser(JsonUtil.getUser(JsonUtil.parseObject(HttpUtil.postHttpResult(c, HttpUtil.LOGIN, form).body().string()).getJSONObject("result")));
    }

    static java.util.Set<Thread> timers() {
        java.util.Set<Thread> all = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads Timer-N, so only timer threads are kept; the set is a
        // snapshot taken for later comparison.
        all.removeIf(t -> !t.getName().startsWith("Timer-"));
        return all;
    }

    @Test
    public void boughtAudioIsDownloadedOncePlayedPausedResumedAndStopped() throws Exception {
        // Timers already running before the test, left out of the check at the end.
        java.util.Set<Thread> otherTimers = timers();
        Context app = RuntimeEnvironment.getApplication();
        logIn(app);
        HashMap<String, Object> buy = new HashMap<>();
        buy.put("userId", LoggingService.getUserId());
        buy.put("poiId", 3001);
        buy.put("channel", "ali_pay");
        // Orders area 3001 through the ali_pay channel; the response body is closed unread.
        HttpUtil.postHttpResult(app, HttpUtil.GET_POI_ORDER, buy).body().close();
        // Marks that order paid on the stub directly, with no payment screen involved.
        assertTrue(OrderApi.markPaid(OrderApi.lastOrderId()));
        // Runs on the test thread, so it finishes before the screens below open.
        new GetOrderRunnable(LoggingService.getUserId(), null).run();
        open(ScopeMapActivity.class, 3001, HttpUtil.GET_SS_LIST); // enters the paid area 柳河古镇
        PointMapActivity floor = open(PointMapActivity.class, 3002, HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=3001");
        await(() -> floor.getPoiList().size() == 2);
        floor.showPoiPopupAndPlayMedia(floor.getPoiList().get(0), false); // 3005, through the pay check
        SeekBar download = floor.findViewById(R.id.mp3_play_seek);
        // Waits for playback, a full download bar and the mp3 inside POI 3005's unzip folder, so
        // the audio is known to be on disk.
        await(() -> media.isPlaying() && download.getSecondaryProgress() == 100 && FileUtil.exists(FileUtil.getUnzipPath(app, "3005", "mp3") + "3005.mp3"));
        floor.onBackPressed(); // leaves the floor map, which stops it

        DetailActivity d = open(DetailActivity.class, 3005, HttpUtil.GET_POINTS + "?floorId=3003");
        ImageButton play = d.findViewById(R.id.btn_play2);
        SeekBar seek = d.findViewById(R.id.mp3_play_seek);
        play.performClick();
        await(() -> media.isPlaying() && icon(play, R.drawable.icon_pause_normal));
        // Advances the looper by 3 s; on the 10 s clip the test expects this to show as at least
        // 30 on the seek bar.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> seek.getProgress() >= 30);
        // Pause and resume take effect at once: the icon and the playing state change without any
        // wait.
        play.performClick();
        assertTrue(!media.isPlaying() && icon(play, R.drawable.icon_play_normal));
        play.performClick();
        assertTrue(media.isPlaying() && icon(play, R.drawable.icon_pause_normal));
        d.onBackPressed();
        assertFalse(media.isPlaying());

        // POI 2821 has no audio, so pressing play shows the no-audio toast instead of playing.
        open(DetailActivity.class, 2821, HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=2818").findViewById(R.id.btn_play2).performClick();
        await(() -> ShadowToast.showedToast("暂无该景点的语音讲解")); // beside the missing page's toast, in either order

        // Timers new since the test began; at least one must have started during playback.
        java.util.Set<Thread> seekTimer = timers();
        seekTimer.removeAll(otherTimers);
        assertFalse(seekTimer.isEmpty());
        mediaService.onDestroy(); // the service's seek-bar timer ends with it
        await(() -> seekTimer.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Checks the gate dialog's price text, then presses its positive button.
     */
    static void goPay() {
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("收听本景区的语音讲解需支付6.00元", ((TextView) gate.findViewById(R.id.ios_alert_msg)).getText().toString());
        gate.findViewById(R.id.ios_alert_positive).performClick();
    }

    @Test
    public void unpaidAudioStaysLockedUntilTheServerHasThePaidOrder() throws Exception {
        ScopeMapActivity a = open(ScopeMapActivity.class, 2818, HttpUtil.GET_SS_LIST);
        await(() -> a.getPoiList().size() == 3);
        // The second POI of unpaid area 2818 raises the pay gate instead of playing.
        a.showPoiPopupAndPlayMedia(a.getPoiList().get(1), false);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        goPay();
        // Paying while logged out opens LoginActivity2 with just_finish as its
        // login_success_action.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
        assertEquals("just_finish", login.getStringExtra("login_success_action"));

        logIn(a);
        a.findViewById(R.id.btn_play2).performClick();
        goPay();
        // Picks Alipay in the pay popup; the test then expects the payment-failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_alipay).performClick();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order this attempt created stays at orderState 0 on the stub, and nothing is
        // unlocked locally.
        assertEquals("0", OrderApi.orders().get(OrderApi.orders().size() - 1).get("orderState"));
        assertTrue(!media.isPlaying() && !PermisionPalyUtil.get("2818"));

        // Marking the order paid on the server and fetching orders again is what unlocks the area,
        // so the first POI now plays without a gate.
        assertTrue(OrderApi.markPaid(OrderApi.lastOrderId()));
        new GetOrderRunnable(LoggingService.getUserId(), null).run();
        a.showPoiPopupAndPlayMedia(a.getPoiList().get(0), false);
        await(media::isPlaying);
    }

    @Test
    public void mediaButtonStartsAndStopsRecognitionOnTheMapWhileItIsInFront() throws Exception {
        ScopeMapActivity a = open(ScopeMapActivity.class, 2818, HttpUtil.GET_SS_LIST);
        // The same key event is sent for each press; each broadcast toggles recognition while the
        // map is resumed.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PLAY));
        a.sendBroadcast(press);
        shadowOf(getMainLooper()).idle();
        assertTrue(turing.isListening());
        a.sendBroadcast(press);
        shadowOf(getMainLooper()).idle();
        assertFalse(turing.isListening());
        // Once paused, the map no longer answers the button, so recognition stays off.
        a.onPause();
        a.sendBroadcast(press);
        shadowOf(getMainLooper()).idle();
        assertFalse(turing.isListening());
    }

    @Test
    public void mapTakesMediaKeysAndSearchPicksBeforeItsServicesConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both services refuse to bind, so the map never connects to them; media keys must then be
        // ignored without failing.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TuringService.class));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaService.class));
        ScopeMapActivity a = open(ScopeMapActivity.class, 2818, HttpUtil.GET_SS_LIST);
        await(() -> a.getPoiList().size() == 3);
        KeyEvent play = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, play));
        shadowOf(getMainLooper()).idle();
        // The key also arrives as a dispatched key event, the other path a media key can take.
        a.dispatchKeyEvent(play);
        assertFalse(turing.isListening());

        ((cn.dralalio.tujing.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightButton().performClick(); // search
        // The search button opens a popup window whose input filters the POI list shown in
        // xListView.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.search_input)).setText("gyt");
        ListView list = popup.findViewById(R.id.xListView);
        // Builds the first filtered row's view from the adapter and clicks it, which must put that
        // POI's name on the map.
        list.getAdapter().getView(0, null, list).findViewById(R.id.popup_search_list_item_layout).performClick();
        assertEquals("观云台", ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
    }

    /** An iBeacon advertisement (flags, then Apple's manufacturer data) with tx power -59 dBm at 1 m. */
    static byte[] advert(int major, int minor) {
        // Major and minor are written as two bytes each, high byte first, so each value must fit
        // in 16 bits.
        return new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59};
    }

    @Test
    public void nearestBeaconOfTheFloorIsShownOnTheMap() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Pins the library's distance estimate: a reading 20 dB under the -59 dBm reference gives
        // 10 m.
        assertEquals(10.0, new IBeaconDevice(new BluetoothLeDevice(bt.getRemoteDevice("00:00:00:00:00:09"), -79, advert(1, 2), 0)).getAccuracy(), 1e-9);
        PointMapActivity a = open(PointMapActivity.class, 3002, HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=3001");
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        // Two POI markers on the layer show the floor has loaded before scanning starts.
        await(() -> layer.getChildCount() == 2);
        CompoundButton auto = a.findViewById(R.id.toggle_btn_auto_monitor);
        // Switching auto guiding on must enable Bluetooth and register a scan callback.
        auto.setChecked(true);
        assertTrue(bt.isEnabled());
        await(() -> !shadowOf(bt).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback radio = shadowOf(bt).getLeScanCallbacks().iterator().next();
        // Three readings. The strongest, at -40 dBm, has major 20000, and the test expects it to
        // be passed over. Of the two with major 10001, minor 2 at -62 dBm is nearer than minor 1
        // at -75.
        radio.onLeScan(bt.getRemoteDevice("00:00:00:00:00:01"), -75, advert(10001, 1));
        radio.onLeScan(bt.getRemoteDevice("00:00:00:00:00:02"), -62, advert(10001, 2));
        radio.onLeScan(bt.getRemoteDevice("00:00:00:00:00:03"), -40, advert(20000, 9));
        // Lets 1.2 s of scheduled main-thread work run, so the nearest beacon can be picked and
        // shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        TextView shown = a.findViewById(R.id.tv_text);
        await(() -> "陶瓷展厅".equals(shown.getText().toString()));
        auto.setChecked(false);
    }
}
