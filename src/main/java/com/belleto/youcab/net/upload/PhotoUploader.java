/*
 * Uploads a photo for one of four positions (0 to 3) as a multipart POST on a background thread
 * and records its paths in AppPrefs. startUpload checks the position's UploadSlot busy flag and
 * the file, then stores the local path, marks the slot busy and starts a thread that calls
 * uploadFile. uploadFile streams the file and reports progress and the outcome to the listener. It
 * then reads photoUrl from the JSON reply and stores it as the cloud path. The one instance holds
 * the four slots and a single listener, so setListener or clearListener change who hears about
 * every upload in progress. Listener callbacks run on the upload thread.
 */
package com.belleto.youcab.net.upload;

import android.text.TextUtils;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.request.BaseRequest;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoUploader {
    private static volatile PhotoUploader instance;
    private UploadListener listener;
    /**
     * Computed once when the singleton is built, so a later change to ServerConfig's API URL does
     * not reach this uploader.
     */
    private final String uploadUrl = ServerConfig.getApiUrl() + "/uploadPhoto";

    /**
     * One slot per position, looked up through getState. A slot's busy flag stops a second upload
     * of the same position from starting.
     */
    private UploadSlot slot0 = new UploadSlot(0);
    private UploadSlot slot1 = new UploadSlot(1);
    private UploadSlot slot2 = new UploadSlot(2);
    private UploadSlot slot3 = new UploadSlot(3);

    private PhotoUploader() {
    }

    public static synchronized PhotoUploader getInstance() {
        if (instance == null) {
            synchronized (PhotoUploader.class) {
                if (instance == null) {
                    instance = new PhotoUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the response lines with no separator, so the server's line breaks are dropped. On a
     * read error it returns whatever was read so far, and the finally block closes the stream.
     */
    private String readStream(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        String readLine = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((readLine = bufferedReader.readLine()) != null) {
                sb.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Positions 0 to 3 map to the four AppPrefs image paths, and any other position is only
     * logged; setCloudUrl uses the same mapping for server URLs.
     */
    private void setLocalPath(int position, String localPath) {
        if (position == 0) {
            AppPrefs.getInstance().setFirstImg(localPath);
        } else if (position == 1) {
            AppPrefs.getInstance().setSecondImg(localPath);
        } else if (position == 2) {
            AppPrefs.getInstance().setThirdImg(localPath);
        } else if (position == 3) {
            AppPrefs.getInstance().setFourthImg(localPath);
        } else {
            Logger.log("setUpLoadLocalUrl error");
        }
    }

    private void setCloudUrl(int position, String cloudUrl) {
        if (position == 0) {
            AppPrefs.getInstance().setFirstCloudImg(cloudUrl);
        } else if (position == 1) {
            AppPrefs.getInstance().setSecondCloudImg(cloudUrl);
        } else if (position == 2) {
            AppPrefs.getInstance().setThirdCloudImg(cloudUrl);
        } else if (position == 3) {
            AppPrefs.getInstance().setFourthCloudImg(cloudUrl);
        } else {
            Logger.log("setUpLoadCloudUrl error");
        }
    }

    /**
     * Sends one multipart part, then the file bytes and the closing boundary, then reads the JSON
     * reply. The part's filename is imagePath exactly as given. On success it clears the slot's
     * busy flag and calls onFinish(true) with photoUrl, which is "" when the reply lacks it. Any
     * exception is logged, reported as onFinish(false, position, ""), and rethrown wrapped.
     */
    private void uploadFile(final int position, final String imagePath) throws Exception {
        try {
            final String BOUNDARY = "aifudao7816510d1hq";
            URL serverUrl = new URL(uploadUrl);
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setDoOutput(true);
            //不缓存
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-type", "multipart/form-data;" + "boundary=" + BOUNDARY);
            connection.connect();
            BufferedOutputStream dos = new BufferedOutputStream(connection.getOutputStream());
            Map<String, String> textMap = new HashMap<String, String>();

            // The map has one entry, so the loop writes exactly one part header, which begins with
            // CRLF and the boundary line.
            textMap.put("file", imagePath);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getValue() +"\"\r\n");
                sb.append("Content-Type:multipart/form-data\r\n\r\n");
            }
            dos.write(sb.toString().getBytes());
            File file = new File(imagePath);
            FileInputStream fis = new FileInputStream(file);
            // Example: a 20000-byte file read in full 8192-byte chunks gives onProgress values of
            // 8192, 16384 and 20000, each with max 20000.
            byte[] bufferOut = new byte[8192];
            int count;
            long progress = 0;
            //分块上传文件
            while ((count = fis.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, count);
                if (listener != null) {
                    progress += count;
                    Logger.log("onProgress position = " + position + " progress = " + progress + " max = " + file.length());
                    listener.onProgress(position, progress, file.length());
                }
            }
            fis.close();
            /**
             * 最终添加上结尾标识
             */
            dos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
            // The body must be flushed and closed before getResponseCode, which waits for the
            // server's reply.
            dos.flush();
            dos.close();
            Logger.log("connection.getResponseCode() = " + connection.getResponseCode());
            // A non-200 code is only logged, and the method still goes on to read the response
            // body.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                Logger.log("Failed to upload code:" + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream inputStream = connection.getInputStream();
            /**
             * 根据返回的文本信息来判定文件上传结果
             */
            String responseText = readStream(inputStream);
            Logger.log("responseText = " + responseText);
            JSONObject root = new JSONObject(responseText);
            // If photoUrl is absent it comes back as "", and the stored cloud URL is left as it
            // was.
            String photoUrl = BaseRequest.optString(root, "photoUrl", "");
            if (!TextUtils.isEmpty(photoUrl)) {
                setCloudUrl(position, photoUrl);
            }
            UploadSlot currentSlot = getState(position);
            currentSlot.setUploading(false);
            if (listener != null) {
                listener.onFinish(true, position, photoUrl);
            }
        } catch (Exception e) {
            Logger.logException(e, "upload Error");
            if (listener != null) {
                listener.onFinish(false, position, "");
            }
            throw new Exception(e);
        }
    }

    /**
     * Returns null for a position outside 0 to 3, and startUpload uses that null to refuse the
     * request.
     */
    public UploadSlot getState(int position) {
        UploadSlot uploadSlot = null;
        if (position == 0) {
            uploadSlot = slot0;
        } else if (position == 1) {
            uploadSlot = slot1;
        } else if (position == 2) {
            uploadSlot = slot2;
        } else if (position == 3) {
            uploadSlot = slot3;
        }
        return uploadSlot;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the upload thread was started, not when the upload succeeded. It returns
     * false if type is outside 0 to 3, the slot is already busy, or the file is missing. The local
     * path is saved before the thread starts, so it is kept even if the upload later fails.
     */
    public boolean startUpload(final String filePath, final int type) {
        boolean success = true;
        final UploadSlot slot = getState(type);
        final File file = new File(filePath);
        if (slot != null && !slot.isUploading() && file.exists()) {
            setLocalPath(type, filePath);
            slot.setUploading(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            listener.onStart(type);
                        }
                        uploadFile(type, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clears the busy flag whether uploadFile returned or threw, so a failed
                    // upload does not leave the slot locked.
                    slot.setUploading(false);
                }
            }).start();
        } else {
            Logger.log("uploadingFile error");
            success = false;
        }
        return success;
    }

    public void clearListener() {
        this.listener = null;
    }
}
