/*
 * Fills the chat frame built by MessageViewBinder with a single TextView.
 * onCreateContentViewHolder inflates the text layout into the frame's container, and
 * onBindContentViewHolder copies the TextContent's text into it. The base class casts each
 * message's content to TextContent without checking, so this binder must only be registered for
 * messages carrying text content.
 */
package cn.dralalio.tujing.model;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dralalio.tujing.msg.ContentViewHolder;
import cn.dralalio.tujing.msg.Message;
import cn.dralalio.tujing.msg.MessageViewBinder;

import com.tourjing.huangmei.R;

public class TextMessageViewBinder extends MessageViewBinder<TextContent, TextMessageViewBinder.ViewHolder> {

    @Override
    protected ContentViewHolder onCreateContentViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_message_text, parent, false));
    }

    @Override
    protected void onBindContentViewHolder(@NonNull ViewHolder holder, @NonNull TextContent content, @NonNull Message message) {
        holder.text.setText(content.text);
    }

    static class ViewHolder extends ContentViewHolder {
        @NonNull
        final TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
