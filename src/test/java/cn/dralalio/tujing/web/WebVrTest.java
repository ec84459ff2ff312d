/*
 * Robolectric tests for the VR list, for WebActivity with and without its VR menu, for an image
 * request that FYWebView intercepts, and for the H5 and promotion pages. Expected URLs are built
 * from the base address that TestServer.start() returns. Robolectric loads no pages, so the tests
 * drive WebView behaviour by calling the shadow's clients directly. Started activities are awaited
 * and reported by name, with the POI id appended when the intent carries one.
 */
package cn.dralalio.tujing.web;

import static cn.dralalio.tujing.TestServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.*;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.webview.FYWebView;

import com.amap.api.navi.AmapNaviPage;
import com.tourjing.huangmei.R;

import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 7, jobs 1-3: VR list, WebActivity with the VR menu, H5 and promotion pages. */
@RunWith(RobolectricTestRunner.class)
public class WebVrTest {
    /**
     * Base address of the test server, used as the prefix of every expected URL.
     */
    static String host;

    @BeforeClass
    public static void server() {
        host = TestServer.start();
    }

    static String next(Activity a) {
        Intent[] i = {null};
        // Unlike StartTest.next, this waits until a start has been recorded, since a menu action
        // may open its screen only after a server answer. The holder array lets the lambda keep
        // the intent it took.
        assertTrue(await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null));
        // A Poi under "poi_extra" adds ":" and its id, as in "DetailActivity:4001"; without one,
        // only the simple class name is returned.
        return i[0].getComponent().getClassName().replaceAll(".*\\.", "") + (i[0].hasExtra("poi_extra") ? ":" + ((Poi) i[0].getParcelableExtra("poi_extra")).getPoiId() : "");
    }

    static WebActivity web(long poiId, boolean menu) {
        // The page URL is host + "/vr/<poiId>.html", so poi 2818 loads host + "/vr/2818.html",
        // which the WebActivity tests assert.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(WebActivity.PARAM_URL, host + "/vr/" + poiId + ".html")
                .putExtra("KEY_TITLE", "全景").putExtra(WebActivity.PARAM_SHOW_VR_MENU, menu).putExtra(WebActivity.PARAM_POI_ID, poiId)).setup().get();
    }

    static void menu(WebActivity a, int id) {
        a.findViewById(R.id.vr_menu).performClick();
        // The menu opens as a PopupWindow, taken as the newest popup Robolectric recorded for the
        // application.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(id).performClick();
        // Each menu item must also dismiss the popup.
        assertFalse(p.isShowing());
    }

    @Test
    public void vrRowOpensWebActivityWithMenu() {
        VrListActivity a = Robolectric.setupActivity(VrListActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler);
        // The server's VR list gives three rows, and the one at index 1 is poi 3001.
        assertTrue(await(() -> list.getChildCount() == 3));
        list.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(host + "/vr/3001.html", i.getStringExtra(WebActivity.PARAM_URL));
        assertEquals("柳河古镇", i.getStringExtra("KEY_TITLE"));
        assertTrue(i.getBooleanExtra(WebActivity.PARAM_SHOW_VR_MENU, false));
        assertEquals(3001L, i.getLongExtra(WebActivity.PARAM_POI_ID, 0));
        // The default of true makes this check fail unless the intent carries the flag explicitly
        // set to false.
        assertFalse(i.getBooleanExtra(WebActivity.PARAM_NO_CACHE, true));
    }

    @Test
    public void vrListTellsAServerError() {
        // Only this one path fails while the block runs; the finally call runs even when the
        // assertion throws.
        StubServer.down("/json/vr.json");
        try {
            Robolectric.setupActivity(VrListActivity.class);
            assertTrue(await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            StubServer.down();
        }
    }

    @Test
    public void webActivityLoadsPageAndHidesProgressWhenDone() {
        WebActivity a = web(2818, false);
        WebView w = a.findViewById(R.id.web_view);
        assertEquals(host + "/vr/2818.html", shadowOf(w).getLastLoadedUrl());
        assertEquals("全景", a.getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.vr_menu).getVisibility());
        // Robolectric never finishes loading a page by itself, so onPageFinished is called by hand
        // to reach the code that hides the progress bar.
        shadowOf(w).getWebViewClient().onPageFinished(w, host + "/vr/2818.html");
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void vrMenuNavigatesGuidesAndOpensAround() {
        WebActivity a = web(2818, true);
        menu(a, R.id.daohang);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        ListView scopes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, scopes.getAdapter().getCount());
        // Position 1 of the dialog's list is chosen, and its name must become the route's end.
        scopes.performItemClick(null, 1, 1);
        assertEquals("AmapRouteActivity", next(a));
        assertEquals("观云台", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        menu(a, R.id.jiangjie);
        assertEquals("ScopeMapActivity:2818", next(a));
        menu(a, R.id.zhoubian);
        assertEquals("AroundActivity", next(a));

        WebActivity b = web(4001, true);
        menu(b, R.id.daohang);
        assertEquals("AmapRouteActivity", next(b));
        assertEquals("松溪湿地公园", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        menu(b, R.id.jiangjie);
        assertEquals("DetailActivity:4001", next(b));
    }

    @Test
    public void anImageThePageAsksForTwiceEndsBothStreams() throws Exception {
        // A FYWebView is built in a WebActivity context only to reach its WebViewClient, which is
        // asked for the same image URL twice in a row.
        WebView w = new FYWebView(web(2818, false));
        String img = host + "/files/msg/gov.jpg";
        WebResourceResponse[] both = {shadowOf(w).getWebViewClient().shouldInterceptRequest(w, img),
                shadowOf(w).getWebViewClient().shouldInterceptRequest(w, img)};
        for (WebResourceResponse r : both) {
            // Each stream is read to its end on another thread with a ten-second limit; a stream
            // that never ends makes get throw TimeoutException, which fails the test.
            ForkJoinPool.commonPool().submit(() -> r.getData().readAllBytes()).get(10, TimeUnit.SECONDS); // the stream ends
        }
    }

    @Test
    public void h5KeepsLinksInsideAndShortensTheBoardTitle() {
        H5Activity a = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("url", HttpUtil.PROMOTION_URL)).setup().get();
        WebView w = a.findViewById(R.id.webView);
        // PROMOTION_URL must resolve to host + "/promotion/index.html".
        assertEquals(host + "/promotion/index.html", shadowOf(w).getLastLoadedUrl());
        // Returning true means the H5 page handles the link itself and loads it into the same
        // WebView, as the next assertion checks.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, host + "/share/2818/share_6.html"));
        assertEquals(host + "/share/2818/share_6.html", shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "留言板 - 景区商圈省钱买");
        // The title is cut before " - ", so only the board name is kept.
        assertEquals("留言板", ((TextView) a.findViewById(R.id.title_bar).findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void promotionBackWalksHistoryThenCloses() {
        Intent in = new Intent().putExtra("url", HttpUtil.PROMOTION_URL);
        // Run 0 uses the back button twice; run 1 presses close first, which must finish the
        // activity at once, and then presses back.
        for (int close = 0; close < 2; close++) {
            PromotionH5Activity a = Robolectric.buildActivity(PromotionH5Activity.class, in).setup().get();
            WebView w = a.findViewById(R.id.webView);
            // Two history entries leave the WebView on the second one, so the first back in run 0
            // goes back a page instead of finishing. The second back finds no earlier page and
            // finishes.
            shadowOf(w).pushEntryToHistory(HttpUtil.PROMOTION_URL);
            shadowOf(w).pushEntryToHistory(host + "/share/2818/share_6.html");
            View back = a.findViewById(R.id.title_bar).findViewById(R.id.title_btn_left);
            (close == 1 ? a.findViewById(R.id.btn_close) : back).performClick();
            assertEquals(close == 1, a.isFinishing());
            back.performClick();
            assertTrue(a.isFinishing());
        }
    }
}
