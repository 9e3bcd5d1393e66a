/*
 * Declares only the completion callback, which receives the context, the load id and an untyped
 * Result.
 */
package com.fanzhou.loader.support;

import android.content.Context;

import com.fanzhou.loader.Result;

/** Loads data in the background; a listener finishes the result there. */
public class DataLoader {
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }
}
