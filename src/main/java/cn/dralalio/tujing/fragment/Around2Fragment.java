/*
 * Tab screen with four category pages. A ViewPager gets pages from a FragmentPagerAdapter that
 * creates each page by reflection from the class at that index, and a PagerSlidingTabStrip shows
 * the matching titles. The view is built once and reused, and setPagePosition lets callers switch
 * tabs without animation.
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
import cn.dralalio.tujing.fragment.around.LvxingFragment;
import cn.dralalio.tujing.fragment.around.MeishiFragment;
import cn.dralalio.tujing.fragment.around.ShenghuoFragment;
import cn.dralalio.tujing.fragment.around.ZhusuFragment;
import cn.dralalio.tujing.util.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.tourjing.huangmei.R;

/**
 * 周边之主Fragment
 */
public class Around2Fragment extends BaseFragment {
    public static final String TAG = "Around2Fragment";


    /**
     * Must match fragmentClasses index for index, because the titles come from here and the page
     * count comes from there.
     */
    private static final String[] pageTitles = new String[]{
            "美食", "住宿", "生活服务", "旅行服务"
    };
    private static final Class[] fragmentClasses = new Class[]{
            MeishiFragment.class, ZhusuFragment.class, ShenghuoFragment.class,
            LvxingFragment.class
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

        // The built view and pager are kept across onCreateView calls, so the tabs and their state
        // are created only once per fragment instance.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_around2, null);
            viewPager = (ViewPager) mBaseView.findViewById(R.id.view_pager);
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    try {
                        // Needs a public no-argument constructor. If the class cannot be
                        // instantiated, the error is printed and null is returned as the page.
                        return (Fragment) fragmentClasses[position].newInstance();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public int getCount() {
                    return fragmentClasses.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return pageTitles[position];
                }
            });
            strip = (PagerSlidingTabStrip) mBaseView.findViewById(R.id.tabs);
            strip.setViewPager(viewPager);
            strip.setDividerColorResource(R.color.transparent);
            // Sizes go through dip2px, so 2 dp scales with screen density.
            strip.setDividerPadding(Utils.dip2px(getContext(), 2));
            strip.setIndicatorColorResource(R.color.pstsIndicatorColor);
            strip.setIndicatorHeight(Utils.dip2px(getContext(), 2));
            strip.setTabBackground(R.color.transparent);
            strip.setTabPaddingLeftRight(Utils.dip2px(getContext(), 2));
            strip.setUnderlineColorResource(R.color.transparent);
            strip.setUnderlineHeight(0);
            strip.setTextSize(Utils.dip2px(getContext(), 15));


        }

        // A reused view may still be attached to its earlier container, and it must be detached
        // before it can be returned and attached again.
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

    /**
     * Only works after onCreateView has run; before that, viewPager is null and this throws
     * NullPointerException.
     */
    public void setPagePosition(int position) {
        viewPager.setCurrentItem(position, false);
    }
}
