/*
 * Builds a bottom sheet dialog from the MenuItem list given to setMenuItems, with one TextView row
 * per item in list order, each wired to that item's click listener. The rows are created only in
 * onCreateView, so setMenuItems has to be called before the dialog is shown; calling it later does
 * not change rows already built. onStart then pins the dialog window to the bottom edge at full
 * screen width.
 */
package com.mellario.gifmaker.bottompopfragmentmenu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu at the bottom of the screen: one row per MenuItem, a tap runs the item's listener.
 */
public class BottomMenuFragment extends DialogFragment {

    /**
     * Starts out empty, so a menu shown without setMenuItems has no rows instead of failing.
     */
    private List<MenuItem> menuItemList = new ArrayList<>();

    public void setMenuItems(List<MenuItem> menuItems) {
        // Stored by reference; passing null makes onCreateView throw a NullPointerException when
        // it loops over the list.
        this.menuItemList = menuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_menu_layout, container, false);
        LinearLayout list = view.findViewById(R.id.bottom_menu_list);
        for (MenuItem menuItem : menuItemList) {
            TextView textView = (TextView) inflater.inflate(R.layout.bottom_menu_item, list, false);
            textView.setText(menuItem.getText());
            // Only COMMON changes the color; an item whose style was never set keeps the color
            // from the row layout.
            if (menuItem.getStyle() == MenuItem.MenuItemStyle.COMMON) {
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_menu_common));
            }
            textView.setOnClickListener(menuItem.getMenuItemOnClickListener());
            list.addView(textView);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart, after the dialog and its window exist. MATCH_PARENT stretches the
        // window across the screen, and WRAP_CONTENT sizes its height to the rows.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
