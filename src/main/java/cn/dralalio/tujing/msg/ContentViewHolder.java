/*
 * Base RecyclerView holder that content binders such as PoiContentViewBinder return.
 */
package cn.dralalio.tujing.msg;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContentViewHolder extends RecyclerView.ViewHolder {
    public ContentViewHolder(View itemView) {
        super(itemView);
    }
}
