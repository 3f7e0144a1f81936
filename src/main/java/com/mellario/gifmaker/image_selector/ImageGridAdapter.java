/*
 * Feeds a GridView from a list of image paths, with an optional camera cell at position 0 that
 * shifts every image position up by one. Selection state comes from a list owned by the caller; a
 * selected image shows its 1-based place in that list plus a mask. The caller must call
 * notifyDataSetChanged after changing the selection. Cell height is fixed at a third of the screen
 * width, and images load through Glide as centre-cropped bitmaps.
 */
package com.mellario.gifmaker.image_selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellario.gifmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：可选的拍照格子在最前，已选图片显示选择的顺序号
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final boolean mShowCamera;
    private final List<String> mImages = new ArrayList<>();
    /**
     * The caller's own list, not a copy: its order gives the numbers shown on selected cells.
     */
    private final List<String> mSelected;
    private final int mItemSize;

    public ImageGridAdapter(Context context, boolean showCamera, List<String> selected) {
        mContext = context;
        mShowCamera = showCamera;
        mSelected = selected;
        // Fits three cells across: for example, a 1080 px wide screen gives cells 360 px high.
        mItemSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void addImages(List<String> paths, boolean first) {
        // With first set, the paths go in at index 0; otherwise they are appended. For example,
        // [a, b] with addImages([c], true) becomes [c, a, b].
        mImages.addAll(first ? 0 : mImages.size(), paths);
        notifyDataSetChanged();
    }

    public boolean isCamera(int position) {
        return mShowCamera && position == 0;
    }

    @Override
    public int getCount() {
        return mShowCamera ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public String getItem(int position) {
        if (isCamera(position)) {
            return null;
        }
        // With the camera shown, position 1 maps to mImages index 0.
        return mImages.get(mShowCamera ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep camera cells and image cells in separate recycling pools. Without
        // them, a camera layout could be handed back for an image cell, and the findViewById
        // lookups would fail.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isCamera(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layout = isCamera(position) ? R.layout.mis_list_item_camera : R.layout.mis_list_item_image;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
            // The height is set only once, on inflation; recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemSize));
        }
        if (isCamera(position)) {
            // The camera cell has no data to bind.
            return convertView;
        }
        String path = getItem(position);
        ImageView image = convertView.findViewById(R.id.mis_image);
        Glide.with(mContext).load(new File(path)).asBitmap().centerCrop().into(image);
        // The index in selection order, or -1 when the path is not selected. For example, with
        // mSelected [x, y], path y gives 1 and the cell shows "2".
        int index = mSelected.indexOf(path);
        TextView check = convertView.findViewById(R.id.mis_checkmark);
        check.setSelected(index >= 0);
        // The empty text clears a number left behind on a recycled cell.
        check.setText(index >= 0 ? String.valueOf(index + 1) : "");
        convertView.findViewById(R.id.mis_mask).setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
