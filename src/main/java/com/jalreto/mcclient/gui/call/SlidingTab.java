package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralvinix.amcplus.gui.R;

/**
 * Slide control of an incoming call: an answer handle on the left and a reject handle on the
 * right. Dragging a handle across half the width triggers it once; the listener is told
 * {@link #ANSWER} or {@link #REJECT}. Letting go earlier puts the handle back.
 */
public class SlidingTab extends View {

    /** Reported when the left (answer) handle was slid to the right. */
    public static final int ANSWER = 1;

    /** Reported when the right (reject) handle was slid to the left. */
    public static final int REJECT = 2;

    private static final int NONE = 0;

    private CallCardListener triggerListener;

    /** The handle being dragged: NONE, ANSWER or REJECT. */
    private int grabbed = NONE;

    /** The grabbed handle has already fired during this drag. */
    private boolean triggered = false;

    private float downX;
    private float offset;

    private final Paint answerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rejectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint();
    private final RectF handleRect = new RectF();
    private final int handleHeight;
    private final float corner;
    private final String answerLabel;
    private final String rejectLabel;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        answerPaint.setColor(getResources().getColor(R.color.call_card_color_state_green));
        rejectPaint.setColor(getResources().getColor(R.color.call_card_color_state_red));
        trackPaint.setColor(getResources().getColor(R.color.call_card_light_color));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        handleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        corner = handleHeight / 4f;
        answerLabel = context.getString(R.string.answer_call);
        rejectLabel = context.getString(R.string.dialog_decline);
    }

    /** The listener told which handle was slid across. */
    public void setOnTriggerListener(CallCardListener listener) {
        triggerListener = listener;
    }

    /**
     * Drops the listener and any drag in progress; the control fires no more.
     */
    public void release() {
        triggerListener = null;
        grabbed = NONE;
        triggered = false;
        offset = 0;
        invalidate();
    }

    private float handleWidth() {
        return getWidth() / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(handleHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float w = handleWidth();
        canvas.drawRect(0, (top + bottom) / 2 - 1, getWidth(), (top + bottom) / 2 + 1, trackPaint);

        float answerLeft = grabbed == ANSWER ? offset : 0;
        handleRect.set(answerLeft, top, answerLeft + w, bottom);
        canvas.drawRoundRect(handleRect, corner, corner, answerPaint);
        drawLabel(canvas, answerLabel, handleRect);

        float rejectLeft = getWidth() - w + (grabbed == REJECT ? offset : 0);
        handleRect.set(rejectLeft, top, rejectLeft + w, bottom);
        canvas.drawRoundRect(handleRect, corner, corner, rejectPaint);
        drawLabel(canvas, rejectLabel, handleRect);
    }

    private void drawLabel(Canvas canvas, String label, RectF rect) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = rect.centerX() - textPaint.measureText(label) / 2;
        float y = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(label, x, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float w = handleWidth();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            triggered = false;
            offset = 0;
            downX = x;
            if (x <= w) {
                grabbed = ANSWER;
            } else if (x >= getWidth() - w) {
                grabbed = REJECT;
            } else {
                grabbed = NONE;
                return false;
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (grabbed == NONE) {
                return false;
            }
            if (grabbed == ANSWER) {
                offset = Math.max(0, Math.min(x - downX, getWidth() - w));
            } else {
                offset = Math.min(0, Math.max(x - downX, w - getWidth()));
            }
            invalidate();
            // Half the width across fires the handle, once per drag.
            if (!triggered && Math.abs(offset) >= getWidth() / 2f) {
                triggered = true;
                fire(grabbed);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            grabbed = NONE;
            offset = 0;
            invalidate();
            return true;
        default:
            return grabbed != NONE;
        }
    }

    private void fire(int handle) {
        CallCardListener listener = triggerListener;
        if (listener != null) {
            listener.setActiveCallsCount(handle);
        }
    }
}
