/*
 * Message content holding the Poi list that a chat row shows; DESCRIBE is a constant label for
 * this kind of content.
 */
package cn.dralalio.tujing.model;

import android.support.annotation.NonNull;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.msg.Content;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PoiContent implements Content {
    public static final String DESCRIBE = "PoiList";
    @NonNull
    public List<Poi> poiList;

    public PoiContent(@NonNull List<Poi> poiList) {
        this.poiList = poiList;
    }
}
