package cn.dralalio.tujing.scenic;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.PoiSearchActivity;
import cn.dralalio.tujing.amap.cluster.*;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.HttpUtil;
import com.amap.api.maps.*;
import com.amap.api.maps.model.*;
import com.tourjing.huangmei.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The clustering rule of the home map and the pinyin search. */
@RunWith(RobolectricTestRunner.class)
public class ScenicRulesTest {
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void pointsCloserThanTheRadiusShareOneMarkerUntilZoomedApart() {
        Context app = RuntimeEnvironment.getApplication();
        MapView view = new MapView(app, new AMapOptions().camera(new CameraPosition(new LatLng(30, 116), 12, 0, 0)));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        AMap map = view.getMap();
        List<Cluster> points = new ArrayList<>();
        int[][] at = {{240, 400}, {270, 400}, {240, 600}}; // 30 px and 200 px from the first
        for (int i = 0; i < at.length; i++) {
            Poi poi = new Poi();
            poi.setPoiId(i + 1);
            points.add(new Cluster(map.getProjection().fromScreenLocation(new Point(at[i][0], at[i][1])),
                    new IconRes(i == 0 ? HttpUtil.getIconUrl(2818) : null), poi));
        }
        List<String> drawn = new ArrayList<>();
        ClusterOverlay overlay = new ClusterOverlay(app, map, 70, points, (count, icon, poi) -> {
            drawn.add(count + ":" + (poi == null ? "-" : poi.getPoiId()) + ":" + (icon != null));
            return new TextView(app);
        });
        overlay.init();
        ScenicJobsTest.await(() -> drawn.contains("2:-:true")); // the icon arrived from its URL
        assertEquals(Arrays.asList("2:-:true", "1:3:false"), drawn.subList(drawn.size() - 2, drawn.size()));
        assertEquals(Arrays.asList(1L, 3L), markerPois(map));

        map.moveCamera(CameraUpdateFactory.zoomIn()); // 60 px: still one group
        overlay.onCameraChangeFinish(map.getCameraPosition());
        assertEquals(2, map.getMapScreenMarkers().size());
        map.moveCamera(CameraUpdateFactory.zoomIn()); // 120 px: apart
        overlay.onCameraChangeFinish(map.getCameraPosition());
        assertEquals(Arrays.asList(1L, 2L, 3L), markerPois(map));
        overlay.destroy();
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    private static List<Long> markerPois(AMap map) {
        List<Long> ids = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) ids.add(((Poi) m.getObject()).getPoiId());
        return ids;
    }

    @Test
    public void pinyinSearchMatchesInitialsFullPinyinChineseAndAddress() {
        Intent in = new Intent().putExtra("data", ScenicJobsTest.body(HttpUtil.GET_SS_LIST));
        PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, in).setup().get();
        EditText input = s.findViewById(R.id.search_input);
        ListView list = s.findViewById(R.id.listview);
        String[][] cases = {{"yls", "云岚山风景区"}, {"liuhe", "柳河古镇"}, {"湿地", "松溪湿地公园"},
                {"hxj", "柳河古镇"}, {"xyz", ""}, {"", "云岚山风景区,柳河古镇,松溪湿地公园"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                names.append(i > 0 ? "," : "").append(((TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.item_musicname_tv)).getText());
            assertEquals(c[0], c[1], names.toString());
        }
    }
}
