// Stand-in for the Turing chatbot SDK (not served here): receives the bot's reply.
package com.turing.androidsdk;

public interface HttpRequestListener {
    void onSuccess(String result);

    void onFail(int code, String error);
}
