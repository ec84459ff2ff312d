// Stand-in for the AMap navigation SDK (not served here): the kind of route.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
