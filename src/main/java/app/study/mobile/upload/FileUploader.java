/*
 * Sends a file's base64 content and name as a form POST and only logs the outcome; nothing is
 * returned to the caller. The request uses the shared client from ApiClient.httpClient(), so its
 * api.server rewrite applies here too. Both callbacks run on an OkHttp worker thread, not the main
 * thread.
 */
package app.study.mobile.upload;

import java.io.IOException;

import app.core.base.log.Logger;
import base.study.common.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把文件（base64 数据）上传到云盘。
 */
public class FileUploader {
    public static final String UPLOAD_URL = "https://pan.school.example/api/v1/cloud/upload";

    /**
     * 在后台线程上传，结果写入日志。
     *
     * @param base64Data 文件内容的 base64
     * @param fileName   云盘中的文件名
     */
    public static void upload(String base64Data, String fileName) {
        Request request = new Request.Builder().url(UPLOAD_URL)
                .post(new FormBody.Builder().add("name", fileName).add("data", base64Data).build()).build();
        ApiClient.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("FileUploader", "upload failed: " + fileName + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string for the log, and then the response is
                // closed to release its connection.
                Logger.info("FileUploader", "upload " + fileName + ": " + response.code() + " " + response.body().string());
                response.close();
            }
        });
    }
}
