/*
 * Each upload is started from the previous one's success callback, so files go up strictly one at
 * a time in list order. On code 0 the backend's stored name and address are written into the bean;
 * a nonzero code or a network error ends the run at once with success false. The list is handed
 * back either way, possibly only partly filled.
 */
package com.pelbelia.common.upload;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads each file in turn to the backend, which answers the stored name and its address.
 */
public class BackendUploadImpl implements UploadStrategy {

    @Override
    public void upload(List<UploadBean> list, boolean needCompress, UploadCallback callback) {
        upload(list, 0, callback);
    }

    private void upload(final List<UploadBean> list, final int index, final UploadCallback callback) {
        // Ends the recursion after the last file; an empty list finishes at once with success
        // true.
        if (index == list.size()) {
            callback.onFinish(list, true);
            return;
        }
        final UploadBean bean = list.get(index);
        File file = bean.getOriginFile();
        // The file name goes into the service path, so the request tag, and thus what cancel
        // matches, differs per file.
        HttpClient.post("upload/" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    callback.onFinish(list, false);
                    return;
                }
                // On code 0, info must hold at least two entries: the stored name first, then its
                // address.
                bean.setRemoteFileName(info[0]);
                bean.setRemoteAccessUrl(info[1]);
                upload(list, index + 1, callback);
            }

            @Override
            public void onError() {
                // super shows the network-error toast before the run is reported as failed.
                super.onError();
                callback.onFinish(list, false);
            }
        });
    }
}
