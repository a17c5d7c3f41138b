/*
 * Shows the user's real-name and anchor verification state, fetched from the server when the
 * screen starts and again on every resume. The response's first info string is parsed as an
 * AuthBean. Entry 0 is read as the real-name record and entry 1 as the anchor record; their fields
 * fill this activity's state, the status icons and two images. MyThread then downloads the
 * anchor's thumb, video thumb and back-wall images into the static BitmapList holders. authClick
 * later reads the saved fields to pick the next screen, so taps only route usefully after a
 * response has arrived.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.BitmapList;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.FileUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.AuthBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 我的认证界面
 *
 */
public class Auth2Activity extends AbsActivity {

    /**
     * Clickable rows for the two records; authClick tells them apart by these view ids.
     */
    private RelativeLayout mShiMing, mZhuBo;
    /**
     * Raw status strings from the server: "1" means passed, "-1" means never applied, and other
     * values go to the check screen; they are null when the matching entry is absent.
     */
    private String status_user, status_author;
    /**
     * Real-name details copied from entry 0 and handed on to the real-name screens.
     */
    private String name, cardNo, phone, handcard;
    /**
     * Anchor details from entry 1: thumb and videoThumb are read only by MyThread, while video and
     * videoFormat go to AnchorAuthActivity.
     */
    private String thumb, videoThumb, video, videoFormat;
    private List<String> backWall;
    private ImageView mAuth, mAuthor, image1, image2;

    /**
     * Needs no extras, since the screen fetches its own status.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, Auth2Activity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.auth_my_auth));
        mShiMing = findViewById(R.id.rl_shiming);
        mZhuBo = findViewById(R.id.rl_zhubo);
        mAuth = findViewById(R.id.img_auth);
        mAuthor = findViewById(R.id.img_author);
        image1 = findViewById(R.id.img1);
        image2 = findViewById(R.id.img2);
        // onResume also calls this, so each return to the screen refetches.
        getAuthStatus();
    }

    /**
     * Click handler for both rows; ClickUtil.canClick drops taps it rejects before any routing
     * happens.
     */
    public void authClick(View v) {
        if (!ClickUtil.canClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.rl_shiming) {
            if ("1".equals(status_user)) { //认证通过
                MyAuthActivity.forward(mContext, name, cardNo, phone, handcard);
            } else if ("-1".equals(status_user)) { //未实名认证
                RealNameActivity.forward(mContext);
            } else {
                RealNameCheckActivity.forward(mContext, name, cardNo, phone, status_user, handcard);
            }
        } else if (i == R.id.rl_zhubo) {
            // Anchor verification is offered only after real-name status is exactly "1"; any other
            // value, null included, only shows a toast.
            if (!"1".equals(status_user)) {
                ToastUtil.show(R.string.auth_no);
            } else {
                // Drops duplicate bitmaps while the list holds more entries than backWall has
                // URLs. backWall is set only when a second auth entry exists, and the list is
                // shortened while it is being scanned, under its lock.
                synchronized (BitmapList.list) {
                    for (int j = 0; j < BitmapList.list.size(); j++) {
                        for (int k = 0; k < BitmapList.list.size(); k++) {
                            // Example: list [A, B, A] with two backWall URLs; j=0, k=2 match and 3
                            // > 2, so index 2 goes, leaving [A, B]; at size 2 nothing more is
                            // removed.
                            if (j != k && Objects.equals(BitmapList.list.get(j), BitmapList.list.get(k)) && BitmapList.list.size() > backWall.size()) {
                                BitmapList.list.remove(k);
                            }
                        }
                    }
                }
                // The anchor row is made visible only when the response has two entries, so
                // status_author is normally set here.
                AnchorAuthActivity.forward(mContext, videoFormat, video, status_author);
            }
        }
    }

    /**
     * 获取认证状态
     */
    private void getAuthStatus() {
        // Each response sets both status fields afresh, so a record that is gone leaves its status null.
        MainHttpUtil.getAuthStatus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                Log.e("===getAuthStatus",Arrays.toString(info));
                status_user = null;
                status_author = null;
                AuthBean bean = new Gson().fromJson(info[0], AuthBean.class);
                List<AuthBean.AuthInfoBean> mList = bean.getAuth_info();
                // One entry shows only the real-name row and two show both rows; a size of 0 or
                // more than 2 leaves visibility as it was.
                if (mList != null) {
                    if (mList.size() == 1) {
                        status_user = mList.get(0).getStatus();
                        findViewById(R.id.rl_shiming).setVisibility(View.VISIBLE);
                    } else if (mList.size() == 2) {
                        status_user = mList.get(0).getStatus();
                        status_author = mList.get(1).getStatus();
                        findViewById(R.id.rl_shiming).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_zhubo).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.rl_shiming).setVisibility(View.GONE);
                    findViewById(R.id.rl_zhubo).setVisibility(View.GONE);
                }

                // This relies on status_user being set only from a non-null mList, and status_author
                // only from a second entry.
                if (status_user != null) {
                    name = mList.get(0).getName();
                    cardNo = mList.get(0).getCardno();
                    phone = mList.get(0).getMobile();
                    handcard = mList.get(0).getHandcard();
                    // Shows the icon of the real-name entry in image1.
                    ImgLoader.display(mContext,mList.get(0).getAuth_icon() , image1);
                }
                if (status_author != null) {
                    // Only this branch refreshes the anchor fields, so without a second entry they
                    // keep values from an earlier response.
                    thumb = mList.get(1).getThumb_format();
                    backWall = mList.get(1).getBackwall_list_format();
                    video = mList.get(1).getVideo();
                    videoFormat = mList.get(1).getVideo_format();
                    videoThumb = mList.get(1).getVideo_thumb_format();
                    ImgLoader.display(mContext, mList.get(1).getAuth_icon(), image2);
                }
                // Started after the fields are filled, so the thread downloads the images named by
                // the current response.
                new MyThread().start();
                // Only "-1", "0" and "2" choose weirenzheng; any other value, null included,
                // chooses yirenzheng.
                if ("-1".equals(status_user) || "0".equals(status_user) || "2".equals(status_user)) {
                    mAuth.setImageResource(R.mipmap.weirenzheng);
                } else {
                    mAuth.setImageResource(R.mipmap.yirenzheng);
                }
                if ("-1".equals(status_author) || "0".equals(status_author) || "2".equals(status_author)) {
                    mAuthor.setImageResource(R.mipmap.weirenzheng);
                } else {
                    mAuthor.setImageResource(R.mipmap.yirenzheng);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here makes status changes made on the verification screens show on return.
        getAuthStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request named "getAuthStatus" so its callback does not reach a destroyed
        // screen.
        MainHttpUtil.cancel("getAuthStatus");
    }

    class MyThread extends Thread {
        public void run() {
            // The holders are replaced on every refresh; the list's content is swapped whole under
            // its lock once downloaded, so each run leaves one bitmap per backWall URL.
            BitmapList.sBitmap = FileUtil.getBitmap(thumb);
            BitmapList.sBitmap1 = FileUtil.getBitmap(videoThumb);
            List<Bitmap> list = new ArrayList<>();
            // A null or empty backWall leaves the local list empty, so the swap below clears the
            // shared list.
            if (backWall != null && backWall.size() > 0) {
                for (int i = 0; i < backWall.size(); i++) {
                    list.add(FileUtil.getBitmap(backWall.get(i)));
                }
            }
            synchronized (BitmapList.list) {
                BitmapList.list.clear();
                BitmapList.list.addAll(list);
            }
        }
    }

}
