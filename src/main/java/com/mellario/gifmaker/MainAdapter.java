/*
 * Supplies a grid with one cell per file in the given list and plays each file in a GifImageView
 * through a GifDrawable. The list is kept by reference, so a caller that changes it must call
 * notifyDataSetChanged before the grid shows the change. A file that cannot be opened or decoded
 * leaves its cell blank instead of failing the whole grid.
 */
package com.mellario.gifmaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The home grid: one cell per GIF file, its check mark hidden whenever the cell is drawn.
 */
public class MainAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Not copied: getCount, getItem and getView all read this same list object.
     */
    private ArrayList<File> fileList;

    public MainAdapter(Context context, ArrayList<File> fileList) {
        this.mContext = context;
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move whenever items are added to or removed from
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled cell is rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        GifImageView gifView = convertView.findViewById(R.id.home_GifView);
        try {
            gifView.setImageDrawable(new GifDrawable(fileList.get(position)));
        } catch (IOException e) {
            // Clearing the drawable stops a recycled cell from still showing the GIF of the file
            // it held before.
            gifView.setImageDrawable(null);
            e.printStackTrace();
        }
        convertView.findViewById(R.id.home_GifViewSelect).setVisibility(View.GONE);
        return convertView;
    }
}
