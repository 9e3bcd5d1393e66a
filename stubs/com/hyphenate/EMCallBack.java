// Stand-in for the Hyphenate (Easemob) IM SDK: the callback of an asynchronous IM call.
package com.hyphenate;

/**
 * Result callback passed to IM calls such as login.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
