/*
 * Runs a frame-by-frame sketch editor. Each frame is a SketchModel that pairs a saved picture file
 * with the strokes drawn on it, and mSketchModels keeps them in strip order; the same list is
 * handed to SketchFrameAdapter, which shows them in a horizontal RecyclerView. Strip callbacks
 * add, select, copy and delete frames, and each one moves PathView to a frame with
 * addBackgroudImage or changeFrame. The toolbar handlers switch on the tapped view's id and keep
 * the pen type, colour slot and width in step between this activity and the view. PathView reports
 * finished drawing through a listener that writes the model back into the list, and "next" exports
 * every frame's picture as a JPG for PicturePlayActivity.
 */
package com.mellario.gifmaker.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.mellario.gifmaker.PicturePlayActivity;
import com.mellario.gifmaker.R;
import com.mellario.gifmaker.sketch.workbox.BitmapUtils;
import com.mellario.gifmaker.sketch.workbox.PathView;
import com.mellario.gifmaker.sketch.workbox.PointPath;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.StatusBarUtility;

import java.io.File;
import java.util.ArrayList;

public class SketchActivity extends AppCompatActivity implements ColorChooserDialog.ColorCallback {

    private static String TAG = SketchActivity.class.getSimpleName();
    /**
     * Each of these six arrays has ten drawable names, indexed by colour slot 0-9 as held in
     * mCurrentSelectColorId, so one index picks the same colour's icon for every tool; the *Select
     * arrays hold the highlighted icon of the active tool.
     */
    public static final String[] mMarkPenImageName = {"markpen_1_default", "markpen_3_default", "markpen_4_default", "markpen_5_default", "markpen_6_default", "markpen_7_default", "markpen_8_default", "markpen_2_default", "markpen_9_default", "markpen_10_default"};
    public static final String[] mDefaultPenImageName = {"pen_1_default", "pen_3_default", "pen_4_default", "pen_2_default", "pen_5_default", "pen_6_default", "pen_7_default", "pen_8_default", "pen_9_default", "pen_10_default"};
    public static final String[] mCrayonPenImageName = {"crayon_10_default", "crayon_2_default", "crayon_3_default", "crayon_4_default", "crayon_5_default", "crayon_6_default", "crayon_1_defult", "crayon_7_default", "crayon_8_default", "crayon_9_defult"};

    public static final String[] mMarkPenSelectImageName = {"markpen_1_sel", "markpen_3_sel", "markpen_4_sel", "markpen_5_sel", "markpen_6_sel", "markpen_7_sel", "markpen_8_sel", "markpen_2_sel", "markpen_9_sel", "markpen_10_sel"};
    public static final String[] mDefaultPenSelectImageName = {"pen_1_sel", "pen_3_sel", "pen_4_sel", "pen_2_sel", "pen_5_sel", "pen_6_sel", "pen_7_sel", "pen_8_sel", "pen_9_sel", "pen_10_sel"};
    public static final String[] mCrayonPenSelectImageName = {"crayon_10_sel", "crayon_2_sel", "crayon_3_sel", "crayon_4_sel", "crayon_5_sel", "crayon_6_sel", "crayon_1_sel", "crayon_7_sel", "crayon_8_sel", "crayon_9_sel"};
    private TextView currentTitle;
    /**
     * The single drawing surface; only the current frame's picture and strokes are loaded into it
     * at any time.
     */
    private PathView pathView = null;
    private ImageView selectColor_1, selectColor_2, selectColor_3, selectColor_4, selectColor_5, selectColor_6, selectColor_7, selectColor_8, selectColor_9, selectColor_10;
    private ImageView markPen, defaultPen, crayonPen;
    private ImageView eraserPen;
    /**
     * Taken from the view at the end of initUI so the icon choice in penSetColor matches the
     * view's starting tool.
     */
    private PointPath.PenType mCurrentPenType = null;
    private SeekBar paintWidthSeekBer;
    private int mCurrentSelectColorId = 0;  //从左到右  0-9
    /**
     * Kept apart from mEraserWidth so that switching back from the eraser restores the last pen
     * width.
     */
    private int mCurrentPaintWidth = 13; //画笔的宽带 默认
    /**
     * Decoded once, then saved into a fresh file for each new frame, which is how every added
     * frame starts as a blank canvas.
     */
    private Bitmap huabuBitmap; //背景图
    private SketchFrameAdapter mAdapter;
    private RecyclerView mrecyclerView;
    private MenuPopup popup;
    /**
     * One entry per frame in strip order. The adapter receives this same list object, and the
     * frame-complete listener replaces entries in it.
     */
    private ArrayList<SketchModel> mSketchModels = new ArrayList<>();
    /**
     * A single file shared by all frames. It is passed to the view as the second image on every
     * frame change, and onAddNewFrame overwrites it.
     */
    private String grayBitmapPath = null;
    /**
     * One-based for the title; it is 0 only after the last frame is deleted.
     */
    private int mCrrentFrame = 1; //当前录制的帧位置
    private int mEraserWidth = 50; //橡皮擦宽度

