/*
 * Subclass of LoadResult whose factories fix the status: loading carries nothing, success carries
 * only data, and error carries only a message.
 */
package app.study.core.network;

import base.study.common.net.LoadResult;

/** The lesson code's name for a {@link LoadResult}: loading, then success with data or error with a message. */
public class Resource<T> extends LoadResult<T> {

    /**
     * The status is one of LoadResult's LOADING, SUCCESS or ERROR constants, passed straight to
     * the superclass.
     */
    public Resource(int status, T data, String message) {
        super(status, data, message);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message) {
        return new Resource<>(ERROR, null, message);
    }
}
