// Stand-in for the iFlytek speech SDK (not served here): told when an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
