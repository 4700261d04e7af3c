package com.qihoo.souplugin.newschannel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.json.ChannelEntity;
import com.qihoo.souplugin.newschannel.helper.OnDragVHListener;
import com.qihoo.souplugin.newschannel.helper.OnItemMoveListener;

import java.util.List;

/**
 * The channel manager's list: the header and the user's channels (view types 0 and 1), then the
 * header and the other channels (2 and 3). A tap on a user's channel opens it; a long press drags
 * it to a new place; a tap on another channel adds it to the user's. Fixed channels stay put.
 * Every change is saved through NewsChannelUtils.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    public static final int TYPE_MY_HEADER = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHER_HEADER = 2;
    public static final int TYPE_OTHER = 3;

    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context mContext;
    private final ItemTouchHelper mItemTouchHelper;
    private final List<ChannelEntity> mMyChannelItems;
    private final List<ChannelEntity> mOtherChannelItems;
    private OnMyChannelItemClickListener mChannelItemClickListener;

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<ChannelEntity> myChannelItems,
                          List<ChannelEntity> otherChannelItems) {
        mContext = context;
        mItemTouchHelper = helper;
        mMyChannelItems = myChannelItems;
        mOtherChannelItems = otherChannelItems;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        mChannelItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_HEADER;
        }
        if (position <= mMyChannelItems.size()) {
            return TYPE_MY;
        }
        if (position == mMyChannelItems.size() + 1) {
            return TYPE_OTHER_HEADER;
        }
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        return mMyChannelItems.size() + mOtherChannelItems.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        int pad = ResolutionUtil.dip2px(mContext, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_MY_HEADER || viewType == TYPE_OTHER_HEADER) {
            view.setTextColor(mContext.getResources().getColor(R.color.text_sub_title));
            return new HeaderHolder(view);
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mContext.getResources().getColor(R.color.text_title));
        view.setBackgroundColor(mContext.getResources().getColor(R.color.global_bg));
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        switch (getItemViewType(position)) {
            case TYPE_MY_HEADER:
                view.setText(R.string.channel_my);
                break;
            case TYPE_OTHER_HEADER:
                view.setText(R.string.channel_add_tip);
                break;
            case TYPE_MY:
                view.setText(mMyChannelItems.get(position - 1).getName());
                break;
            default:
                view.setText(mOtherChannelItems.get(position - mMyChannelItems.size() - 2).getName());
                break;
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        ChannelEntity from = mMyChannelItems.get(fromPosition - 1);
        ChannelEntity to = mMyChannelItems.get(toPosition - 1);
        if (from.getIs_fix() == 1 || to.getIs_fix() == 1) {
            return;
        }
        mMyChannelItems.add(toPosition - 1, mMyChannelItems.remove(fromPosition - 1));
        notifyItemMoved(fromPosition, toPosition);
        NewsChannelUtils.getInstance().resetChannelData(from, to, fromPosition < toPosition);
    }

    private void addToMyChannels(int position) {
        int index = position - mMyChannelItems.size() - 2;
        ChannelEntity entity = mOtherChannelItems.remove(index);
        entity.setIs_show(1);
        ChannelEntity last = mMyChannelItems.isEmpty() ? null : mMyChannelItems.get(mMyChannelItems.size() - 1);
        mMyChannelItems.add(entity);
        notifyDataSetChanged();
        NewsChannelUtils.getInstance().resetChannelData(entity, last, true);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    class ChannelHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        ChannelHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (getItemViewType() == TYPE_MY) {
                        if (mChannelItemClickListener != null) {
                            mChannelItemClickListener.onItemClick(v, position - 1);
                        }
                    } else {
                        addToMyChannels(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (getItemViewType() == TYPE_MY && position != RecyclerView.NO_POSITION
                            && mMyChannelItems.get(position - 1).getIs_fix() != 1) {
                        mItemTouchHelper.startDrag(ChannelHolder.this);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.global_divider));
        }

        @Override
        public void onItemFinish() {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.global_bg));
        }
    }
}
