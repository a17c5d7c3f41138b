/*
 * One file to upload: the local source plus the name and address the backend gives it. The remote
 * fields stay null until an upload stores them.
 */
package com.pelbelia.common.upload;

import java.io.File;

public class UploadBean {

    private File mOriginFile;
    private String mRemoteFileName;
    private String mRemoteAccessUrl;

    public File getOriginFile() {
        return mOriginFile;
    }

    public void setOriginFile(File originFile) {
        mOriginFile = originFile;
    }

    public String getRemoteFileName() {
        return mRemoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        mRemoteFileName = remoteFileName;
    }

    public String getRemoteAccessUrl() {
        return mRemoteAccessUrl;
    }

    public void setRemoteAccessUrl(String remoteAccessUrl) {
        mRemoteAccessUrl = remoteAccessUrl;
    }
}
