/*
 * setList replaces the backing list and redraws every row. A row binds its icon by address, a kind
 * label chosen by auth_type and the status in words from AuthBean. A click hands the record and
 * its current adapter position to the listener, if one is set. Until setList is called the adapter
 * reports zero rows.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.AuthBean;

import java.util.List;

/**
 * One row per verification record: its icon, its kind and its status in words.
 */
public class AuthListAdapter extends RecyclerView.Adapter<AuthListAdapter.Vh> {

    private Context mContext;
    private List<AuthBean.AuthInfoBean> mList;
    private OnItemClickListener<AuthBean.AuthInfoBean> mOnItemClickListener;

    public AuthListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, so later changes to it show only after another notify call.
     */
    public void setList(List<AuthBean.AuthInfoBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<AuthBean.AuthInfoBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_auth_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Vh vh, int position) {
        final AuthBean.AuthInfoBean bean = mList.get(position);
        ImgLoader.display(mContext, bean.getAuth_icon(), vh.mIcon);
        // Only the exact value author_auth is labelled anchor; any other value, null included, is
        // labelled real-name.
        vh.mKind.setText("author_auth".equals(bean.getAuth_type()) ? R.string.auth_anchor : R.string.auth_real_name);
        vh.mStatus.setText(AuthBean.getStatusText(bean.getStatus()));
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it reflects moves made after binding;
                    // it is NO_POSITION if the row has been removed.
                    mOnItemClickListener.onItemClick(bean, vh.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setList.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding needs no further lookups.
     */
    static class Vh extends RecyclerView.ViewHolder {

        ImageView mIcon;
        TextView mKind;
        TextView mStatus;

        Vh(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iv_icon);
            mKind = itemView.findViewById(R.id.tv_kind);
            mStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
