/*
 * Renders a Poi list message as one TextView: a header line, then each Poi name on its own line.
 * Every name is a clickable span that opens the Poi dialog through AiPoiDialogHelper.
 * onCreateContentViewHolder inflates the row, and onBindContentViewHolder builds the text for each
 * bound message. An empty or null list gives null, which the TextView shows as empty text.
 */
package cn.dralalio.tujing.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dralalio.tujing.activity.DetailActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.msg.ContentViewHolder;
import cn.dralalio.tujing.msg.Message;
import cn.dralalio.tujing.msg.MessageViewBinder;
import cn.dralalio.tujing.view.AiPoiDialogHelper;

import com.tourjing.huangmei.R;

import java.util.List;

public class PoiContentViewBinder extends MessageViewBinder<PoiContent, PoiContentViewBinder.ViewHolder> {

    @Override
    protected ContentViewHolder onCreateContentViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_message_poi, parent, false));
    }

    @Override
    protected void onBindContentViewHolder(@NonNull ViewHolder holder, @NonNull PoiContent messageContent, @NonNull Message message) {
        // Without LinkMovementMethod, taps on ClickableSpan regions are not delivered to onClick.
        holder.poiNames.setMovementMethod(LinkMovementMethod.getInstance());
        holder.poiNames.setText(addClickPart(messageContent.poiList), TextView.BufferType.SPANNABLE);
    }

    private SpannableStringBuilder addClickPart(List<Poi> poiList) {
        if (poiList != null && !poiList.isEmpty()) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("为您找到以下景点\n");
            // Each span captures its own iteration's final poi, so a tap opens the Poi whose name
            // was tapped.
            for (final Poi poi : poiList) {
                // Taking start before the append makes the span cover just the name. After the
                // nine-character header, a four-character first name spans 9 to 13, and the next
                // name starts at 14.
                int start = stringBuilder.length();
                String name = poi.getPoiName();
                stringBuilder.append(name);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the name blue with no underline, unlike the default link style.
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // Uses the tapped view's context to show the dialog.
                        showAiPoiMenu(widget.getContext(), poi);
                    }
                }, start, start + name.length(), 0);
                stringBuilder.append("\n");
            }
            // drop the trailing line break
            return stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        return null;
    }

    private void showAiPoiMenu(Context context, Poi poi) {
        AiPoiDialogHelper.showAiPoiDialog(context, poi);
    }

    private void openDetailActivity(Context context, Poi poi) {

        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("poi_extra", poi);
        intent.putExtra("continuePlayMp3", "false");
        context.startActivity(intent);
    }

    static class ViewHolder extends ContentViewHolder {
        @NonNull
        final TextView poiNames;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The name text goes in the view with id content in the inflated row.
            poiNames = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
