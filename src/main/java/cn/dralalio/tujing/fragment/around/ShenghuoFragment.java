/*
 * Shows the daily-life section of a nearby-places page, with hospital and shopping tabs. Each
 * click selects its button and replaces the fragment_shenghuo container with a
 * JsonResultListFragment using the item_shenghuo row layout and the tab's HttpUtil source. lastBtn
 * starts at yiyuan, and onResume replays its click, so a new list fragment is built each time the
 * page resumes.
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
 * 周边-生活
 */
public class ShenghuoFragment extends BaseFragment implements View.OnClickListener {

    private Button yiyuan;
    private Button shangchao;
    private View lastBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shenghuo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        yiyuan = (Button) view.findViewById(R.id.yiyuan);
        shangchao = (Button) view.findViewById(R.id.shangchao);

        yiyuan.setOnClickListener(this);
        shangchao.setOnClickListener(this);
        lastBtn = yiyuan;
    }

    private void unSelectAll() {
        yiyuan.setSelected(false);
        shangchao.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses onClick so that resuming restores both the selection state and the list for the
        // remembered tab.
        onClick(lastBtn);
    }

    @Override
    public void onClick(View v) {
        lastBtn = v;
        // Unselecting first means only the matched button ends up selected.
        unSelectAll();
        int id = v.getId();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.yiyuan:
                yiyuan.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_shenghuo, JsonResultListFragment.newInstance(R.layout.item_shenghuo, HttpUtil.JSON_YIYUAN));
                break;
            case R.id.shangchao:
                shangchao.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_shenghuo, JsonResultListFragment.newInstance(R.layout.item_shenghuo, HttpUtil.JSON_SHANGCHAO));
                break;
        }
        // The commit runs even when no case matched, replacing nothing.
        fragmentTransaction.commit();
    }
}
