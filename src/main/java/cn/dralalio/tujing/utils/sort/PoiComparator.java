/*
 * Orders Poi objects by their orderBy string in ascending order, with empty or null keys placed
 * last.
 */
package cn.dralalio.tujing.utils.sort;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.dralalio.tujing.bean.Poi;

import java.util.Comparator;

public class PoiComparator implements Comparator<Poi> {
    @Override
    public int compare(@NonNull Poi object1, @NonNull Poi object2) {
        if (object1 == object2) {
            return 0;
        }

        // null值排在最后面.
        String s1 = object1.getOrderBy();
        String s2 = object2.getOrderBy();
        if (TextUtils.isEmpty(s1)) {
            if (TextUtils.isEmpty(s2)) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (TextUtils.isEmpty(s2)) {
                return -1;
            } else {
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive and
                // "B" sorts before "a".
                return s1.compareTo(s2);
            }
        }
    }
}
