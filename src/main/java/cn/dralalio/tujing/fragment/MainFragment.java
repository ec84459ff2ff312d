/*
 * Home screen with a title bar over a content area that holds one of two child fragments: a map
 * list on the left tab and an around page on the right. The bar's left button opens settings. Its
 * right button opens POI search, passing the string stored through setHttpResult. Tab switching
 * hides both children and then adds or shows the chosen one, finding restored children by their
 * tags. The view is built once and reused on later onCreateView calls.
 */
package cn.dralalio.tujing.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dralalio.tujing.activity.PoiSearchActivity;
import cn.dralalio.tujing.activity.setting.Setting2Activity;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.util.PoiLevel;
import cn.dralalio.tujing.view.HomeTitleBarView;

import com.tourjing.huangmei.R;

public class MainFragment extends BaseFragment {
	
	public static final String TAG = "MainFragment";
	/**
	 * Stays null until setHttpResult is called. The search button passes it as the "data" extra
	 * either way.
	 */
	private String httpResult;
	private View mBaseView;
	private HomeTitleBarView mTitleBarView;
	private MapListFragment mapListFragment;
	private AroundFragment aroundFragment;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once, like the list fragment's view, so findView and init run only on the first
		// call.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_main, null);
			findView();
			init();
		}
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}
		return mBaseView;
	}


	private void findView() {
		mTitleBarView = (HomeTitleBarView) mBaseView.findViewById(R.id.title_bar);
	}
	
	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleLeft("精品景区");
		mTitleBarView.setTitleRight("周边设施");
		mTitleBarView.setBtnRightText("搜索");
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Setting2Activity.class));
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
				intent.putExtra("data", getHttpResult());
				intent.putExtra("poiLevel", PoiLevel.SCOPE);
				startActivity(intent);
			}
		});
		// 默认选中左侧标签
		mTitleBarView.getTitleLeft().setEnabled(false);
		// A disabled title marks the selected tab. The click handlers act only on an enabled
		// title, so tapping the current tab again does nothing.
		mTitleBarView.getTitleRight().setEnabled(true);
		setTabSelection(0);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					setTabSelection(0);
				}
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					setTabSelection(1);
				}
			}
		});
		
		
	}

	/**
	 * Index 0 shows MapListFragment. Any other value shows AroundFragment.
	 */
	private void setTabSelection(int index) {
		// Uses the activity's fragment manager, so the tab fragments belong to the activity, not
		// to this fragment. Tabs the activity restored are found again by their tags.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (mapListFragment == null) {
			mapListFragment = (MapListFragment) fm.findFragmentByTag("MapListFragment");
		}
		if (aroundFragment == null) {
			// AroundFragment is stored under the tag "ListFragment". This lookup and the add below
			// must use the same tag, or a restored instance would be missed and a second one
			// added.
			aroundFragment = (AroundFragment) fm.findFragmentByTag("ListFragment");
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// Both known children are hidden first, so only the one chosen below stays visible in
		// fl_content.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mapListFragment == null) {
				mapListFragment = new MapListFragment();
				// The first visit to a tab adds its fragment. Later visits only show the hidden
				// instance, which keeps its state.
				transaction.add(R.id.fl_content, mapListFragment, "MapListFragment");
			}else {
				transaction.show(mapListFragment);
			}
			break;
		default:
			if (aroundFragment == null) {
				aroundFragment = new AroundFragment();
				transaction.add(R.id.fl_content, aroundFragment, "ListFragment");
			} else {
				transaction.show(aroundFragment);
			}
			break;
		}
		// commit only schedules the transaction. The switch takes effect when the main thread runs
		// it, not when this call returns.
		transaction.commit();

	}

	/**
	 * 隐藏所有的Fragment，以免发生重叠
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mapListFragment != null) {
			transaction.hide(mapListFragment);
		}
		if (aroundFragment != null) {
			transaction.hide(aroundFragment);
		}
	}
	
	/**
	 * The caller supplies the text sent to search. Nothing in this class fills it.
	 */
	public void setHttpResult(String result) {
		this.httpResult = result;
	}

	private String getHttpResult() {
		return httpResult;
	}
}
