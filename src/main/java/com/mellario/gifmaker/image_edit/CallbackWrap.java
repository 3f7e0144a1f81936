/*
 * Turns ItemTouchHelper callbacks for the image grid into calls on a DragMethod, passing adapter
 * positions. Drags are allowed in all four directions. The swipe flags are 0, so ItemTouchHelper
 * never starts a swipe.
 */
package com.mellario.gifmaker.image_edit;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback of the image grid: drags go to DragMethod.onMove, swipes to
 * DragMethod.onSwiped. Drags are started by OnTouchListener's long press.
 */
public class CallbackWrap extends ItemTouchHelper.Callback {

	private DragMethod dragMethod;

	public CallbackWrap(DragMethod dragMethod) {
		this.dragMethod = dragMethod;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// 网格中可向四个方向拖动
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Returning false turns off ItemTouchHelper's built-in long-press drag, so a drag begins
		// only when startDrag is called on the helper.
		return false;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Returning true tells ItemTouchHelper the item now sits at the target position. The
		// adapter's data has to be moved to match, or later positions drift.
		dragMethod.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		dragMethod.onSwiped(viewHolder.getAdapterPosition());
	}
}
