/*
 * Robolectric tests for the message screens and the around-facility lists, using data from the
 * test server. Pages inside ViewPagers are found by the tag FragmentPagerAdapter gives them, and
 * rows are awaited until the RecyclerView lays out at least one child. Single fragments are hosted
 * in a bare FragmentActivity. One test stops the server to check the error view and the retry
 * path.
 */
package cn.dralalio.tujing.web;

import static cn.dralalio.tujing.TestServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dralalio.tujing.TestServer;
import cn.dralalio.tujing.activity.*;
import cn.dralalio.tujing.fragment.AroundFragment;
import cn.dralalio.tujing.fragment.Around2Fragment;
import cn.dralalio.tujing.fragment.MsgFragment;

import com.amap.api.navi.AmapNaviPage;
import com.tourjing.huangmei.R;

import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 7, jobs 4-5: messages and the around-facility lists. */
@RunWith(RobolectricTestRunner.class)
public class MsgAroundTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this finds
     * the page at that position. It gives null until that page has been created, which is why
     * callers wait on it.
     */
    static View page(FragmentManager fm, int position) {
        Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return f == null ? null : f.getView();
    }

    static View firstRow(View in) {
        RecyclerView list = in.findViewById(R.id.recycler);
        // Rows appear only after a server answer, so the test waits for the first child; if none
        // appears, the assertion fails the test.
        assertTrue(await(() -> list.getChildCount() > 0));
        return list.getChildAt(0);
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static Fragment host(Fragment f) {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment and creates its view before returning, so getView() is
        // ready for the caller.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void messagesInThreeTabsOpenTheirDetail() {
        MsgActivity a = Robolectric.setupActivity(MsgActivity.class);
        // The pager's first page is created during layout, so the test waits for it before reading
        // its list.
        assertTrue(await(() -> page(a.getSupportFragmentManager(), 0) != null));
        assertEquals("活动通知", ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getPageTitle(1));
        View row = firstRow(page(a.getSupportFragmentManager(), 0));
        assertEquals("柳河古镇节假日交通管制", text(row, R.id.item_msg_title));
        row.performClick();
        // The row click's intent is passed unchanged to MsgDetailActivity, so the detail screen
        // gets exactly the extras the list put in.
        Intent i = shadowOf(a).getNextStartedActivity();
        MsgDetailActivity d = Robolectric.buildActivity(MsgDetailActivity.class, i).setup().get();
        assertEquals("政府相关通知", text(d.getWindow().getDecorView(), R.id.type));
        WebView w = d.findViewById(R.id.webview);
        // The body arrives from the server after the screen opens, so the test waits until the
        // WebView has been given HTML data and then looks for a phrase in it.
        assertTrue(await(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("河西街禁止机动车通行"));
    }

    @Test
    public void emptyTabShowsNoRows() {
        // The empty list goes straight into the fragment without any server call, and the adapter
        // must report zero rows.
        View v = host(MsgFragment.newInstance(new ArrayList<>())).getView();
        assertEquals(0, ((RecyclerView) v.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aroundActivitySwapsListsAndRowsCallAndNavigate() {
        AroundActivity a = Robolectric.setupActivity(AroundActivity.class);
        // firstRow waits for the meishi section's default list, and the nongjiale button must be
        // the selected one.
        View row = firstRow(a.findViewById(R.id.fragment_meishi));
        assertTrue(a.findViewById(R.id.nongjiale).isSelected());
        assertEquals("竹林农家", text(row, R.id.name));
        row.findViewById(R.id.btn_tel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row's phone button must start ACTION_DIAL with the row's tel: URI; both parts are
        // checked in one joined string.
        assertEquals(Intent.ACTION_DIAL + " tel:0990-5550301", dial.getAction() + " " + dial.getDataString());
        row.findViewById(R.id.btn_nav).performClick();
        // The navigation button must hand the row's name to AmapNaviPage as the end of the route.
        assertEquals("竹林农家", AmapNaviPage.getInstance().getLastParams().getEnd().getName());

        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Page 3 is created only after the pager moves to it, so the test waits for the bus button
        // before using it.
        assertTrue(await(() -> a.findViewById(R.id.gongjiao) != null));
        a.findViewById(R.id.gongjiao).performClick();
        assertTrue(a.findViewById(R.id.gongjiao).isSelected());
        // Selecting the bus button reloads the list, so the test waits until the first row shows
        // the bus line.
        assertTrue(await(() -> text(firstRow(a.findViewById(R.id.fragment_lvxing)), R.id.name).equals("旅游1路")));
    }

    @Test
    public void aroundTabOfTheMainScreenListsHotels() {
        // Gives every data source media info, as StartTest.host() does, because this class builds
        // HomeActivity without that setup.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "周边设施", View.FIND_VIEWS_WITH_TEXT);
        // The tab is found by its text and clicked directly, so the matched view itself must be
        // the clickable one.
        found.get(0).performClick();
        assertTrue(await(() -> a.getSupportFragmentManager().findFragmentByTag("ListFragment") != null));
        // The around lists are pages of a pager inside ListFragment, so they are looked up in its
        // child fragment manager.
        FragmentManager pages = a.getSupportFragmentManager().findFragmentByTag("ListFragment").getChildFragmentManager();
        assertTrue(await(() -> page(pages, 1) != null));
        assertEquals("云岚山庄", text(firstRow(page(pages, 1)), R.id.name));
    }

    @Test
    public void aroundPagesShowInANewHostFragment() {
        AroundActivity a = Robolectric.setupActivity(AroundActivity.class);
        // A fresh Around2Fragment in the container must build the meishi list again, with the same
        // first row.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.around_container, new Around2Fragment()).commitNow();
        assertTrue(await(() -> a.findViewById(R.id.fragment_meishi) != null));
        assertEquals("竹林农家", text(firstRow(a.findViewById(R.id.fragment_meishi)), R.id.name));

        // An AroundFragment is then replaced by a second instance in the same activity. The new
        // instance must create its own pages in its child fragment manager and load page 1.
        FragmentActivity h = host(new AroundFragment()).getActivity();
        Fragment again = new AroundFragment();
        h.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        assertTrue(await(() -> page(again.getChildFragmentManager(), 1) != null));
        assertEquals("云岚山庄", text(firstRow(page(again.getChildFragmentManager(), 1)), R.id.name));
    }

    @Test
    public void unreachableListShowsErrorViewAndRetryLoadsItOnceTheServerAnswers() {
        // The server is stopped before the activity starts, so the list's first request fails.
        TestServer.stop();
        AroundActivity a = Robolectric.setupActivity(AroundActivity.class);
        View list = a.findViewById(R.id.fragment_meishi), error = list.findViewById(R.id.error_view);
        assertTrue(await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.recycler).getVisibility());
        TestServer.start();
        // The server is started again before the retry click, so the retried request succeeds,
        // firstRow finds the row and the error view goes away.
        error.findViewById(R.id.flow_tip_retry).performClick();
        assertEquals("竹林农家", text(firstRow(list), R.id.name));
        assertEquals(View.GONE, error.getVisibility());
    }
}