    /**
     * The order matters: old cached files are removed before initUI writes this session's bitmaps,
     * and updateUI registers the frame listener and sets the first title after the view and list
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketch);
        StatusBarUtility.setWindowStatusBarColor(this, R.color.colorAccent);
        clearCache();
        initUI();
        updateUI();
    }

    /**
     * Handles both header buttons. Back asks for confirmation before finish(), and Next exports
     * every frame.
     */
    public void ten_navigationAction(View view) {
        switch (view.getId()) {
            case R.id.ten_back:
                new MaterialDialog.Builder(this)
                        .title("温馨提示")
                        .content("当前编辑未保存，继续返回将销毁当前操作")
                        .positiveText(getResources().getString(R.string.mis_action_done))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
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
                break;
            case R.id.ten_next:
                // Every frame's picture file is decoded and saved again as a JPG, and the JPG
                // paths are sent in strip order. With no frames the list stays empty and nothing
                // is started.
                ArrayList<String> filePaths = new ArrayList<>();
                for (int i = 0; i < mSketchModels.size(); i++) {
                    Bitmap resultBitmap = BitmapFactory.decodeFile(mSketchModels.get(i).getCrrentFrameBitmap());
                    String resultPath = BitmapUtils.savebitmapToJPG(this, resultBitmap, null).getPath();
                    filePaths.add(resultPath);
                }
                if (filePaths.size() != 0) {
                    Intent intent = new Intent(this, PicturePlayActivity.class);
                    // The receiving activity reads the paths under this key, so the key string
                    // must match on both sides.
                    intent.putStringArrayListExtra("TRIM_VIDEO_PATH", filePaths);
                    startActivity(intent);
                }
                break;
        }


    }

    private void initUI() {
        currentTitle = findViewById(R.id.ten_title);
        pathView = findViewById(R.id.ten_pathView);
        selectColor_1 = findViewById(R.id.ten_coclor_1_select);
        selectColor_2 = findViewById(R.id.ten_coclor_2_select);
        selectColor_3 = findViewById(R.id.ten_coclor_3_select);
        selectColor_4 = findViewById(R.id.ten_coclor_4_select);
        selectColor_5 = findViewById(R.id.ten_coclor_5_select);
        selectColor_6 = findViewById(R.id.ten_coclor_6_select);
        selectColor_7 = findViewById(R.id.ten_coclor_7_select);
        selectColor_8 = findViewById(R.id.ten_coclor_8_select);
        selectColor_9 = findViewById(R.id.ten_coclor_9_select);
        selectColor_10 = findViewById(R.id.ten_coclor_10_select);
        markPen = findViewById(R.id.ten_pen_mark);   //mark 画笔
        defaultPen = findViewById(R.id.ten_pen_default);  //默认画笔
        crayonPen = findViewById(R.id.ten_pen_crayon);  //蜡笔

        eraserPen = findViewById(R.id.ten_eraser);  //橡皮檫

        // Decoded before the seek bar and the first frame are set up, because the first frame's
        // picture and the gray image are both saved from it.
        huabuBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ten_huabu);

