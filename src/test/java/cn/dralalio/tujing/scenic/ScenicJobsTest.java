package cn.dralalio.tujing.scenic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cityselect.CityPickerActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.fragment.ListFragment;
import cn.dralalio.tujing.beacondetect.service.BeaconDetectService;
import cn.dralalio.tujing.service.MediaService;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.util.*;
import cn.dralalio.tujing.view.HomeTitleBarView;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.tourjing.huangmei.R;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.ScenicApi;

/** The scenic-spot jobs, each as a user runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ScenicJobsTest {
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TuringService.class)); // voice and beacons: not these jobs
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BeaconDetectService.class));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LoggingService.setLoginOut();
    }

    static void await(java.util.function.BooleanSupplier c) {
        assertTrue(TestServer.await(c));
    }

    static Poi poi(String url, long id) {
        for (Poi p : JsonUtil.getPoiList(body(url))) if (p.getPoiId() == id) return p;
        return null;
    }

    static String body(String url) {
        try {
            return HttpUtil.getHttpResult(url).body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> c, Poi p) {
        return Robolectric.buildActivity(c, new Intent().putExtra("poi_extra", p)).setup().get();
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static long poiId(Intent i) {
        return ((Poi) i.getParcelableExtra("poi_extra")).getPoiId();
    }

    @Test
    public void homeMapClustersSpotsZoomsLocatesAndPlaysMusic() throws Exception {
        System.setProperty("amap.location.lat", "30.2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("MapListFragment");
        AMap map = ((com.amap.api.maps.MapView) ((ViewGroup) f.getView().findViewById(R.id.map)).getChildAt(0)).getMap();
        await(() -> map.getMapScreenMarkers().size() == 3);
        for (Marker m : map.getMapScreenMarkers()) {
            ((AMap.OnMarkerClickListener) f).onMarkerClick(m);
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(poiId(i) == 4001 ? DetailActivity.class.getName() : ScopeMapActivity.class.getName(), i.getComponent().getClassName());
        }
        float zoom = map.getCameraPosition().zoom;
        f.getView().findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
        f.getView().findViewById(R.id.map_self_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.getView().findViewById(R.id.map_self_location).performClick();
        assertEquals(30.2, map.getCameraPosition().target.latitude, 1e-6);
        java.lang.reflect.Field mp = f.getClass().getDeclaredField("mp");
        mp.setAccessible(true);
        f.getView().findViewById(R.id.music).performClick();
        System.out.println("MP " + shadowOf((android.media.MediaPlayer) mp.get(f)).getState());
        assertTrue(((android.media.MediaPlayer) mp.get(f)).isPlaying());
    }

    @Test
    public void scenicListSearchesOpensRowsAndFiltersByCity() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment main = home.getSupportFragmentManager().findFragmentByTag("MainFragment");
        ((HomeTitleBarView) main.getView().findViewById(R.id.title_bar)).getTitleRight().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ListFragment) root = f.getView();
        ListView list = root.findViewById(R.id.xListView);
        await(() -> rows(list) == 3);
        ((EditText) root.findViewById(R.id.search_input)).setText("lhgz");
        assertEquals(1, rows(list));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("柳河古镇", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.list_item_layout).performClick();
        assertEquals(3001, poiId(next(home, ScopeMapActivity.class)));
        row.findViewById(R.id.vr_nav).performClick();
        next(home, AmapRouteActivity.class);
        assertEquals("柳河古镇", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        row.findViewById(R.id.vr360).performClick();
        assertTrue(next(home, WebActivity.class).getStringExtra("PARAM_URL").endsWith("/vr/3001.html"));

        ((EditText) root.findViewById(R.id.search_input)).setText("");
        pickCity(home, "松溪县");
        await(() -> rows(list) == 1);
        assertEquals("松溪县", ((TextView) root.findViewById(R.id.tv_select_city)).getText().toString());
        pickCity(home, null);
        await(() -> rows(list) == 3);
        assertEquals("全部", ((TextView) root.findViewById(R.id.tv_select_city)).getText().toString());
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void pickCity(HomeActivity home, String name) {
        home.findViewById(R.id.rl_select_city).performClick();
        ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), req.intent.getComponent().getClassName());
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, req.intent).setup().get();
        ListView cities = picker.findViewById(R.id.lv_city);
        await(() -> cities.getCount() == 7);
        if (name == null) {
            picker.findViewById(R.id.tv_all_city).performClick();
        } else {
            for (int i = 0; i < cities.getCount(); i++)
                if (name.equals(((TextView) cities.getAdapter().getView(i, null, cities).findViewById(R.id.tv_city_name)).getText().toString())) {
                    shadowOf(cities).performItemClick(i);
                    break;
                }
        }
        shadowOf(home).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void scenicMapShowsScopesTapsThemGuidesByGpsAndGatesFavourite() {
        ScopeMapActivity a = open(ScopeMapActivity.class, poi(HttpUtil.GET_SS_LIST, 2818));
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        await(() -> layer.getChildCount() == 3);
        TextView shown = a.findViewById(R.id.tv_text);
        assertEquals("云岚山风景区", shown.getText().toString());
        View marker = layer.getChildAt(1);
        tap(a, marker);
        assertEquals("观云台", shown.getText().toString());
        tap(a, marker);
        Intent detail = next(a, DetailActivity.class);
        assertEquals(2820, poiId(detail));
        assertEquals("true", detail.getStringExtra("continuePlayMp3"));

        System.setProperty("amap.location.lat", "30.1185");
        System.setProperty("amap.location.lon", "115.879");
        ((CompoundButton) a.findViewById(R.id.toggle_btn_auto_monitor)).setChecked(true);
        await(() -> "山门".equals(shown.getText().toString()));

        shadowOf((View) a.findViewById(R.id.btn_favorite)).checkedPerformClick();
        next(a, LoginActivity2.class);
    }

    static void tap(Activity a, View marker) {
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        marker.dispatchTouchEvent(down);
        View map = ((ViewGroup) a.findViewById(R.id.rootLayout)).getChildAt(0);
        map.dispatchTouchEvent(down);
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void floorMapListsFloorsAndTheirPoints() {
        PointMapActivity a = open(PointMapActivity.class, poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=3001", 3002));
        ViewGroup layer = a.findViewById(R.id.poi_layer);
        Spinner floors = a.findViewById(R.id.spinner_floor);
        await(() -> layer.getChildCount() == 2);
        assertEquals(View.VISIBLE, floors.getVisibility());
        assertEquals(2, floors.getCount());
        floors.setSelection(1);
        await(() -> layer.getChildCount() == 1);
        assertEquals("书画展厅", ((TextView) layer.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void detailShowsPageAndLoggedInUserKeepsFavourites() throws Exception {
        Poi spot = poi(HttpUtil.GET_SS_LIST, 2818);
        DetailActivity d = open(DetailActivity.class, spot);
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.webView_ly)).getChildAt(0);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("云海闻名"));
        shadowOf((View) d.findViewById(R.id.btn_favorite)).checkedPerformClick();
        next(d, LoginActivity2.class);

        HashMap<String, Object> form = new HashMap<>();
        form.put("phoneNum", "13800000001");
        form.put("password", "tujing123");
        JSONObject login = JsonUtil.parseObject(HttpUtil.postHttpResult(d, HttpUtil.LOGIN, form).body().string());
        LoggingService.setUser(JsonUtil.getUser(login.getJSONObject("result")));
        d = open(DetailActivity.class, spot);
        ImageButton fav = d.findViewById(R.id.btn_favorite);
        await(fav::isEnabled);
        assertFalse(fav.isSelected());
        shadowOf(fav).checkedPerformClick();
        await(fav::isSelected);
        assertTrue(ScenicApi.favs(1001).contains(2818L));

        FavActivity favs = Robolectric.buildActivity(FavActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rv = favs.findViewById(R.id.recycler);
        await(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        assertEquals(2818, poiId(next(favs, ScopeMapActivity.class)));

        shadowOf(fav).checkedPerformClick();
        await(() -> !fav.isSelected());
        assertFalse(ScenicApi.favs(1001).contains(2818L));
    }

    @Test
    public void detailOfPoiWithoutPageSaysSo() {
        open(DetailActivity.class, poi(HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=2818", 2821));
        await(() -> "暂时没有详情，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void navListNavigatesToAPoi() {
        NavListActivity a = Robolectric.buildActivity(NavListActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.recycler);
        await(() -> rv.getAdapter().getItemCount() == 8 && rv.getChildCount() > 0);
        View row = rv.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        row.findViewById(R.id.btn_nav).performClick();
        next(a, AmapRouteActivity.class);
        assertEquals(name, AmapNaviPage.getInstance().getLastParams().getEnd().getName());
    }

    @Test
    public void poiSearchPickGoesThroughHttpActivityToTheScenicMap() {
        Intent in = new Intent().putExtra("data", body(HttpUtil.GET_SS_LIST)).putExtra("poiLevel", PoiLevel.SCOPE);
        PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, in).setup().get();
        ((EditText) s.findViewById(R.id.search_input)).setText("gz");
        ListView lv = s.findViewById(R.id.listview);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Intent http = next(s, HttpActivity.class);
        assertEquals(3001, poiId(http));
        HttpActivity h = Robolectric.buildActivity(HttpActivity.class, http).setup().get();
        await(() -> shadowOf(h).peekNextStartedActivity() != null);
        Intent map = next(h, ScopeMapActivity.class);
        List<Poi> scopes = map.getParcelableArrayListExtra("poi_list_extra");
        assertEquals(2, scopes.size());
        assertTrue(h.isFinishing());
    }
}
