/*
 * Drives the scenic-spot screens against the stub server, with native graphics so map images
 * decode. Each test registers a MediaService binder and makes the voice and beacon services
 * unbindable. It also grants audio recording, fixes media duration at 1000 ms and logs the user
 * out. The After hook clears the amap.location properties that tests set to place the device.
 * Helpers fetch Poi objects from the server by id, open activities with a poi_extra, take the next
 * started intent, and count list rows without headers or footers. Map tests call shown to draw the
 * screen until its SubsamplingScaleImageView is ready, and tap to send a press to a marker and the
 * map beneath it.
 */
package cn.dralalio.tujing.scenic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.beacondetect.service.BeaconDetectService;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cityselect.CityPickerActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.fragment.ListFragment;
import cn.dralalio.tujing.service.*;
import cn.dralalio.tujing.util.*;
import cn.dralalio.tujing.view.*;
import com.amap.api.maps.*;
import com.amap.api.maps.model.*;
import com.amap.api.navi.*;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tourjing.huangmei.R;
import java.time.Duration;
import java.util.*;
import cn.dralalio.tujing.amap.cluster.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import stubserver.ScenicApi;
import stubserver.StubServer;

/** The scenic-spot jobs as a user runs them against the stub server, the home map's clustering and the pinyin search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the map pictures are decoded for real
public class ScenicTest {
    @BeforeClass
    public static void server() { TestServer.start(); }

    @After
    public void deviceBackHome() {
        // Clears the device location after every test, so a fix set by one test never reaches the
        // next.
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lon");
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TuringService.class)); // voice and beacons: not these jobs
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BeaconDetectService.class));
        // Granted in advance, so screens that check this permission find it already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every test starts logged out, so favourite taps lead to the login screen unless the test
        // logs in itself.
        LoggingService.setLoginOut();
    }

    static void await(java.util.function.BooleanSupplier c) { assertTrue(TestServer.await(c)); }

    static String body(String url) throws java.io.IOException {
        return HttpUtil.getHttpResult(url).body().string();
    }

    static Poi poi(String url, long id) throws Exception {
        // Returns null when the id is absent.
        for (Poi p : JsonUtil.getPoiList(body(url))) if (p.getPoiId() == id) return p;
        return null;
    }

    /**
     * Builds the activity with the POI as poi_extra and runs it through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> c, Poi p) { return Robolectric.buildActivity(c, new Intent().putExtra("poi_extra", p)).setup().get(); }

    static Intent next(Activity a, Class<?> expected) {
        // Takes the next started intent off the queue and fails if its class is not the expected
        // one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static long id(Intent i) { return ((Poi) i.getParcelableExtra("poi_extra")).getPoiId(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Counts only data rows, subtracting headers and footers; 0 while no adapter is set.
     */
    static int rows(ListView l) { return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); }

    @Test
    public void homeMapOpensSpotsZoomsLocatesAndPlaysMusic() throws Exception {
        // Only a latitude is set; the map's location fix then has this latitude, as checked after
        // centring.
        System.setProperty("amap.location.lat", "30.2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("MapListFragment");
        View v = f.getView();
        AMap map = ((MapView) ((ViewGroup) v.findViewById(R.id.map)).getChildAt(0)).getMap();
        await(() -> map.getMapScreenMarkers().size() == 3);
        for (Marker m : map.getMapScreenMarkers()) {
            ((AMap.OnMarkerClickListener) f).onMarkerClick(m);
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals((id(i) == 4001 ? DetailActivity.class : ScopeMapActivity.class).getName(), i.getComponent().getClassName());
        }
        float zoom = map.getCameraPosition().zoom;
        v.findViewById(R.id.btn_zoom_in).performClick();
        // One zoom-in click raises the camera zoom by exactly 1.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
        v.findViewById(R.id.map_self_location).performClick(); // locates
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.map_self_location).performClick(); // centres on the fix
        assertEquals(30.2, map.getCameraPosition().target.latitude, 1e-6);
        // The fragment's background player is private, so it is read by reflection.
        java.lang.reflect.Field field = f.getClass().getDeclaredField("mp");
        field.setAccessible(true);
        android.media.MediaPlayer music = (android.media.MediaPlayer) field.get(f);
        assertTrue(music.isPlaying()); // bg.mp3 starts once prepared
        v.findViewById(R.id.music).performClick();
        assertFalse(music.isPlaying());
    }

    @Test
    public void scenicListSearchesOpensRowsAndFiltersByCity() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment main = home.getSupportFragmentManager().findFragmentByTag("MainFragment");
        ((HomeTitleBarView) main.getView().findViewById(R.id.title_bar)).getTitleRight().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        // The list tab holds child fragments; the ListFragment among them carries the search box
        // and list.
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("ListFragment").getChildFragmentManager().getFragments()) if (f instanceof ListFragment) root = f.getView();
        ListView list = root.findViewById(R.id.xListView);
        await(() -> rows(list) == 3);
        ((EditText) root.findViewById(R.id.search_input)).setText("lhgz");
        assertEquals(1, rows(list));
        // The row is built at the first data position, just after the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("柳河古镇", text(row, R.id.name));
        row.findViewById(R.id.list_item_layout).performClick();
        assertEquals(3001, id(next(home, ScopeMapActivity.class)));
        // The route button starts AmapRouteActivity; the navigation page's last parameters show
        // which spot was set as the end.
        row.findViewById(R.id.vr_nav).performClick();
        next(home, AmapRouteActivity.class);
        assertEquals("柳河古镇", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        row.findViewById(R.id.vr360).performClick();
        assertTrue(next(home, WebActivity.class).getStringExtra("PARAM_URL").endsWith("/vr/3001.html"));

        ((EditText) root.findViewById(R.id.search_input)).setText("");
        pickCity(home, "松溪县");
        await(() -> rows(list) == 1);
        assertEquals("松溪县", text(root, R.id.tv_select_city));
        pickCity(home, null);
        await(() -> rows(list) == 3);
        assertEquals("全部", text(root, R.id.tv_select_city));
    }

    static View aroundTab(HomeActivity home) {
        Fragment main = home.getSupportFragmentManager().findFragmentByTag("MainFragment");
        ((HomeTitleBarView) main.getView().findViewById(R.id.title_bar)).getTitleRight().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list tab's first child fragment holds the search box and list.
        return home.getSupportFragmentManager().findFragmentByTag("ListFragment").getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void searchTypedWhileTheListFailedToLoadFindsNothing() {
        // With the server stopped, both the map's and the list's requests fail. Restarting before
        // typing shows that a search over a list that never loaded finds nothing.
        TestServer.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = aroundTab(home);
        await(() -> ShadowToast.shownToastCount() == 2); // the map's and the list's requests failed
        TestServer.start();
        ((EditText) root.findViewById(R.id.search_input)).setText("lhgz");
        assertEquals(0, rows(root.findViewById(R.id.xListView)));
    }

    @Test
    public void recreatedHomeKeepsOneOfEachTab() {
        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        aroundTab(c.get());
        // After recreation there is still exactly one fragment per tag, and the list tab is hidden
        // again.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        String tabs = "";
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) tabs += f.getTag() + (f.isHidden() ? " (hidden) " : " ");
        assertEquals("MainFragment MapListFragment ListFragment (hidden) ", tabs);
    }

    private void pickCity(HomeActivity home, String name) {
        home.findViewById(R.id.rl_select_city).performClick();
        // The request intent is kept, both to build the picker and to hand the result back under
        // the same request.
        Intent req = shadowOf(home).getNextStartedActivityForResult().intent;
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, req).setup().get();
        ListView cities = picker.findViewById(R.id.lv_city);
        await(() -> cities.getCount() == 8); // 4 recent + 4 by initial
        if (name == null) picker.findViewById(R.id.tv_all_city).performClick();
        // Stops at the first row whose name matches; if none does, nothing is clicked and the
        // picker's current result is returned.
        for (int i = 0; name != null && i < cities.getCount(); i++)
            if (name.equals(text(cities.getAdapter().getView(i, null, cities), R.id.tv_city_name))) {
                shadowOf(cities).performItemClick(i);
                break;
            }
        // Delivers the picker's result to the home screen as onActivityResult would.
        shadowOf(home).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void scenicMapShowsScopesTapsThemGuidesByGpsAndGatesFavourite() throws Exception {
        ScopeMapActivity a = open(ScopeMapActivity.class, poi(HttpUtil.GET_SS_LIST, 2818));
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        ViewGroup root = a.findViewById(R.id.rootLayout);
        // Waits until the map picture is ready and the layer shows the scenic area's three
        // markers.
        await(() -> shown(root) && layer.isShown() && layer.getChildCount() == 3);
        TextView shown = a.findViewById(R.id.tv_text);
        assertEquals("云岚山风景区", shown.getText().toString());
        tap(a, layer.getChildAt(0), 800); // a long press selects nothing
        View marker = layer.getChildAt(1);
        // The first tap on a marker selects it and shows its name; a second tap on the same marker
        // opens its detail page.
        tap(a, marker, 10);
        assertEquals("观云台", shown.getText().toString());
        tap(a, marker, 10);
        Intent detail = next(a, DetailActivity.class);
        assertEquals(2820, id(detail));
        // The detail page is asked to keep the current audio playing.
        assertEquals("true", detail.getStringExtra("continuePlayMp3"));

        System.setProperty("amap.location.lat", "30.1185");
        System.setProperty("amap.location.lon", "115.879");
        ((CompoundButton) a.findViewById(R.id.toggle_btn_auto_monitor)).setChecked(true);
        await(() -> "山门".equals(shown.getText().toString()));

        // checkedPerformClick fails unless the button is clickable; while logged out, a favourite
        // tap opens the login screen.
        shadowOf((View) a.findViewById(R.id.btn_favorite)).checkedPerformClick();
        next(a, LoginActivity2.class);
    }

    @Test
    public void favouriteFollowsTheSpotPickedOnTheMap() throws Exception {
        cn.dralalio.tujing.media.MediaGuideTest.logIn(RuntimeEnvironment.getApplication());
        HashMap<String, Object> form = new HashMap<>();
        form.put("userId", 1001);
        form.put("poiId", 2820);
        // 2820 is made a favourite on the server before the map opens.
        HttpUtil.postHttpResult(RuntimeEnvironment.getApplication(), HttpUtil.ADD_FAV, form).body().close(); // 观云台 is a favourite
        ScopeMapActivity a = open(ScopeMapActivity.class, poi(HttpUtil.GET_SS_LIST, 2818));
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        ImageButton fav = a.findViewById(R.id.btn_favorite);
        await(() -> shown(a.findViewById(R.id.rootLayout)) && layer.getChildCount() == 3 && fav.isEnabled());
        assertFalse(fav.isSelected()); // the scenic spot is not
        tap(a, layer.getChildAt(1), 10);
        // Selecting the marker reloads the button's state for that spot; tapping it again removes
        // the favourite on the server too.
        await(() -> fav.isEnabled() && fav.isSelected());
        shadowOf(fav).checkedPerformClick();
        await(() -> !fav.isSelected());
        assertFalse(ScenicApi.favs(1001).contains(2820L));
    }

    @Test
    public void mapThatCannotBeStoredTakesItsSpinnerDown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileUtil.delete(FileUtil.getUnzipPath(app, "2818", "mapImage") + ".jpg"); // not installed yet
        java.io.File download = new java.io.File(FileUtil.getDownloadPath(app, "2818", "mapzip"));
        // A directory where the download is written makes writing fail. The screen must show the
        // network toast, remove the download path and hide its spinner.
        download.mkdirs(); // a folder where the download is written: writing fails
        ScopeMapActivity a = open(ScopeMapActivity.class, poi(HttpUtil.GET_SS_LIST, 2818));
        await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !download.exists());
        View spinner = a.findViewById(R.id.progress_layout);
        await(() -> spinner.getVisibility() == View.GONE);
    }

    /** Draws the screen as the device would; true once the map picture is ready. */
    static boolean shown(ViewGroup root) {
        // Drawing into a bitmap of the root's size lets the image view load its picture. The root
        // must already be laid out, since createBitmap throws on a zero width or height.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return root.getChildAt(0) instanceof SubsamplingScaleImageView && ((SubsamplingScaleImageView) root.getChildAt(0)).isReady();
    }

    static void tap(Activity a, View marker, long hold) {
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The same down event goes to the marker and to the map view under it, because the marker
        // layer and the map each handle the touch.
        marker.dispatchTouchEvent(down);
        View map = ((ViewGroup) a.findViewById(R.id.rootLayout)).getChildAt(0);
        map.dispatchTouchEvent(down);
        // The time between down and up is the hold; 800 counts as a long press and 10 as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, 1, 1, 0));
        // A further 500 ms lets the tap's delayed handling run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void floorMapListsFloorsAndTheirPoints() throws Exception {
        // Museum 3002 has two floors: its map first shows two points, and the second floor holds
        // just one.
        PointMapActivity a = open(PointMapActivity.class, poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=3001", 3002));
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        Spinner floors = a.findViewById(R.id.spinner_floor);
        await(() -> shown(a.findViewById(R.id.rootLayout)) && layer.isShown() && layer.getChildCount() == 2);
        assertEquals(View.VISIBLE, floors.getVisibility());
        assertEquals(2, floors.getCount());
        floors.setSelection(1);
        await(() -> layer.getChildCount() == 1);
        assertEquals("书画展厅", text(layer.getChildAt(0), R.id.title));
    }

    @Test
    public void detailShowsPageAndLoggedInUserKeepsFavourites() throws Exception {
        open(DetailActivity.class, poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=2818", 2821));
        // Spot 2821 has no detail page, so only a toast appears.
        await(() -> "暂时没有详情，请稍后再试".equals(ShadowToast.getTextOfLatestToast())); // no page for 2821
        Poi spot = poi(HttpUtil.GET_SS_LIST, 2818);
        DetailActivity d = open(DetailActivity.class, spot);
        // The web view is created at runtime as the container's first child.
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.webView_ly)).getChildAt(0);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("云海闻名"));
        ((TitleBarView) d.findViewById(R.id.title_bar)).getRightButton().performClick(); // share to QQ
        // The QQ item in the share popup sends the share; the last share records its title.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("云岚山风景区", com.tencent.tauth.Tencent.getLastShare().getString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE));
        shadowOf((View) d.findViewById(R.id.btn_favorite)).checkedPerformClick();
        next(d, LoginActivity2.class);

        HashMap<String, Object> form = new HashMap<>();
        form.put("phoneNum", "13800000001");
        form.put("password", "tujing123");
        // Logs in with the detail activity as context, then reopens the page so it reads the
        // user's favourite state.
        String login = HttpUtil.postHttpResult(d, HttpUtil.LOGIN, form).body().string();
        LoggingService.setUser(JsonUtil.getUser(JsonUtil.parseObject(login).getJSONObject("result")));
        d = open(DetailActivity.class, spot);
        ImageButton fav = d.findViewById(R.id.btn_favorite);
        // The button stays disabled until the favourite state has loaded.
        await(fav::isEnabled);
        assertFalse(fav.isSelected());
        shadowOf(fav).checkedPerformClick();
        await(fav::isSelected);
        assertTrue(ScenicApi.favs(1001).contains(2818L));

        FavActivity favs = Robolectric.buildActivity(FavActivity.class).setup().get();
        RecyclerView rv = favs.findViewById(R.id.recycler);
        await(() -> rv.getChildCount() == 1);
        // The favourites list holds 2818, and tapping it opens that scenic map. The earlier detail
        // page's button still works and removes the favourite.
        rv.getChildAt(0).performClick();
        assertEquals(2818, id(next(favs, ScopeMapActivity.class)));
        shadowOf(fav).checkedPerformClick();
        await(() -> !fav.isSelected());
        assertFalse(ScenicApi.favs(1001).contains(2818L));
    }

    @Test
    public void favouritesListTellsAServerError() {
        StubServer.down("/portal/api/fav/list.do");
        try {
            Robolectric.buildActivity(FavActivity.class).setup();
            // The toast carries the server's HTTP status.
            await(() -> "获取列表失败：HTTP 503".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.down();
        }
    }

    @Test
    public void navListNavigatesToAPoi() {
        NavListActivity a = Robolectric.buildActivity(NavListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler);
        // Eight places are listed, and at least one row is bound so its button can be tapped.
        await(() -> rv.getAdapter().getItemCount() == 8 && rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btn_nav).performClick();
        next(a, AmapRouteActivity.class);
        assertEquals(text(rv.getChildAt(0), R.id.name), AmapNaviPage.getInstance().getLastParams().getEnd().getName());
    }

    @Test
    public void homeTitleOpensSettingsAndSearchOfTheLoadedListFiltersByPinyin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View main = home.getSupportFragmentManager().findFragmentByTag("MainFragment").getView();
        AMap map = ((MapView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0)).getMap();
        await(() -> map.getMapScreenMarkers().size() == 3);
        // The title's left button opens the settings screen.
        main.findViewById(R.id.home_title_btn_left).performClick();
        next(home, cn.dralalio.tujing.activity.setting.Setting2Activity.class);
        Button search = main.findViewById(R.id.home_title_btn_right);
        assertEquals("搜索", search.getText().toString());
        search.performClick();
        PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, next(home, PoiSearchActivity.class)).setup().get();
        EditText input = s.findViewById(R.id.search_input);
        ListView lv = s.findViewById(R.id.listview);
        String[][] cases = {{"yls", "云岚山风景区"}, {"liuhe", "柳河古镇"}, {"湿地", "松溪湿地公园"}, // initials, pinyin, hanzi
                {"hxj", "柳河古镇"}, {"xyz", ""}, {"", "云岚山风景区柳河古镇松溪湿地公园"}, {"gz", "柳河古镇"}}; // address
        for (String[] c : cases) {
            input.setText(c[0]);
            String names = "";
            // Names are concatenated in list order, so the empty query must list all three spots
            // in server order.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) names += text(lv.getAdapter().getView(i, null, lv), R.id.item_musicname_tv);
            // The query is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], names);
        }
        // The first row is 3001. HttpActivity fetches its scopes, starts the scenic map with two
        // of them, and finishes itself.
        shadowOf(lv).performItemClick(0);
        Intent http = next(s, HttpActivity.class);
        assertEquals(3001, id(http));
        HttpActivity h = Robolectric.buildActivity(HttpActivity.class, http).setup().get();
        await(() -> shadowOf(h).peekNextStartedActivity() != null);
        assertEquals(2, next(h, ScopeMapActivity.class).getParcelableArrayListExtra("poi_list_extra").size());
        assertTrue(h.isFinishing());
    }

    @Test
    public void searchTakesBracketsAndTypingBeforeTheListCame() throws Exception {
        // Opened with a level but no data: text typed before any list arrives gives zero rows.
        PoiSearchActivity early = Robolectric.buildActivity(PoiSearchActivity.class, new Intent().putExtra("poiLevel", PoiLevel.SCOPE)).setup().get();
        ((EditText) early.findViewById(R.id.search_input)).setText("yls"); // no list yet
        assertEquals(0, rows(early.findViewById(R.id.listview)));
        PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, new Intent().putExtra("data", body(HttpUtil.GET_SS_LIST))).setup().get();
        EditText input = s.findViewById(R.id.search_input);
        ListView lv = s.findViewById(R.id.listview);
        // A lone open bracket matches no spot.
        input.setText("(");
        assertEquals(0, rows(lv));
    }

    @Test
    public void pointLevelPlaceOpensOnItsFirstFloor() throws Exception {
        Poi museum = poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=3001", 3002);
        // A point-level place opens the scenic map on 3003, its first floor, with both floors'
        // POIs passed along.
        HttpActivity h = Robolectric.buildActivity(HttpActivity.class, new Intent().putExtra("poi_extra", museum).putExtra("poiLevel", PoiLevel.POINT)).setup().get();
        await(() -> shadowOf(h).peekNextStartedActivity() != null);
        Intent map = next(h, ScopeMapActivity.class);
        assertEquals(3003, id(map)); // 1F
        assertEquals(2, map.getParcelableArrayListExtra("poi_list_extra").size());
    }

    @Test
    public void pointsCloserThanTheRadiusShareOneMarkerUntilZoomedApart() {
        Context app = RuntimeEnvironment.getApplication();
        // A map at zoom 12 is laid out at 480x800 so its projection turns screen points into
        // coordinates.
        MapView view = new MapView(app, new AMapOptions().camera(new CameraPosition(new LatLng(30, 116), 12, 0, 0)));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        AMap map = view.getMap();
        List<Cluster> points = new ArrayList<>();
        int[] y = {400, 430, 600}; // 30 px and 200 px below the first
        for (int i = 0; i < 3; i++) {
            Poi poi = new Poi();
            poi.setPoiId(i + 1);
            // Only the first point has an icon, loaded from the URL for 2818.
            points.add(new Cluster(map.getProjection().fromScreenLocation(new Point(240, y[i])), new IconRes(i == 0 ? HttpUtil.getIconUrl(2818) : null), poi));
        }
        List<String> drawn = new ArrayList<>();
        // The grouping radius is 70 px. The render callback records count, the single POI id or
        // "-" for a group, and whether an icon was given.
        ClusterOverlay overlay = new ClusterOverlay(app, map, 70, points, (count, icon, poi) -> {
            drawn.add(count + ":" + (poi == null ? "-" : poi.getPoiId()) + ":" + (icon != null));
            return new TextView(app);
        });
        overlay.init();
        await(() -> drawn.contains("2:-:true")); // the first point's icon came from its URL
        // Points at y 400 and 430 lie 30 px apart, under 70, and form one group that uses the
        // first point's icon. The point at 600 stands alone with POI 3.
        assertEquals(Arrays.asList("2:-:true", "1:3:false"), drawn.subList(drawn.size() - 2, drawn.size()));
        // The group's marker carries the first point's POI, so the marker ids are 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), markerPois(map));
        map.moveCamera(CameraUpdateFactory.zoomIn()); // 60 px: still one group
        overlay.onCameraChangeFinish(map.getCameraPosition());
        assertEquals(2, map.getMapScreenMarkers().size());
        map.moveCamera(CameraUpdateFactory.zoomIn()); // 120 px: apart
        overlay.onCameraChangeFinish(map.getCameraPosition());
        assertEquals(Arrays.asList(1L, 2L, 3L), markerPois(map));
        // Destroying the overlay removes every marker it added.
        overlay.destroy();
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    static List<Long> markerPois(AMap map) {
        List<Long> ids = new ArrayList<>();
        // Every marker on the map must carry a Poi object; any other object would throw.
        for (Marker m : map.getMapScreenMarkers()) ids.add(((Poi) m.getObject()).getPoiId());
        return ids;
    }
}
