/*
 * RecyclerView adapter over a list of SketchModel frames plus one trailing cell for adding a
 * frame, so the last position never indexes the list. A frame cell decodes a thumbnail from the
 * frame path with "thumb.png" appended; when that is missing, it decodes the frame path itself.
 * The cell at selectPos gets the accent background. The add cell calls onAddNewFrame, a tap on a
 * frame selects it and calls onSelectClick, and a long press calls onShowDialog with the cell view
 * for anchoring. Callers replace the list through updateSketchFrameAdapter and can set the
 * selection at the same time.
 */
package com.mellario.gifmaker.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.gifmaker.R;

import java.util.ArrayList;

/**
 * 帧列表：每帧显示 PathView 存下的缩略图（还没有时显示帧图片），选中的帧带边框，最后一格用来添加新帧
 */
public class SketchFrameAdapter extends RecyclerView.Adapter<SketchFrameAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<SketchModel> list;
    /**
     * Index of the highlighted frame. It is not checked against the list, so a value of
     * list.size() or more highlights nothing.
     */
    private int selectPos = 0;
    private onSketchClickListener mOnImageEditListener;

    public SketchFrameAdapter(Context mContext, ArrayList<SketchModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateSketchFrameAdapter(ArrayList<SketchModel> list, int selectPos) {
        // Set before the refresh, so the redraw already uses the new selection.
        this.selectPos = selectPos;
        updateSketchFrameAdapter(list);
    }

    public void updateSketchFrameAdapter(ArrayList<SketchModel> list) {
        this.list = list;
        // A full refresh, because the new list may differ anywhere.
        notifyDataSetChanged();
    }

    public void setmOnImageEditListener(onSketchClickListener mOnImageEditListener) {
        this.mOnImageEditListener = mOnImageEditListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        TextView addFrame;

        public ViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.sketch_frame_image);
            addFrame = itemView.findViewById(R.id.sketch_frame_add);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sketch_frame_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // 最后一格：添加帧
        if (position == list.size()) {
            holder.frameImage.setVisibility(View.GONE);
            holder.addFrame.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Clears a long-press listener left over from a frame cell this holder showed before.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mOnImageEditListener) {
                        // The position is read at click time; it equals list.size() while the add
                        // cell is last.
                        mOnImageEditListener.onAddNewFrame(holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        holder.frameImage.setVisibility(View.VISIBLE);
        holder.addFrame.setVisibility(View.GONE);
        String framePath = list.get(position).getCrrentFrameBitmap();
        // The suffix is appended directly: "/x/f.png" becomes "/x/f.pngthumb.png". decodeFile
        // returns null when that file cannot be read, which leads to the fallback.
        Bitmap thumb = BitmapFactory.decodeFile(framePath + "thumb.png");
        holder.frameImage.setImageBitmap(thumb != null ? thumb : BitmapFactory.decodeFile(framePath));
        // Both branches set a colour, so a recycled cell never keeps an old highlight.
        holder.itemView.setBackgroundColor(position == selectPos ? ContextCompat.getColor(mContext, R.color.colorAccent) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is used instead of the bound position, which can be stale
                // after items move.
                selectPos = holder.getAdapterPosition();
                // Refreshes everything, so the old cell loses its highlight and the new one gains
                // it.
                notifyDataSetChanged();
                if (null != mOnImageEditListener) {
                    mOnImageEditListener.onSelectClick(selectPos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != mOnImageEditListener) {
                    mOnImageEditListener.onShowDialog(view, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the frames, so an empty list still shows the add cell.
        return list.size() + 1;
    }

    public interface onSketchClickListener {
        void onAddNewFrame(int pos);

        void onSelectClick(int pos);

        void onShowDialog(View view, int pos);
    }
}
