/*
 * Shows the home screen's two-item menu below a given view and reports the choice to one listener.
 * The offset and the listener are set beforehand, and a tap on either item closes the popup before
 * calling the matching listener method.
 */
package com.mellario.gifmaker.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mellario.gifmaker.R;

/**
 * The home screen's popup under the edit button: survey and delete.
 */
public class HomeMenuPopup extends PopupWindow implements View.OnClickListener {

    private int offsetX;
    private onHomePopupuClickLinster mOnPopupuClickLinster;

    public interface onHomePopupuClickLinster {
        void onClickSurvey();

        void onClickDelete();
    }

    public HomeMenuPopup(Activity context) {
        // The final true makes the popup focusable, so it takes input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.home_menu_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.home_popup_survey).setOnClickListener(this);
        getContentView().findViewById(R.id.home_popup_delete).setOnClickListener(this);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setmOnPopupuClickLinster(onHomePopupuClickLinster listener) {
        this.mOnPopupuClickLinster = listener;
    }

    public void showPopupWindow(View parent) {
        // offsetX shifts the popup sideways from the anchor's left edge; it is 0 unless setOffsetX
        // ran first.
        showAsDropDown(parent, offsetX, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.home_popup_survey) {
            mOnPopupuClickLinster.onClickSurvey();
        } else {
            mOnPopupuClickLinster.onClickDelete();
        }
    }
}
