package com.pelbelia.common.upload;

import android.content.Context;

import com.pelbelia.common.interfaces.CommonCallback;

public class FileUploadManager {

    private static final FileUploadManager sInstance = new FileUploadManager();

    public static FileUploadManager getInstance() {
        return sInstance;
    }

    /**
     * Hands over the upload strategy; files go to the backend's own storage.
     */
    public void createUploadImpl(Context context, CommonCallback<UploadStrategy> callback) {
        // The callback runs before this method returns.
        callback.callback(new BackendUploadImpl());
    }
}
