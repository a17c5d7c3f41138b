/*
 * Shows the name, card number and phone passed in its intent and loads the image at the handcard
 * address through Glide.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;

/**
 * 实名认证通过页: the verified record, read-only
 */
public class MyAuthActivity extends AbsActivity {

    /**
     * Every value travels as an intent extra; a missing one reads as null and leaves its text view
     * empty.
     */
    public static void forward(Context context, String name, String cardNo, String phone, String handcard) {
        Intent intent = new Intent(context, MyAuthActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("phone", phone);
        intent.putExtra("handcard", handcard);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_auth;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.auth_real_name));
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_card)).setText(intent.getStringExtra("cardNo"));
        ((TextView) findViewById(R.id.tv_phone)).setText(intent.getStringExtra("phone"));
        // The load is asynchronous, so the image appears only after main has returned.
        ImgLoader.display(mContext, intent.getStringExtra("handcard"), findViewById(R.id.iv_card));
    }
}
