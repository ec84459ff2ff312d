/*
 * Filters a list of points of interest, passed in as a JSON "data" extra, while the user types. It
 * compares the pinyin of the query with the pinyin of each point's name or address. onCreate
 * parses the extra into resultList and builds a SearchAdapter. The text watcher then either
 * restores the full list or calls pinyinSearch, which gathers the hits into showList and gives
 * them to the adapter. Tapping a row opens HttpActivity with the chosen Poi and the passed-through
 * "poiLevel", then finishes this screen.
 */
package cn.dralalio.tujing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.StringHelper;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.TitleBarView;

import com.tourjing.huangmei.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private static final String TAG = "PoiSearchActivity";
    /**
     * resultList holds the full parsed list and is never filtered; showList is a buffer that is
     * cleared and refilled on each search.
     */
    private List<Poi> resultList = new ArrayList<Poi>();
    private List<Poi> showList = new ArrayList<Poi>();
    private Context context;
    private SearchAdapter mAdapter;
    private ListView mListView;
    private EditText mSearchInputEt;
    private String data;
    private String poiLevel;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        if (getIntent() != null) {
            data = getIntent().getStringExtra("data");
            poiLevel = getIntent().getStringExtra("poiLevel");
            FYLog.d(TAG, "data:" + data);
        }
        setContentView(R.layout.activity_poi_search);
        initView();
        // With no "data" extra, no adapter is made, and the text watcher then does nothing.
        if (!TextUtils.isEmpty(data)) {
            resultList = JsonUtil.getPoiList(data);
            // mAdapter stays null here, and the watcher and the list both rely on that.
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mAdapter = new SearchAdapter(resultList);
                    mListView.setAdapter(mAdapter);
                }
            });
        }
    }

    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("景区搜索");
        mListView = (ListView) findViewById(R.id.listview);
        mSearchInputEt = (EditText) findViewById(R.id.search_input);
        mListView.setOnItemClickListener(this);
        mSearchInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter == null) {
                    // Without a list from the extra (see onCreate) there is nothing to filter.
                    return;
                }
                // An empty field shows the full list again.
                if (TextUtils.isEmpty(s)) {
                    mAdapter.setData(resultList);
                } else {
                    // The typed text is turned into pinyin before matching, so Chinese input and
                    // Latin input go through the same path.
                    pinyinSearch(StringHelper.getPingYin(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void pinyinSearch(String info) {
        showList.clear();
        // Puts a dash between characters, so "abc" becomes "a-b-c"; contains splits on these
        // dashes.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < info.length(); i++) {
            sb.append(info.charAt(i));
            if (i != info.length() - 1) {
                sb.append("-");
            }
        }

        // The name is tried first and the address only on a miss, so each Poi is added at most
        // once, in its original order.
        for (Poi poi : resultList) {
            if (contains(sb.toString(), StringHelper.getPingYin(poi.getPoiName()), info)) {
                showList.add(poi);
            } else {
                if (contains(sb.toString(), StringHelper.getPingYin(poi.getPoiAddress()), info)) {
                    showList.add(poi);
                }
            }
        }
        mAdapter.setData(showList);
    }

    @SuppressLint("DefaultLocale")
    private boolean contains(String pinyin, String key, String info) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // Short queries (under 6 characters) are also tried as an initials pattern. "a-b-c"
        // becomes "A[*+a-z]*B[*+a-z]*C", each typed character quoted. It matches A, B, C in order
        // with only lowercase letters, '*' or '+' between them. This match is case-sensitive.
        if (info.length() < 6) {
            // Pattern.quote wraps the upper-cased text in \Q…\E, and each dash becomes
            // \E[*+a-z]*\Q. That closes the literal, adds the gap class and reopens it, so each
            // typed character stays literal.
            String regex = Pattern.quote(pinyin.toUpperCase(Locale.CHINA)).replace("-", "\\E[*+a-z]*\\Q");
            // 如果是首字母搜索的画 需要继续
            Pattern firstPinyin = Pattern.compile(regex);
            Matcher matcher = firstPinyin.matcher(key);
            // find rather than matches, so the initials may start anywhere inside key.
            if (matcher.find()) {
                return true;
            }
        }

        // Falls back to a contiguous, case-insensitive, literal match of the dash-free query:
        // "a-b-c" becomes "abc".
        Pattern pp = Pattern.compile(Pattern.quote(pinyin.replace("-", "")), Pattern.CASE_INSENSITIVE);
        Matcher result = pp.matcher(key);
        return result.find();
    }

    private class SearchAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own copy, so clearing showList in the next search does not change
         * the rows until setData is called.
         */
        private List<Poi> searchList = new ArrayList<Poi>();

        public SearchAdapter(List<Poi> pois) {
            searchList.addAll(pois);
        }

        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always gives null; onItemClick reads getData() instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces every current row with the given list; the list is copied, not kept.
         */
        public void setData(List<Poi> mFilterList) {
            searchList.clear();
            if (mFilterList != null) {
                searchList.addAll(mFilterList);
                notifyDataSetChanged();
            }
        }

        public List<Poi> getData() {
            return searchList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Poi poi = searchList.get(position);
            ViewHolder holder;

            // A new row inflates its layout and keeps its views in a tag, and a recycled row
            // reuses that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.searchlist_item, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_musicname_tv);
                holder.artistTv = (TextView) convertView.findViewById(R.id.item_artist_tv);
                holder.playStateIv = (ImageView) convertView.findViewById(R.id.item_playstate_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTv.setText(poi.getPoiName());

            // Visibility is set in both branches, so a recycled row never keeps an address from an
            // earlier Poi.
            if (!TextUtils.isEmpty(poi.getPoiAddress())) {
                holder.artistTv.setVisibility(View.VISIBLE);
                holder.artistTv.setText(poi.getPoiAddress());
            } else {
                holder.artistTv.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleTv;
            TextView artistTv;
            ImageView playStateIv;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current filtered list, so it gives the Poi that was
        // actually shown in that row.
        Poi poi = mAdapter.getData().get(position);
        Intent intent = new Intent(context, HttpActivity.class);;
        intent.putExtra("poi_extra", poi);
        intent.putExtra("poiLevel", poiLevel);
        ((Activity) context).startActivity(intent);
        // This search screen is closed after HttpActivity starts, so Back does not come back to
        // it.
        ActivityManager.getInstance().finishActivity(PoiSearchActivity.this);
    }

}
