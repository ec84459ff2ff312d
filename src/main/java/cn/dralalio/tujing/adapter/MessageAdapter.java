/*
 * Wraps MultiTypeAdapter so that a list of Message objects is passed straight through as its
 * items.
 */
package cn.dralalio.tujing.adapter;

import android.support.annotation.NonNull;

import cn.dralalio.tujing.msg.Message;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class MessageAdapter extends MultiTypeAdapter {
    public MessageAdapter(@NonNull List<Message> messages) {
        super(messages);
    }
}
