/*
 * Each instance adds its own headless ResultFragment to the activity and starts the camera and
 * picker intents from it, so their results come back into onResult. A camera shot is written to a
 * new cache file named with the current time. A picked image is copied from its content URI into
 * another such file. After release, late results are dropped.
 */
package com.pelbelia.common.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.pelbelia.common.interfaces.ImageResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera app or picks one from the album app and hands it back as a file.
 * The apps' results come back through a headless fragment, so the screen needs no
 * onActivityResult of its own. There is no crop step.
 */
public class ProcessImageUtil {

    /**
     * Request codes that onResult uses to tell a camera result from a picker result.
     */
    private static final int CODE_CAMERA = 1;
    private static final int CODE_ALUMB = 2;

    private Activity mActivity;
    private ImageResultCallback mResultCallback;
    private ResultFragment mFragment;
    /**
     * Target of the pending camera shot, read back when the camera returns RESULT_OK.
     */
    private File mCameraResult;

    public ProcessImageUtil(Activity activity) {
        mActivity = activity;
        mFragment = new ResultFragment();
        mFragment.mUtil = this;
        // commitAllowingStateLoss lets construction go ahead even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(mFragment, "ProcessImageUtil").commitAllowingStateLoss();
    }

    public void setImageResultCallback(ImageResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    public void getImageByCamera(boolean needCrop) {
        if (mResultCallback != null) {
            mResultCallback.beforeCamera();
        }
        // The millisecond timestamp gives each shot a new file. The FileProvider authority must be
        // the package name plus .fileprovider and must cover the cache directory.
        mCameraResult = new File(mActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mCameraResult);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mFragment.startActivityForResult(intent, CODE_CAMERA);
    }

    public void getImageByAlumb(boolean needCrop) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mFragment.startActivityForResult(intent, CODE_ALUMB);
    }

    private void onResult(int requestCode, int resultCode, Intent data) {
        // Without a callback, for example after release, a result is ignored and no album copy is
        // made.
        if (mResultCallback == null) {
            return;
        }
        // A cancelled or failed request reports onFailure, whether it came from the camera or the
        // picker.
        if (resultCode != Activity.RESULT_OK) {
            mResultCallback.onFailure();
        } else if (requestCode == CODE_CAMERA) {
            mResultCallback.onSuccess(mCameraResult);
        } else {
            // The picked content is copied out, so the callback gets a plain File whatever kind of
            // URI the picker returned.
            File file = new File(mActivity.getCacheDir(), "alumb_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed read or write reports onFailure, and onSuccess is not called.
                mResultCallback.onFailure();
                return;
            }
            mResultCallback.onSuccess(file);
        }
    }

    public void release() {
        mResultCallback = null;
        // Clears only the links; the fragment stays attached, and its results are no longer
        // forwarded.
        mFragment.mUtil = null;
    }

    /**
     * Public and static so the framework can instantiate it. It forwards results only while its
     * back-reference is set.
     */
    public static class ResultFragment extends Fragment {

        private ProcessImageUtil mUtil;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (mUtil != null) {
                mUtil.onResult(requestCode, resultCode, data);
            }
        }
    }
}
