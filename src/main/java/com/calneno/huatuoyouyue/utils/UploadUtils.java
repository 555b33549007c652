package com.calneno.huatuoyouyue.utils;

import android.content.Context;

import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Map;

/**
 * 上传文件: multipart POST of one file plus the given fields, sent by the shared HttpUtil client
 * (so it carries the session cookie) on its background threads. The reply body goes to
 * onUploadDone with the HTTP status; a failure gives the status (0 when there was no reply) and
 * the error message, so callers always get onUploadDone.
 */
public class UploadUtils {

    private static UploadUtils uploadUtil;

    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtils() {
    }

    public static UploadUtils getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtils();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * @param filePath   本地文件路径
     * @param fileKey    文件字段名
     * @param requestUrl 上传地址
     * @param param      其它字段
     */
    public void uploadFile(String filePath, String fileKey, String requestUrl, Map<String, String> param) {
        final OnUploadProcessListener listener = onUploadProcessListener;
        // a picked picture the media store gives no path for comes as null: it fails like a missing file
        File file = new File(filePath == null ? "" : filePath);
        RequestParams params = new RequestParams();
        try {
            params.put(fileKey, file);
        } catch (Exception e) {
            listener.onUploadDone(0, e.toString());
            return;
        }
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        listener.initUpload((int) file.length());
        // a BaseAsyncResponseHandler is held until it finishes: the client keeps only a weak reference
        HttpUtil.getClient().post(requestUrl, params, new BaseAsyncResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                listener.onUploadProcess(bytesWritten);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                listener.onUploadDone(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                listener.onUploadDone(statusCode, content != null ? content : String.valueOf(error));
            }
        });
    }

    public void uploadFile2(Context context, String filePath, String fileKey, String requestUrl, Map<String, String> param) {
        uploadFile(filePath, fileKey, requestUrl, param);
    }

    /**
     * 上传进度监听
     */
    public interface OnUploadProcessListener {
        /**
         * 上传结束，message 为服务器返回内容
         */
        void onUploadDone(int responseCode, String message);

        /**
         * 已上传的字节数
         */
        void onUploadProcess(int uploadSize);

        /**
         * 开始上传，fileSize 为文件大小
         */
        void initUpload(int fileSize);
    }
}
