/*
 * Shows the travel section of a nearby-places page. Each of four buttons loads a
 * JsonResultListFragment, built from a row layout and an HttpUtil source, into the fragment_lvxing
 * container. lastBtn remembers the chosen tab, and onResume replays its click, so the list is
 * rebuilt on every resume, starting with lvxingshe.
 */
package cn.dralalio.tujing.fragment.around;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.util.HttpUtil;

import com.tourjing.huangmei.R;

/**
 * 周边-旅行
 */
public class LvxingFragment extends BaseFragment implements View.OnClickListener {

    private Button lvxingshe;
    private Button huochezhan;
    private Button qichezhan;
    private Button gongjiao;
    /**
     * The button whose click is replayed on resume; set to lvxingshe in onViewCreated so the first
     * resume has a target.
     */
    private View lastBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lvxing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvxingshe = (Button) view.findViewById(R.id.lvxingshe);
        huochezhan = (Button) view.findViewById(R.id.huochezhan);
        qichezhan = (Button) view.findViewById(R.id.qichezhan);
        gongjiao = (Button) view.findViewById(R.id.gongjiao);

        lvxingshe.setOnClickListener(this);
        huochezhan.setOnClickListener(this);
        qichezhan.setOnClickListener(this);
        gongjiao.setOnClickListener(this);
        lastBtn = lvxingshe;
    }

    private void unSelectAll() {
        lvxingshe.setSelected(false);
        huochezhan.setSelected(false);
        qichezhan.setSelected(false);
        gongjiao.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaying the click creates a new child fragment each time, so the list is reloaded on
        // every resume.
        onClick(lastBtn);
    }

    @Override
    public void onClick(View v) {
        lastBtn = v;
        // Clearing every button first leaves exactly one selected after a known id is matched.
        unSelectAll();
        int id = v.getId();
        // The transaction uses the activity's fragment manager, so fragment_lvxing is resolved
        // through the activity.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.lvxingshe:
                lvxingshe.setSelected(true);
                // The travel-agency tab uses the item_shenghuo row layout; the train and coach
                // tabs use item_lvxing.
                fragmentTransaction.replace(R.id.fragment_lvxing, JsonResultListFragment.newInstance(R.layout.item_shenghuo, HttpUtil.JSON_LVXINGSHE));
                break;
            case R.id.huochezhan:
                huochezhan.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_lvxing, JsonResultListFragment.newInstance(R.layout.item_lvxing, HttpUtil.JSON_HUOCHEZHAN));
                break;
            case R.id.qichezhan:
                qichezhan.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_lvxing, JsonResultListFragment.newInstance(R.layout.item_lvxing, HttpUtil.JSON_QICHEZHAN));
                break;
            case R.id.gongjiao:
                gongjiao.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_lvxing, JsonResultListFragment.newInstance(R.layout.item_gongjiao, HttpUtil.JSON_GONGJIAO));
                break;
        }
        // For an id matched by no case, an empty transaction is committed and all buttons stay
        // unselected.
        fragmentTransaction.commit();
    }
}
