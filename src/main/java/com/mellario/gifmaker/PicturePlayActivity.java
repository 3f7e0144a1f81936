/*
 * Plays a list of image frames as a looping animation and encodes them into a GIF. The user can
 * resize, reverse or annotate the frames with text, or hand them to an editor first. onCreate
 * reads the source paths from one of three intent extras into list and calls changeSize(5). That
 * sets width/hight and runs gifResizeImage, which writes resized copies into finalImagePathes on a
 * worker thread and then builds animation on the UI thread. A null animation marks a resize in
 * progress, so several actions return early until it exists. Saving stops playback, draws any
 * pending text, asks for an encoding type and runs GifMaker on a worker thread before opening
 * FinishActivity.
 */
package com.mellario.gifmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.base.BaseActivity;
import com.lafonapps.common.utils.ViewUtil;
import com.mellario.gifmaker.gifmake.FramesSequenceAnimation;
import com.mellario.gifmaker.gifmake.GifMaker;
import com.mellario.gifmaker.image_edit.ImageEditActivity;
import com.mellario.gifmaker.imageaddtext.TextStickerView;
import com.mellario.gifmaker.imageaddtext.utils.ImageViewTouch;
import com.mellario.gifmaker.utils.FileUtil;
import com.mellario.gifmaker.utils.ImageUtil;
import com.mellario.gifmaker.utils.StatusBarUtility;
import com.mellario.gifmaker.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片制作播放
 */
