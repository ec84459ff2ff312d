/*
 * Shows a list fetched from a JSON URL in a RecyclerView, using a row layout and URL that
 * newInstance stores in the arguments. onCreateView finds the views, and onViewCreated builds the
 * adapter and starts getData. The HttpUtil callback then either fills the adapter or replaces the
 * list with the error view, whose retry calls getData again. Callbacks check getView() first
 * because they can arrive after the view is gone.
 */
package cn.dralalio.tujing.fragment.around;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dralalio.tujing.adapter.JsonResultViewAdapter;
import cn.dralalio.tujing.api.ErrorButtonListen;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.model.json.JsonResult;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.view.FYFlowTipView;

import com.squareup.okhttp.Request;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.List;

/**
 * 周边-列表：从jsonUrl取JSON列表，用给定的行布局显示
 */
public class JsonResultListFragment extends BaseFragment {
    private static final String KEY_LAYOUT = "KEY_LAYOUT";
    private static final String KEY_URL = "KEY_URL";

    /**
     * Layout and URL go into arguments rather than fields, so they survive the system re-creating
     * the fragment.
     */
    public static JsonResultListFragment newInstance(@LayoutRes int layout, String jsonUrl) {
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layout);
        args.putString(KEY_URL, jsonUrl);
        JsonResultListFragment fragment = new JsonResultListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;
    private JsonResultViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_json_result_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // errorView is inherited from BaseFragment rather than declared here.
        errorView = (FYFlowTipView) view.findViewById(R.id.error_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here, after the arguments are available, with the row layout taken
        // from them.
        adapter = new JsonResultViewAdapter(getContext(), getArguments().getInt(KEY_LAYOUT));
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        HttpUtil.getJson(getArguments().getString(KEY_URL), new HttpUtil.JsonResultCallback() {
            @Override
            public void onSuccess(List<JsonResult> result) {
                // Skips the update when the view has been destroyed, since recyclerView would
                // belong to a detached layout.
                if (getView() == null) {
                    return;
                }
                // A null list counts as a failure; an empty list is shown as an empty list, not as
                // an error.
                if (result == null) {
                    showError();
                    return;
                }
                revertErrorView();
                recyclerView.setVisibility(View.VISIBLE);
                // Cleared before adding, so a retry or second load replaces the rows instead of
                // appending duplicates.
                adapter.clear();
                adapter.addItems(result);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (getView() != null) {
                    showError();
                }
            }
        });
    }

    /**
     * Hides the list while the error view shows; retrying reloads the whole list from the URL.
     */
    private void showError() {
        recyclerView.setVisibility(View.GONE);
        showErrorView(new ErrorButtonListen() {
            @Override
            public void trayAgain() {
                getData();
            }
        });
    }
}
