/*
 * Robolectric tests of core helpers against the stub server: the paid-POI record, cache clearing,
 * persistent cookies, the common result callback, Poi parcelling and the base activity's error
 * view. The server starts once for the class so HttpUtil's hosts point at it. The network tests
 * wait on TestServer.await, which runs the main looper until their callbacks land.
 */
package cn.dralalio.tujing.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cache.CacheFile;
import cn.dralalio.tujing.cookie.PersistentCookieStore;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;

import com.squareup.okhttp.Request;
import com.tourjing.huangmei.R;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** A bare screen holding only the error view, to drive BaseActivity's error-view rules. */
    public static class ErrorActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // errorView is the field that showErrorView and revertErrorView work on, so this
            // screen must set it before those calls.
            errorView = new FYFlowTipView(this);
            // Starts hidden so the test can see showErrorView make it visible.
            errorView.setVisibility(View.GONE);
            setContentView(errorView);
        }
    }

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void paidPoiRecordHoldsUntilClearedAndFreeNeedsNone() {
        Context c = RuntimeEnvironment.getApplication();
        // Nothing is recorded yet, so POI 2818 needs paying unless the last argument is true.
        assertTrue(Utils.isNeedPay(c, "2818", false));
        assertFalse(Utils.isNeedPay(c, "2818", true));
        Utils.setPay(c, "2818");
        assertFalse(Utils.isNeedPay(c, "2818", false));
        // The record is kept per id: paying for 2818 does not cover 2819, and a null id needs
        // paying.
        assertTrue(Utils.isNeedPay(c, "2819", false));
        assertTrue(Utils.isNeedPay(c, null, false));
        // Clearing forgets every recorded id, so 2818 needs paying again.
        Utils.clearPayInfo();
        assertTrue(Utils.isNeedPay(c, "2818", false));
    }

    @Test
    public void clearCacheEmptiesTheFoldersAndKeepsThem() throws IOException {
        Context c = RuntimeEnvironment.getApplication();
        CacheFile.initCacheDir();
        // A file under POI 2818's unzip path, which the test expects to lie inside POI_DATA_CACHE,
        // the folder checked below.
        File map = new File(FileUtil.getUnzipPath(c, "2818", "map") + "map.jpg");
        map.getParentFile().mkdirs();
        assertTrue(map.createNewFile());
        File image = new File(CacheFile.IMAGE_LOADER_CACHE, "img");
        assertTrue(image.createNewFile());
        CacheFile.clearCache();
        assertFalse(map.exists());
        assertFalse(image.exists());
        // Both folders must still exist after clearing, so later writes into them need no mkdirs.
        assertTrue(new File(CacheFile.POI_DATA_CACHE).isDirectory());
        assertTrue(new File(CacheFile.IMAGE_LOADER_CACHE).isDirectory());
    }

    @Test
    public void cookiesSurviveANewStoreUntilTheServerExpiresThem() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        URI uri = new URI(HttpUtil.LOGIN);
        // Stores one session cookie and one with Max-Age through a CookieManager backed by a
        // PersistentCookieStore.
        new CookieManager(new PersistentCookieStore(c), CookiePolicy.ACCEPT_ALL).put(uri,
                Collections.singletonMap("Set-Cookie", Arrays.asList("JSESSIONID=abc; Path=/", "token=t1; Max-Age=3600; Path=/")));
        // A fresh store on the same context sees both cookies, so they outlive the store object
        // that saved them.
        PersistentCookieStore again = new PersistentCookieStore(c);
        assertEquals("[JSESSIONID=abc, token=t1]", names(again.get(uri)));
        // Max-Age=0 on token removes it, and a third fresh store sees the removal as well.
        new CookieManager(again, CookiePolicy.ACCEPT_ALL).put(uri,
                Collections.singletonMap("Set-Cookie", Collections.singletonList("token=; Max-Age=0; Path=/")));
        assertEquals("[JSESSIONID=abc]", names(new PersistentCookieStore(c).get(uri)));
    }

    private static String names(List<HttpCookie> cookies) {
        List<String> out = new ArrayList<String>();
        for (HttpCookie cookie : cookies) {
            out.add(cookie.getName() + "=" + cookie.getValue());
        }
        // Sorted so the comparison does not depend on the order the store returns.
        Collections.sort(out);
        return out.toString();
    }

    @Test
    public void commonResultGivesThePoiOnSuccessAndTheErrMsgOtherwise() {
        final List<Object> got = new ArrayList<Object>();
        HttpUtil.CommonResultCallback<Poi> callback = new HttpUtil.CommonResultCallback<Poi>() {
            @Override
            public void onSuccess(CommonResult<Poi> result) {
                got.add(result.getResult());
            }

            @Override
            public void onFailure(Request request, IOException e) {
                got.add(e.getMessage());
            }
        };
        // Each request is awaited before the next one is sent, so got holds the success at index 0
        // and the failure at index 1.
        HttpUtil.getPoi(2818, callback);
        assertTrue(TestServer.await(() -> got.size() == 1));
        assertEquals(2818, ((Poi) got.get(0)).getPoiId());
        HttpUtil.getPoi(999999, callback);
        assertTrue(TestServer.await(() -> got.size() == 2));
        // The failure reaches onFailure with the failed result's error message as the
        // IOException's message.
        assertEquals("没有这个景点", got.get(1));
    }

    @Test
    public void poiSentInAnIntentKeepsItsVrLinkAndSmallTitle() throws Exception {
        Poi sent = null;
        for (Poi p : JsonUtil.getPoiList(HttpUtil.getHttpResult(HttpUtil.GET_SS_LIST).body().string())) {
            if (p.getPoiId() == 2818) sent = p;
        }
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("poi_extra", sent).writeToParcel(parcel, 0);
        // Rewinds the parcel so the Intent is read back from the start of what was written.
        parcel.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(parcel);
        // Without Poi's class loader, the extras could not find the Poi class when they are
        // unparcelled.
        got.setExtrasClassLoader(Poi.class.getClassLoader());
        Poi poi = got.getParcelableExtra("poi_extra");
        assertTrue(poi.getVrUrl().endsWith("/vr/2818.html"));
        assertEquals("云海与古寺", poi.getSmallTitle());
    }

    @Test
    public void errorViewShownFromAWorkerThreadRetriesAndReverts() throws Exception {
        final BaseActivity activity = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        final int[] retries = {0};
        // Called off the main thread; the test then runs the main looper, so the view need only
        // turn visible once main-thread work has run.
        Thread worker = new Thread(() -> activity.showErrorView(() -> retries[0]++));
        worker.start();
        worker.join();
        assertTrue(TestServer.await(() -> activity.errorView.getVisibility() == View.VISIBLE));
        // The network-error text is shown, so the view uses its default error look.
        assertEquals(activity.getString(R.string.core_tip_net_error),
                ((TextView) activity.errorView.findViewById(R.id.flow_tip_text)).getText().toString());
        // One click must reach the retry listener exactly once.
        activity.errorView.findViewById(R.id.flow_tip_retry).performClick();
        assertEquals(1, retries[0]);
        activity.revertErrorView();
        assertEquals(View.GONE, activity.errorView.getVisibility());
    }
}
