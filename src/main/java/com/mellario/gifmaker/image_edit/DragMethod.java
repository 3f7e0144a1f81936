/*
 * Callbacks for moving an item by drag or removing a swiped one.
 */
package com.mellario.gifmaker.image_edit;

public interface DragMethod {
	void onMove(int fromPosition, int toPosition);

	void onSwiped(int position);
}
