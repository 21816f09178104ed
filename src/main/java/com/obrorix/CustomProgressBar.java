/*
 * Draws a circular progress ring: a full background circle with a second arc stroked over it,
 * whose sweep follows the value given to setProgress, and invalidate triggers the redraw.
 */
package com.obrorix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomProgressBar extends View{

    /**
     * Fixed pixel bounds, independent of the view's size; with a 40px stroke centered on the edge,
     * the ring spans 0 to 320 pixels.
     */
    RectF mRectF = new RectF(20, 20, 300, 300);
    int mnCurrentProgress = 0;
    Paint mPaintProgress = new Paint();
    Paint mPaintBackground;

    public CustomProgressBar(Context context) {
        super(context);

        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.STROKE);
        mPaintProgress.setStrokeWidth(40);
        mPaintProgress.setStrokeCap(Paint.Cap.ROUND);
        mPaintProgress.setColor(Color.parseColor("#63e4ff"));

        mPaintBackground = new Paint();

        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setStyle(Paint.Style.STROKE);
        mPaintBackground.setStrokeWidth(40);
        mPaintBackground.setStrokeCap(Paint.Cap.ROUND);
        mPaintBackground.setColor(Color.parseColor("#4b4b4b"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mRectF,0,360,false,mPaintBackground);
        // Sweep is progress times 360 divided by 100 in integer math, starting at 0 degrees: 25
        // gives 90 degrees and 33 gives 118.
        canvas.drawArc(mRectF, 0, (mnCurrentProgress*360)/100, false, mPaintProgress);
        super.onDraw(canvas);
    }

    public void setProgress(int newProgress){
        mnCurrentProgress = newProgress;
        invalidate();
    }
}
