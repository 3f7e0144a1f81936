/*
 * Lists the image files found on external storage in a grid and lets the user pick up to a maximum
 * count. Picks are kept in tap order, and a new camera photo can be added. mSelected is shared
 * with ImageGridAdapter, so every change is followed by notifyDataSetChanged to redraw the order
 * numbers. The storage scan runs on a worker thread and posts its paths back to the UI thread. A
 * photo is written to the app's external cache through a FileProvider URI; when the capture
 * succeeds, it is put first in the grid and selected. Done passes the ordered paths to
 * PicturePlayActivity and finishes without setting a result.
 */
package com.mellario.gifmaker.image_selector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.mellario.gifmaker.PicturePlayActivity;
import com.mellario.gifmaker.R;
import com.mellario.gifmaker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多图选择界面：选好图片后交给PicturePlayActivity制作GIF
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to tell the camera's result apart from others.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Must match a FileProvider authority declared by the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.mellario.gifmaker.fileprovider";
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    private final ArrayList<String> mSelected = new ArrayList<>();   //按选择顺序
    private int mMaxCount;
    private ImageGridAdapter mAdapter;
    private Button mSubmitButton;
    private File mTmpFile;   //拍照的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);
        // Falls back to 1 when the extra is missing, which allows a single pick.
        mMaxCount = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1);
        mSubmitButton = findViewById(R.id.mis_commit);
        // Called before anything is selected, so the button starts with the plain label and
        // disabled.
        updateDoneText();
        // mSelected is passed by reference, so the adapter always reads the current picks.
        mAdapter = new ImageGridAdapter(this, getIntent().getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, true), mSelected);
        GridView grid = findViewById(R.id.mis_grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.isCamera(position)) {
                    showCameraAction();
                } else {
                    selectImage(mAdapter.getItem(position));
                }
            }
        });
        loadImages();
    }

    //在子线程中遍历外部存储，新图片在前
    private void loadImages() {
        // Both directories are read here, on the UI thread, before the worker thread starts.
        final File root = Environment.getExternalStorageDirectory();
        final File cacheDir = getExternalCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The walk runs off the UI thread because scanning all of external storage can
                // take a long time.
                List<File> files = FileUtils.findFiles(root, cacheDir, Long.MAX_VALUE, IMAGE_SUFFIXES);
                final List<String> paths = new ArrayList<>();
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                // The adapter's list is changed only on the UI thread, where the GridView reads
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appended, so a camera photo added at the front before the scan finished
                        // stays first.
                        mAdapter.addImages(paths, false);
                    }
                });
            }
        }).start();
    }

    private void selectImage(String path) {
        // A second tap on a picked image unselects it. Later picks move up one place: removing a
        // from [a, b, c] turns b into number 1.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, getString(R.string.mis_msg_amount_limit, mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDoneText();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        if (mSelected.isEmpty()) {
            mSubmitButton.setText(R.string.mis_action_done);
        } else {
            // The format string receives three arguments: the done label, the current count and
            // the maximum.
            mSubmitButton.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done), mSelected.size(), mMaxCount));
        }
        // Disabled while nothing is picked, so doneAction cannot run from the button with an empty
        // list.
        mSubmitButton.setEnabled(!mSelected.isEmpty());
    }

    //相机拍照，照片写入本应用的缓存
    private void showCameraAction() {
        // The timestamp gives each capture its own file name in the app's external cache.
        mTmpFile = new File(getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, mTmpFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null mTmpFile means no capture from this screen is pending, so the result is ignored.
        if (requestCode == REQUEST_CAMERA && mTmpFile != null) {
            if (resultCode == RESULT_OK && mTmpFile.exists()) {
                String path = mTmpFile.getAbsolutePath();
                // The photo is put first and then selected. If the limit is already reached, it
                // stays in the grid unpicked after the toast.
                mAdapter.addImages(Collections.singletonList(path), true);
                selectImage(path);
            } else {
                // When the capture is cancelled or no photo was written, the reserved file is
                // deleted, if one exists.
                mTmpFile.delete();
            }
            // Cleared so a later result cannot reuse this file.
            mTmpFile = null;
        }
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * 完成：按选择顺序把图片交给PicturePlayActivity
     */
    public void doneAction(View view) {
        // Guards calls made while nothing is picked.
        if (mSelected.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PicturePlayActivity.class);
        intent.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, mSelected);
        startActivity(intent);
        // Finishing removes this screen, so Back from PicturePlayActivity does not return to the
        // picker.
        finish();
    }
}
