/*
 * Takes touch input as strokes and draws three layers: a gray bottom image stretched to the view,
 * a committed result bitmap, and a view-sized live bitmap that holds the stroke in progress. A
 * finger down starts a PointPath, each move extends it and asks for a delayed redraw, and lifting
 * the finger merges the live layer into the result and marks the frame for saving. Undo, redo and
 * frame loads set a flag that makes onDraw rebuild the result layer by replaying the stored path
 * list. After a touch up, undo, redo or three-argument image load, onDraw hands a snapshot to a
 * worker thread that writes the result image and a thumbnail and then notifies the frame listener.
 */
package com.mellario.gifmaker.sketch.workbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.mellario.gifmaker.sketch.SketchModel;

import java.util.ArrayList;

/**
 * 用于处理画板的控件
 */
public class PathView extends SurfaceView {

    private static final String TAG = PathView.class.getSimpleName();
    // 缓存当前的操作步骤
    private ArrayList<PointPath> mUserAllPaths;
    // 当前操作路径点
    private PointPath mCurrentPath = null;
    private PointF mCurrentPoint = null;
    // 画笔颜色
    private PointPath.ColorType mCurrentPathColorType = PointPath.ColorType.PEN_0;
    //画笔类型
    private PointPath.PenType mCurrentPenType = PointPath.PenType.PEN_DEFAULT;
    //自定义颜色
    private int mCustomColor = -1;

    // 临时绘制画布。
    protected Canvas tempCanvas = null;
    /**
     * Live layer, always view-sized and cleared at the start of every onDraw, so it holds only
     * what the current pass draws into it.
     */
    protected Bitmap mBitmap = null;

    // 加载底图
    private Bitmap resultBitmap = null;
    /**
     * Result layer of committed pixels; it can differ from the view size when decoded from a file,
     * and onDraw stretches it to fit.
     */
    protected Canvas resultCanvas = null;

    // 画板绘画图层中的背景图层
    private Bitmap mBottomBitmap = null;
    // 画笔控制器
    private Paint mPaint = null;
    // 画板的底色
    protected int mBitmapBackground = Color.WHITE;


    // 默认状态 -- 画笔宽度
    protected int mPointWidth;
    // 标识是否需要重绘所有路径
    private boolean overDrow = false;

    /**
     * Path of the loaded frame image, used as the save target for the result and, with a suffix
     * appended, for the thumbnail.
     */
    private String tempCachePath = null;

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PathView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    /**
     * Only the path lists are made here; the bitmaps wait for onSizeChanged because the view has
     * no size yet.
     */
    private void init() {
        mUserAllPaths = new ArrayList<>();
        mUserAllUndonePaths = new ArrayList<>();
        setBackgroundColor(mBitmapBackground);
    }

