/*
 * Carries one request state with its data or message. ApiClient's LiveData adapter creates these
 * by reflection through the static loading, success and error methods, which it looks up by name.
 */
package base.study.common.net;

import android.util.Log;

/** State of a request delivered through LiveData: loading, then success with data or error with a message. */
public class LoadResult<T> {
    /**
     * An error result is one for which both isLoading and isSuccess return false.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public int status;
    public T data;
    public String message;

    public LoadResult(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> LoadResult<T> loading() {
        return new LoadResult<>(LOADING, null, null);
    }

    /**
     * data may be null, for example when a response without a body is passed through success.
     */
    public static <T> LoadResult<T> success(T data) {
        return new LoadResult<>(SUCCESS, data, null);
    }

    public static <T> LoadResult<T> error(String message) {
        return new LoadResult<>(ERROR, null, message);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public String getMessage() {
        return message;
    }

    public void notifyError() {
        Log.w("LoadResult", "request failed: " + message);
    }
}
