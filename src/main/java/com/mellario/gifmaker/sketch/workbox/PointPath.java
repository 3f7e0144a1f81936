/*
 * Holds one stroke and renders it onto a canvas in one of four pen styles. Most pens build a Path
 * of segments between the touch points, while the crayon pen keeps the raw points and stamps a
 * tinted brush bitmap along each gap between them. Callers create an instance with
 * newPointPathInstance, then set the pen type, color and width before adding points or drawing,
 * since both savePointToPath and disPlayPath branch on the stored pen type. Colors come from two
 * ten-entry tables indexed by color slot, the second with alpha 128 for the marker pen.
 */
package com.mellario.gifmaker.sketch.workbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.mellario.gifmaker.R;

import java.util.ArrayList;

/**
 * 处理绘制点的集合 用于处理不同情况下的画笔
 */

public class PointPath {

    /**
     * ensureColor maps each constant PEN_n to index n of the color tables below.
     */
    public enum ColorType {
        PEN_0, PEN_1, PEN_2, PEN_3, PEN_4, PEN_5, PEN_6, PEN_7, PEN_8, PEN_9
    }

    public enum PenType {
        PEN_MARK, PEN_DEFAULT, PEN_CRAYON, ERASER
    }


    // 保存颜色的集合, 颜色代码。
    public static final int[] mPathColors = {
            Color.parseColor("#000000"),
            Color.parseColor("#8a561a"),
            Color.parseColor("#6c5ced"),
            Color.parseColor("#23a8e8"),
            Color.parseColor("#46be62"),
            Color.parseColor("#bbd33a"),
            Color.parseColor("#fec919"),
            Color.parseColor("#f39001"),
            Color.parseColor("#e54092"),
            Color.parseColor("#e73b66")
    };

    // 记号笔模式下的半透明路线颜色
    public static final int[] mMarkPathColors = {
            Color.argb(128, 0, 0, 0),
            Color.argb(128, 138, 86, 26),
            Color.argb(128, 108, 92, 239),
            Color.argb(128, 35, 168, 232),
            Color.argb(128, 70, 190, 98),
            Color.argb(128, 187, 211, 58),
            Color.argb(128, 254, 201, 25),
            Color.argb(128, 243, 144, 1),
            Color.argb(128, 229, 64, 146),
            Color.argb(128, 231, 59, 102)
    };
    /**
     * A single CLEAR mode object is shared by every eraser stroke.
     */
    private static PorterDuffXfermode sClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    // 作为静态量 -- 用来创建path对象
    private static volatile PointPath mPointPath = null;
    /**
     * 创建一个新的PointPath对象
     */
    public static synchronized PointPath newPointPathInstance(PointF point, PenType penType) {
        // A fresh object is built on each call; the static field only keeps the newest one, and
        // the removeAll on its new point list finds nothing to remove.
        mPointPath = new PointPath();
        // 清除已有点, 理论操作不会引起异常。
        mPointPath.mCrayonPaths.removeAll(mPointPath.mCrayonPaths);
        // For crayon the start point goes into the point list, otherwise it becomes the Path
        // start; a crayon start leaves mPrevPoint null, so the instance's own pen type must be set
        // to match before savePointToPath runs.
        if (penType.equals(PenType.PEN_CRAYON)) {
            // 保存当前绘图
            mPointPath.mCrayonPaths.add(point);
        } else {
            // 设置Path的起点。
            mPointPath.mPath.moveTo(point.x, point.y);
            // 记录上一个点
            mPointPath.mPrevPoint = point;
        }
        return mPointPath;
    }

    // 绘制路径
    private Path mPath = null;

    // 初始化之后为当前点
    private PointF mPrevPoint = null;

    // 用于绘制的画笔对象
    private Paint mPaint = null;

    private ColorType mCurrentPathColorType = ColorType.PEN_1;

    private PenType mCurrentPenType = PenType.PEN_DEFAULT;

    // 蜡笔用来保存路径点
    public ArrayList<PointF> mCrayonPaths = new ArrayList<>();

    /**
     * Built on the first crayon draw and reused afterwards, so the color and width at that moment
     * stay fixed for this stroke.
     */
    private Bitmap brushBitmap;

    private int currentWidth;
    /**
     * -1 means no custom color; only the first color slot uses it.
     */
    private int customColor=-1;

    public void setCurrentWidth(int width) {
        this.currentWidth = width;
    }

    /**
     * 包内构造方法。
     */
    PointPath() {
        mPath = new Path();
        mPaint = new Paint();
    }


    /**
     * 添加点到定制的绘制线路中
     *
     * @param currentPoint
     */
    public void savePointToPath(PointF currentPoint) {
        // For Path pens each new point adds a quadratic whose control point is its own start,
        // which traces a straight segment, so the stroke is a polyline through the touch points.
        if (mCurrentPenType.equals(PenType.PEN_CRAYON)) {
            // 保存当前绘图
            mCrayonPaths.add(currentPoint);
        } else {
            // 绘制轨迹
            mPath.quadTo(mPrevPoint.x, mPrevPoint.y, currentPoint.x, currentPoint.y);
            // 保存当前点更新path操作
            mPrevPoint = currentPoint;

        }
    }