    /**
     * view 的尺寸发生变更时回调
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both layers are recreated at the new size, so anything drawn or loaded before a resize
        // is dropped.
        super.onSizeChanged(w, h, oldw, oldh);

        // 绘画图层的画布初始化
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(mBitmap);

        // 背景图层的画布初始化
        resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);

        // 初始化画笔
        mPaint = new Paint();
    }

    /**
     * 当前view重绘时
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each axis is scaled on its own so the gray image fills the view exactly, e.g. a
        // 1080×1920 image in a 540×960 view is drawn at 0.5 on both axes.
        if (mBottomBitmap != null) {
            Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
            matrix.postScale(getWidth() * 1f / mBottomBitmap.getWidth(), getHeight() * 1f / mBottomBitmap.getHeight());// 创建缩放比例
            canvas.drawBitmap(mBottomBitmap, matrix, mPaint);
        }

        // 清空绘制画布。
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 已被移除的路径不显示
        if (overDrow && mUserAllPaths.size() >= 0) {
            // Rebuild: the strokes are replayed onto the cleared live layer, and the result layer
            // becomes a view-sized copy of that replay, replacing whatever it held, including an
            // image decoded from file; the live layer is then cleared again so the replay is not
            // drawn twice.
            overDrow = false;
            // 清空显示画布
            resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (PointPath drawPath : mUserAllPaths) {
                drawPath.disPlayPath(tempCanvas, getContext());
            }
            resultBitmap = Bitmap.createBitmap(mBitmap);
            resultCanvas = new Canvas(resultBitmap);
            // 清空绘制画布。
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Eraser strokes go straight onto the result layer so that CLEAR mode removes committed
        // pixels; other pens go to the live layer, which is redrawn from scratch on each pass.
        if (mCurrentPath != null) {
            // 处理橡皮擦
            if (mCurrentPenType.equals(PointPath.PenType.ERASER)) {
                mCurrentPath.disPlayPath(resultCanvas, getContext());
            } else {
                mCurrentPath.disPlayPath(tempCanvas, getContext());
            }
        }

        // 绘制背景图层
        if (resultBitmap != null) {
            Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
            matrix.postScale(getWidth() * 1f / resultBitmap.getWidth(), getHeight() * 1f / resultBitmap.getHeight());// 创建缩放比例
            canvas.drawBitmap(resultBitmap, matrix, mPaint);
        }

        // 绘制画笔显示图层
        canvas.drawBitmap(mBitmap, 0, 0, null);

        // This runs once per flagged change: finger up, undo, redo, or loading a frame with its
        // paths. The flag is cleared here so later redraws don't save again. Saving and the
        // listener call happen on a new worker thread, not the UI thread. What they save is taken
        // here, so that later strokes, undos and frame changes don't reach it.
        if (mOneFrameLinster != null && isTouchUp) {
            isTouchUp = false;
            final Bitmap resultBitmap = this.resultBitmap == null ? null : Bitmap.createBitmap(this.resultBitmap);
            final String tempCachePath = this.tempCachePath;
            //复制画笔路径
            final ArrayList<PointPath> list = new ArrayList<>(mUserAllPaths);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (resultBitmap != null) {
                        String panelPath = BitmapUtils.savebitmap(getContext(), resultBitmap, tempCachePath).getPath();

                        //生成缩略图、
                        float w_h=resultBitmap.getWidth()*1f /resultBitmap.getHeight();
                        // The thumbnail is 150 px high with its width taken from the aspect ratio
                        // and truncated: a 1080×1920 result gives 0.5625 × 150 = 84.375, so
                        // 84×150.
                        float thumbHeight=150;
                        float thumbWidth=w_h*thumbHeight;
                        Bitmap thumbBitmap = Bitmap.createScaledBitmap(  resultBitmap, (int)thumbWidth,(int)thumbHeight, true);
                        BitmapUtils.savebitmap(getContext(),thumbBitmap,tempCachePath+"thumb.png");

                        // The frame model pairs the saved file path with the path list copied on
                        // the UI thread.
                        SketchModel frameModel = new SketchModel(panelPath, list);
                        mOneFrameLinster.onFrameComplete(frameModel, resultBitmap);
                    }
                }
            }).start();
        }


    }

    // 撤销后移除的路径列表 -- 用于重做
    private ArrayList<PointPath> mUserAllUndonePaths;

    /**
     * Set by touch up, undo, redo and the three-argument image load; onDraw consumes it to trigger
     * exactly one save.
     */
    private boolean isTouchUp=false;
    //用户操作
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // 当前操作点
        mCurrentPoint = new PointF(x, y);
        switch (event.getAction()) {
            // Pen type, color and width are copied into the new path here, so changing them
            // mid-stroke only affects the next stroke.
            case MotionEvent.ACTION_DOWN:
                Log.i("action test", "finger down");
                // 创建一个新的path对象
                mCurrentPath = PointPath.newPointPathInstance(mCurrentPoint, mCurrentPenType);
                // 绑定画笔颜色等参数
                mCurrentPath.setCurrentPenType(mCurrentPenType);
                // 绑定颜色类型与自定义颜色
                mCurrentPath.setCurrentPathColorType(mCurrentPathColorType,mCustomColor);
                mCurrentPath.setCurrentWidth(mPointWidth);
                break;
            case MotionEvent.ACTION_UP:
                isTouchUp = true;
                Log.i("action test", "finger up");
                if (mCurrentPath != null) {
                    mCurrentPath.savePointToPath(mCurrentPoint);
                    mUserAllPaths.add(mCurrentPath);
                    // The whole stroke is drawn as onDraw would, since the last redraw may lack
                    // its latest points, or a tap its only dot.
                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mCurrentPath.disPlayPath(mCurrentPenType.equals(PointPath.PenType.ERASER) ? resultCanvas : tempCanvas, getContext());
                }


                // Merge the live layer onto a copy of the result layer. mBitmap is view-sized and
                // is stretched to the result size: a 540×960 view over a 1080×1920 loaded image is
                // drawn at 2× on both axes.
                Bitmap bgBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bgBitmap);
                canvas.drawBitmap(resultBitmap, 0, 0, null);
                RectF rectF = new RectF(0, 0, resultBitmap.getWidth(),resultBitmap.getHeight());
                Rect rect = new Rect(0, 0, mBitmap.getWidth(),mBitmap.getHeight());
                canvas.drawBitmap(mBitmap,rect,rectF,null);

