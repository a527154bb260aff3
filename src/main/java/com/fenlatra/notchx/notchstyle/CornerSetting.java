/*
 * Draws filled rounded-corner masks at the screen corners from stored settings. The constructor
 * loads the paint colour with updateState and the radius and four corner flags with getInitData.
 * MainService calls updateState, updateRadiusForCorner or updateCorner when a setting changes,
 * then invalidates the view so draw repaints. Only a flag equal to 1 draws its corner, so an unset
 * flag (-1) leaves that corner empty.
 */
package com.fenlatra.notchx.notchstyle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;

import com.fenlatra.notchx.common.ConstantVariable;
import com.fenlatra.notchx.database.SharePreferenceDatabase;

public class CornerSetting extends View {

    private Paint mPaint = null;
    private Canvas mCanvas;
    private int mStatusBarHeight = 0;
    private int mColor = 0;

    private int mLB, mLT, mRB, mRT;
    private int mRadius;

    private WindowManager mWindowManager;
    private SharePreferenceDatabase mSPDatabase;

    public CornerSetting(Context context, WindowManager wm) {
        super(context);
        mSPDatabase = new SharePreferenceDatabase(context);
        mPaint = new Paint();
        mStatusBarHeight = getStatusBarHeight(context.getResources());
        mWindowManager = wm;
        // The colour is chosen before the first draw. With STATE_OF_CORNER unset or false, the
        // masks are painted transparent.
        updateState();
        getInitData();
    }

    public void getInitData() {
        mRadius = mSPDatabase.getIntItem(ConstantVariable.CORNER_RADIUS);
        mLB = mSPDatabase.getIntItem(ConstantVariable.CORNER_BOTTOM_LEFT);
        mLT = mSPDatabase.getIntItem(ConstantVariable.CORNER_TOP_LEFT);
        mRB = mSPDatabase.getIntItem(ConstantVariable.CORNER_BOTTOM_RIGHT);
        mRT = mSPDatabase.getIntItem(ConstantVariable.CORNER_TOP_RIGHT);
    }

    //获得状态栏高度
    public int getStatusBarHeight(Resources resources) {
        // Looks up the platform status_bar_height dimension by name. When it is absent the id is 0
        // and the height falls back to 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    public void updateState() {
        if (mSPDatabase.getBoolItem(ConstantVariable.STATE_OF_CORNER)) {
            mColor = Color.BLACK;
        } else {
            mColor = Color.TRANSPARENT;
        }
    }

    public void updateRadiusForCorner() {
        mRadius = mSPDatabase.getIntItem(ConstantVariable.CORNER_RADIUS);
    }

    public void updateCorner() {
        mLB = mSPDatabase.getIntItem(ConstantVariable.CORNER_BOTTOM_LEFT);
        mLT = mSPDatabase.getIntItem(ConstantVariable.CORNER_TOP_LEFT);
        mRB = mSPDatabase.getIntItem(ConstantVariable.CORNER_BOTTOM_RIGHT);
        mRT = mSPDatabase.getIntItem(ConstantVariable.CORNER_TOP_RIGHT);
    }

    /**
     * Each corner mask is the region between the screen corner and a quarter circle of radius
     * mRadius. All corners share one path, so each drawPath call also repaints the corners added
     * before it.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mCanvas = canvas;

        int w = getWidth();
        int h = getHeight();

        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL); // 充满
        mPaint.setAntiAlias(true);// 消除锯齿
        Path path = new Path();
        // Trace for mRadius 30: start at (0,0), line to (30,0), then arc in the 0..60 box from its
        // top point, sweeping 90 degrees counterclockwise to (0,30). Filling closes the shape back
        // to (0,0).
        if (mLT == 1) {
            //左上角
            path.moveTo(0, 0);
            path.lineTo(mRadius, 0);
            path.arcTo(new RectF(0, 0, mRadius * 2, mRadius * 2), -90, -90);
            mCanvas.drawPath(path, mPaint);
        }

        // Line from (w,0) down to (w,mRadius), then arc counterclockwise from 0 degrees to the top
        // point (w-mRadius,0).
        if (mRT == 1) {
            //右上角
            path.moveTo(w - mRadius, 0);
            path.lineTo(w, 0);
            path.arcTo(new RectF(w - 2 * mRadius, 0, w, mRadius * 2), 0, -90);
            mCanvas.drawPath(path, mPaint);
        }

        // Line from (0,h) along the bottom to (mRadius,h), then arc clockwise from 90 to 180
        // degrees, ending at (0,h-mRadius).
        if (mLB == 1) {
            //左下角
            path.moveTo(0, h - mRadius);
            path.lineTo(0, h);
            path.arcTo(new RectF(0, h - mRadius * 2, mRadius * 2, h), 90, 90);
            mCanvas.drawPath(path, mPaint);
        }

        // Line from (w,h) up to (w,h-mRadius), then arc clockwise from 0 to 90 degrees, ending at
        // (w-mRadius,h).
        if (mRB == 1) {
            //右下角
            path.moveTo(w - mRadius, h);
            path.lineTo(w, h);
            path.arcTo(new RectF(w - mRadius * 2, h - mRadius * 2, w, h), 0, 90);
            mCanvas.drawPath(path, mPaint);
        }

    }
}
