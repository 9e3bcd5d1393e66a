/*
 * Static access to the HTTP client builder; each call returns whatever ApiClient.builder() gives.
 */
package lib.app.core.net;

import base.study.common.net.ApiClient;

/** Entry to the shared Retrofit builder ({@link ApiClient}). */
public class RetrofitManager {
    public static ApiClient.Builder getInstance() {
        return ApiClient.builder();
    }
}
