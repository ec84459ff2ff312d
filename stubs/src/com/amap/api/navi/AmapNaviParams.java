// Stand-in for the AMap navigation SDK (not served here): a route request (start, waypoints, end).
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * Holds a route request's start, waypoints, end, type and voice flag; only end, type and the flag
 * have getters.
 */
public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> ways;
    private final Poi end;
    private final AmapNaviType type;
    private boolean useInnerVoice;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        this.start = start;
        this.ways = ways;
        this.end = end;
        this.type = type;
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
        return this;
    }

    public Poi getEnd() {
        return end;
    }

    public AmapNaviType getType() {
        return type;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    @Override
    public String toString() {
        return "AmapNaviParams{start=" + start + ", ways=" + ways + ", end=" + end + ", type=" + type
                + ", innerVoice=" + useInnerVoice + "}";
    }
}
