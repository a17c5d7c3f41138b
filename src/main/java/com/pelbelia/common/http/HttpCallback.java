package com.pelbelia.common.http;

import com.pelbelia.common.R;
import com.pelbelia.common.utils.ToastUtil;

public abstract class HttpCallback {

    /**
     * code, msg and info are the fields of the backend's answer; each info entry arrives as a
     * string.
     */
    public abstract void onSuccess(int code, String msg, String[] info);

    /**
     * The backend could not be reached or gave no answer.
     */
    public void onError() {
        ToastUtil.show(R.string.network_error);
    }
}
