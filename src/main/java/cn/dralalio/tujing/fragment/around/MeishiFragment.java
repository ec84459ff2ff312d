/*
 * Shows the food section of a nearby-places page. Two buttons each mark themselves selected and
 * replace the fragment_meishi container with a JsonResultListFragment that uses the item_meishi
 * row layout. lastBtn starts at nongjiale, and onResume replays its click, so that tab loads first
 * and the list is rebuilt on every resume.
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
 * 周边-美食
 */
public class MeishiFragment extends BaseFragment implements View.OnClickListener {
    private Button fandian;
    private Button nongjiale;
    private View lastBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meishi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fandian = (Button) view.findViewById(R.id.fandian);
        nongjiale = (Button) view.findViewById(R.id.nongjiale);

        fandian.setOnClickListener(this);
        nongjiale.setOnClickListener(this);
        lastBtn = nongjiale;
    }

    private void unSelectAll() {
        fandian.setSelected(false);
        nongjiale.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The replay runs after onViewCreated has set lastBtn, so it is never null here.
        onClick(lastBtn);
    }

    @Override
    public void onClick(View v) {
        lastBtn = v;
        // Clearing both buttons before matching the id keeps at most one shown as selected.
        unSelectAll();
        int id = v.getId();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.fandian:
                fandian.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_meishi, JsonResultListFragment.newInstance(R.layout.item_meishi, HttpUtil.JSON_NONGJIALE));
                break;
            case R.id.nongjiale:
                nongjiale.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_meishi, JsonResultListFragment.newInstance(R.layout.item_meishi, HttpUtil.JSON_NONGJIALE));
                break;
        }
        // For an id matched by no case, an empty transaction is still committed, and both buttons
        // stay unselected.
        fragmentTransaction.commit();
    }
}
