/*
 * Shows a list of messages, passed in as fragment arguments, in a RecyclerView. Each row shows the
 * send time, title and image, and opens MsgDetailActivity when tapped. newInstance stores the list
 * as a Serializable under KEY_MSGS, and onViewCreated reads it back and attaches a ViewAdapter
 * that binds rows through cached ViewHolder views.
 */
package cn.dralalio.tujing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.activity.MsgDetailActivity;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.base.BaseFragment;
import cn.dralalio.tujing.model.msg.Msg;
import cn.dralalio.tujing.util.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tourjing.huangmei.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MsgFragment extends BaseFragment {
    private static final String KEY_MSGS = "KEY_MSGS";

    /**
     * Create the fragment through this factory, because the message list travels only in the
     * arguments bundle, which the system keeps when it recreates the fragment.
     */
    public static MsgFragment newInstance(ArrayList<Msg> msgs) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_MSGS, msgs);
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<Msg> msgs = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgs = (ArrayList<Msg>) bundle.getSerializable(KEY_MSGS);
        }
        // With no arguments or no stored list, no adapter is attached and the list shows nothing.
        if (msgs != null) {
            recyclerView.setAdapter(new ViewAdapter(getContext(), msgs));
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        /**
         * The image view is wrapped in an ImageViewAware so Utils.loadImage can load into it
         * through Universal Image Loader.
         */
        ImageAware pic;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_msg_title);
            time = (TextView) itemView.findViewById(R.id.item_msg_time);
            pic = new ImageViewAware((ImageView) itemView.findViewById(R.id.item_msg_pic));
        }
    }

    static class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Msg> msgs;
        private LayoutInflater inflater;


        ViewAdapter(Context context, List<Msg> msgs) {
            this.msgs = msgs;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_msg, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Each row reads its message by position from the list given at construction.
            final Msg msg = msgs.get(position);
            // Shows the send time as year-month-day followed by 24-hour time.
            holder.time.setText(DateFormatUtils.format(msg.getSendTime(), "yyyy-MM-dd　 HH:mm:ss"));
            holder.title.setText(msg.getMsgTitle());
            // Image paths are relative, so HttpUtil.IMG_IP is put in front of them.
            Utils.loadImage(holder.pic, HttpUtil.IMG_IP + msg.getImgUrl());
            // A new listener is set on every bind, so a recycled row opens the message it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MsgDetailActivity.class);
                    intent.putExtra(MsgDetailActivity.KEY_MSG, msg);
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return msgs.size();
        }
    }
}
