/*
 * Feeds a RecyclerView grid of picked pictures plus a trailing add cell. The caller owns the
 * ImageBean list: setList only swaps the reference without notifying, so the caller must follow it
 * with a notify call, and getList returns that same list for in-place edits. Item count and view
 * type both depend on list.size(): the cell at index size is the add cell, and it exists only
 * while adding is enabled and fewer than selectMax pictures are held. Taps go out through three
 * listener interfaces, carrying the adapter position.
 */
package com.v.shortvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.v.shortvideo.R;
import com.v.shortvideo.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid with a delete badge on each picture and, while fewer than max are shown and adding
 * is enabled, an add cell at the end.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View type codes; getItemViewType picks one by position and onBindViewHolder branches on it.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater mInflater;
    private final int selectMax;
    /**
     * Called from the add cell with no null check, so a real listener must be passed whenever the
     * add cell can show.
     */
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<ImageBean> list = new ArrayList<>();
    /**
     * Besides the add cell, this flag also decides whether picture cells show their delete badge;
     * false gives a view-only grid.
     */
    private boolean isEnableAddItem = true;
    private OnItemClickListener mItemClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public GridImageAdapter(Context context, int max, onAddPicClickListener listener) {
        mInflater = LayoutInflater.from(context);
        selectMax = max;
        mOnAddPicClickListener = listener;
    }

    public List<ImageBean> getList() {
        return list;
    }

    public void setList(List<ImageBean> list) {
        this.list = list;
    }

    /**
     * Count and every badge depend on the flag, so the whole list is rebound.
     */
    public void setIsEnableAddItem(boolean enable) {
        isEnableAddItem = enable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    /**
     * Example: selectMax 9, enabled, 3 pictures gives true and 4 cells; with 9 pictures it gives
     * false and 9 cells.
     */
    private boolean showAddItem() {
        return isEnableAddItem && list.size() < selectMax;
    }

    @Override
    public int getItemCount() {
        return showAddItem() ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the add cell is hidden the count equals list.size(), so no position reaches size
        // and every cell is a picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate the same layout; binding alone makes a cell an add cell or a picture.
        return new ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell reuses the picture's image view for the add drawable and hides the
            // badge.
            holder.image.setImageResource(R.drawable.shape_add_pic);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            return;
        }
        Glide.with(holder.itemView).load(list.get(position).getImage()).into(holder.image);
        // Disabling adding also hides delete, so the grid can't be changed.
        holder.delete.setVisibility(isEnableAddItem ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so it stays
            // right after earlier items are removed; it can be NO_POSITION (-1) while the item is
            // itself being removed.
            if (mOnDeleteClickListener != null) mOnDeleteClickListener.onDeleteClick(holder.getAdapterPosition());
        });
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) mItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    /**
     * Holds the picture view and its delete badge, looked up once per inflated cell.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            delete = view.findViewById(R.id.iv_delete);
        }
    }
}
