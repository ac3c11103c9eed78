// Stand-in for ugckit's TXUGCPublish (Tencent Cloud VOD upload): posts the video and cover to the stand-in server's upload endpoint.
package com.tencent.qcloud.ugckit.module.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TXUGCPublish {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context, String userId) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /** Starts the upload on a background thread and returns 0; the result comes to the listener on the main looper. */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        final TXUGCPublishTypeDef.ITXVideoPublishListener l = listener;
        new Thread(() -> {
            TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
            try {
                File video = new File(param.videoPath);
                JSONObject reply = upload(video);
                // Progress is reported once, as complete, after the video upload ends; the VOD SDK
                // reports it repeatedly while bytes are sent.
                mainHandler.post(() -> l.onPublishProgress(video.length(), video.length()));
                result.videoURL = reply.getString("url");
                result.videoId = reply.optString("id", result.videoURL);
                if (param.coverPath != null) result.coverURL = upload(new File(param.coverPath)).getString("url");
                result.retCode = 0;
                result.descMsg = "OK";
            } catch (Exception e) {
                result.retCode = -1;
                result.descMsg = String.valueOf(e.getMessage());
            }
            mainHandler.post(() -> l.onPublishComplete(result));
        }).start();
        return 0;
    }

    private JSONObject upload(File file) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file))
                .build();
        // The signature in the parameters is not used here, and the target is the app.uploadUrl
        // system property plus a fixed path rather than Tencent Cloud VOD.
        Request request = new Request.Builder().url(System.getProperty("app.uploadUrl") + "/upload/video").post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("upload failed: HTTP " + response.code());
            return new JSONObject(response.body().string());
        }
    }
}
