/*
 * Renders each chat entry as one colored line in a ListView. It reads the caller's list directly,
 * so the caller changes that list and then calls notifyDataSetChanged, which also scrolls to the
 * last row. Clicking a line reports its sender id to the ClickItemListener.
 */
package com.tencent.live.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.live.R;
import com.tencent.live.common.msg.TCChatEntity;

import java.util.ArrayList;

/**
 * 直播间聊天列表：昵称着色，系统消息整行着色，礼物消息内容着色；点昵称回调发送者id；新消息自动滚到底部
 */
public class TCChatMsgListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ListView mListView;
    private final ArrayList<TCChatEntity> mList;
    private ClickItemListener mClickListener;

    public TCChatMsgListAdapter(Context context, ListView listView, ArrayList<TCChatEntity> list) {
        mContext = context;
        mListView = listView;
        mList = list;
    }

    public void setClickListener(ClickItemListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row, so the root of item_live_chat_msg must be a TextView for both
        // casts to succeed.
        TextView textView = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_live_chat_msg, parent, false);
        final TCChatEntity entity = mList.get(position);
        String name = entity.getSenderName() == null ? "" : entity.getSenderName();
        String content = entity.getContent() == null ? "" : entity.getContent();
        // A null name or content counts as empty, and the two are joined with nothing between. For
        // name "Amy" and content "hi" the text is "Amyhi", and the name span covers 0 to 3.
        SpannableStringBuilder builder = new SpannableStringBuilder(name + content);
        // Type 4 (system in TCChatEntity) colors the whole line and skips the name color. Every
        // other type colors the name, and type 5 (gift) also colors the content from the end of
        // the name, 3 to 5 in the example.
        if (entity.getType() == 4) {
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_chat_system)),
                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_chat_name)),
                    0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (entity.getType() == 5) {
                builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_chat_gift)),
                        name.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // The listener is set again on each bind, so a recycled row reports the entity it shows
        // now. Nothing is reported without a listener or a sender id.
        textView.setOnClickListener(v -> {
            if (mClickListener != null && entity.getSendId() != null) {
                mClickListener.onClick(entity.getSendId());
            }
        });
        return textView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mListView != null) {
            // Jumps to the newest row after every change; with an empty list this passes -1.
            mListView.setSelection(getCount() - 1);
        }
    }

    public interface ClickItemListener {
        void onClick(String uid);
    }
}
