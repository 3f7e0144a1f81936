/*
 * Watches touches that RecyclerView passes through its item touch listeners with a
 * GestureDetector. On a long press, it finds the child under the finger and hands its view holder
 * to the abstract onLongClick. It never claims the touch stream, so scrolling and item clicks go
 * on as normal.
 */
package com.mellario.gifmaker.image_edit;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item touch listener of the grid: a long press on an item hands its view holder to onLongClick.
 */
public abstract class OnTouchListener implements RecyclerView.OnItemTouchListener {

	private GestureDetectorCompat gestureDetector;

	public OnTouchListener(final RecyclerView recyclerView) {
		gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// A press in a gap between cells finds no child, and then nothing is reported.
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null) {
					onLongClick(recyclerView.getChildViewHolder(child));
				}
			}
		});
	}

	public abstract void onLongClick(RecyclerView.ViewHolder vh);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		// Returning false leaves the gesture with RecyclerView and its children; the detector only
		// looks at each event as it passes.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
