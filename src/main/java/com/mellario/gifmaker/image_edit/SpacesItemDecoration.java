/*
 * Adds a top gap to every grid cell, and a left gap to cells outside the first column of a
 * three-column grid.
 */
package com.mellario.gifmaker.image_edit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{
	private int space;
	private int itmeWidth;

	public SpacesItemDecoration(int space, int itmeWidth)
	{
		this.space = space;
		this.itmeWidth = itmeWidth;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state)
	{
		// The column comes from position % 3: position 4 is in column 1 and gets a left offset of
		// space.
		if(parent.getChildAdapterPosition(view) % 3 == 0){
			outRect.left = 0;
		}else if(parent.getChildAdapterPosition(view) % 3 == 1){
			outRect.left = space * 1;
		}else{
			outRect.left = space * 1;
		}
		outRect.top = space;
	}
}