    /**
     * 绘图流程。
     *
     * @param canvas 用于绘制的画布
     */
    public void disPlayPath(Canvas canvas, Context appContext) {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The color is looked up on every draw from the stroke's stored slot and pen type.
        int printColor = ensureColor(mCurrentPathColorType);

        switch (mCurrentPenType) {
            case PEN_MARK:
                mPaint.setColor(printColor);
                // 恢复正常绘画模式
                mPaint.setXfermode(null);
                // 设置连接处圆角
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                // 设置圆角
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                //设置空心
                mPaint.setStyle(Paint.Style.STROKE);
                // 设置抗锯齿
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                // 设置绘画宽度
                mPaint.setStrokeWidth(currentWidth);
                // 设置半透明.
                if (mCurrentPathColorType.equals(ColorType.PEN_0)) {
                    // For the first slot the alpha is forced to 128, so a custom color is made
                    // translucent as well; the other slots already carry alpha 128 from the marker
                    // table.
                    mPaint.setAlpha(128);
                }
                // 进行绘画
                canvas.drawPath(mPath, mPaint);
                break;
            case PEN_DEFAULT:
                mPaint.setColor(printColor);
                // 恢复正常绘画模式
                mPaint.setXfermode(null);
                // 设置连接处圆角
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                // 设置圆角
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                //设置空心
                mPaint.setStyle(Paint.Style.STROKE);
                // 设置抗锯齿
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                // 设置绘画宽度
                mPaint.setStrokeWidth(currentWidth);
                // 进行绘画
                canvas.drawPath(mPath, mPaint);
                break;
            // Drawing in CLEAR mode makes the covered pixels fully transparent in whatever bitmap
            // this canvas targets.
            case ERASER:
                // 设置为透明
                mPaint.setColor(Color.TRANSPARENT);
                // 设置橡皮擦模式.
                mPaint.setXfermode(sClearMode);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                // 设置圆角
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                //设置空心
                mPaint.setStyle(Paint.Style.STROKE);
                // 设置抗锯齿
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                // 设置绘画宽度
                mPaint.setStrokeWidth(currentWidth);
                // 进行绘画
                canvas.drawPath(mPath, mPaint);
                break;
            // Stamp spacing example: width 20 gives 20 × ln 20 ≈ 59.9, divided by 7 ≈ 8.56, so 8
            // px; width 2 gives about 0.198, truncated to 0 and raised to 1. A null brush paint
            // draws with default settings.
            case PEN_CRAYON:

                // 笔刷间距至少为1，否则细笔宽时步进为0
                int crayonGap = Math.max(1, (int) (currentWidth * Math.log(currentWidth) / 7));

                Paint brushPaint = null;// 创建Paint对象
                if (brushBitmap == null) {
                    brushBitmap = casualStroke(appContext, R.drawable.crayon, printColor, currentWidth);
                    Log.d("PointPath", "创建笔刷");
                }
                if (brushBitmap != null) {
                    // Half the brush width is subtracted so each stamp is centered on its point;
                    // the brush is square, so one offset serves both axes.
                    int bitmapSlopeLine = brushBitmap.getWidth() / 2;

                    if (mCrayonPaths != null && mCrayonPaths.size() > 0) {
                        // Each neighboring pair of points forms one segment, so a stroke with a
                        // single point, such as a tap, stamps nothing.
                        for (int i = 0; i < mCrayonPaths.size() - 1; i++) {
                            PointF startPoint = mCrayonPaths.get(i);
                            PointF endPoint = mCrayonPaths.get(i + 1);

                            float distance_x = endPoint.x - startPoint.x;// 横坐标偏移量
                            float distance_y = endPoint.y - startPoint.y;// 纵坐标偏移量
                            float draw_start_x = startPoint.x;// 绘制起点横坐标
                            float draw_start_y = startPoint.y;// 绘制起点纵坐标
                            float distanceXY = (float) Math.sqrt(distance_x * distance_x + distance_y * distance_y);// 总偏移量
                            float unit_x = distance_x / distanceXY;// 横坐标偏移量标准化
                            float unit_y = distance_y / distanceXY;// 纵坐标偏移量标准化
                            // The walk moves one gap along the unit direction before each stamp
                            // and stops once either accumulated offset passes that axis's span: a
                            // 20 px horizontal segment with gap 8 passes the check at 0, 8 and 16,
                            // stamping at 8, 16 and 24, the last 4 px past the end point.
                            float drawX = 0;// 横坐标偏移量累加
                            float drawY = 0;// 纵坐标偏移量累加

                            // 绘制笔触开始
                            while ((Math.abs(drawX) <= Math.abs(distance_x))
                                    && Math.abs(drawY) <= Math
                                    .abs(distance_y)) {
                                // 累加偏移量
                                drawX += crayonGap * unit_x;
                                drawY += crayonGap * unit_y;

                                canvas.save();
                                canvas.drawBitmap(brushBitmap, draw_start_x + drawX
                                                - bitmapSlopeLine,
                                        draw_start_y + drawY - bitmapSlopeLine,
                                        brushPaint);
                                canvas.restore();
                            }
                        }
                    }
                }
                break;


        }
    }

