/*
 * Draws a 3x3 pattern-lock grid and records the cells a finger passes through as an ordered list
 * of indices 0 to 8. setIsLockScreen must run first, because it loads the cell bitmaps that
 * measuring, onSizeChanged and initData read; onSizeChanged then spaces the cells and builds them.
 * A press resets the grid, moves add cells and fill in skipped middle cells, and a release asks
 * the PicPwdListener to check getIndex. The listener may call pwdError to show the pattern in
 * error colours and clear it a second later; getBitmap renders a numbered 300px hint image.
 */
package com.nordetix.vrlockscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.bean.PicPwdBean;
import com.nordetix.vrlockscreen.utils.LogUtil;

import java.util.ArrayList;

public class PicPwdView extends View {
    private Bitmap normal;// 原始九宫格图
    private Bitmap error;// 密码错误时的九宫格图
    private Bitmap dirError;// 密码错误时的方向箭头图片
    private Bitmap right;// 正确密码高亮后九宫格图
    private Bitmap dirRight;// 正确密码方向箭头图片
    private ArrayList<PicPwdBean> list = new ArrayList<PicPwdBean>();// 封装单位图案的信息的集合
    private ArrayList<Point> pointList = new ArrayList<Point>();// 移动点的集合
    private ArrayList<Integer> index = new ArrayList<Integer>();// 保存密码索引的集合
    private Paint line = new Paint();// 画笔
    /**
     * End of the trailing segment drawn from the last selected centre: it follows the finger while
     * moving and snaps back to that centre on release or error.
     */
    private Point stopPoint = new Point();// 刚刚结束移动时所在的点

    private boolean isRightPwd = true;// 密码是否正确的标志
    private boolean canTouch = true;// 是否可以进行触摸操作
    private boolean pathvisi = true;// 是否显示手指移动所留下的痕迹
    private int spaceX;// X轴上图片之间的间隔
    private int spaceY;// Y轴上图片之间的间隔
    private int heightY = 4;// 图形View的高度比例
    private int circleInWidth;// 连线宽度
    /**
     * Subtracted from the arrow's top when drawing so the arrow is centred on the connecting line;
     * stays zero if dirRight failed to load.
     */
    private int Triangle;// 方向箭头图片高度的一半
    private ViewPager mViewPager;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view, and pwdError's delayed reset runs there.
     */
    private Handler mHandler = new Handler();
    private PicPwdListener ppl;
    private boolean isLockScreen;
    private Context mContext;

    public PicPwdView(Context context) {
        super(context);
    }

    public PicPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 获取填写密码的索引数组
     *
     * @return 保存密码索引的数组
     */
    public ArrayList<Integer> getIndex() {
        // Returns the live list, not a copy; the next initData clears it, so a caller must read it
        // before the next press or reset.
        return index;
    }

    /**
     * 设置View的高度比例
     */
    public void setHeight(int y) {
        heightY = y;
    }

    /**
     * 是否显示手指移动的痕迹
     */
    public void setPath(boolean isVisi) {
        pathvisi = isVisi;
    }

    public void setPpl(PicPwdListener ppl) {
        this.ppl = ppl;
    }

