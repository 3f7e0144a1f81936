/*
 * Lists the videos found on external storage and sends the tapped one to TrimmerActivity, then
 * closes. The scan runs on a worker thread through FileUtils.findFiles, and its sorted list goes
 * back to the adapter on the UI thread.
 */
package com.mellario.gifmaker.video_selector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellario.gifmaker.R;
import com.mellario.gifmaker.TrimmerActivity;
import com.mellario.gifmaker.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 视频选择界面：列出外部存储中的视频，点选后交给TrimmerActivity截取
 */
public class PhotoSelectorActivity extends AppCompatActivity {
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi"};
    private VideoListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selector);
        mAdapter = new VideoListAdapter(this);
        final ListView list = findViewById(R.id.video_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoSelectorActivity.this, TrimmerActivity.class);
                // The path travels as a parcelable SelectedVideo under "selectVideo"; finishing
                // means back from the trimmer skips this list.
                intent.putExtra("selectVideo", new ImageDir.SelectedVideo(mAdapter.getItem(position).getAbsolutePath()));
                startActivity(intent);
                finish();
            }
        });
        // Read as an int and widened; without the extra the limit is 2147483647 bytes, so only
        // files over 2 GiB are left out.
        final long sizeLimit = getIntent().getIntExtra("sizeLimit", Integer.MAX_VALUE);
        final File root = Environment.getExternalStorageDirectory();
        // The app's own cache folder is skipped in the scan, so its files never appear as videos.
        final File cacheDir = getExternalCacheDir();
        //在子线程中遍历外部存储，新视频在前
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> files = FileUtils.findFiles(root, cacheDir, sizeLimit, VIDEO_SUFFIXES);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setVideos(files);
                        // The empty view is attached only now, so the empty message does not show
                        // while the scan is still running.
                        list.setEmptyView(findViewById(R.id.video_empty));
                    }
                });
            }
        }).start();
    }
}
