/*
 * Lets the user put text over one image and return the edited image. openActivity stores the image
 * path in a static field, which initUI decodes. The sticker view's text comes from the edit field
 * or from a preset tapped in the bottom list. Colour buttons go through textColorChange, which
 * applies a palette colour to the text or to its frame, depending on hasSelectTextColor, and moves
 * a single marker; custom colours arrive through the dialog callbacks. Confirming draws the
 * sticker into the bitmap, saves it, and returns the file path.
 */
package com.mellario.gifmaker.imageaddtext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.mellario.gifmaker.R;
import com.mellario.gifmaker.imageaddtext.utils.ImageViewTouch;
import com.mellario.gifmaker.utils.ImageUtil;
import com.mellario.gifmaker.utils.SoftKeyboardStateWatcher;
import com.mellario.gifmaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageAddText extends AppCompatActivity implements ColorChooserDialog.ColorCallback {
    /**
     * Indexed by selectPoint minus 2: positions 2 to 10 map to entries 0 to 8, so position 6 uses
     * R.color.color16. Position 1 means a custom dialog colour and has no entry here.
     */
    private final static int[] textColors = new int[]{
            R.color.color11,
            R.color.color12,
            R.color.color14,
            R.color.color15,
            R.color.color16,
            R.color.color17,
            R.color.color18,
            R.color.color19,
            R.color.color20
    };


    /**
     * Static so that openActivity can set it before the activity exists; initUI reads it, so it
     * must be set first, and every instance shares it.
     */
    private static String imagePathe;

    /**
     * Last position chosen for the text and for its frame, on textColorChange's 1 to 10 scale,
     * where 1 is a custom colour. They are kept apart so each tab restores its own marker.
     */
    private int currentTextColorPosition = 6;
    private int currentTextBoundColorPosition = 2;
    /**
     * True while the colour panel edits the text colour, false while it edits the frame colour.
     */
    private boolean hasSelectTextColor = true;

    private TextStickerView mTextStickerView;

    /**
     * The working image; it is replaced each time the sticker is drawn into it.
     */
    private Bitmap bitmap;

    private ImageViewTouch imageView;

    private EditText mInputText;


    private LinearLayout bottomLayout;
    private RecyclerView bottomRecyclerView;
    private BottomRecyclerAdapter bottomRecyclerAdapter;


    // 颜色选择图标控件
    private ImageView selectColor_1;
    private ImageView selectColor_2;
    private ImageView selectColor_3;
    private ImageView selectColor_4;
    private ImageView selectColor_5;
    private ImageView selectColor_6;
    private ImageView selectColor_7;
    private ImageView selectColor_8;
    private ImageView selectColor_9;
    private ImageView selectColor_10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当软件盘被弹出的时候，View不被顶上去
        Utils.viewNotMoveUp(this);
        setContentView(R.layout.activity_image_add_text);
        Utils.setStatusBarColor(this, R.color.colorAccent);

        // initUI must run first, because initData uses the recycler view and sticker view that
        // initUI looks up.
        initUI();
        initData();

        RelativeLayout root = this.findViewById(R.id.imageAddText_rootView);
        // The listener only logs; opening or closing the keyboard changes no state here.
        final SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root, this);
        // 添加一个键盘监听者
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // 键盘打开时调用
                Log.d("======", "键盘打开");
            }

            @Override
            public void onSoftKeyboardClosed() {
                // 键盘关闭时调用
                Log.d("======", "键盘隐藏");
            }
        });


    }


    private void initUI() {
        imageView = findViewById(R.id.imageAddText_imageView);
        // Decodes the path that openActivity left in the static field.
        bitmap = BitmapFactory.decodeFile(imagePathe);
        imageView.setImageBitmap(bitmap);

        mTextStickerView = findViewById(R.id.imageAddText_sticker_panel);
        mTextStickerView.setText("  ");
        mTextStickerView.setMtextStickerViewSelectLister(new TextStickerView.TextStickerViewSelectLister() {
            @Override
            public void onSelect(boolean hasSelect) {

            }

            @Override
            public void onUse(boolean hasUse) {
                // When the sticker reports use, its result replaces both the working bitmap and
                // the displayed image.
                if (hasUse) {
                    bitmap = mTextStickerView.doInBackground(bitmap, imageView, true);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        mInputText = findViewById(R.id.imageAddText_text_input);
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit pushes the trimmed text to the sticker, so the preview follows typing
                // and overrides any preset chosen earlier.
                String text = s.toString().trim();
                mTextStickerView.setText(text);
            }
        });

        // 颜色选择
        selectColor_1 = findViewById(R.id.addTEXT_coclor_0_select);
        selectColor_2 = findViewById(R.id.addTEXT_coclor_1_select);
        selectColor_3 = findViewById(R.id.addTEXT_coclor_2_select);
        selectColor_4 = findViewById(R.id.addTEXT_coclor_3_select);
        selectColor_5 = findViewById(R.id.addTEXT_coclor_4_select);
        selectColor_6 = findViewById(R.id.addTEXT_coclor_5_select);
        selectColor_7 = findViewById(R.id.addTEXT_coclor_6_select);
        selectColor_8 = findViewById(R.id.addTEXT_coclor_7_select);
        selectColor_9 = findViewById(R.id.addTEXT_coclor_8_select);
        selectColor_10 = findViewById(R.id.addTEXT_coclor_9_select);

        bottomLayout = findViewById(R.id.imageAddText_color);


        bottomRecyclerView = findViewById(R.id.imageAddText_bottomrecycler);

        // Runs last because it touches all ten marker views and the sticker view found above. With
        // the default position 6, it sets palette entry 4 as the text colour and shows marker 6.
        textColorChange(currentTextColorPosition);

    }

    private void initData() {
        ArrayList<String> exampleTexts = new ArrayList<String>() {{
            add("你凶宝宝");
            add("哎呀妈呀！");
            add("别以为我不在，我现在不想说话");
            add("你再装逼试试");
        }};

        bottomRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bottomRecyclerAdapter = new BottomRecyclerAdapter(this, exampleTexts);
        bottomRecyclerView.setAdapter(bottomRecyclerAdapter);
        bottomRecyclerAdapter.setmBottomRecyclerOnClickListener(new BottomRecyclerAdapter.BottomRecyclerOnClickListener() {
            @Override
            public void onClick(String selectString) {
                mTextStickerView.setText(selectString);
            }

            @Override
            public void onClickAdd() {
                // Makes the field focusable and focused before the keyboard opens, so typed text
                // reaches afterTextChanged.
                mInputText.setFocusable(true);
                mInputText.setFocusableInTouchMode(true);
                mInputText.requestFocus();
                Utils.showSoftKeyboard(mInputText, ImageAddText.this);
            }
        });
    }


    /**
     * Stores the path statically, then starts the activity for a result; the caller gets the
     * action code back with the result.
     */
    public static void openActivity(Activity activity, int action, String selectImagePathe) {
        Intent intent = new Intent(activity, ImageAddText.class);
        if (intent != null) {
            imagePathe = selectImagePathe;
            activity.startActivityForResult(intent, action);
        }
    }

    public void imageAddTextNavigation(View view) {
        switch (view.getId()) {
            case R.id.imageAddText_ok:
                // Draws the sticker into the bitmap once more before saving, so the saved file
                // includes the text.
                if (mTextStickerView.getText() != null) {
                    bitmap = mTextStickerView.doInBackground(bitmap, imageView, true);
                }
                File imageFile = ImageUtil.savebitmap(bitmap);
                Intent mIntent = new Intent();
                // The caller reads the saved file's path from the repeatStr extra.
                mIntent.putExtra("repeatStr", imageFile.getPath());
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.imageAddText_back:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;

        }
    }

    /**
     * Button n, for n from 1 to 9, selects position n plus 1. Button 0 opens the colour dialog,
     * whose outcome arrives in onColorSelection or onColorChooserDismissed.
     */
    public void addTextSetColor(View view) {
        switch (view.getId()) {
            case R.id.addTEXT_coclor_0:
                // 自定义颜色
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
            case R.id.addTEXT_coclor_1:
                textColorChange(2);
                break;
            case R.id.addTEXT_coclor_2:
                textColorChange(3);
                break;
            case R.id.addTEXT_coclor_3:
                textColorChange(4);
                break;
            case R.id.addTEXT_coclor_4:
                textColorChange(5);
                break;
            case R.id.addTEXT_coclor_5:
                textColorChange(6);
                break;
            case R.id.addTEXT_coclor_6:
                textColorChange(7);
                break;
            case R.id.addTEXT_coclor_7:
                textColorChange(8);
                break;
            case R.id.addTEXT_coclor_8:
                textColorChange(9);
                break;
            case R.id.addTEXT_coclor_9:
                textColorChange(10);
                break;
        }
    }


    /**
     * 字体颜色切换
     *
     * @param selectPoint 第几个
     */
    private void textColorChange(int selectPoint) {
        // The same position feeds either the text colour or the frame colour, depending on the
        // current tab. Position 1 sets nothing here and leaves the sticker's colour as it is, such
        // as one set in onColorSelection.
        if (hasSelectTextColor) {
            if (selectPoint >= 2) {
                currentTextColorPosition = selectPoint;
                mTextStickerView.setTextColor(getResources().getColor(textColors[selectPoint - 2]));
            }

        } else {
            if (selectPoint >= 2) {
                currentTextBoundColorPosition = selectPoint;
                mTextStickerView.setTextFramColor(getResources().getColor(textColors[selectPoint - 2]));
            }
        }

        // Hides every marker first so that only one stays visible; a position outside 1 to 10
        // leaves all of them hidden.
        selectColor_1.setAlpha(0f);
        selectColor_2.setAlpha(0f);
        selectColor_3.setAlpha(0f);
        selectColor_4.setAlpha(0f);
        selectColor_5.setAlpha(0f);
        selectColor_6.setAlpha(0f);
        selectColor_7.setAlpha(0f);
        selectColor_8.setAlpha(0f);
        selectColor_9.setAlpha(0f);
        selectColor_10.setAlpha(0f);

        switch (selectPoint) {
            case 1:
                selectColor_1.setAlpha(1f);
                break;
            case 2:
                selectColor_2.setAlpha(1f);
                break;
            case 3:
                selectColor_3.setAlpha(1f);
                break;
            case 4:
                selectColor_4.setAlpha(1f);
                break;
            case 5:
                selectColor_5.setAlpha(1f);
                break;
            case 6:
                selectColor_6.setAlpha(1f);
                break;
            case 7:
                selectColor_7.setAlpha(1f);
                break;
            case 8:
                selectColor_8.setAlpha(1f);
                break;
            case 9:
                selectColor_9.setAlpha(1f);
                break;
            case 10:
                selectColor_10.setAlpha(1f);
                break;
        }
    }

    /**
     * Switches between three bottom tabs: text colour, frame colour and presets. The first two
     * show the colour panel and restore that mode's stored marker. The preset tab shows the list
     * and leaves hasSelectTextColor as it was. Each case paints the chosen tab red, the others
     * grey, and swaps the panel background.
     */
    public void imageAddTextGraffitiAction(View view) {
        switch (view.getId()) {
            case R.id.imageAddText_textColor:
                hasSelectTextColor = true;
                // Reapplies the stored text position so the marker and colour match this mode.
                textColorChange(currentTextColorPosition);
                RelativeLayout icContainer = findViewById(R.id.imageAddText_textColor_itme);
                LinearLayout exampleContainer = findViewById(R.id.imageAddText_example_itme);
                icContainer.setVisibility(View.VISIBLE);
                exampleContainer.setVisibility(View.GONE);

                TextView textColoer = (TextView) view;
                TextView textBounds = findViewById(R.id.imageAddText_textFrame);
                TextView exampleText = findViewById(R.id.imageAddText_example);

                textColoer.setTextColor(Color.parseColor("#f62b2e"));
                textBounds.setTextColor(Color.parseColor("#4f4e4e"));
                exampleText.setTextColor(Color.parseColor("#4f4e4e"));
                bottomLayout.setBackgroundResource(R.drawable.coclor_down_bg_1);
                break;
            case R.id.imageAddText_textFrame:
                hasSelectTextColor = false;
                textColorChange(currentTextBoundColorPosition);
                icContainer = findViewById(R.id.imageAddText_textColor_itme);
                exampleContainer = findViewById(R.id.imageAddText_example_itme);
                icContainer.setVisibility(View.VISIBLE);
                exampleContainer.setVisibility(View.GONE);

                TextView textFrame = (TextView) view;
                TextView textColor = findViewById(R.id.imageAddText_textColor);
                exampleText = findViewById(R.id.imageAddText_example);

                textColor.setTextColor(Color.parseColor("#4f4e4e"));
                textFrame.setTextColor(Color.parseColor("#f62b2e"));
                exampleText.setTextColor(Color.parseColor("#4f4e4e"));
                bottomLayout.setBackgroundResource(R.drawable.coclor_down_bg_2);
                break;
            case R.id.imageAddText_example:
                icContainer = findViewById(R.id.imageAddText_textColor_itme);
                exampleContainer = findViewById(R.id.imageAddText_example_itme);
                icContainer.setVisibility(View.GONE);
                exampleContainer.setVisibility(View.VISIBLE);

                textBounds = findViewById(R.id.imageAddText_textFrame);
                textColor = findViewById(R.id.imageAddText_textColor);
                exampleText = (TextView) view;

                textColor.setTextColor(Color.parseColor("#4f4e4e"));
                textBounds.setTextColor(Color.parseColor("#4f4e4e"));
                exampleText.setTextColor(Color.parseColor("#f62b2e"));
                bottomLayout.setBackgroundResource(R.drawable.coclor_down_bg_3);
                break;
        }
    }

    /**
     * Stores position 1 for the active mode so that coming back to this tab highlights the custom
     * marker, not an older palette one.
     */
    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, int selectedColor) {
        if (hasSelectTextColor) {
            // 字体颜色
            currentTextColorPosition = 1;
            mTextStickerView.setTextColor(selectedColor);
        } else {
            // 字体边框颜色
            mTextStickerView.setTextFramColor(selectedColor);
            currentTextBoundColorPosition = 1;
        }
        // Only moves the marker to slot 1; the colour itself was applied just above.
        textColorChange(1);
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {
        // Redraws the marker for the active mode's stored position; a palette position also gets
        // its colour applied again.
        if (hasSelectTextColor) {
            textColorChange(currentTextColorPosition);
        } else {
            textColorChange(currentTextBoundColorPosition);
        }
    }
}