    /**
     * 密码错误时的处理函数
     */
    public void pwdError() {
        // Switches the drawing to the error look: the line colour, isRightPwd (which makes ondraw
        // use dirError arrows) and the bitmap of each selected cell.
        line.setColor(getResources().getColor(R.color.password_line_error));
        isRightPwd = false;
        int s = pointList.size();
        if (s > 0) {
            // Snaps the trailing segment back to the last centre so no stray line points to where
            // the finger left.
            stopPoint
                    .set(pointList.get(s - 1).x, pointList.get(s - 1).y);
            invalidate();
        }
        for (int i = 0; i < list.size(); i++) {
            PicPwdBean ppb = list.get(i);
            if (ppb.isClicked())
                ppb.setPic(error);
        }
        invalidate();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets after one second unless a new touch is in progress. A new ACTION_DOWN
                // resets anyway, and its release cancels this reset.
                if (!isTouching) {
                    initData();
                    invalidate();
                }

            }
        }, 1000);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * 返回一个有密码提示的图
     *
     * @return 带编号的九宫格提示图
     */
    public Bitmap getBitmap() throws OutOfMemoryError, Exception {
        // Rebuilds the grid for a 300x300 canvas; this replaces the on-screen cell positions and
        // clears any entered pattern until the next real size change.
        this.onSizeChanged(300, 300, 0, 0);
        Bitmap b = Bitmap.createBitmap(300, 300,
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        Paint p2 = new Paint();
        p2.setColor(Color.WHITE);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(25);
        textPaint.setAntiAlias(true);
        FontMetrics fm = textPaint.getFontMetrics();
        // drawText places the baseline at y, so adding a quarter of bottom minus ascent to the
        // centre's y roughly centres each digit; the digit is the loop index, which equals the
        // cell index because initData adds cells row by row.
        float textHeight = fm.bottom - fm.ascent;
        for (int i = 0; i < list.size(); i++) {
            float textWidth = textPaint.measureText(String.valueOf(i));
            PicPwdBean ppb = list.get(i);
            c.drawBitmap(ppb.getPic(), ppb.getStartX(), ppb.getStartY(),
                    null);
            c.drawText(String.valueOf(i),
                    ppb.getCenterX() - textWidth / 2, ppb.getCenterY()
                            + textHeight / 4, textPaint);
        }
        return b;
    }

    /**
     * 根据是否锁屏加载九宫格图片
     */
    private void initBitmap() {
        try {
            error = BitmapFactory.decodeResource(getResources(),
                    R.drawable.gesture_error);
            dirError = BitmapFactory.decodeResource(getResources(),
                    R.drawable.gesture_error_arrow);
            // The error bitmaps are shared; only the normal, pressed and arrow images differ
            // between lock-screen and in-app use. If decoding runs out of memory, the fields not
            // yet reached keep whatever they held before.
            if (isLockScreen) {
                normal = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_normal2);
                right = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_press2);
                dirRight = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_arrow2);
            } else {
                normal = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_normal1);
                right = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_press1);
                dirRight = BitmapFactory.decodeResource(getResources(),
                        R.drawable.gesture_arrow1);
            }
        } catch (OutOfMemoryError ofe) {
            Log.i("View", "Bitmap OutOfMemoryError");
        }
    }

    /**
     * 布局控件初始化函数
     */
    public void initData() {

        pointList.clear();
        index.clear();
        list.clear();
        isRightPwd = true;
        int ind = 0;
        // Cells are built row by row, so index = row*3 + column; for example index 5 is row 1,
        // column 2, with startX = 2*(spaceX + cell width) and startY = spaceY + cell height. Its
        // Rect, equal to the bitmap bounds, is the hit area that setClickPoint tests.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                PicPwdBean ppb = new PicPwdBean();
                float startX = spaceX * j + (normal.getWidth() * j);
                float startY = spaceY * i + (normal.getHeight() * i);
                ppb.setIndex(ind++);
                ppb.setPic(normal);
                ppb.setClicked(false);
                ppb.setStartX(startX);
                ppb.setStartY(startY);
                ppb.setCenterX(startX + normal.getWidth() / 2);
                ppb
                        .setCenterY(startY + normal.getHeight() / 2);
                ppb.setRect(new Rect((int) startX, (int) startY,
                        (int) startX + normal.getWidth(), (int) startY
                                + normal.getHeight()));
                list.add(ppb);
            }
        }
    }

    /**
     * View尺寸改变时重新计算间隔并初始化九宫格
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spreads three cells across the width with two equal gaps; for example w=900 and 200px
        // cells give spaceX=150, so the columns start at 0, 350 and 700. spaceY reuses the same
        // gap, which keeps the grid square, as onMeasure makes the view square.
        spaceX = (w - (normal.getWidth() * 3)) / 2;
        spaceY = spaceX;
        // The line is about 15% of a cell wide: 200/6.67 is 29.98, which truncates to 29.
        circleInWidth = (int) (normal.getWidth() / 6.67f);
        if (dirRight != null) {
            Triangle = dirRight.getHeight() / 2;
        }
        initData();
        line.setAntiAlias(true);
        line.setARGB(255, 155, 155, 155);
        line.setStrokeWidth(circleInWidth);
    }

    // 测量控件的大小，高度与宽度相同
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width decides the size: the height is measured just for the log, and the view
        // is set to w by w.
        int h = measureHeight(heightMeasureSpec);
        int w = measureWidth(widthMeasureSpec);
        LogUtil.e("onMeasure:" + w + ":" + h);
        setMeasuredDimension(w, w);
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Outside EXACTLY mode the natural width is three cells plus two gaps; before the first
        // onSizeChanged spaceX is 0, so this is just three cell widths.
        result = normal.getWidth() * 3 + spaceX * 2;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        result = normal.getHeight() * 3 + spaceY * 2;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ondraw(canvas);
    }

    private void ondraw(Canvas canvas) {
        int s = pointList.size();
        // With the path hidden the line paint becomes fully transparent, so lines are still drawn
        // but unseen, while the arrows are drawn with no paint and stay visible.
        if (!pathvisi) {
            line.setAlpha(0);
        }
        if (s > 0) {
            for (int j = 0; j < s; j++) {
                if (j + 1 < s) {
                    canvas.drawLine(pointList.get(j).x,
                            pointList.get(j).y, pointList.get(j + 1).x,
                            pointList.get(j + 1).y, line);
                }
            }
            // The last segment runs from the newest selected centre to stopPoint and forms the
            // line that trails the finger.
            canvas.drawLine(pointList.get(s - 1).x,
                    pointList.get(s - 1).y, stopPoint.x, stopPoint.y, line);
            for (int i = 0; i < s; i++) {
                if (i + 1 < s) {
                    int x1 = pointList.get(i).x;
                    int y1 = pointList.get(i).y;
                    int x2 = pointList.get(i + 1).x;
                    int y2 = pointList.get(i + 1).y;
                    canvas.save();
                    double dir = 0;
                    // acos of dx over the segment length gives 0 to 180 degrees; since screen y
                    // grows downward, segments going up (y2 < y1) become 360 minus that. For
                    // example (100,300) to (100,100) gives acos(0)=90, so dir=270, pointing up; a
                    // segment straight to the left gives acos(-1)=180.
                    if (y2 >= y1) {
                        dir = Math.toDegrees(Math.acos((x2 - x1)
                                / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
                                * (y2 - y1))));
                    } else {

                        dir = 360
                                - Math.toDegrees(Math.acos((x2 - x1)
                                / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
                                * (y2 - y1))));
                    }
                    double hu = Math.toRadians(dir);
                    // The arrow starts at the cell's edge towards the next cell, centred on the
                    // line, and points along it once the canvas is rotated.
                    float edgeX = x1 + (float) Math.cos(hu) * (normal.getWidth() / 2);
                    float edgeY = y1 + (float) Math.sin(hu) * (normal.getHeight() / 2);
                    // Rotating the canvas about the edge point lets the bitmap be placed as if it
                    // pointed right at angle 0; save and restore keep each rotation from affecting
                    // the next arrow or the cells.
                    canvas.rotate((float) dir, edgeX, edgeY);
                    canvas.drawBitmap(isRightPwd ? dirRight : dirError, edgeX, edgeY - Triangle, null);
                    canvas.restore();
                }
            }
        }
        // Cells are drawn after the lines and arrows, so they cover the line ends inside each
        // cell.
        for (int i = 0; i < list.size(); i++) {
            PicPwdBean ppb = list.get(i);
            canvas.drawBitmap(ppb.getPic(), ppb.getStartX(), ppb.getStartY(),
                    null);
        }
    }

    /**
     * Selects at most one new cell per event: the first unselected cell whose bounds contain the
     * touch. Selected cells are skipped, so passing over one again adds nothing.
     */
    private void setClickPoint(MotionEvent event) {
        for (int i = 0; i < list.size(); i++) {
            PicPwdBean ppb = list.get(i);
            if (!ppb.isClicked()) {
                if (ppb.getRect().contains((int) event.getX(),
                        (int) event.getY())) {
                    if (index.size() > 0) {
                        int num = index.get(index.size() - 1);
                        // 跨过中间点时自动把中间点加入密码
                        if (num == 0 && ppb.getIndex() == 2
                                || num == 2 && ppb.getIndex() == 0
                                || num == 2 && ppb.getIndex() == 8
                                || num == 8 && ppb.getIndex() == 2
                                || num == 6 && ppb.getIndex() == 8
                                || num == 8 && ppb.getIndex() == 6
                                || num == 0 && ppb.getIndex() == 6
                                || num == 6 && ppb.getIndex() == 0
                                || num == 0 && ppb.getIndex() == 8
                                || num == 8 && ppb.getIndex() == 0
                                || num == 2 && ppb.getIndex() == 6
                                || num == 6 && ppb.getIndex() == 2
                                || num == 1 && ppb.getIndex() == 7
                                || num == 7 && ppb.getIndex() == 1
                                || num == 3 && ppb.getIndex() == 5
                                || num == 5 && ppb.getIndex() == 3) {
                            // The skipped cell's index is the mean of the two ends: 0 to 8 gives
                            // 4, 2 to 8 gives 5, and 3 to 5 gives 4. It is added only if not yet
                            // selected, and before the reached cell, so the order follows the
                            // stroke.
                            PicPwdBean pb = list.get((ppb.getIndex() + num) / 2);
                            if (!pb.isClicked()) {
                                Point p1 = new Point(
                                        (int) pb.getCenterX(),
                                        (int) pb.getCenterY());
                                pointList.add(p1);
                                index.add(pb.getIndex());
                                pb.setPic(right);
                                pb.setClicked(true);
                            }
                        }
                    }
                    Point p = new Point((int) ppb.getCenterX(), (int) ppb
                            .getCenterY());
                    pointList.add(p);
                    index.add(ppb.getIndex());
                    ppb.setPic(right);
                    ppb.setClicked(true);
                    // stopPoint jumps to the new centre, so the trailing line restarts there until
                    // the next move sets it to the finger.
                    stopPoint.set((int) ppb.getCenterX(), (int) ppb
                            .getCenterY());
                    return;
                }
            }
        }

    }

    /**
     * True from a press until its release or cancel; pwdError's delayed reset reads it.
     */
    private boolean isTouching;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When canTouch is false, events are ignored but still consumed.
        if (canTouch) {
            // The line colour goes back to the normal colour on every event, which undoes
            // pwdError's error colour for the new stroke.
            if (isLockScreen)
                line.setColor(getResources().getColor(R.color.password_line_right2));
            else
                line.setColor(getResources().getColor(R.color.password_line_right1));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouching = true;
                // Stops a parent ViewPager from taking the stroke as a page swipe until the finger
                // lifts or the gesture is cancelled.
                if (mViewPager != null)
                    mViewPager.requestDisallowInterceptTouchEvent(true);
                // A press always starts a fresh pattern and discards any earlier selection, even
                // one still shown in error colours.
                initData();
                invalidate();
                setClickPoint(event);
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setClickPoint(event);
                stopPoint.set((int) event.getX(), (int) event
                        .getY());
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouching = false;
                mHandler.removeCallbacksAndMessages(null);
                if (mViewPager != null)
                    mViewPager.requestDisallowInterceptTouchEvent(false);
                // The listener is asked to check only when at least one cell was chosen, and ppl
                // must be set by then; a release with no cells leaves the empty grid as it is.
                int s = pointList.size();
                if (s > 0) {
                    stopPoint.set(pointList.get(s - 1).x,
                            pointList.get(s - 1).y);
                    invalidate();
                    ppl.checkPicPwd();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture is not checked, but it ends the touch like a release.
                isTouching = false;
                if (mViewPager != null)
                    mViewPager.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning true for every action, even while touch is disabled, keeps this view the
        // target of the rest of the gesture.
        return true;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * @param isLockScreen the isLockScreen to set
     */
    public void setIsLockScreen(boolean isLockScreen) {
        // Loads the bitmap set for the chosen mode. Because onMeasure and onSizeChanged read
        // normal, this must run before layout; a later call changes cells only once the next
        // initData rebuilds them.
        this.isLockScreen = isLockScreen;
        initBitmap();
    }

    public interface PicPwdListener {
        /**
         * 图形密码被确认后的处理
         */
        void checkPicPwd();
    }

}