    /**
     * 确保涂鸦线路颜色
     *
     * @return 当前画笔类型与颜色类型对应的颜色
     */
    public int ensureColor(ColorType mCurrentType) {
        // Only the first slot honors customColor; the other slots read the marker table for
        // PEN_MARK and the plain table for other pens. Since -1 marks "no custom color", a custom
        // value of -1 (opaque white, 0xFFFFFFFF) falls back to the table.
        int printColor = -1;
        switch (mCurrentType) {
            case PEN_0:
                printColor = (customColor == -1 ? (PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[0] : mPathColors[0]) : customColor);
                break;
            case PEN_1:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[1] : mPathColors[1];
                break;
            case PEN_2:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[2] : mPathColors[2];
                break;
            case PEN_3:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[3] : mPathColors[3];
                break;
            case PEN_4:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[4] : mPathColors[4];
                break;
            case PEN_5:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[5] : mPathColors[5];
                break;
            case PEN_6:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[6] : mPathColors[6];
                break;
            case PEN_7:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[7] : mPathColors[7];
                break;
            case PEN_8:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[8] : mPathColors[8];
                break;
            case PEN_9:
                printColor = PenType.PEN_MARK.equals(mCurrentPenType) ? mMarkPathColors[9] : mPathColors[9];
                break;
        }
        return printColor;
    }

    /**
     * 设置画笔颜色
     *
     * @param currentPathColorType
     */
    public void setCurrentPathColorType(ColorType currentPathColorType,int customColor) {
        // The slot and color are only stored here and take effect on the next disPlayPath; for
        // crayon they matter only until the brush bitmap is first built.
        mCurrentPathColorType = currentPathColorType;
        this.customColor=customColor;
    }

    /**
     * 当前绑定的画笔类型
     *
     * @param currentPenType
     */
    public void setCurrentPenType(PenType currentPenType) {
        mCurrentPenType = currentPenType;
    }


    /**
     * Scales the whole source by separate x and y factors so the output is about newWidth ×
     * newHeight, e.g. a 64×64 source resized to 20×20 uses 0.3125 on both axes; a negative
     * newHeight returns null.
     */
    public Bitmap zoomBitmap(Bitmap bgimage, double newWidth,
                             double newHeight) {
        Bitmap bitmap = null;
        if (!(newHeight < 0) && !(newHeight < 0)) {
            // 获取这个图片的宽和高
            float width = bgimage.getWidth();
            float height = bgimage.getHeight();
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 计算宽高缩放率
            float sx = ((float) newWidth) / width;
            float sy = ((float) newHeight) / height;
            // 缩放图片动作
            matrix.postScale(sx, sy);
            bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                    (int) height, matrix, true);
        }
        return bitmap;
    }


    /**
     * 生成指定颜色与尺寸的笔刷图像
     *
     * @return 笔刷图像，缩放失败时为null
     */
    private Bitmap casualStroke(Context context, int transStroke, int settingColor, int settingWidth) {
        // The resource must be a BitmapDrawable for this cast to succeed.
        Bitmap srcbb = ((BitmapDrawable) context.getResources().getDrawable(transStroke)).getBitmap();

        // The texture is scaled to a square the size of the stroke width.
        srcbb = zoomBitmap(srcbb, settingWidth, settingWidth);

        if (srcbb == null) return null;
        // A mutable ARGB_8888 copy is needed because the canvas paints into it.
        Bitmap destBitmap = srcbb.copy(Bitmap.Config.ARGB_8888, true);
        // 获取画布
        Canvas bitmapCanvas = new Canvas();
        // destBitmap为操作的图层
        bitmapCanvas.setBitmap(destBitmap);

        // 为画布涂抹颜色
        Paint paintUnder = new Paint();
        paintUnder.setColor(settingColor);
        // drawPaint floods the whole copy with the stroke color, covering the texture it held.
        bitmapCanvas.drawPaint(paintUnder);

        // 为bt图片的全透明整合做铺垫工作。
        Paint paint = new Paint();
        paint.setFilterBitmap(true);// 设置滤镜
        // DST_OUT keeps the color only where the texture is transparent: the result alpha is color
        // alpha × (1 − texture alpha), so an opaque texture pixel becomes a hole and a clear one
        // stays full color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));// 设置合并模式
        bitmapCanvas.drawBitmap(srcbb, 0, 0, paint);// 合并图片

        return destBitmap;
    }


}
