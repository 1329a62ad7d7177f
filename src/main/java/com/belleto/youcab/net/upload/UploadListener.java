package com.belleto.youcab.net.upload;

public interface UploadListener {
    /**
     * position is 0-3, the same index as the type passed to startUpload.
     */
    void onStart(int position);

    /**
     * 更新数据项的加载情况
     *
     * @param position 数据项的位置0-3
     * @param progress 已加载的进度
     * @param max      总大小
     */
    void onProgress(int position, long progress, long max);

    /**
     * On failure result is false and url is "". On success url may still be "" if the server sent
     * no photoUrl.
     */
    void onFinish(boolean result, int position, String url);
}
