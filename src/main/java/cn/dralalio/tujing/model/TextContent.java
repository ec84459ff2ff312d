/*
 * Chat content made of plain text, which TextMessageViewBinder copies into its TextView.
 */
package cn.dralalio.tujing.model;

import android.support.annotation.NonNull;

import cn.dralalio.tujing.msg.Content;

public class TextContent implements Content {
    @NonNull
    public String text;

    public TextContent(@NonNull String text) {
        this.text = text;
    }
}