                // The merged copy becomes the result layer; the live layer is not cleared here,
                // but the next onDraw clears it before drawing.
                resultBitmap = bgBitmap;
                resultCanvas = new Canvas(resultBitmap);

                // Clearing the current path keeps onDraw from drawing the finished stroke a second
                // time over the merged result.
                mCurrentPath = null;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("action test", "finger move");
                if (mCurrentPath == null) {
                    break;
                }
                mCurrentPath.savePointToPath(mCurrentPoint);
                // Moves ask for a redraw 40 ms later instead of at once; the points still
                // accumulate in the path, so none are lost between redraws.
                postInvalidateDelayed(40);
                break;

        }
        // Returning true for every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    public void useEraser() {
        mCurrentPenType = PointPath.PenType.ERASER;
    }

    public void changePentype(PointPath.PenType type) {
        mCurrentPenType = type;
    }

    public PointPath.PenType getmCurrentPenType() {
        return mCurrentPenType;
    }

    /**
     * 设置画笔颜色
     *
     * @param selctPaintColor 颜色序号
     */
    public void setPaintColor(int selctPaintColor) {
        // Maps 0 to 9 onto the matching ColorType slot; any other number falls back to the first
        // slot.
        switch (selctPaintColor) {
            case 0:
                mCurrentPathColorType = PointPath.ColorType.PEN_0;
                break;
            case 1:
                mCurrentPathColorType = PointPath.ColorType.PEN_1;
                break;
            case 2:
                mCurrentPathColorType = PointPath.ColorType.PEN_2;
                break;
            case 3:
                mCurrentPathColorType = PointPath.ColorType.PEN_3;
                break;
            case 4:
                mCurrentPathColorType = PointPath.ColorType.PEN_4;
                break;
            case 5:
                mCurrentPathColorType = PointPath.ColorType.PEN_5;
                break;
            case 6:
                mCurrentPathColorType = PointPath.ColorType.PEN_6;
                break;
            case 7:
                mCurrentPathColorType = PointPath.ColorType.PEN_7;
                break;
            case 8:
                mCurrentPathColorType = PointPath.ColorType.PEN_8;
                break;
            case 9:
                mCurrentPathColorType = PointPath.ColorType.PEN_9;
                break;
            default:
                mCurrentPathColorType = PointPath.ColorType.PEN_0;
                break;
        }
    }

    /**
     * Takes effect only for strokes started afterwards, and only while the first color slot is
     * selected; -1 turns it off.
     */
    public void setmCustomColor(int mCustomColor) {
        this.mCustomColor = mCustomColor;
    }

    /**
     * 设置画笔宽度
     *
     * @param strock
     */
    public void setPaintWidth(int strock) {
        mPointWidth = strock;
    }

    /**
     * 撤销上一步操作
     */
    public void undoPathPrevious() {//撤回
        // Moves the newest stroke onto the redo list and flags both a replay and a save; with no
        // strokes, nothing happens.
        if (mUserAllPaths.size() > 0) {
            PointPath tempPath = mUserAllPaths.get(mUserAllPaths.size() - 1);
            mUserAllUndonePaths.add(tempPath);
            mUserAllPaths.remove(mUserAllPaths.size() - 1);
            overDrow = true;
            isTouchUp=true;
            invalidate();
        }
    }

    /**
     * 重做上一步操作
     */
    public void undoPathNext() {//前进
        // Puts the most recently undone stroke back at the end of the list; the redo list is
        // emptied only by updateUserPaths, not by drawing new strokes.
        if (mUserAllUndonePaths.size() > 0) {
            PointPath tempPath = mUserAllUndonePaths.get(mUserAllUndonePaths.size() - 1);
            mUserAllPaths.add(tempPath);
            mUserAllUndonePaths.remove(mUserAllUndonePaths.size() - 1);
            overDrow = true;
            isTouchUp=true;
            invalidate();
        }
    }

    /**
     * 清空路径列表
     */
    public void updateUserPaths() {
        if (mUserAllUndonePaths != null && mUserAllUndonePaths.size() > 0) {
            // removeAll with the list itself as argument empties it, like clear().
            mUserAllUndonePaths.removeAll(mUserAllUndonePaths);
        }
        if (mUserAllPaths != null && mUserAllPaths.size() > 0) {
            mUserAllPaths.removeAll(mUserAllPaths);
        }
    }



    /**
     * 用来添加选择图片
     *
     * @param filePath       当前绘画的图层图像
     * @param grayBitmapPath 底层灰度图像
     */
    public void addBackgroudImage(String filePath,String grayBitmapPath) {
        // Clears both path lists and flags a replay, but leaves isTouchUp unset, so no save
        // follows. decodeFile returns null for an unreadable file, which leaves that layer
        // undrawn.
        tempCachePath = filePath;
        updateUserPaths();
        overDrow = true;
        resultBitmap = BitmapFactory.decodeFile(filePath);
        mBottomBitmap = BitmapFactory.decodeFile(grayBitmapPath);
        invalidate();
    }

    /**
     * 用来添加选择图片
     *
     * @param filePath       当前绘画的图层图像
     * @param grayBitmapPath 底层灰度图像
     * @param userAllPaths   当前绘画的图层ppath集合
     */
    public void addBackgroudImage(String filePath,String grayBitmapPath, ArrayList<PointPath> userAllPaths) {
        tempCachePath = filePath;
        overDrow = true;
        resultBitmap = BitmapFactory.decodeFile(filePath);
        mBottomBitmap = BitmapFactory.decodeFile(grayBitmapPath);
        // Adopts the caller's list object, so strokes drawn afterwards are added to it too; unlike
        // the two-argument form, the redo list is kept and a save is flagged.
        mUserAllPaths = userAllPaths;
        isTouchUp=true;
        invalidate();
    }

    /**
     * 切换当前帧
     *
     * @param filePath
     * @param grayBitmapPath
     * @param userAllPaths
     */
    public void changeFrame(String filePath,String grayBitmapPath, ArrayList<PointPath> userAllPaths) {
        // Loads like the three-argument form, except that no save is flagged.
        tempCachePath = filePath;
        mUserAllPaths = userAllPaths;
        overDrow = true;
        resultBitmap = BitmapFactory.decodeFile(filePath);
        mBottomBitmap = BitmapFactory.decodeFile(grayBitmapPath);

        invalidate();
    }




    /**
     * 获取当前画布操作list
     */
    public ArrayList<PointPath> getCrrentFrameUserAllPaths() {
        // Returns the live list, not a copy, so the caller sees later strokes and undos.
        return mUserAllPaths;
    }


    /**
     * 画板绘图完成 -- 返回此帧的信息与图像
     */
    public interface FinshOneFrameLinster {
        void onFrameComplete(SketchModel sketchModel, Bitmap resultBitmap);
    }

    /**
     * 用于告诉当前操作对象此此步骤已经结束
     */
    private FinshOneFrameLinster mOneFrameLinster;

    public FinshOneFrameLinster getmOneFrameLinster() {
        return mOneFrameLinster;
    }

    public void setmOneFrameLinster(FinshOneFrameLinster linster) {
        mOneFrameLinster = linster;
    }

}
