/*
 * Fills the status, the video text, the cover, the video thumbnail and the back wall from its
 * intent extras and from BitmapList's static fields. Nothing is downloaded here, so the images
 * appear only if BitmapList was already filled when main runs.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.BitmapList;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.AuthBean;

/**
 * 主播认证页: the anchor record, read-only; its images come from BitmapList
 */
public class AnchorAuthActivity extends AbsActivity {

    /**
     * Status travels as the raw code string, and main turns it into words with
     * AuthBean.getStatusText.
     */
    public static void forward(Context context, String videoFormat, String video, String status) {
        Intent intent = new Intent(context, AnchorAuthActivity.class);
        intent.putExtra("videoFormat", videoFormat);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anchor_auth;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.auth_anchor));
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_status)).setText(AuthBean.getStatusText(intent.getStringExtra("status")));
        ((TextView) findViewById(R.id.tv_video)).setText(intent.getStringExtra("videoFormat"));
        ((ImageView) findViewById(R.id.iv_cover)).setImageBitmap(BitmapList.sBitmap);
        ((ImageView) findViewById(R.id.iv_video_thumb)).setImageBitmap(BitmapList.sBitmap1);
        // Each bitmap gets its own ImageView with width 0 and weight 1, so two bitmaps split the
        // row into halves.
        LinearLayout backWall = findViewById(R.id.ll_backwall);
        // Iterating under the list's monitor keeps it stable against other code that also
        // synchronizes on it.
        synchronized (BitmapList.list) {
            for (Bitmap bitmap : BitmapList.list) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageBitmap(bitmap);
                backWall.addView(imageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }
}
