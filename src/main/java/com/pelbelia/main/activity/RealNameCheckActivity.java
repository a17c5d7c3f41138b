/*
 * Shows an earlier real-name submission passed in through forward and, unless it is pending, lets
 * the user edit it and send it again. main reads the intent extras, fills the same form layout
 * used for a new submission, and loads the stored photo from handcard. For a pending status the
 * button is made unclickable and the preview gets no listener. For any other status the button
 * checks all four values and calls submit, and tapping the photo opens the chooser. A new photo is
 * previewed and uploaded, and its remote name or URL, passed through getPrefixUrl, replaces
 * handcard before submit sends it with MainHttpUtil.setUserAuth.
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
import android.widget.LinearLayout;

import butterknife.ButterKnife;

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

/**
 * 实名认证待审核页 or 实名认证失败页面
 * <p>
 * Shows an existing verification. Status "0" means pending, and the submit button is then
 * disabled. Every other status, including null, is treated as failed and allows
 * the form to be edited and resubmitted.
 */

public class RealNameCheckActivity extends AbsActivity {
    private static final String TAG = "RealNameCheckActivity";

    /**
     * Values come from the extras written by forward. Missing extras are null, and the image field
     * then keeps the server value handcard until a new upload replaces or a failed one clears it.
     */
    private String realName, cardNo, phoneNumber, status,handcard;
    private Button btnSubmit;
    private UploadStrategy mUploadStrategy;
    private UploadBean mCoverUploadBean;
    private ProcessImageUtil mImageUtil;
    private Dialog mLoading;
    private List<UploadBean> mUploadList;
    private Dialog mChooseImageDialog;
    LinearLayout ll_handimg;
    RoundedImageView iv_card;
    private EditText etName, etCd, etPhone;

    /**
     * Each argument is stored under its own extra key, and main reads it back under the same key,
     * so the two places must change together.
     */
    public static void forward(Context context, String realName, String cardNo, String phoneNumber, String status, String handcard) {
        Intent intent = new Intent(context, RealNameCheckActivity.class);
        intent.putExtra("name", realName);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("status", status);
        intent.putExtra("handcard", handcard);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the new-submission layout, so the view ids looked up in main are the ones that
        // layout defines.
        return  R.layout.activity_real_name;
    }

    @Override
    protected void main() {
        Intent intent = getIntent();
        // A missing extra comes back as null, and setText with null shows an empty field.
        realName = intent.getStringExtra("name");
        cardNo = intent.getStringExtra("cardNo");
        phoneNumber = intent.getStringExtra("phone");
        status = intent.getStringExtra("status");
        handcard = intent.getStringExtra("handcard");

        etName = findViewById(R.id.et_name);
        etCd = findViewById(R.id.et_cd);
        etPhone = findViewById(R.id.et_phone);
        ll_handimg = findViewById(R.id.ll_handimg);
        iv_card = findViewById(R.id.iv_card);
        btnSubmit = findViewById(R.id.btn_submit);
        etName.setText(realName);
        etCd.setText(cardNo);
        etPhone.setText(phoneNumber);
        // The stored image replaces the placeholder at once, before any new pick, and is loaded
        // from the handcard string.
        ll_handimg.setVisibility(View.GONE);
        iv_card.setVisibility(View.VISIBLE);
        ImgLoader.display(mContext, handcard, iv_card);
        // This no-op listener is what remains for the pending status; the else branch replaces it
        // with one that opens the chooser.
        ll_handimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // 待审核
        if ("0".equals(status)) {
            btnSubmit.setText(R.string.video_status_verify);
            btnSubmit.setBackgroundResource(R.drawable.bg_main_me_false);
            btnSubmit.setClickable(false);
            // 审核失败->支持修改信息后重新提交审核
        } else {
            // The checks run in the order name, card number, phone, handcard, and only the first
            // empty one is reported. A handcard pre-filled from the server passes the last check
            // without a new upload.
            btnSubmit.setText(R.string.check_fail);
            btnSubmit.setBackgroundResource(R.drawable.bg_main_me_charge);
            btnSubmit.setClickable(true);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(etName.getText())) {
                        ToastUtil.show(R.string.name_no);
                    }else if (TextUtils.isEmpty(etCd.getText())) {
                        ToastUtil.show(R.string.card_no);
                    }else if (TextUtils.isEmpty(etPhone.getText())) {
                        ToastUtil.show(R.string.mobile_no);
                    }else if (TextUtils.isEmpty(handcard)) {
                        ToastUtil.show(R.string.hand_card_no);
                    }else{
                        submit();
                    }
                }
            });

            // Both the placeholder and the preview open the chooser, so the stored photo can be
            // replaced.
            ll_handimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseImage();
                }
            });

            iv_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseImage();
                }
            });
        }

        // Created after the status branch but before any click can reach chooseImage or
        // uploadFile, both of which depend on these objects.
        mCoverUploadBean = new UploadBean();
        mUploadList = new ArrayList<>();
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {
            }

            @Override
            public void onSuccess(File file) {
                // A null file leaves the preview and handcard as they were.
                if (file == null) {
                    return;
                }
                if (iv_card != null) {
                    iv_card.setVisibility(View.VISIBLE);
                    ImgLoader.display(mContext, file, iv_card);
                    mCoverUploadBean.setOriginFile(file);
                    ll_handimg.setVisibility(View.GONE);
                    // While this upload runs, handcard still holds the earlier value, so a
                    // resubmit tapped during the upload sends that value.
                    uploadFile();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Builds the chooser once and reuses it. The tag is the string resource id of the tapped item:
     * R.string.camera opens the camera, and any other item, here only the album entry, opens the
     * album.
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
     * Sends name, phone, card number and handcard in that argument order. Code 0 shows the server
     * message and closes the screen; any other code shows the message and keeps the form so it can
     * be sent again.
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
     * The loading dialog is dismissed before the upload itself, or when no strategy is returned. A
     * failed upload clears handcard, so the photo must be picked again.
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
                mUploadStrategy.upload(mUploadList, false, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> list, boolean success) {
                        if (success) {
                            L.e(TAG, "上传图片完成---------> " + success);
                            // A success with a null or empty list leaves handcard unchanged.
                            // Otherwise a non-empty access URL overrides the remote file name, and
                            // a non-empty result is passed through getPrefixUrl.
                            if (list != null && list.size() > 0) {
                                handcard = list.get(0).getRemoteFileName();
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
        // Cancels a resubmit still pending, by the tag that setUserAuth uses.
        MainHttpUtil.cancel("setUserAuth");
        // Releases the image helper, then drops the reference.
        if (mImageUtil != null) {
            mImageUtil.release();
        }
        mImageUtil = null;
        super.onDestroy();
    }


}