        paintWidthSeekBer = findViewById(R.id.ten_pen_seekBar);
        // Width never goes below 5: for example, progress 3 gives 5 and progress 20 gives 20. The
        // same clamp runs on every change and again when the drag ends.
        paintWidthSeekBer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrentPaintWidth = progress <= 5 ? 5 : progress;
                pathView.setPaintWidth(mCurrentPaintWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCurrentPaintWidth = seekBar.getProgress() > 5 ? seekBar.getProgress() : 5;
                pathView.setPaintWidth(mCurrentPaintWidth);
            }
        });
        // Two separate files are written from the blank canvas: one becomes the shared gray image
        // and the other the first frame's own picture.
        grayBitmapPath = BitmapUtils.savebitmap(this, huabuBitmap, null).getPath();
        File bitmapFile = BitmapUtils.savebitmap(this, huabuBitmap, null);
        pathView.addBackgroudImage(bitmapFile.getPath(), grayBitmapPath);
        // The first model takes the view's own path list, so strokes drawn before any frame change
        // land in this model.
        mSketchModels.add(new SketchModel(bitmapFile.getPath(), pathView.getCrrentFrameUserAllPaths()));


        //帧列表
        mrecyclerView = findViewById(R.id.ten_frame_recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mrecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SketchFrameAdapter(this, mSketchModels);
        mrecyclerView.setAdapter(mAdapter);
        // The callbacks below receive strip positions (0-based). Each one updates mSketchModels
        // first, then the adapter, the title and the view.
        mAdapter.setmOnImageEditListener(new SketchFrameAdapter.onSketchClickListener() {
            @Override
            public void onAddNewFrame(int pos) {
                // The check happens before anything is created, so a refused add leaves the list
                // and the view untouched.
                if (mSketchModels.size() > 50) {
                    new MaterialDialog.Builder(SketchActivity.this)
                            .title("温馨提示")
                            .content("当前最多可以添加" + mSketchModels.size() + "帧")
                            .positiveText(getResources().getString(R.string.mis_action_done))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                    return;
                }
                // Walks back from the last frame to the newest one that has strokes, turns its
                // picture grey and writes it over grayBitmapPath. If no frame has strokes yet, it
                // returns without adding a frame.
                if (mSketchModels.size() > 0) {
                    Bitmap originalBitmap = null;
                    for (int i = mSketchModels.size() - 1; i >= 0; i--) {
                        if (mSketchModels.get(i).getCrrentFrameUserAllPaths().size() > 0) {
                            originalBitmap = BitmapFactory.decodeFile(mSketchModels.get(i).getCrrentFrameBitmap());
                            break;
                        }
                    }
                    if (null == originalBitmap) {
                        return;
                    }
                    Bitmap grayBitmap = BitmapUtils.convertGreyImg(originalBitmap);
                    BitmapUtils.savebitmap(SketchActivity.this, grayBitmap, grayBitmapPath);
                    // The new frame's picture is a new copy of the blank canvas, so frames never
                    // share a picture file.
                    String newBitmapPath = BitmapUtils.savebitmap(SketchActivity.this, huabuBitmap, null).getPath();

                    // The new frame starts with an empty list of its own, which the view takes
                    // over; the previous frame keeps its paths.
                    ArrayList<PointPath> framePaths = new ArrayList<>();
                    mSketchModels.add(new SketchModel(newBitmapPath, framePaths));
                    pathView.addBackgroudImage(newBitmapPath, grayBitmapPath, framePaths);
                } else {
                    File newBitmapPath = BitmapUtils.savebitmap(SketchActivity.this, huabuBitmap, null);
                    ArrayList<PointPath> framePaths = new ArrayList<>();
                    mSketchModels.add(new SketchModel(newBitmapPath.getPath(), framePaths));
                    pathView.addBackgroudImage(newBitmapPath.getPath(), grayBitmapPath, framePaths);
                }
                mAdapter.updateSketchFrameAdapter(mSketchModels, pos);
                // The new frame is shown as pos + 1. For example, tapping add at pos 3 titles the
                // view "frame 4".
                mCrrentFrame = pos + 1;
                updateTitle(mCrrentFrame, mSketchModels.size());
                // Scrolling by the new size keeps the end of the strip, where frames are appended,
                // in view.
                mrecyclerView.scrollToPosition(mSketchModels.size());
            }

            @Override
            public void onSelectClick(int pos) {

                mCrrentFrame = pos + 1;
                updateTitle(mCrrentFrame, mSketchModels.size());
                pathView.changeFrame(mSketchModels.get(pos).getCrrentFrameBitmap(), grayBitmapPath, mSketchModels.get(pos).getCrrentFrameUserAllPaths());
            }

            @Override
            public void onShowDialog(View view, final int pos) {
                popup.setOffsetX(-50);
                popup.setOffsetY(-popup.getHeight() - 150);
                popup.setmOnPopupuClickLinster(new MenuPopup.onPopupuClickLinster() {
                    @Override
                    public void onClickCopy() {
                        if (mSketchModels.size() > 50) {
                            new MaterialDialog.Builder(SketchActivity.this)
                                    .title("温馨提示")
                                    .content("当前最多可以添加" + mSketchModels.size() + "帧")
                                    .positiveText(getResources().getString(R.string.mis_action_done))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();

                                        }
                                    })
                                    .canceledOnTouchOutside(true)
                                    .show();
                            return;
                        }
                        // The copy gets a new picture file decoded and saved from the source. Its
                        // path list is a separate ArrayList holding the same PointPath references,
                        // so adding or removing strokes in one list leaves the other list's length
                        // unchanged.
                        String originalBitmapPath = mSketchModels.get(pos).getCrrentFrameBitmap();//选中需要复制的帧
                        Bitmap bitmap = BitmapFactory.decodeFile(originalBitmapPath);
                        String newBitmapPath = BitmapUtils.savebitmap(SketchActivity.this, bitmap, null).getPath();
                        ArrayList<PointPath> framePaths = new ArrayList<>(mSketchModels.get(pos).getCrrentFrameUserAllPaths());
                        // The copy goes directly after its source and becomes current, so the
                        // title shows pos + 2 in one-based terms: copying pos 0 selects pos 1 and
                        // shows frame 2.
                        mSketchModels.add(pos + 1, new SketchModel(newBitmapPath, framePaths));
                        pathView.addBackgroudImage(newBitmapPath, grayBitmapPath, framePaths);
                        mAdapter.updateSketchFrameAdapter(mSketchModels, pos + 1);
                        mCrrentFrame = pos + 2;
                        updateTitle(mCrrentFrame, mSketchModels.size());
                    }

                    @Override
                    public void onClickDelete() {
                        // The frame to show after removal is chosen like this. For 3 frames,
                        // deleting pos 2 leaves size 2, so selectIndex is 1 and the title reads 2
                        // of 2. Deleting pos 0 gives selectIndex 0, title 1 of 2. Deleting pos 1
                        // gives selectIndex 1, title 2 of 2.
                        mSketchModels.remove(pos);
                        int selectIndex;
                        if (pos == mSketchModels.size()) {
                            selectIndex = pos - 1;
                        } else {
                            selectIndex = pos;
                        }
                        mAdapter.updateSketchFrameAdapter(mSketchModels, selectIndex);
                        // Nested choice of the one-based title: 0 when no frames are left, 1 when
                        // the first was removed, pos when the last was removed, otherwise pos + 1.
                        mCrrentFrame = mSketchModels.size() == 0 ? 0 : pos == 0 ? 1 : pos == mSketchModels.size() ? pos : pos + 1;
                        updateTitle(mCrrentFrame, mSketchModels.size());
                        // With no frames left selectIndex is -1, so changeFrame is not called; the
                        // view only refreshes its paths and redraws.
                        if (mSketchModels.size() == 0) {
                            pathView.updateUserPaths();
                            pathView.invalidate();
                        } else {
                            pathView.changeFrame(mSketchModels.get(selectIndex).getCrrentFrameBitmap(), grayBitmapPath, mSketchModels.get(selectIndex).getCrrentFrameUserAllPaths());
                        }
                    }
                });
                popup.showPopupWindow(view);
            }
        });
        // Pushes the starting width (13) and colour slot 0 into the view so that its state matches
        // these fields before any toolbar tap.
        pathView.setPaintWidth(mCurrentPaintWidth);
        pathView.setPaintColor(mCurrentSelectColorId);
        mCurrentPenType = pathView.getmCurrentPenType();
        popup = new MenuPopup(this);
    }

    /**
     * Clears cached files left from an earlier run, then deletes the app's cache directory itself.
     */
    private void clearCache() {
        //清空上次程序遗留的缓存
        FileUtil.clearAllCache();
        FileUtil.deleteDir(getCacheDir());//清除应用缓存目录

    }
    //设置画笔的颜色

    public void penSetColor(View view) {
        switch (view.getId()) {
            case R.id.ten_coclor_1:
                mCurrentSelectColorId = 0;
                penColorChange(1);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[0] : mMarkPenImageName[0],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[0] : mDefaultPenImageName[0],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[0] : mCrayonPenImageName[0],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                // Until the user picks a colour in this dialog, the view keeps the colour it had;
                // the pick arrives in onColorSelection.
                new ColorChooserDialog.Builder(this, R.string.color_palette)
                        .allowUserColorInput(false)
                        .customButton(R.string.color_palette)
                        .titleSub(R.string.color_palette)
                        .accentMode(false)
                        .doneButton(R.string.mis_action_done)
                        .cancelButton(R.string.cancel)
                        .backButton(R.string.back_button)
                        .preselect(getResources().getColor(R.color.colorAccent))
                        .show(this);
                break;
            case R.id.ten_coclor_2:
                // From here on, the slot passed to the view is the case number minus one, the same
                // index used for the icon arrays.
                pathView.setPaintColor(1);
                mCurrentSelectColorId = 1;
                penColorChange(2);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[1] : mMarkPenImageName[1],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[1] : mDefaultPenImageName[1],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[1] : mCrayonPenImageName[1],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_3:
                pathView.setPaintColor(2);
                mCurrentSelectColorId = 2;
                penColorChange(3);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[2] : mMarkPenImageName[2],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[2] : mDefaultPenImageName[2],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[2] : mCrayonPenImageName[2],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_4:
                pathView.setPaintColor(3);
                mCurrentSelectColorId = 3;
                penColorChange(4);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[3] : mMarkPenImageName[3],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[3] : mDefaultPenImageName[3],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[3] : mCrayonPenImageName[3],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_5:
                pathView.setPaintColor(4);
                mCurrentSelectColorId = 4;
                penColorChange(5);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[4] : mMarkPenImageName[4],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[4] : mDefaultPenImageName[4],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[4] : mCrayonPenImageName[4],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_6:
                pathView.setPaintColor(5);
                mCurrentSelectColorId = 5;
                penColorChange(6);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[5] : mMarkPenImageName[5],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[5] : mDefaultPenImageName[5],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[5] : mCrayonPenImageName[5],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_7:
                pathView.setPaintColor(6);
                mCurrentSelectColorId = 6;
                penColorChange(7);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[6] : mMarkPenImageName[6],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[6] : mDefaultPenImageName[6],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[6] : mCrayonPenImageName[6],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_8:
                pathView.setPaintColor(7);
                mCurrentSelectColorId = 7;
                penColorChange(8);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[7] : mMarkPenImageName[7],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[7] : mDefaultPenImageName[7],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[7] : mCrayonPenImageName[7],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_9:
                pathView.setPaintColor(8);
                mCurrentSelectColorId = 8;
                penColorChange(9);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[8] : mMarkPenImageName[8],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[8] : mDefaultPenImageName[8],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[8] : mCrayonPenImageName[8],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_coclor_10:
                pathView.setPaintColor(9);
                mCurrentSelectColorId = 9;
                penColorChange(10);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[9] : mMarkPenImageName[9],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[9] : mDefaultPenImageName[9],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[9] : mCrayonPenImageName[9],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
        }
    }

    //画笔的选中效果
    private void penColorChange(int selectPoint) {
        selectColor_1.setAlpha(0.0f);
        selectColor_2.setAlpha(0.0f);
        selectColor_3.setAlpha(0.0f);
        selectColor_4.setAlpha(0.0f);
        selectColor_5.setAlpha(0.0f);
        selectColor_6.setAlpha(0.0f);
        selectColor_7.setAlpha(0.0f);
        selectColor_8.setAlpha(0.0f);
        selectColor_9.setAlpha(0.0f);
        selectColor_10.setAlpha(0.0f);
        switch (selectPoint) {
            case 1:
                selectColor_1.setAlpha(1.0f);
                break;
            case 2:
                selectColor_2.setAlpha(1.0f);
                break;
            case 3:
                selectColor_3.setAlpha(1.0f);
                break;
            case 4:
                selectColor_4.setAlpha(1.0f);
                break;
            case 5:
                selectColor_5.setAlpha(1.0f);
                break;
            case 6:
                selectColor_6.setAlpha(1.0f);
                break;
            case 7:
                selectColor_7.setAlpha(1.0f);
                break;
            case 8:
                selectColor_8.setAlpha(1.0f);
                break;
            case 9:
                selectColor_9.setAlpha(1.0f);
                break;
            case 10:
                selectColor_10.setAlpha(1.0f);
                break;
        }
    }

    //按资源名设置各画笔和橡皮擦的图标，找不到的资源跳过
    private void penSetImage(String markPenImageName, String penImageName, String crayonPenImageName, String eraserPenImageName) {
        int markPenImageId = BitmapUtils.getDrawableResourceIdByName(markPenImageName);
        int penImageId = BitmapUtils.getDrawableResourceIdByName(penImageName);
        int crayonPenImageId = BitmapUtils.getDrawableResourceIdByName(crayonPenImageName);
        int eraserPenImageId = BitmapUtils.getDrawableResourceIdByName(eraserPenImageName);
        if (markPenImageId != -1) {
            markPen.setImageResource(markPenImageId);
        }
        if (penImageId != -1) {
            defaultPen.setImageResource(penImageId);
        }
        if (crayonPenImageId != -1) {
            crayonPen.setImageResource(crayonPenImageId);
        }
        if (eraserPenImageId != -1) {
            eraserPen.setImageResource(eraserPenImageId);
        }
    }

    //切换画笔类型
    public void penSetType(View view) {
        switch (view.getId()) {
            case R.id.ten_pen_mark:
                mCurrentPenType = PointPath.PenType.PEN_MARK;
                pathView.changePentype(PointPath.PenType.PEN_MARK);

                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[mCurrentSelectColorId] : mMarkPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[mCurrentSelectColorId] : mDefaultPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[mCurrentSelectColorId] : mCrayonPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_pen_default:
                mCurrentPenType = PointPath.PenType.PEN_DEFAULT;
                pathView.changePentype(PointPath.PenType.PEN_DEFAULT);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[mCurrentSelectColorId] : mMarkPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[mCurrentSelectColorId] : mDefaultPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[mCurrentSelectColorId] : mCrayonPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default");
                break;
            case R.id.ten_pen_crayon:
                mCurrentPenType = PointPath.PenType.PEN_CRAYON;
                pathView.changePentype(PointPath.PenType.PEN_CRAYON);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[mCurrentSelectColorId] : mMarkPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[mCurrentSelectColorId] : mDefaultPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[mCurrentSelectColorId] : mCrayonPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                break;
            case R.id.ten_eraser:
                mCurrentPenType = PointPath.PenType.ERASER;
                pathView.changePentype(PointPath.PenType.ERASER);
                penSetImage(
                        PointPath.PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPenSelectImageName[mCurrentSelectColorId] : mMarkPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_DEFAULT.equals(mCurrentPenType) ? mDefaultPenSelectImageName[mCurrentSelectColorId] : mDefaultPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.PEN_CRAYON.equals(mCurrentPenType) ? mCrayonPenSelectImageName[mCurrentSelectColorId] : mCrayonPenImageName[mCurrentSelectColorId],
                        PointPath.PenType.ERASER.equals(mCurrentPenType) ? "ten_eraser_sel" : "ten_eraser_default"
                );
                // Only the eraser case makes this extra call on the view after changing the pen
                // type.
                pathView.useEraser();
                break;
        }
        // Runs after the switch for any id. The eraser takes the fixed width of 50, and the other
        // tools get back the last pen width and colour slot, because the eraser had replaced the
        // view's width.
        if (PointPath.PenType.ERASER.equals(mCurrentPenType)) {
            pathView.setPaintWidth(mEraserWidth);
        } else {
            pathView.setPaintWidth(mCurrentPaintWidth);
            pathView.setPaintColor(mCurrentSelectColorId);
        }
    }

    //历史操作记录
    public void setSketchHistory(View view) {
        switch (view.getId()) {
            case R.id.ten_sketch_previous_frame:
                pathView.undoPathPrevious();
                break;
            case R.id.ten_sketch_next_frame:
                pathView.undoPathNext();
                break;
        }
    }


    /**
     * Builds the header text from a one-based frame number and the frame count, for example 2 and
     * 5.
     */
    private void updateTitle(int currentFrane, int allFrames) {
        String title = "第" + currentFrane + "帧共（" + allFrames + "帧）";
        currentTitle.setText(title);
    }

    /**
     * Must run after initUI, because it uses pathView; the title then starts at 1 of 1, matching
     * the single frame initUI created.
     */
    private void updateUI() {
        pathView.setmOneFrameLinster(new PathView.FinshOneFrameLinster() {
            @Override
            public void onFrameComplete(final SketchModel sketchModel, Bitmap currentBitmap) {
                Log.d(TAG, "sketchModelPathSize = " + sketchModel.getCrrentFrameUserAllPaths().size());
                // The list is updated on the main thread, where frames are added, chosen and
                // deleted. The drawing belongs to the frame whose picture it was saved to, which
                // may no longer be the current one. If that frame has been deleted, it is not
                // stored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Frames are matched by comparing picture file paths with equals. A match
                        // swaps in the reported model, so its path list becomes that frame's list,
                        // and the strip is refreshed.
                        for (int postion = 0; postion < mSketchModels.size(); postion++) {
                            if (mSketchModels.get(postion).getCrrentFrameBitmap().equals(sketchModel.getCrrentFrameBitmap())) {
                                mSketchModels.set(postion, sketchModel);
                                mAdapter.updateSketchFrameAdapter(mSketchModels);
                            }
                        }
                    }
                });

            }
        });
        updateTitle(1, 1);
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, int selectedColor) {
        pathView.setPaintColor(0);
        pathView.setmCustomColor(selectedColor);
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("当前编辑未保存，继续返回将销毁当前操作")
                .positiveText(getResources().getString(R.string.mis_action_done))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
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
    }
}
