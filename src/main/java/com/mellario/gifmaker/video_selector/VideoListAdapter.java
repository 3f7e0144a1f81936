/*
 * Backs the video list with its own copy of the files it is given, and fills recycled rows with
 * each file's name, size and folder.
 */
package com.mellario.gifmaker.video_selector;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellario.gifmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表：文件名，下面是大小和所在文件夹
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<File> mVideos = new ArrayList<>();

    public VideoListAdapter(Context context) {
        mContext = context;
    }

    public void setVideos(List<File> videos) {
        mVideos.clear();
        // Copying means later changes to the caller's list do not reach the adapter until
        // setVideos runs again.
        mVideos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public File getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setVideos calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, parent, false);
        }
        File video = getItem(position);
        ((TextView) convertView.findViewById(R.id.video_name)).setText(video.getName());
        ((TextView) convertView.findViewById(R.id.video_info)).setText(
                Formatter.formatFileSize(mContext, video.length()) + "  " + video.getParent());
        return convertView;
    }
}
