/*
 * Shows a scrollable list of points of interest fetched from the server, and each row opens AMap
 * driving navigation to its point. onCreate connects a RecyclerView to a ViewAdapter and then
 * starts one asynchronous OkHttp request. The callback parses the body into Poi objects on
 * OkHttp's background thread and hands them to the adapter on the UI thread. The adapter fills a
 * ViewHolder for each Poi, and the holder looks up its row views once, when the row is inflated.
 */
package cn.dralalio.tujing.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.adapter.BaseArrayRecyclerViewAdapter;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.List;

public class NavListActivity extends BaseActivity {
    private static final String TAG = NavListActivity.class.getSimpleName();
    private ViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_list);
        setTitle("导航");
        showBackBtn();
        // The adapter must exist before initData runs, because the response callback adds items to
        // it.
        adapter = new ViewAdapter(context);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        Request request = new Request.Builder().url(HttpUtil.GET_ALL_POI_LIST).build();
        Call call = HttpUtil.getOkHttpClientInstance().newCall(request);
        // OkHttp runs these callbacks off the main thread, so the only UI change is posted through
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request is only logged, so the list stays empty and nothing retries it.
                FYLog.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    final String result = response.body().string();
                    final List<Poi> list = JsonUtil.getPoiList(result);
                    // If the parse gives a null or empty list, the adapter is left untouched and
                    // no rows appear.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItems(list);
                        }
                    });
                } else if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    static class ViewAdapter extends BaseArrayRecyclerViewAdapter<Poi, ViewHolder> {
        private Context context;

        ViewAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onBindOnSelectViewHolder(ViewHolder holder, final Poi poi) {
            final String poiName = poi.getPoiName();
            holder.name.setText(poiName);
            String levelStr = poi.getSsLevel();
            // Depth 1 rows show the ss level in the level field, and all other depths show the
            // small title there instead.
            if (poi.getDepth() == 1) {
                holder.level.setText(levelStr);
            } else {
                holder.level.setText(poi.getSmallTitle());
            }
            holder.price.setText(poi.getTicketPrice());
            holder.time.setText(poi.getOpenTime());
            // The picture URL is built from the Poi id alone.
            Utils.loadImage(holder.imageAware, HttpUtil.getIcon_720_300(poi.getPoiId()));
            holder.nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the end point is set, from the row's name and lat/lng; the start and
                    // way points are null.
                    AmapNaviParams params = new AmapNaviParams(null, null,
                            new com.amap.api.maps.model.Poi(poiName, new LatLng(poi.getLat(), poi.getLng()), ""),
                            AmapNaviType.DRIVER);
                    params.setUseInnerVoice(true);
                    // The context here is the one passed to the constructor, not the row view's.
                    AmapNaviPage.getInstance().showRouteActivity(context, params, null);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with false takes the parent's layout params without attaching the
            // row, which RecyclerView attaches itself.
            View view = inflater.inflate(R.layout.item_nav, parent, false);
            return new ViewHolder(view);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView price;
        TextView time;
        ImageAware imageAware;
        TextView level;
        View nav;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            imageAware = new ImageViewAware((ImageView) itemView.findViewById(R.id.img));
            level = (TextView) itemView.findViewById(R.id.level);
            nav = itemView.findViewById(R.id.btn_nav);
        }
    }
}
