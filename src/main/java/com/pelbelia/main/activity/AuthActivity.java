/*
 * Lists the user's verification records in a RecyclerView and routes a tapped record to the
 * matching verification screen. The status is fetched only in onResume. The first response creates
 * an AuthListAdapter, and later responses hand it the new list. Entry 0's real-name details and
 * entry 1's anchor details are copied into fields, and MyThread then fills the static BitmapList
 * holders with the anchor images. The click listener routes by each item's auth_type and status
 * rather than by view id.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.BitmapList;
import com.pelbelia.common.utils.FileUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.AuthListAdapter;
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
public class AuthActivity extends AbsActivity {

    private RecyclerView mRecyclerView;
    private AuthListAdapter mAdapter;
    private List<AuthBean.AuthInfoBean> mDataList;
    private String name, cardNo, phone, handcard;
    private String thumb, videoThumb, video, videoFormat;
    private List<String> backWall;
    private ImageView image1, image2, mAuth, mAuthor;
    /**
     * Routes by the tapped bean's own auth_type and status; an empty type is ignored.
     */
    private OnItemClickListener<AuthBean.AuthInfoBean> onItemClickListener = new OnItemClickListener<AuthBean.AuthInfoBean>() {
        @Override
        public void onItemClick(AuthBean.AuthInfoBean bean, int position) {
            String type = bean.getAuth_type();
            String status = bean.getStatus();
            if (TextUtils.isEmpty(type)) {
                return;
            }
            if (type.equals("user_auth")) {
                if ("1".equals(status)) { //认证通过
                    MyAuthActivity.forward(mContext, name, cardNo, phone, handcard);
                } else if ("-1".equals(status)) { //未实名认证
                    RealNameActivity.forward(mContext);
                } else {
                    // The tapped entry's status is passed on, so the check screen knows which
                    // state to show.
                    RealNameCheckActivity.forward(mContext, name, cardNo, phone, status, handcard);
                }
            } else if (type.equals("author_auth")) { //申请成为主播
                // Same de-duplication as on the other screen; backWall is read only once a
                // duplicate is found, so a response with one entry leaves it unread.
                synchronized (BitmapList.list) {
                    for (int j = 0; j < BitmapList.list.size(); j++) {
                        for (int k = 0; k < BitmapList.list.size(); k++) {
                            if (j != k && Objects.equals(BitmapList.list.get(j), BitmapList.list.get(k)) && BitmapList.list.size() > backWall.size()) {
                                BitmapList.list.remove(k);
                            }
                        }
                    }
                }
                // status here is the tapped anchor entry's status.
                AnchorAuthActivity.forward(mContext, videoFormat, video, status);
            }
        }
    };


    public static void forward(Context context) {
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.auth_my_auth));

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end fills the list from the bottom of the view.
        manager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The only place the status is fetched, so returning from a verification screen refreshes
        // the list.
        getAuthStatus();
    }

    /**
     * 获取认证状态
     */
    private void getAuthStatus() {
        MainHttpUtil.getAuthStatus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                Log.e("===", Arrays.toString(info));
                AuthBean bean = new Gson().fromJson(info[0], AuthBean.class);
                mDataList = bean.getAuth_info();
                // The adapter and listener are attached only on the first response; until then the
                // RecyclerView has no adapter.
                if (mAdapter == null) {
                    mAdapter = new AuthListAdapter(mContext);
                    mAdapter.setList(mDataList);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(onItemClickListener);
                } else {
                    mAdapter.setList(mDataList);
                }
                // The first entry is always read as the real-name record; with none, nothing more is
                // read.
                if (mDataList == null || mDataList.isEmpty()) {
                    return;
                }
                name = mDataList.get(0).getName();
                cardNo = mDataList.get(0).getCardno();
                phone = mDataList.get(0).getMobile();
                handcard = mDataList.get(0).getHandcard();
                // Anchor fields are filled only when there are exactly two entries; otherwise they
                // keep earlier values.
                if (mDataList.size() == 2) {
                    thumb = mDataList.get(1).getThumb_format();
                    backWall = mDataList.get(1).getBackwall_list_format();
                    video = mDataList.get(1).getVideo();
                    videoFormat = mDataList.get(1).getVideo_format();
                    videoThumb = mDataList.get(1).getVideo_thumb_format();

                }
                // A thread starts on every refresh; each swaps the shared BitmapList's content whole.
                new MyThread().start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request named "getAuthStatus" when the screen is destroyed.
        MainHttpUtil.cancel("getAuthStatus");
    }

    class MyThread extends Thread {
        public void run() {
            BitmapList.sBitmap = FileUtil.getBitmap(thumb);
            BitmapList.sBitmap1 = FileUtil.getBitmap(videoThumb);
            List<Bitmap> list = new ArrayList<>();
            // Null or empty backWall produces an empty list, which then empties the shared list.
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
