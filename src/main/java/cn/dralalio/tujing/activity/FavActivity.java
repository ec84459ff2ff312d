/*
 * Shows the signed-in user's favourite places as a list and opens the matching map or detail
 * screen when a row is tapped. The list is fetched again on every resume: initData clears the
 * adapter, posts the user id to the favourites endpoint, and parses the JSON reply into a list of
 * Poi. Results and error toasts are applied back on the UI thread. ViewAdapter binds each Poi to a
 * ViewHolder row and chooses the target screen from the item's count and depth.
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
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.IOException;
import java.util.ArrayList;

public class FavActivity extends BaseActivity {
    /**
     * Created once in onCreate; its rows are replaced by every call to initData.
     */
    private ViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        setTitle("我的收藏");
        showBackBtn();
        adapter = new ViewAdapter(context);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the favourites asynchronously; the outcome reaches the adapter or a toast only
     * through the callbacks below.
     */
    private void initData() {
        // Cleared before the request so a repeated resume does not append a second copy after the
        // old rows; if the request fails, the list stays empty.
        adapter.clear();

        // The user id goes as a form-encoded POST body, not as a query parameter.
        Request request = new Request.Builder()
                .url(HttpUtil.GET_FAV_LIST)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                        "userId=" + LoggingService.getUserId()))
                .build();

        HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request req, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast("获取列表失败：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response resp) throws IOException {

                // Runs on the OkHttp background thread; the body can be read only once, so it is
                // kept in a local string.
                String result = resp.body().string();

                final CommonResult<ArrayList<Poi>> json = HttpUtil.parse(result, new TypeReference<CommonResult<ArrayList<Poi>>>() {
                });
                // An unparseable reply is sent to the failure path, so the toast shows the status,
                // for example "HTTP 500".
                if (json == null) {
                    onFailure(resp.request(), new IOException("HTTP " + resp.code()));
                    return;
                }

                // Adapter changes and toasts must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            String errCode = json.getErrCode();
                            // Only an errCode equal to SUCCESS, ignoring case, counts as success;
                            // any other code shows the server's errMsg.
                            if ("SUCCESS".equalsIgnoreCase(errCode)) {
                                final ArrayList<Poi> result = json.getResult();
                                // A null or empty result leaves the cleared list empty and shows a
                                // toast instead.
                                if (result == null || result.isEmpty()) {
                                    showShortToast("列表为空");
                                }else {
                                    adapter.addItems(result);
                                }
                            }else {
                                showShortToast(json.getErrMsg());
                            }
                    }
                });
            }
        });
    }

    /**
     * Reloads on every return to the foreground, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Caches the row's views; the image is wrapped in ImageViewAware for Utils.loadImage.
     */
    static  class ViewHolder extends RecyclerView.ViewHolder{
        TextView name,address;
        ImageAware img;
        public ViewHolder(View itemView) {
            super(itemView);
            img = new ImageViewAware(((ImageView) itemView.findViewById(R.id.img)));
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
        }
    }

    static class ViewAdapter extends BaseArrayRecyclerViewAdapter<Poi,ViewHolder>{

        /**
         * Kept so the click listeners can start activities.
         */
        private Context context;
        public ViewAdapter(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * The icon URL is built from the poi id; name and address are copied as they are.
         */
        @Override
        protected void onBindOnSelectViewHolder(FavActivity.ViewHolder holder, final Poi item) {

            Utils.loadImage(holder.img, HttpUtil.getIconUrl(item.getPoiId()));

            holder.name.setText(item.getPoiName());

            holder.address.setText(item.getPoiAddress());

            // The listener is set again on every bind, so a recycled row opens the item it
            // currently shows rather than an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing: a count above zero at depth 1 opens PointMapActivity; a count above
                    // zero at any other depth, for example count 3 at depth 2, opens
                    // ScopeMapActivity; a count of zero or below opens DetailActivity.
                    if (item.getPoiCount()>0&&item.getDepth()==1){ // 点
                        Intent intent = new Intent(context,PointMapActivity.class);
                        intent.putExtra("poi_extra",item);
                        context.startActivity(intent);
                    }else if (item.getPoiCount()>0){
                        Intent intent = new Intent(context,ScopeMapActivity.class);
                        intent.putExtra("poi_extra",item);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context,DetailActivity.class);
                        intent.putExtra("poi_extra",item);
                        // DetailActivity is told not to continue playing audio when opened from
                        // this list.
                        intent.putExtra("continuePlayMp3",false);
                        context.startActivity(intent);
                    }
                }
            });


        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.item_fav, parent, false);
            return new ViewHolder(view);
        }
    }
}
