/*
 * Collects a real-name verification form and a photo, uploads the photo, then submits everything
 * to the server. Tapping the photo area opens a camera or album chooser through ProcessImageUtil.
 * The picked file is previewed and uploaded at once through a strategy obtained from
 * FileUploadManager. On success the remote name or URL, passed through getPrefixUrl, is stored in
 * handcard. The submit button checks the fields and handcard, then sends them with
 * MainHttpUtil.setUserAuth and closes the screen when the server answers code 0. main must run
 * before any click, because it creates the helper, bean and list that the chooser and upload use.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;
import com.pelbelia.common.upload.FileUploadManager;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.upload.UploadCallback;
import com.pelbelia.common.upload.UploadStrategy;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RealNameActivity extends AbsActivity implements View.OnClickListener {

    private static final String TAG = "RealNameActivity";
    ImageView btnBack;
    TextView titleView;
    Button btnSubmit;
    EditText etName, etCd, etPhone;
    LinearLayout ll_handimg;
    RoundedImageView iv_card;
    /**
     * Empty until an upload finishes with success; it then holds the remote name or URL passed
     * through getPrefixUrl. A failed upload clears it, so the photo must be picked again.
     */
    private String handcard = "";
    /**
     * Created on the first chooseImage call and reused for every later tap.
     */
    private Dialog mChooseImageDialog;
    private ProcessImageUtil mImageUtil;
    private UploadStrategy mUploadStrategy;
    /**
     * A single bean is reused for every pick; each new photo overwrites its origin file before
     * uploadFile sends it.
     */
    private UploadBean mCoverUploadBean;
    /**
     * Created lazily by uploadFile and shown only while the upload strategy is being obtained.
     */
    private Dialog mLoading;
    private List<UploadBean> mUploadList;


    /**
     * The callback receives the string resource id of the tapped item: R.string.camera opens the
     * camera, and any other item, here only the album entry, opens the album. mImageUtil must
     * already exist, which main ensures.
     */
    public  void chooseImage() {
        if (mChooseImageDialog == null) {
            mChooseImageDialog = DialogUitl.getStringArrayDialog(mContext, new Integer[]{
                    R.string.camera, R.string.alumb}, true, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String text, int tag) {
                    if (tag == R.string.camera) {
                        mImageUtil.getImageByCamera(true);
                    } else {
                        mImageUtil.getImageByAlumb(true);
                    }
                }
            });
        }
        mChooseImageDialog.show();
    }

    /**
     * Starts the screen with no extras, so the form always begins empty.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, RealNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    protected void main() {
        // Both the placeholder layout and the preview image open the chooser, so a photo can be
        // replaced after it is shown.
        etName = findViewById(R.id.et_name);
        etCd = findViewById(R.id.et_cd);
        etPhone = findViewById(R.id.et_phone);
        btnSubmit = findViewById(R.id.btn_submit);
        ll_handimg = findViewById(R.id.ll_handimg);
        iv_card = findViewById(R.id.iv_card);
        btnSubmit.setOnClickListener(this);
        iv_card.setOnClickListener(this);
        ll_handimg.setOnClickListener(this);

        // These must exist before the first pick, because the image callback and uploadFile write
        // to them.
        mCoverUploadBean = new UploadBean();
        mUploadList = new ArrayList<>();

        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {
            }

            @Override
            public void onSuccess(File file) {
                // A null result is ignored, leaving the earlier preview and handcard unchanged.
                if (file == null) {
                    return;
                }
                if (iv_card != null) {
                    iv_card.setVisibility(View.VISIBLE);
                    ImgLoader.display(mContext, file, iv_card);
                    // The preview replaces the placeholder and the upload starts at once. Until it
                    // succeeds, handcard is empty or keeps the previous upload's value, so with no
                    // earlier upload a submit tap gets the hand_card_no toast.
                    ll_handimg.setVisibility(View.GONE);
                    mCoverUploadBean.setOriginFile(file);
                    uploadFile();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks stop at the first empty value, so each tap shows at most one toast; submit
        // runs only when name, phone and handcard are all non-empty.
        if (id == R.id.btn_submit) {
            if (TextUtils.isEmpty(etName.getText())) {
                ToastUtil.show(R.string.name_no);
            }else if (TextUtils.isEmpty(etPhone.getText())) {
                ToastUtil.show(R.string.mobile_no);
            }else if (TextUtils.isEmpty(handcard)) {
                ToastUtil.show(R.string.hand_card_no);
            }else{
                submit();
            }
        } else if (id == R.id.ll_handimg || id == R.id.iv_card) {
            chooseImage();
        }
    }

    /**
     * Arguments go in the order name, phone, card number, handcard. Code 0 shows the server
     * message and closes the screen; any other code shows the message and keeps the form for
     * another try.
     */
    private void submit() {
        MainHttpUtil.setUserAuth(etName.getText().toString(), etPhone.getText().toString(),
                etCd.getText().toString(), handcard, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if(code == 0){
                            ToastUtil.show(msg);
                            finish();
                        }else{
                            ToastUtil.show(msg);
                        }
                    }
                });
    }


    /**
     * The list is cleared first so that only the current bean is uploaded, even after earlier
     * picks. When no strategy is available the loading dialog is dismissed and a toast shown.
     */
    private void uploadFile() {
        mUploadList.clear();
        mUploadList.add(mCoverUploadBean);
        if (mLoading == null) {
            mLoading = DialogUitl.loadingDialog(mContext);
        }
        mLoading.show();
        FileUploadManager.getInstance().createUploadImpl(mContext, new CommonCallback<UploadStrategy>() {
            @Override
            public void callback(UploadStrategy uploadStrategy) {
                // mLoading is non-null here, because uploadFile created it before asking for the
                // strategy.
                if (uploadStrategy == null) {
                    mLoading.dismiss();
                    ToastUtil.show(WordUtil.getString(R.string.upload_type_error));
                    return;
                }
                mUploadStrategy = uploadStrategy;
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                // The dialog is dismissed before the upload starts, so the transfer itself runs
                // without a loading indicator. A failure shows a toast.
                mUploadStrategy.upload(mUploadList, false, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> list, boolean success) {
                        if (success) {
                            L.e(TAG, "上传图片完成---------> " + success);
                            // A success with a null or empty list leaves handcard at its previous
                            // value.
                            if (list != null && list.size() > 0) {
                                handcard = list.get(0).getRemoteFileName();
                                // A non-empty access URL takes precedence over the remote file
                                // name.
                                if (!TextUtils.isEmpty(list.get(0).getRemoteAccessUrl())) {
                                    handcard = list.get(0).getRemoteAccessUrl();
                                }
                                if (!TextUtils.isEmpty(handcard)) {
                                    handcard = getPrefixUrl(handcard);
                                }

                            }
                        } else {
                            handcard = "";
                            ToastUtil.show(R.string.upload_fail);
                        }
                    }
                });
            }
        });
    }

    private String getPrefixUrl(String data) {
        String fileName = "";
        if (TextUtils.isEmpty(data)) {
            return "";
        } else {
            fileName = data;
            if (data.contains("http://") || data.contains("https://")) {
                String tempStr = data.split("\\?")[0];
                String name = tempStr.substring(tempStr.lastIndexOf("/") + 1);
                // Both tests look at the whole input, query included, and the first test wins when
                // both match. A URL that matches neither is returned whole, query and all.
                if (data.contains("amazonaws.com")) {
                    fileName = "aws_" + name;
                } else if (data.contains("qiniu")) {
                    fileName = "qiniu_" + name;
                }
                L.e(TAG, "getPrefixUrl--->tempStr-->" + tempStr + " ---fileName--->" + fileName);
            }
        }
        return fileName;
    }

    @Override
    protected void onDestroy() {
        // Cancels a submit still pending, by the tag that setUserAuth uses.
        MainHttpUtil.cancel("setUserAuth");
        // Releases the image helper, then drops the reference.
        if (mImageUtil != null) {
            mImageUtil.release();
        }
        mImageUtil = null;
        super.onDestroy();
    }
}
