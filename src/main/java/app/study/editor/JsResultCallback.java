/*
 * Base for callbacks waiting on a JavaScript result; each instance gets its own random id, and
 * both result methods do nothing unless overridden.
 */
package app.study.editor;

import java.util.UUID;

/**
 * 等待编辑页 JavaScript 返回结果的回调；页面以 javaJs.onResult(id, value) 或 onResults(id, values) 交回结果。
 */
public abstract class JsResultCallback {
    /**
     * Fixed per instance, so the id the page sends back identifies exactly this callback.
     */
    private final String callbackId = UUID.randomUUID().toString();

    public String getCallbackId() {
        return callbackId;
    }

    /** 为 true 时页面用 onResults 交回多个值。 */
    public boolean isMultiResult() {
        return false;
    }

    public void onResult(String result) {
    }

    public void onResults(String... results) {
    }
}
