/*
 * Callback that receives the micro config once it has loaded.
 */
package app.client.mobile.home.page.config;

import com.elnoren.mobile.study.home.config.bean.MicroConfig;

public interface MicroConfigListener {
    void onMicroConfigLoaded(MicroConfig config);
}
