/*
 * A toggle button that hides its text by making it transparent and, when checked, draws a bar
 * along its bottom edge inside the padding. onSizeChanged caches the view size for onDraw, and
 * setChecked forces a redraw.
 */
package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.ralvinix.amcplus.gui.R;

/**
 * A {@link android.widget.ToggleButton ToggleButton} which will draw an indicator when checked.
 */
public class CustomToggleButton extends ToggleButton {

    private Paint indicatorPaint;
    private int indicatorHeight;
    private int viewWidth;
    private int viewHeight;

    public CustomToggleButton(Context context) {
        super(context);
        initView();
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * All three constructors call this, so the paint and bar height are always set before the
     * first draw.
     */
    private void initView() {
        setTextColor(getResources().getColor(android.R.color.transparent));
        indicatorHeight =
                getResources().getDimensionPixelSize(R.dimen.default_title_indicator_footer_indicator_height);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(getResources().getColor(R.color.toggle_btn_indicator_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // Example: a height of 100, an indicator height of 4 and bottom padding of 10 give a
            // bar from y=86 to y=90, spanning the padded width.
            canvas.drawRect(getPaddingLeft(),
                    viewHeight - indicatorHeight - getPaddingBottom(),
                    viewWidth - getPaddingRight(),
                    viewHeight - getPaddingBottom(),
                    indicatorPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both values stay 0 until the first layout, so before that the bar has no area.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws right away, so the bar appears or disappears as soon as the state changes.
        invalidate();
    }

}
