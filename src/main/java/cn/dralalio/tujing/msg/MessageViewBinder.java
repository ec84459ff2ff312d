/*
 * Two-level binding for the multitype list. onCreateViewHolder inflates a shared frame, asks the
 * subclass for a content holder, adds its view to the frame's container and keeps both in a
 * FrameHolder. onBindViewHolder aligns the frame by sender, sets the bubble background, then
 * passes the subclass its own holder and the content cast to C. Those casts are unchecked, so a
 * binder must only receive messages whose content type matches C.
 */
package cn.dralalio.tujing.msg;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dralalio.tujing.utils.TimeKey;

import com.tourjing.huangmei.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Shows a message in a chat frame: the current user's messages on the right, replies on the
 * left. Subclasses make and fill the content view inside the frame.
 */
public abstract class MessageViewBinder<C extends Content, VH extends ContentViewHolder>
        extends ItemViewBinder<Message, MessageViewBinder.FrameHolder> {

    protected abstract ContentViewHolder onCreateContentViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    protected abstract void onBindContentViewHolder(@NonNull VH holder, @NonNull C content, @NonNull Message message);

    @NonNull
    @Override
    protected FrameHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_message_frame, parent, false);
        ViewGroup container = (ViewGroup) root.findViewById(R.id.container);
        // The content view is inflated against the container so its layout params fit, then added
        // once; later binds reuse it.
        ContentViewHolder subViewHolder = onCreateContentViewHolder(inflater, container);
        container.addView(subViewHolder.itemView);
        return new FrameHolder(root, subViewHolder);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindViewHolder(@NonNull FrameHolder holder, @NonNull Message message) {
        // A null sender always counts as someone else, so such messages sit on the left.
        boolean mine = message.fromUserId != null && TimeKey.isCurrentUser(message.fromUserId);
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        holder.container.setBackgroundResource(mine ? R.drawable.bg_message_mine : R.drawable.bg_message_other);
        // The cast to VH holds only because subViewHolder came from this binder's own
        // onCreateContentViewHolder.
        onBindContentViewHolder((VH) holder.subViewHolder, (C) message.content, message);
    }

    public static class FrameHolder extends ContentViewHolder {
        final ViewGroup container;
        final ContentViewHolder subViewHolder;

        FrameHolder(View itemView, ContentViewHolder subViewHolder) {
            super(itemView);
            // Finds the same container that onCreateViewHolder filled, so the background set
            // during binding surrounds the content.
            this.container = (ViewGroup) itemView.findViewById(R.id.container);
            this.subViewHolder = subViewHolder;
        }
    }
}
