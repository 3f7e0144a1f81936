/*
 * An ImageView with the two usual constructors and no added behaviour; TextStickerView reads its
 * drawable, padding and image matrix.
 */
package com.mellario.gifmaker.imageaddtext.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示帧图片的 ImageView，文字贴纸按它的图片矩阵映射到图片上
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
