package com.mellario.gifmaker.image_edit;

public interface DragMethod {
	void onMove(int x, int y);

	void onSwiped(int position);
}
