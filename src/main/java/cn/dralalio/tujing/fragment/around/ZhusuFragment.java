/*
 * Shows the lodging section of a nearby-places page. Two buttons select themselves and replace the
 * fragment_zhusu container with a JsonResultListFragment that uses the item_zhusu row layout.
 * lastBtn starts at jiudian, and onResume replays the remembered click, so the list is recreated
 * on each resume.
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
 * 周边-住宿
 */
public class ZhusuFragment extends BaseFragment implements View.OnClickListener {
    private Button jiudian;
    private Button lvguan;
    private View lastBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhusu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        jiudian = (Button) view.findViewById(R.id.jiudian);
        lvguan = (Button) view.findViewById(R.id.lvguan);

        jiudian.setOnClickListener(this);
        lvguan.setOnClickListener(this);
        lastBtn = jiudian;
    }

    private void unSelectAll() {
        jiudian.setSelected(false);
        lvguan.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new list fragment for the remembered tab.
        onClick(lastBtn);
    }

    @Override
    public void onClick(View v) {
        lastBtn = v;
        // Clearing both buttons before the switch keeps a single selected tab for the two known
        // ids.
        unSelectAll();
        int id = v.getId();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.jiudian:
                jiudian.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_zhusu, JsonResultListFragment.newInstance(R.layout.item_zhusu, HttpUtil.JSON_JIUDIAN));
                break;
            case R.id.lvguan:
                lvguan.setSelected(true);
                fragmentTransaction.replace(R.id.fragment_zhusu, JsonResultListFragment.newInstance(R.layout.item_zhusu, HttpUtil.JSON_JIUDIAN));
                break;
        }
        // An unknown id still commits an empty transaction and leaves both buttons unselected.
        fragmentTransaction.commit();
    }
}
