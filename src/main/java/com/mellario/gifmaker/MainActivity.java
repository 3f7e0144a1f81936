/*
 * Lists the GIF files in two storage folders as a grid and opens the chosen one for playback. An
 * edit mode lets the user mark several files and delete them after confirming. A bottom menu
 * starts GIF creation from pictures, a video or a drawing. fileArrayList and pathsList are
 * parallel lists, so index i of each describes the same file. refresh rebuilds both in place, so
 * the adapter that holds fileArrayList sees new contents once notifyDataSetChanged runs. The
 * granted flag, set by the storage permission check, decides whether onResume reloads the files.
 */
package com.mellario.gifmaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.base.BaseActivity;
import com.lafonapps.common.feedback.activity.WenJuanActivity;
import com.lafonapps.common.rate.AppRateButton;
import com.mellario.gifmaker.bottompopfragmentmenu.BottomMenuFragment;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItem;
import com.mellario.gifmaker.bottompopfragmentmenu.MenuItemOnClickListener;
import com.mellario.gifmaker.constant.Constant;
import com.mellario.gifmaker.image_selector.MultiImageSelector;
import com.mellario.gifmaker.sketch.SketchActivity;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.FileUtils;
import com.mellario.gifmaker.utils.HomeMenuPopup;
import com.mellario.gifmaker.utils.StatusBarUtility;
import com.mellario.gifmaker.video_selector.ImageDir;
import com.mellario.gifmaker.video_selector.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen; ads and rating come from BaseActivity, while this class owns the GIF grid, edit
 * mode and permission handling.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();

    /**
     * Used for the read-storage requests from the bottom menu; onRequestPermissionsResult only
     * reacts to code 1, so results for this code leave granted unchanged.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    /**
     * onActivityResult starts the trimmer only for results that come back with this code (1).
     */
    private static final int REQUEST_VIDEO_TRIMMER = 0x01;
    /**
     * Intent extra keys: the file path for the trimmer and the GIF path for the player.
     */
    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    static final String GIF_PATH = "GIF_PATH";

    /**
     * Same list instance that the adapter shows, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<File> fileArrayList;
    private GridView mGridView;

    private MainAdapter adapter;
    /**
     * Paths in the same order as fileArrayList; a grid position indexes both lists.
     */
    private ArrayList<String> pathsList;
    private AppRateButton mRateButton;
    /**
     * Files marked for deletion in edit mode; File.equals compares paths, so the duplicate check
     * works on paths.
     */
    private ArrayList<File> selectList;
    /**
     * True while edit mode is on; grid taps then toggle marks instead of opening the player.
     */
    private boolean isEdite = false;
    private LinearLayout bannerViewContainer;
    /**
     * Set when write-storage access is held; onResume reloads the file lists only when it is true.
     */
    private boolean granted;

    /**
     * Popup offering the survey and delete actions when the home_edit button is pressed.
     */
    HomeMenuPopup homeMenuPopup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtility.setWindowStatusBarColor(this, R.color.colorAccent);
        mRateButton = findViewById(R.id.rate_button);
        mRateButton.setAttachedActivity(this);
        fileArrayList = new ArrayList<>();
        pathsList = new ArrayList<>();
        selectList = new ArrayList<>();
        // Runs before the adapter is built; if access is already granted, refresh fills
        // fileArrayList, which the adapter then wraps.
        initPermission();
        mGridView = findViewById(R.id.grid);
        adapter = new MainAdapter(this, fileArrayList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // In edit mode a tap toggles the tapped file in selectList and shows or hides that
                // cell's mark overlay.
                if (isEdite) {
                    ImageView imageViewselect = view.findViewById(R.id.home_GifViewSelect);
                    // With an empty selection the file cannot be a repeat, so it is added at once.
                    if (selectList.size() == 0) {
                        selectList.add(fileArrayList.get(position));
                        imageViewselect.setVisibility(View.VISIBLE);
                    } else {
                        // Example: tapping the same cell twice sets isRepeat on the second tap,
                        // removing the file and hiding its mark again.
                        boolean isRepeat = false;
                        for (int i = 0; i < selectList.size(); i++) {
                            if (selectList.get(i).equals(fileArrayList.get(position))) {
                                isRepeat = true;
                            }
                        }

                        if (isRepeat) {
                            selectList.remove(fileArrayList.get(position));
                            imageViewselect.setVisibility(View.GONE);
                        } else {
                            selectList.add(fileArrayList.get(position));
                            imageViewselect.setVisibility(View.VISIBLE);

                        }
                    }

                } else {
                    // Outside edit mode the path at the tapped position goes to the player under
                    // GIF_PATH.
                    Intent intent = new Intent(MainActivity.this, GifPlayActivity.class);
                    intent.putExtra(GIF_PATH, pathsList.get(position));
                    startActivity(intent);
                }

            }
        });
        homeMenuPopup = new HomeMenuPopup(this);

    }



    @Override
    protected void onStart() {
        super.onStart();

        // Empties the selection each time the screen becomes visible.
        selectList.removeAll(selectList);

    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null)
            bannerViewContainer = findViewById(R.id.banner_view_container);
        return bannerViewContainer;
    }
    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
    }



    /**
     * Click handler for the edit and delete buttons, told apart by view id.
     */
    public void navigationAction(final View view) {
        int ID = view.getId();
        if (ID == R.id.home_edit) {
            // When WenJuanActivity.isCurrentVersionQuestionnaire returns true, edit mode starts at
            // once: the edit button and the floating add button are hidden and the delete button
            // is shown.
            if (WenJuanActivity.isCurrentVersionQuestionnaire(this)) {
                isEdite = true;
                view.setVisibility(View.GONE);
                findViewById(R.id.floatButton).setVisibility(View.GONE);
                findViewById(R.id.home_delete).setVisibility(View.VISIBLE);
            } else {
                // Otherwise a popup offers the survey or the same switch into edit mode.
                homeMenuPopup.setOffsetX(-170);
                homeMenuPopup.setmOnPopupuClickLinster(new HomeMenuPopup.onHomePopupuClickLinster() {
                    @Override
                    public void onClickSurvey() {
                        WenJuanActivity.present(MainActivity.this, "https://www.wenjuan.in/s/ryMNbe/");
                    }

                    @Override
                    public void onClickDelete() {
                        isEdite = true;
                        view.setVisibility(View.GONE);
                        findViewById(R.id.floatButton).setVisibility(View.GONE);
                        findViewById(R.id.home_delete).setVisibility(View.VISIBLE);
                    }
                });
                homeMenuPopup.showPopupWindow(view);
            }


        } else if (ID == R.id.home_delete) {
            // Edit mode ends at once, so even while the confirm dialog is open, grid taps open the
            // player.
            isEdite = false;
            // With nothing marked, the buttons return to their normal state and no dialog is
            // shown.
            if (selectList.size() > 0) {
                dialog();
            } else {
                findViewById(R.id.home_delete).setVisibility(View.GONE);
                findViewById(R.id.floatButton).setVisibility(View.VISIBLE);
                findViewById(R.id.home_edit).setVisibility(View.VISIBLE);
                selectList.removeAll(selectList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks before deleting the marked files; touches outside do not close the dialog, so one of
     * the two callbacks always restores the buttons and clears the selection.
     */
    protected void dialog() {
        new MaterialDialog.Builder(this).content(getResources().getString(R.string.deleteAll))
                .positiveText(getResources().getString(R.string.mis_action_done))
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        findViewById(R.id.home_delete).setVisibility(View.GONE);
                        findViewById(R.id.floatButton).setVisibility(View.VISIBLE);
                        findViewById(R.id.home_edit).setVisibility(View.VISIBLE);
                        // Deletes each marked file through FileUtil.deleteDir when it still
                        // exists.
                        for (int i = 0; i < selectList.size(); i++) {
                            File file = new File(selectList.get(i).getPath());
                            if (file != null && file.exists()) {
                                FileUtil.deleteDir(file);
                            }
                        }
                        // Reloads both lists from disk before the adapter is notified, so deleted
                        // files drop out of the grid.
                        refresh();
                        selectList.removeAll(selectList);
                        adapter.notifyDataSetChanged();
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel keeps every file and only leaves edit mode.
                        dialog.dismiss();
                        findViewById(R.id.home_delete).setVisibility(View.GONE);
                        findViewById(R.id.floatButton).setVisibility(View.VISIBLE);
                        findViewById(R.id.home_edit).setVisibility(View.VISIBLE);
                        selectList.removeAll(selectList);
                        adapter.notifyDataSetChanged();
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Rebuilds fileArrayList and pathsList from the shared folder first and then the app's own
     * folder, so files of the shared folder come first in the grid.
     */
    private void refresh() {
        fileArrayList.clear();
        pathsList.clear();
        // Shared GifMaker folder at the root of external storage.
        File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/GifMaker");
        // App-specific GifMaker folder; the sample GIFs are copied here.
        File file2 = getExternalFilesDir("GifMaker");
        if (file1 != null && file1.exists()) {
            File[] files = file1.listFiles();
            for (File file : files) {
                fileArrayList.add(file);
                pathsList.add(file.getPath());
            }
        }

        // The openPermission preference defaults to true, so it reads true only until the first
        // copy has run.
        boolean isOpenPermission = getSharedPreferences("preferencesOpenData", MODE_PRIVATE).getBoolean("openPermission", true);

        // copy the sample GIFs from assets only once, on first launch
        if (isOpenPermission && file2 != null) {
            // The flag is written false before copying, so later calls never copy again; copying
            // comes before the folder listing below, so the samples show up in the same refresh.
            SharedPreferences.Editor editor = getSharedPreferences("preferencesOpenData", MODE_PRIVATE).edit();
            editor.putBoolean("openPermission", false);
            editor.apply();
            FileUtil.copyFilesFassets(this, "simpleGIF", file2.getPath());
        }


        if (file2 != null && file2.exists()) {

            File[] files = file2.listFiles();
            for (File file : files) {
                fileArrayList.add(file);
                pathsList.add(file.getPath());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only with write access; when a permission dialog closes, the activity resumes
        // and this picks up a newly granted result.
        if (granted) {
            refresh();
            selectList.removeAll(selectList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initPermission() {
        // Checks only write access but asks for write and camera together under request code 1.
        int checkPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA
                    }, 1);
        } else {
            // Access already held: load the files now and clear the cache via
            // FileUtil.clearAllCache.
            granted = true;
            refresh();
            FileUtil.clearAllCache();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and granted follows the first result, which is write
        // storage; the camera result is not read.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                granted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * Builds a bottom menu with three items in order: pictures, video, sketch. Each one first
     * checks read-storage access and, without it, asks through requestPermission with code 101.
     */
    public void addPicture(View view) {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItemList = new ArrayList<>();
        MenuItem menuItemPictures = new MenuItem();
        menuItemPictures.setText(getString(R.string.pictures_gif));
        menuItemPictures.setStyle(MenuItem.MenuItemStyle.COMMON);
        menuItemPictures.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItemPictures) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.setting_permissions), REQUEST_STORAGE_READ_ACCESS_PERMISSION);

                } else {
                    // Multi-image picker with a camera entry and at most 100 images, started with
                    // Constant.REQUEST_CODE_SELECT_IMAGE.
                    MultiImageSelector.create()
                            .showCamera(true)
                            .count(100)
                            .multi()
                            .start(MainActivity.this, Constant.REQUEST_CODE_SELECT_IMAGE);
                }
            }
        });
        MenuItem menuItemVideo = new MenuItem();
        menuItemVideo.setText(getString(R.string.video_Gif));
        menuItemVideo.setStyle(MenuItem.MenuItemStyle.COMMON);
        menuItemVideo.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItemVideo) {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.setting_permissions), REQUEST_STORAGE_READ_ACCESS_PERMISSION);

                } else {
                    // Opens the selector in video mode with a size limit of 1024*1024 (1,048,576);
                    // it is started with startActivity, so no result returns to this screen.
                    Intent intent = new Intent(MainActivity.this, PhotoSelectorActivity.class);
                    intent.putExtra("loadType", ImageDir.Type.VEDIO.toString());
                    intent.putExtra("sizeLimit", 1024*1024);
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        MenuItem menuItemSketch = new MenuItem();
        menuItemSketch.setText("手绘");
        menuItemSketch.setStyle(MenuItem.MenuItemStyle.COMMON);
        menuItemSketch.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItemVideo) {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.setting_permissions), REQUEST_STORAGE_READ_ACCESS_PERMISSION);

                } else {
                    // Opens the drawing screen directly.
                    Intent intent = new Intent(MainActivity.this, SketchActivity.class);
                    MainActivity.this.startActivity(intent);

                }
            }
        });
        menuItemList.add(menuItemPictures);
        menuItemList.add(menuItemVideo);
        menuItemList.add(menuItemSketch);

        bottomMenuFragment.setMenuItems(menuItemList);
        // Shown through the framework fragment manager under the tag BottomMenuFragment.
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");


    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Ignores cancelled results and any request code other than REQUEST_VIDEO_TRIMMER.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VIDEO_TRIMMER) {
                // A missing Uri shows a toast instead of opening the trimmer.
                final Uri selectedUri = data.getData();
                Log.d(TAG, "Selected URI:" + selectedUri);

                if (selectedUri != null) {
                    startTrimActivity(selectedUri);
                } else {
                    Toast.makeText(MainActivity.this, R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        // Turns the content Uri into a file path with FileUtils.getPath and passes it under
        // EXTRA_VIDEO_PATH.
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
        this.startActivity(intent);
    }

    /**
     * 请求权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // If the system says an explanation is needed, a dialog is shown first, and the permission
        // is only requested when the user confirms.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {
            new MaterialDialog.Builder(this).content(getString(R.string.setting_permissions))
                    .positiveText(getResources().getString(R.string.mis_action_done))
                    .onPositive(new MaterialDialog.SingleButtonCallback(){
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Confirming asks for the single permission with the caller's request
                            // code.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .canceledOnTouchOutside(true)
                    .show();

        } else {
            // No explanation needed: ask right away.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
        }

    }
    @Override
    public void onBackPressed() {
        // In edit mode, Back leaves edit mode and clears the marks instead of closing the screen.
        if (isEdite) {
            isEdite = false;
            findViewById(R.id.home_delete).setVisibility(View.GONE);
            findViewById(R.id.floatButton).setVisibility(View.VISIBLE);
            findViewById(R.id.home_edit).setVisibility(View.VISIBLE);
            selectList.removeAll(selectList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Outside edit mode, Back behaves as usual.
            super.onBackPressed();
        }
    }

    @Override
    public void onLocalVoiceInteractionStarted() {
        super.onLocalVoiceInteractionStarted();
    }
}
