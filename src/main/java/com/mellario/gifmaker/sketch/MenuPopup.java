/*
 * Wraps a focusable PopupWindow built from sketch_menu_popup with copy and delete buttons. A tap
 * closes the popup, then calls the listener's onClickCopy or onClickDelete. The content is
 * measured once in the constructor, so getHeight has a value before the first show, and a caller
 * can work out offsets from it. Offsets set with setOffsetX and setOffsetY apply on the next
 * showPopupWindow.
 */
package com.mellario.gifmaker.sketch;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellario.gifmaker.R;

/**
 * 长按帧时弹出的菜单：复制、删除
 */
public class MenuPopup implements View.OnClickListener {

    private PopupWindow mPopupWindow;
    private View mContentView;
    private int offsetX;
    private int offsetY;
    private onPopupuClickLinster mOnPopupuClickLinster;

    public MenuPopup(Activity context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.sketch_menu_popup, null);
        // UNSPECIFIED lets the content take its natural size. Without this measure,
        // getMeasuredHeight returns 0 until the popup has been shown.
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent, so only the layout's own background shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the focusable flag, a touch outside the popup dismisses it.
        mPopupWindow.setOutsideTouchable(true);
        mContentView.findViewById(R.id.sketch_popup_copy).setOnClickListener(this);
        mContentView.findViewById(R.id.sketch_popup_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the popup closes even when no listener is set.
        mPopupWindow.dismiss();
        if (null == mOnPopupuClickLinster) {
            return;
        }
        if (view.getId() == R.id.sketch_popup_copy) {
            mOnPopupuClickLinster.onClickCopy();
        } else {
            mOnPopupuClickLinster.onClickDelete();
        }
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getHeight() {
        return mContentView.getMeasuredHeight();
    }

    public void showPopupWindow(View anchorView) {
        // The offsets are measured from the anchor's bottom-left corner.
        mPopupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    public void setmOnPopupuClickLinster(onPopupuClickLinster mOnPopupuClickLinster) {
        this.mOnPopupuClickLinster = mOnPopupuClickLinster;
    }

    public interface onPopupuClickLinster {
        void onClickCopy();

        void onClickDelete();
    }
}
