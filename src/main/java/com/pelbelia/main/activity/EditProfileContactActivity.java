/*
 * Lets the user edit contact details and a price, then saves them and hands them back to the
 * opening screen. main fills the LINE and price fields from the intent extras. submit requires at
 * least one of phone, WeChat or LINE, plus a price. Only the LINE value and the price are sent
 * through MainHttpUtil.seveWeixin. When the server returns code 0, the activity sets result 1001
 * with the saved values and finishes.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * 编辑联系方式界面
 *
 */
public class EditProfileContactActivity extends AbsActivity {

    private static final String TAG = "EditProfileContactActivity";

    private EditText edit_phone, edit_weixin;

    private EditText edit_line, edit_price;

    /**
     * Trimmed form values, kept in fields so the async callback can return them.
     */
    private String mWeixinVal, mPhoneVal, mLineVal, mPriceVal;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile_contact;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.auth_tip_37));
        edit_phone = findViewById(R.id.edit_phone);
        edit_weixin = findViewById(R.id.edit_weixin);
        edit_line = findViewById(R.id.edit_line);
        edit_price = findViewById(R.id.edit_price);
        String weixin = getIntent().getStringExtra("weixin");
        String weixin_price = getIntent().getStringExtra("weixin_price");
        // The value passed in under the "weixin" extra fills the LINE field, not the WeChat field;
        // weixin_price fills the price field.
        if (!TextUtils.isEmpty(weixin)) edit_line.setText(weixin);
        if (!TextUtils.isEmpty(weixin_price)) edit_price.setText(weixin_price);
    }

    /**
     * Only btn_save does anything; ClickUtil.canClick drops rejected taps first.
     */
    public void authClick(View v) {
        if (!ClickUtil.canClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_save) {
            submit();
        }
    }

    private void submit() {
        mWeixinVal = edit_weixin.getText().toString().trim();
        mPhoneVal = edit_phone.getText().toString().trim();
        mLineVal = edit_line.getText().toString().trim();
        mPriceVal = edit_price.getText().toString().trim();
        // Example: empty phone and WeChat with LINE "abc" passes; all three empty shows
        // contact_no_empty.
        if (TextUtils.isEmpty(mPhoneVal) && TextUtils.isEmpty(mWeixinVal) && TextUtils.isEmpty(mLineVal)) {
            ToastUtil.show(WordUtil.getString(R.string.contact_no_empty));
            return;
        }
        if (TextUtils.isEmpty(mPriceVal)) {
            // The price field's hint text doubles as the error message.
            ToastUtil.show(edit_price.getHint().toString());
            return;
        }

        // Phone and WeChat take part only in the check above; just LINE and price are sent.
        MainHttpUtil.seveWeixin(mLineVal,mPriceVal, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // msg is shown for every response, including after the success toast, and a
                // nonzero code leaves the form open.
                if (code == 0) {
                    ToastUtil.show(R.string.save_success);
                    Intent intent=new Intent();
                    // These extras use the same keys main reads, so the caller can reopen the
                    // screen with them.
                    intent.putExtra("weixin",mLineVal);
                    intent.putExtra("weixin_price",mPriceVal);
                    // 1001 is the result code the opening screen receives together with the saved
                    // values.
                    setResult(1001,intent);
                    finish();
                }
                ToastUtil.show(msg);
            }
        });
    }

}
