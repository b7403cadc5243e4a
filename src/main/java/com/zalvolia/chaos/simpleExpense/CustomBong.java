/*
 * Draws a horizontal bar filling the fraction of its width given to setDrawInfo, optionally fading
 * as the fraction shrinks. Callers set fraction and color; the bar appears on the next onDraw.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomBong extends View{

    private Rect mRect;
    private Paint mPaint;
    private float mPercent;

    private boolean mUseAlpha;

    public CustomBong(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CustomBong(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public CustomBong(Context context) {
        super(context);

        init(context);
    }

    public void init(Context context, AttributeSet attrs){
        init(context);
    }
    public void init(Context context){
        mUseAlpha = false;
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(241, 72, 49));
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRect.left = 0;
        // The right edge scales with the fraction, e.g. 0.5 on a 300-wide view gives 150.
        mRect.right = (int) (getWidth() * mPercent);
        mRect.top = 0;
        // Full view height, from its own bounds.
        mRect.bottom = getBottom() - getTop();

        // A nonzero fraction always shows at least 1 pixel, so tiny values stay visible.
        if (mPercent != 0 && mRect.right < 1) {
            mRect.right = 1;
        }

        if (mUseAlpha) {
            // Alpha runs from 55 at fraction 0 to 255 at 1, e.g. 0.5 gives 255 - 100 = 155.
            int alpha = 255 - (int) (200 * (1-mPercent));
            mPaint.setAlpha(alpha);
        }

        canvas.drawRect(mRect, mPaint);
    }

    public void setDrawInfo(double percent) {
        mPercent = (float) percent;
    }

    public void setDrawInfo(double percent, boolean useAlpha) {
        mPercent = (float) percent;
        mUseAlpha = useAlpha;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }
}
