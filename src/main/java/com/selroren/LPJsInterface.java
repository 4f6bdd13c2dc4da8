package com.selroren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The landing page's "MHSDK" JavaScript object: MHSDK.onEvent(event, data) reaches the host's
 * callback as the same message (what 18) that AdView.notifyEvent sends.
 */
public class LPJsInterface {

    private final Handler handler;

    public LPJsInterface(WebView webView, Handler handler) {
        // The WebView is not kept.
        this.handler = handler;
    }

    @JavascriptInterface
    public void onEvent(String event, String data) {
        // What 18 is the code the host's handleMessage looks for; sendMessage moves the call from
        // the JavaScript thread to the handler's thread.
        Message msg = handler.obtainMessage(18);
        Bundle bd = new Bundle();
        bd.putString("event", event);
        bd.putString("data", data);
        msg.setData(bd);
        handler.sendMessage(msg);
    }
}
