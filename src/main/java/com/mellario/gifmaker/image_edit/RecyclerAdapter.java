/*
 * Binds a list of image paths to grid cells and loads each with Glide. It edits that same list in
 * place when a cell's delete icon is tapped, an item is dragged (onMove) or an item is swiped
 * (onSwiped). Cell taps and icon deletions are reported through onImageEditListener, and the icon
 * deletes only while a listener is set.
 */
package com.mellario.gifmaker.image_edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lafonapps.common.utils.ViewUtil;
import com.mellario.gifmaker.R;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements DragMethod{
	
	private Context mContext;
	private ArrayList<String> list;
	private onImageEditListener mOnImageEditListener;
	private int mTempHeight = 0;
	public RecyclerAdapter(Context mContext, ArrayList<String> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		int deviceWidth=ViewUtil.getDeviceWidthInPx();
		// Cell height matches the grid's cell width, for example (1080 - 20) / 3 = 353 px on a
		// 1080 px screen.
		mTempHeight=(deviceWidth-20)/3;
	}
	
	/**
	 * Replaces the list reference and redraws every cell; later edits change the new list.
	 */
	public void updateRecyclerAdapter(ArrayList<String> list){//刷新数据
		this.list = list;
		notifyDataSetChanged();
	}
	public onImageEditListener getmOnImageEditListener() {
		return mOnImageEditListener;
	}

	public void setmOnImageEditListener(onImageEditListener mOnImageEditListener) {
		this.mOnImageEditListener = mOnImageEditListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageIcon;
		ImageView imageDelete;
		RelativeLayout itmeLayout;
		public ViewHolder(View itemView) {
			super(itemView);
			imageIcon = itemView.findViewById(R.id.image_icon);
			imageDelete = itemView.findViewById(R.id.image_delete);
			itmeLayout = itemView.findViewById(R.id.image_itme);
		}
	}

	@Override
	public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(mContext).inflate(R.layout.image_edit_itme,parent,false);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTempHeight);
		view.setLayoutParams(layoutParams);
		ViewHolder holder=new ViewHolder(view);
		return holder;
	}

	//将数据绑定
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.imageIcon.setAdjustViewBounds(false);
		holder.imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The guard skips loading for an empty list; the placeholder shows until the image loads.
		if (list.size()>0){
			Glide.with(mContext).load(list.get(position)).asBitmap().placeholder(R.drawable.default_error).centerCrop().into(holder.imageIcon);
		}
		//删除图片
		holder.imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second tap before the next layout finds the item gone (no position) and does
				// nothing.
				if (null != mOnImageEditListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
					// The listener hears the position first; then the item is removed from the
					// list and animated out.
					mOnImageEditListener.onDel(holder.getAdapterPosition());
					list.remove(holder.getAdapterPosition());
					notifyItemRemoved(holder.getAdapterPosition());
				}
			}
		});

		//编辑图片
		holder.itmeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mOnImageEditListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
					// Passes the path with its current adapter position, which can differ from the
					// bind position after drags.
					mOnImageEditListener.onChange(list.get(holder.getAdapterPosition()),holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * 拖动图片的具体实现
     */
	@Override
	public void onMove(int fromPosition, int toPosition) {

		// Moves by adjacent swaps so the items in between shift by one: moving 0 to 2 in [A, B, C]
		// gives [B, C, A].
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);

	}

	@Override
	public void onSwiped(int position) {
		// Removes without telling onImageEditListener, unlike the delete icon.
		list.remove(position);
		notifyItemRemoved(position);
	}
	public interface onImageEditListener{
		void onDel(int pos);
		void onChange(String imagepth, int pos);
	}
}
