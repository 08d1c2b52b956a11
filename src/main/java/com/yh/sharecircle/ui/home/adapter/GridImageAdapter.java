/*
 * Shows the picked LocalMedia items as 80dp cells built in code, plus one trailing "add" cell
 * while the list is shorter than selectMax. The add cell calls addListener. A picture cell loads
 * its file and shows a × that removes the item from the list in place; because setList keeps the
 * caller's list, the caller sees the removal too. Taps on a picture go to the optional
 * itemClickListener with the cell's position at tap time.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.mylibrary.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/** The picked images in a grid, each removable, and an "add" cell while there is room. */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.Holder> {
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * The add cell and the picture cells use separate view types, so RecyclerView never gives an
     * add-cell holder to a picture or the other way round.
     */
    private static final int TYPE_ADD = 1, TYPE_PICTURE = 2;
    private final Context context;
    private final onAddPicClickListener addListener;
    /**
     * setList shares the caller's instance rather than copying it; removals made here change that
     * list.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Defaults to 9 pictures until setSelectMax is called.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addListener) {
        this.context = context;
        this.addListener = addListener;
    }

    /**
     * Neither setter notifies the adapter; the caller must refresh the view after changing the
     * list or the limit.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The add cell exists only below the limit: with selectMax 9, three pictures give four
        // cells and nine pictures give nine.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the trailing add cell has position list.size(); when the list is full, no position
        // reaches that value, so every cell is a picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;

        Holder(FrameLayout cell, ImageView image, TextView delete) {
            super(cell);
            this.image = image;
            this.delete = delete;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 80dp is converted to pixels so the cells are the same physical size on any screen
        // density.
        int size = ConvertUtils.dp2px(context, 80);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // This padding is in raw pixels, not dp.
        cell.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Every cell gets a delete label, including the add cell, which hides it when bound.
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(0xFFFFFFFF);
        delete.setBackgroundColor(0xAAF44336);
        delete.setPadding(12, 0, 12, 0);
        cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        // The "+ 添加" label is added only to holders of the add type, so it never appears over a
        // picture.
        if (viewType == TYPE_ADD) {
            TextView add = new TextView(context);
            add.setText("+ 添加");
            add.setTextColor(0xFF666666);
            cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return new Holder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Clears the image in case the holder showed a picture before.
            holder.image.setImageDrawable(null);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setContentDescription("添加");
            // The click is set on the image, which fills the cell, so a tap anywhere on the add
            // cell opens the picker.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed file is preferred when the media was compressed; otherwise the original
        // path is used.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        // The file is decoded on each bind; if decoding fails, BitmapFactory returns null and the
        // cell stays blank.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(path));
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than when the cell was bound,
                // because earlier removals shift positions: after cell 0 is removed, the cell
                // bound at 2 is now at 1.
                int index = holder.getAdapterPosition();
                // This skips a holder that is no longer laid out and any index that is not a
                // picture.
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds the cells from the removed index onward so their positions and
                    // delete handlers match the shortened list.
                    notifyItemRangeChanged(index, list.size());
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping a picture does nothing.
                if (itemClickListener != null) itemClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }
}