public class PicturePlayActivity extends BaseActivity implements TextWatcher {
    /**
     * Used only by the Log.d call in the quality dialog.
     */
    private static final String TAG = PicturePlayActivity.class.getCanonicalName();
    /**
     * Source frame paths that every resize reads from. Editing and watermarking replace it with
     * their output, so a later resize starts from the changed frames.
     */
    private List<String> list;
    /**
     * Frames at the chosen output size, in play order. The animation plays them and the GIF
     * encodes them. Each resize assigns a new list from its worker thread.
     */
    private List<String> finalImagePathes;   //图片最终地址
    /**
     * Intent extra key for the frame list; openActivity uses it and onCreate checks it third.
     */
    public static final String GIFDECODER_RESULT = "gif_decoder"; //界面传入的图片列表
    static final String GIF_PATH = "GIF_PATH";
    private FramesSequenceAnimation animation; //动画类
    private ImageViewTouch imageView;
    /**
     * Static, so openActivity can set it before the activity exists. It is the frame delay given
     * to both FramesSequenceAnimation and GifMaker, and the seek bar overwrites it.
     */
    private static int timeLong = 400;
    /**
     * Toggled only by stopGifAction, where it picks between stopping and rebuilding the animation.
     */
    private boolean mIsRunning = true;  //动画是否播放标记
    /**
     * Output frame size. It is replaced in onCreate by changeSize(5) before any frame is built.
     */
    private int width = 1000;
    private int hight = 1000;
    private Button stopGifButton;
    /**
     * Only picks the reverse button icon; the frame order itself lives in finalImagePathes.
     */
    private boolean isReverse = false;         //是否正或反
    /**
     * Request code given to ImageEditActivity and matched in onActivityResult.
     */
    private int EDITIMAGE = 1234;
    MaterialDialog changeSizeDialog;
    private LinearLayout bottonTool, bannerViewContainer, ll_scrollview, ll_color, ll_TextFrameView;
    private EditText mInputText;
    private TextStickerView mTextStickerView;
    /**
     * Index of the text color swatch whose ring is shown. It starts at 0, matching the only ring
     * left visible by initColors.
     */
    private int currentColorPosition;
    /**
     * Same as currentColorPosition, but for the text frame color row built by inittextFrameColors.
     */
    private int currentFrameColorPosition;
    private int dp25, dp30;
    /**
     * Last size option chosen. changeSizeAction preselects it when the size dialog is built.
     */
    private int sizeNum;
    private AVLoadingIndicatorView mLaadingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.viewNotMoveUp(this);
        setContentView(R.layout.activity_picture_play);
        StatusBarUtility.setWindowStatusBarColor(this, R.color.colorAccent);
        Utils.hideSoftKeyboard(this);
        initUI();
        // The extras are checked in this order and the first one present wins. Only the first two
        // branches set timeLong.
        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            if (extraIntent.getStringArrayListExtra("select_result") != null) {
                list = extraIntent.getStringArrayListExtra("select_result");
                // Gallery picks play at 400 and video frames at 150. A decoded GIF keeps whatever
                // timeLong openActivity left.
                timeLong = 400;
            } else if (extraIntent.getStringArrayListExtra("TRIM_VIDEO_PATH") != null) {
                list = extraIntent.getStringArrayListExtra("TRIM_VIDEO_PATH");
                timeLong = 150;
            } else if (extraIntent.getStringArrayListExtra(GIFDECODER_RESULT) != null) {
                list = extraIntent.getStringArrayListExtra(GIFDECODER_RESULT);
            }
        }

        //获取生成的图片尺寸
        changeSize(5);

        //设置动画播放速度
        SeekBar seekBar = findViewById(R.id.seekBar);
        // The seek bar sets timeLong directly, so the delay ranges from 0 to 1000 and starts at
        // the current value.
        seekBar.setMax(1000);
        seekBar.setProgress(timeLong);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                timeLong = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // timeLong follows the thumb on every move and is what a later GIF export uses,
                // but the running animation only picks up the new speed when the thumb is
                // released. Before the frames are built there is no animation yet, and it starts
                // with timeLong.
                if (animation != null) {
                    animation.setDelay(timeLong);
                }
            }
        });
    }

    //初始化UI
    private void initUI() {
        imageView = findViewById(R.id.imageView);
        bottonTool = findViewById(R.id.relativeLayout);
        ll_color = findViewById(R.id.ll_color);
        ll_scrollview = findViewById(R.id.ll_scrollview);
        ll_TextFrameView = findViewById(R.id.textFrameview);
        stopGifButton = findViewById(R.id.stopGifButton);
        // Both swatch rows are built before mTextStickerView is looked up. Their click handlers
        // read the field only when clicked, so this order works.
        initColors(Utils.drawableTextBg, Utils.textColors);
        inittextFrameColors(Utils.drawableTextStorkeBg, Utils.textStorkecolors);
        mTextStickerView = findViewById(R.id.text_sticker_panel);
        // While a text sticker is selected, the color panel replaces the bottom toolbar. Using or
        // dropping the sticker switches them back.
        mTextStickerView.setMtextStickerViewSelectLister(new TextStickerView.TextStickerViewSelectLister() {
            @Override
            public void onSelect(boolean hasSelect) {
                if (hasSelect) {
                    ll_color.setVisibility(View.VISIBLE);
                    bottonTool.setVisibility(View.GONE);
                } else {
                    ll_color.setVisibility(View.GONE);
                    bottonTool.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUse(boolean hasUse) {
                if (hasUse) {
                    //为图片添加文字
                    createWatermark(finalImagePathes);
                } else {
                    // Dropping the text empties the field as well as the sticker, so a later save
                    // finds no text to draw.
                    mInputText.setText("");
                    mTextStickerView.clearTextContent();  //清除内容
                    mTextStickerView.resetView();
                }
                ll_color.setVisibility(View.GONE);
                bottonTool.setVisibility(View.VISIBLE);
            }
        });
        mInputText = findViewById(R.id.text_input);
        // Set before the listener is registered, so this placeholder never reaches the sticker.
        // createWatermark treats exactly these four spaces as no text.
        mInputText.setText("    ");
        mInputText.addTextChangedListener(this);  //注册监听
        mLaadingAction = findViewById(R.id.maker_LoadeAVI);
    }

    /**
     * 开始本页面
     *
     * @param activity
     * @param reEditList
     * @param delay
     */
    public static void openActivity(Activity activity, ArrayList<String> reEditList, int delay) {
        // timeLong is written before starting, because the GIFDECODER_RESULT branch in onCreate
        // keeps the static value instead of choosing its own.
        Intent intent = new Intent(activity, PicturePlayActivity.class);
        if (intent != null) {
            timeLong = delay;
            intent.putStringArrayListExtra(GIFDECODER_RESULT, reEditList);
            activity.startActivity(intent);
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up on first request only and cached for later calls.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    public void showInterstitialAd() {
        // Only delegates to BaseActivity.
        super.showInterstitialAd();
    }

    /**
     * 生成GIF
     */
    public void makeGifSaveAction(View view) {
        // While the frames are being built there is no animation and nothing to save yet.
        if (animation == null) {
            return;
        }
        // Playback is stopped before text is drawn and encoding starts. Any resume later builds a
        // new animation.
        animation.stop();
        //判断有没有文字图片
        if (!TextUtils.isEmpty(mInputText.getText().toString()) && !mInputText.getText().toString().equals("")) {
            // createWatermark also rejects the four-space placeholder, so that value passes this
            // test but draws nothing.
            createWatermark(finalImagePathes);
        }
        // Decoding the first output frame tests that it is readable. If it is not, a dialog is
        // shown instead of the quality choice.
        Bitmap firstBitmap = BitmapFactory.decodeFile(finalImagePathes.get(0));
        if (firstBitmap == null) {
            Utils.dialog(this);
        } else {
            gifQualitySelection();
        }
    }


    //gif制作方法
    private void gifMakeAction(GifEncoder.EncodingType encodingType) {
        // Not cancelable, so the screen cannot be used while encoding runs. The bar's maximum is
        // the number of source frames in list.
        final MaterialDialog dialog = new MaterialDialog.Builder(PicturePlayActivity.this)
                .content(R.string.gif_progress)
                .cancelable(false)
                .progress(false, list.size())
                .show();

        // Current time in milliseconds, passed to GifMaker.make as the output name.
        final String filename = String.valueOf(System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encoding runs on this new thread, which also calls the listener. That is why
                // each UI change below is posted with runOnUiThread.
                GifMaker.make(filename, finalImagePathes, timeLong, width, hight, encodingType, new GifMaker.Listener() {
                    @Override
                    public void onProgress(final int progress, int max) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onFinish(final String savedPath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Without a path the GIF was not made, and the frames stay here.
                                if (savedPath == null) {
                                    Utils.dialog(PicturePlayActivity.this);
                                    return;
                                }
                                Toast.makeText(PicturePlayActivity.this, getString(R.string.succesd), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PicturePlayActivity.this, FinishActivity.class);
                                intent.putExtra(GIF_PATH, savedPath); //传递图片路径
                                startActivity(intent);
                                // Reached only on success. After FinishActivity is started, the
                                // cache is cleared and this screen closes.
                                FileUtil.clearAllCache();
                                finish();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    //gif制作品质选择
    private void gifQualitySelection() {
        // The dialog's position maps to an encoder type through the switch below. The fast type
        // set beforehand also covers any position outside 0 to 3.
        String[] gifType = {"默认（快速）", "普通（较慢）", "清晰（慢）", "高清（慢）"};
        new MaterialDialog.Builder(PicturePlayActivity.this)
                .title("GIF制作模式")
                .items(gifType)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.d(TAG, "======开始GIF制作" + "\nwhich = " + which + "   选中品质 = " + text);
                        GifEncoder.EncodingType encodingType = GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
                        switch (which) {
                            case 0:
                                encodingType = GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
                                break;
                            case 1:
                                encodingType = GifEncoder.EncodingType.ENCODING_TYPE_FAST;
                                break;
                            case 2:
                                encodingType = GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY;
                                break;
                            case 3:
                                encodingType = GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY;
                                break;
                        }
                        gifMakeAction(encodingType);
                        // Returning true accepts the selection in the dialog.
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .show();
    }

    /*
    返回
     */
    public void backAction(View view) {
        // Closes without saving; the built frames are left as they are.
        finish();
    }

    /**
     * 播放和停止
     */
    public void stopGifAction(View view) {
        // Resuming builds a new animation from the current frames and the current timeLong, rather
        // than continuing the stopped one. While the frames are being built there is none.
        if (animation == null) {
            return;
        }
        // Stopping keeps the current animation object. Starting goes through animationUpdata,
        // which stops that object again and replaces it.
        if (mIsRunning) {
            mIsRunning = false;
            animation.stop();
            stopGifButton.setBackgroundResource(R.drawable.icon_start);
        } else {
            mIsRunning = true;
            animationUpdata(finalImagePathes);
            stopGifButton.setBackgroundResource(R.drawable.icon_stop);
        }
    }


    /**
     * 设置尺寸
     */
    public void changeSizeAction(View view) {
        // A new size waits until the frames of the last one are built.
        if (animation == null) {
            return;
        }
        // The dialog is built once and then reused, so its preselected item is sizeNum at the time
        // of the first tap. Later shows keep the dialog's own selection.
        if (changeSizeDialog == null) {
            changeSizeDialog = new MaterialDialog.Builder(this)
                    .title(R.string.select_size)
                    .items(R.array.selectsize)
                    .itemsCallbackSingleChoice(sizeNum, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            changeSize(which);
                            return true;
                        }
                    })
                    .positiveText(R.string.mis_action_done)
                    .show();
        } else {
            changeSizeDialog.show();
        }
    }

    /**
     * 按所选尺寸重新生成图片
     */
    private void changeSize(int which) {
        // Options 0 to 4 fit the first frame into a square box of 200 to 1000. Option 5 uses the
        // largest frame, capped to the screen. Any other value only updates sizeNum.
        sizeNum = which;
        if (which == 0) {
            // Example for option 1: a 1200x900 first frame exceeds 400 on both sides.
            // calculationSize takes the smaller scale, 0.333, which gives 400x300.
            calculationSize(200, 200);
            gifResizeImage(width, hight);
        } else if (which == 1) {
            calculationSize(400, 400);
            gifResizeImage(width, hight);
        } else if (which == 2) {
            calculationSize(600, 600);
            gifResizeImage(width, hight);
        } else if (which == 3) {
            calculationSize(800, 800);
            gifResizeImage(width, hight);
        } else if (which == 4) {
            calculationSize(1000, 1000);
            gifResizeImage(width, hight);
        } else if (which == 5) {
            // Size option 5 keeps the source size. maxWidth and maxHeight hold the largest width
            // and the largest height found across all frames, which may come from different frames.
            Bitmap firstBitmap = BitmapFactory.decodeFile(list.get(0));
            int maxWidth = firstBitmap.getWidth();
            int maxHeight = firstBitmap.getHeight();
            // The loop starts at 0, so the first frame is decoded again. Every frame is fully
            // decoded here on the calling thread, which is the UI thread from onCreate and from
            // the dialog.
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(name);
                if (maxWidth < bitmap.getWidth()) {
                    maxWidth = bitmap.getWidth();
                }
                if (maxHeight < bitmap.getHeight()) {
                    maxHeight = bitmap.getHeight();
                }
            }
            //压缩
            int deviceWidth = ViewUtil.getDeviceWidthInPx();
            int deviceHeight = ViewUtil.getDeviceHeightInPx();
            // Example: a 2000x1500 maximum on a 1080x1920 screen. Only the width is too large, so
            // the second branch uses scale 0.54 and gives 1080x810.
            if (maxWidth > deviceWidth && maxHeight > deviceHeight) {
                float scaleWidth = (float) deviceWidth / (float) maxWidth;
                float scaleHeight = (float) deviceHeight / (float) maxHeight;
                // When both sides are too large, the smaller scale fits both and keeps the aspect
                // ratio.
                float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                // The int cast truncates, so a side can come out one pixel under the exact scaled
                // value.
                int newWidth = (int) (maxWidth * scale);
                int newHeight = (int) (maxHeight * scale);
                width = newWidth;
                hight = newHeight;
            } else if (maxWidth > deviceWidth) {
                float scale = (float) deviceWidth / (float) maxWidth;
                int newWidth = (int) (maxWidth * scale);
                int newHeight = (int) (maxHeight * scale);
                width = newWidth;
                hight = newHeight;
            } else if (maxHeight > deviceHeight) {
                float scale = (float) deviceHeight / (float) maxHeight;
                int newWidth = (int) (maxWidth * scale);
                int newHeight = (int) (maxHeight * scale);
                width = newWidth;
                hight = newHeight;
            } else {
                width = maxWidth;
                hight = maxHeight;
            }

            gifResizeImage(width, hight);
        }
    }

    /**
     * 计算尺寸
     *
     * @param deviceWidth
     * @param deviceHeight
     */
    private void calculationSize(int deviceWidth, int deviceHeight) {
        // Only the first frame decides the size; the other frames are fitted to it later in
        // gifResizeImage. The parameters are the bounding box.
        Bitmap bitmap = BitmapFactory.decodeFile(list.get(0));
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        //压缩
        if (bitmapWidth > deviceWidth && bitmapHeight > deviceHeight) {
            float scaleWidth = (float) deviceWidth / (float) bitmapWidth;
            float scaleHeight = (float) deviceHeight / (float) bitmapHeight;
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            int newWidth = (int) (bitmapWidth * scale);
            int newHeight = (int) (bitmapHeight * scale);
            width = newWidth;
            hight = newHeight;
        } else if (bitmapWidth > deviceWidth) {
            float scale = (float) deviceWidth / (float) bitmapWidth;
            int newWidth = (int) (bitmapWidth * scale);
            int newHeight = (int) (bitmapHeight * scale);
            width = newWidth;
            hight = newHeight;
        } else if (bitmapHeight > deviceHeight) {
            float scale = (float) deviceHeight / (float) bitmapHeight;
            int newWidth = (int) (bitmapWidth * scale);
            int newHeight = (int) (bitmapHeight * scale);
            width = newWidth;
            hight = newHeight;
        } else {
            width = bitmapWidth;
            hight = bitmapHeight;
        }

    }

    /**
     * 修改图片
     *
     * @param w
     * @param h
     */
    private void gifResizeImage(final int w, final int h) {
        // Each call starts its own thread, and none is cancelled. The new list in finalImagePathes
        // is filled frame by frame while animation stays null.
        if (animation != null) {
            animation.stop();
            // Until the new frames are built there is no animation, and the actions that read the
            // frames wait for it.
            animation = null;
        }
        if (mLaadingAction != null) {
            mLaadingAction.smoothToShow();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A frame that fails to decode is skipped, so this list can end up shorter than
                // list.
                finalImagePathes = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i);
                    Bitmap bm = BitmapFactory.decodeFile(name);
                    if (bm != null) {
                        // A frame of the output's shape is scaled, and any other is clipped
                        // rather than stretched.
                        if (w * bm.getHeight() == h * bm.getWidth()) {
                            bm = ImageUtil.scaleImageToSize(bm, w, h);
                        } else {
                            bm = ImageUtil.clipImageToSize(bm, w, h);
                        }
                        // Each output frame is written to its own file by ImageUtil.savebitmap,
                        // and that file's path is recorded.
                        File file = ImageUtil.savebitmap(bm);
                        finalImagePathes.add(file.getAbsolutePath());
                    }
                }
                // The animation is created here, on the UI thread, only after every frame is
                // written. Until each resize finishes, animation is null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLaadingAction != null) {
                            mLaadingAction.smoothToHide();
                        }
                        // The delay is read when the build finishes, so seek bar moves during a
                        // resize take effect.
                        animation = new FramesSequenceAnimation(imageView, finalImagePathes, timeLong);
                        animation.start();
                    }
                });
            }
        });
        thread.start();

    }


    /**
     * One click handler shared by several buttons, chosen by view id. Edit and reverse need built
     * frames; the text and tab buttons do not.
     */
    public void addGraffitiAction(View view) {
        TextView textColor = findViewById(R.id.textColor);
        TextView textFrame = findViewById(R.id.textFrame);
        int id = view.getId();
        if (id == R.id.addGraffiti && animation != null) {
            // The editor receives the current output frames. Its result returns through
            // onActivityResult with the EDITIMAGE code.
            ImageEditActivity.openActivity(PicturePlayActivity.this, EDITIMAGE, finalImagePathes);
        } else if (id == R.id.reverse && animation != null) {
            // The list is reversed in place, so the saved GIF uses the new order too. A second tap
            // restores the original order.
            Collections.reverse(finalImagePathes);
            animationUpdata(finalImagePathes);
            isReverse = !isReverse;
            ImageView reverseButton = findViewById(R.id.reverse);
            if (isReverse) {
                reverseButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_daoxu));
            } else {
                reverseButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_sunxu));
            }
        } else if (id == R.id.addText) {
            // The sticker takes the untrimmed field text here. Later edits go through
            // afterTextChanged, which trims.
            mTextStickerView.setText(mInputText.getText().toString());
            mTextStickerView.setVisibility(View.VISIBLE);
            popupEditText();
        } else if (id == R.id.textColor) {
            // Switching tabs recolors the two labels against each other and shows only the
            // matching swatch row.
            textColor.setTextColor(Color.parseColor("#f62b2e"));
            textFrame.setTextColor(Color.parseColor("#4f4e4e"));
            ll_TextFrameView.setVisibility(View.GONE);
            ll_scrollview.setVisibility(View.VISIBLE);
        } else if (id == R.id.textFrame) {
            textColor.setTextColor(Color.parseColor("#4f4e4e"));
            textFrame.setTextColor(Color.parseColor("#f62b2e"));
            ll_TextFrameView.setVisibility(View.VISIBLE);
            ll_scrollview.setVisibility(View.GONE);
        }
    }

    /**
     * init 颜色
     */
    private void initColors(int[] buttonBg, final int[] buttonColors) {
        // Builds one cell per entry of buttonBg. Each cell holds the swatch at child 0 and the
        // selection ring at child 1. buttonColors is read at the same index, so it must be at
        // least as long.
        dp30 = (int) getResources().getDimension(R.dimen.dp30);
        dp25 = (int) getResources().getDimension(R.dimen.dp25);
        for (int x = 0; x < buttonBg.length; x++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            relativeLayout.setLayoutParams(layoutParams);

            final View view = new View(this);
            Drawable drawable = getResources().getDrawable(buttonBg[x]);
            view.setBackgroundDrawable(drawable);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(dp25, dp25);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams1);
            relativeLayout.addView(view);

            final View view2 = new View(this);
            view2.setBackgroundResource(R.mipmap.coclor_sel);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(dp30, dp30);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            view2.setLayoutParams(layoutParams2);
            // Only the first cell starts with its ring visible, which matches currentColorPosition
            // starting at 0.
            if (x != 0) {
                view2.setVisibility(View.GONE);
            }
            relativeLayout.addView(view2);

            final int position = x;
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentColorPosition != position) {
                        view2.setVisibility(View.VISIBLE);
                        ViewGroup parent = (ViewGroup) v.getParent();
                        // Cells are added at index x in order, so the child at
                        // currentColorPosition is the previously chosen cell. Child 1 of that cell
                        // is its ring.
                        View childAt = ((ViewGroup) parent.getChildAt(currentColorPosition)).getChildAt(1);
                        childAt.setVisibility(View.GONE);
                        mTextStickerView.setTextColor(getResources().getColor(buttonColors[position]));
                        currentColorPosition = position;

                    }
                }
            });
            // Adding at index x keeps the cell order equal to the positions captured by the click
            // handlers.
            ll_scrollview.addView(relativeLayout, x);
        }
    }

    /**
     * init 文字边框颜色
     */
    private void inittextFrameColors(int[] buttonBg, final int[] buttonColors) {
        // Same layout as initColors, but feeding ll_TextFrameView, currentFrameColorPosition and
        // setTextFramColor.
        dp30 = (int) getResources().getDimension(R.dimen.dp30);
        dp25 = (int) getResources().getDimension(R.dimen.dp25);
        for (int x = 0; x < buttonBg.length; x++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            relativeLayout.setLayoutParams(layoutParams);

            final View view = new View(this);
            Drawable drawable = getResources().getDrawable(buttonBg[x]);
            view.setBackgroundDrawable(drawable);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(dp25, dp25);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams1);
            relativeLayout.addView(view);

            final View view2 = new View(this);
            view2.setBackgroundResource(R.mipmap.coclor_sel);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(dp30, dp30);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            view2.setLayoutParams(layoutParams2);
            if (x != 0) {
                view2.setVisibility(View.GONE);
            }
            relativeLayout.addView(view2);

            final int position = x;
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFrameColorPosition != position) {
                        view2.setVisibility(View.VISIBLE);
                        ViewGroup parent = (ViewGroup) v.getParent();
                        // This row keeps its own position, apart from the text color row's.
                        View childAt = ((ViewGroup) parent.getChildAt(currentFrameColorPosition)).getChildAt(1);
                        childAt.setVisibility(View.GONE);
                        mTextStickerView.setTextFramColor(getResources().getColor(buttonColors[position]));
                        currentFrameColorPosition = position;

                    }
                }
            });
            ll_TextFrameView.addView(relativeLayout, x);
        }
    }


    /**
     * 弹出输入框
     */
    public void popupEditText() {
        // The field is made focusable and focused before the keyboard is asked for. SHOW_IMPLICIT
        // is a request that the system may decline.
        mInputText.setFocusable(true);
        mInputText.setFocusableInTouchMode(true);
        mInputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputText,
                InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means the four-space placeholder shows as an empty sticker.
        String text = s.toString().trim();  //去空格
        mTextStickerView.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the editor is used. list is pointed at the same edited
        // list, so a later resize starts from the edited frames.
        if (resultCode == RESULT_OK) {
            if (requestCode == EDITIMAGE) {
                finalImagePathes = data.getStringArrayListExtra("imagePathes");
                list = finalImagePathes;
                animationUpdata(finalImagePathes);
            }
        }
    }

    /**
     * 为图片添加文字
     *
     * @param imagePathes
     */
    private void createWatermark(List<String> imagePathes) {
        // An empty field or the four-space placeholder set in initUI both mean there is no text,
        // and in that case nothing is drawn.
        // While the frames are being built nothing is drawn either.
        if (!mInputText.getText().toString().equals("") && !mInputText.getText().toString().equals("    ") && animation != null) {
            // Runs on the calling thread and redraws every frame one after another. Each frame is
            // decoded, the sticker is drawn with imageView's mapping, and the result is saved to a
            // new file.
            animation.stop();
            if (mLaadingAction != null) {
                mLaadingAction.smoothToShow();
            }
            List<String> tempList = new ArrayList<>();
            for (int i = 0; i < imagePathes.size(); i++) {
                try {
                    Bitmap target = BitmapFactory.decodeFile(imagePathes.get(i));
                    Bitmap tempBitmap = mTextStickerView.doInBackground(target, imageView, false);
                    File file = ImageUtil.savebitmap(tempBitmap);
                    tempList.add(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mTextStickerView.clearTextContent();  //清除内容
            mTextStickerView.resetView();
            // Emptying the field also fires afterTextChanged, and a later save then skips drawing
            // because of the check above.
            mInputText.setText("");
            // Both lists now point at the annotated frames, so a later resize keeps the text.
            list = tempList;
            finalImagePathes = tempList;
            if (mLaadingAction != null) {
                mLaadingAction.smoothToHide();
            }
            animationUpdata(finalImagePathes);
        }
    }

    /**
     * 刷新动画
     *
     * @param imagePathes
     */
    private void animationUpdata(List<String> imagePathes) {
        // Requires an existing animation, since it is stopped first. The new one uses the current
        // timeLong, which is how seek bar changes reach a resumed or reordered animation.
        animation.stop();
        animation = new FramesSequenceAnimation(imageView, imagePathes, timeLong);
        animation.start();
    }

}
