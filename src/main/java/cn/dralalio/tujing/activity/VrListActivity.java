/*
 * Lists VR scenic areas fetched as a JSON array from HttpUtil.JSON_VR. The OkHttp callback reads
 * the body on its own thread, then parses it with fastjson and builds the adapter on the UI
 * thread. A failed call or a non-success status shows a short "请求失败" toast and logs the error.
 * Each row shows a name, a text and an image from HttpUtil.IMG_IP plus the item's image path.
 * Tapping a row opens WebActivity on the item's URL with the VR menu on and the item's poi id
 * passed along.
 */
package cn.dralalio.tujing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.adapter.BaseArrayRecyclerViewAdapter;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.model.json.JsonResult;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.ArrayList;

public class VrListActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        setTitle("VR景区");
        showBackBtn();
        initData();
    }

    private void initData() {
        Request request = new Request.Builder()
                .url(HttpUtil.JSON_VR)
                .build();
        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Callbacks arrive off the UI thread, so the toast is posted to it; the log call
                // runs directly on the callback thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast("请求失败");
                    }
                });
                FYLog.e("出错了",e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-success status reuses the failure path: a 404, for example, closes the
                // body, then toasts and logs an IOException reading "HTTP 404".
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read into a string on the callback thread, since string() does the
                // network read and consumes the body once; only parsing and view work move to the
                // UI thread.
                final String string = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<JsonResult> jsonResults = JSON.parseObject(string, new TypeReference<ArrayList<JsonResult>>() {
                        });

                        // Each response builds a fresh adapter and sets it on the list before
                        // adding items and attaching the click handler.
                        final ViewAdapter adapter = new ViewAdapter(context);
                        recyclerView.setAdapter(adapter);
                        adapter.addItems(jsonResults);
                        adapter.setOnItemClickedListener(new BaseArrayRecyclerViewAdapter.OnItemSelectedListener<JsonResult>() {
                            @Override
                            public void onItemClicked(View v, JsonResult item) {
                                Intent intent = new Intent(context, WebActivity.class);
                                // The extras carry the item's URL, its name as the title, the VR
                                // menu flag, its poi id and false for PARAM_NO_CACHE, under the
                                // key names WebActivity receives.
                                intent.putExtra("PARAM_URL", item.getUrl());
                                intent.putExtra("KEY_TITLE", item.getName());
                                intent.putExtra("PARAM_SHOW_VR_MENU", true);
                                intent.putExtra("PARAM_POI_ID", item.getPoiId());
                                intent.putExtra("PARAM_NO_CACHE", false);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Binds JsonResult items to item_vr rows; item storage, the inflater and click dispatch come
     * from BaseArrayRecyclerViewAdapter.
     */
    static class ViewAdapter extends BaseArrayRecyclerViewAdapter<JsonResult, ViewHolder> {


        public ViewAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindOnSelectViewHolder(ViewHolder holder, JsonResult item) {
            holder.text.setText(item.getText());
            holder.name.setText(item.getName());
            // The item's image path is relative, so IMG_IP is put in front of it, giving for
            // example IMG_IP + "a.jpg".
            Utils.loadImage(holder.img,HttpUtil.IMG_IP+item.getImg());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.item_vr, parent, false);
            return new ViewHolder(inflate);
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     * The image view is wrapped in ImageViewAware, the target type Universal Image Loader loads
     * into.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView text;
        ImageViewAware img;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_vr_name);
            text = (TextView) itemView.findViewById(R.id.item_vr_text);
            img = new ImageViewAware((ImageView) itemView.findViewById(R.id.item_vr_pic));
        }
    }

}
