/*
 * Tab screen with ten location categories. A ViewPager's adapter builds page 0 as a ListFragment.
 * Every other page is a JsonResultListFragment made from the item layout and URL at the same
 * index, with titles shown by a PagerSlidingTabStrip. The inflated view is built once and reused
 * across onCreateView calls.
 */
package cn.dralalio.tujing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.fragment.around.JsonResultListFragment;
import cn.dralalio.tujing.util.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.tourjing.huangmei.R;

/**
 * 周边Fragment，按类别分页显示
 */
public class AroundFragment extends BaseFragment {
    public static final String TAG = "AroundFragment";


    /**
     * The page count comes from here, so itemLayouts and urls must have an entry at each index up
     * to this length, which is ten.
     */
    private static final String[] pageTitles = new String[]{
            "景区", "酒店", "旅行社", "农家乐", "商超", "交通", "市内公交", "医院", "行政单位", "银行"
    };
    /**
     * Index 0 is null and never read, because position 0 is built without a layout or URL.
     */
    private static final Integer[] itemLayouts = new Integer[]{
            null, R.layout.item_zhusu, R.layout.item_shenghuo, R.layout.item_meishi,
            R.layout.item_shenghuo, R.layout.item_shenghuo, R.layout.item_gongjiao,
            R.layout.item_shenghuo, R.layout.item_shenghuo, R.layout.item_lvxing
    };
    /**
     * Parallel to itemLayouts. For example, position 6 ("市内公交") uses R.layout.item_gongjiao with
     * HttpUtil.JSON_GONGJIAO.
     */
    private static final String[] urls = new String[]{
            null,   //景区
            HttpUtil.JSON_JIUDIAN, //酒店
            HttpUtil.JSON_LVXINGSHE, //旅行社
            HttpUtil.JSON_NONGJIALE, //农家乐
            HttpUtil.JSON_SHANGCHAO, //商超
            HttpUtil.JSON_HUOCHEZHAN, //交通
            HttpUtil.JSON_GONGJIAO, //市内公交
            HttpUtil.JSON_YIYUAN, //医院
            HttpUtil.JSON_XINGZHENG, //行政单位
            HttpUtil.JSON_YINHANG  //银行
    };


    private View mBaseView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip strip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Building only once keeps the pager, adapter and tab styling from being set up again each
        // time the view is requested.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_around, null);
            viewPager = (ViewPager) mBaseView.findViewById(R.id.view_pager);
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is a special case; every other position reads both arrays at the
                    // same index.
                    return position == 0 ?
                            new ListFragment() :
                            JsonResultListFragment.newInstance(itemLayouts[position], urls[position]);
                }

                @Override
                public int getCount() {
                    return pageTitles.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return pageTitles[position];
                }
            });
            strip = (PagerSlidingTabStrip) mBaseView.findViewById(R.id.tabs);
            strip.setViewPager(viewPager);
            strip.setDividerColorResource(R.color.transparent);
            // Values in dp are turned into pixels, so 2 dp becomes a density-dependent pixel
            // count.
            strip.setDividerPadding(Utils.dip2px(getContext(), 2));
            strip.setIndicatorColorResource(R.color.pstsIndicatorColor);
            strip.setIndicatorHeight(Utils.dip2px(getContext(), 2));
            strip.setTabBackground(R.color.transparent);
            strip.setTabPaddingLeftRight(Utils.dip2px(getContext(), 2));
            strip.setUnderlineColorResource(R.color.transparent);
            strip.setUnderlineHeight(0);
            strip.setTextSize(Utils.dip2px(getContext(), 15));


        }

        // The cached view may still belong to the previous container, so it is removed from there
        // before being returned.
        ViewGroup parent = (ViewGroup) mBaseView.getParent();
        if (parent != null) {
            parent.removeView(mBaseView);
        }

        return mBaseView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
