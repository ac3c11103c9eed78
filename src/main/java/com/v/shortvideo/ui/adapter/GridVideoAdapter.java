/*
 * Feeds a RecyclerView grid of store videos plus a trailing add cell, shown whenever fewer than
 * selectMax videos are held. The caller owns the list: setList only swaps the reference, so a
 * notify call must follow it. The add cell sits at index list.size(); each video cell loads its
 * banner if set, else its videoUrl, through Glide, and its delete badge reports the adapter
 * position to the delete listener.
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
import com.v.shortvideo.bean.BusinessVideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Store video grid: each video shows its cover (or, before upload, a frame of the local file) with
 * a delete badge, and an add cell ends the grid while fewer than max are shown.
 */
public class GridVideoAdapter extends RecyclerView.Adapter<GridVideoAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_VIDEO = 2;

    private final LayoutInflater mInflater;
    private final int selectMax;
    /**
     * Called from the add cell with no null check, so a real listener must be passed.
     */
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<BusinessVideoBean> list = new ArrayList<>();
    private OnDeleteClickListener mOnDeleteClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public GridVideoAdapter(Context context, int max, onAddPicClickListener listener) {
        mInflater = LayoutInflater.from(context);
        selectMax = max;
        mOnAddPicClickListener = listener;
    }

    public void setList(List<BusinessVideoBean> list) {
        this.list = list;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: selectMax 3 with 2 videos gives 3 cells, the last one for adding; with 3 videos
        // it gives 3 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the list full the count equals list.size(), so no position maps to the add type.
        return position == list.size() ? TYPE_ADD : TYPE_VIDEO;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The add cell shows the add drawable, hides the badge and forwards taps to the add
        // listener.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.shape_add_pic);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            return;
        }
        BusinessVideoBean bean = list.get(position);
        // banner is the uploaded cover; until there is one, videoUrl can be a local path, from
        // which Glide draws a video frame.
        Glide.with(holder.itemView).load(bean.getBanner() != null ? bean.getBanner() : bean.getVideoUrl()).into(holder.image);
        // Unlike the picture grid, deleting can't be switched off here.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(v -> {
            // Reads the position at tap time so it stays correct after earlier items are removed.
            if (mOnDeleteClickListener != null) mOnDeleteClickListener.onDeleteClick(holder.getAdapterPosition());
        });
        // A video cell reacts to no tap; only its badge does.
        holder.itemView.setOnClickListener(null);
    }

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
