package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralvinix.amcplus.gui.R;

/**
 * Shows the titles of the pager's pages above it: the current page's title in the middle, the
 * previous and next titles at the sides, and a footer line in the footer colour with a thicker bar
 * under the current title. While swiping is enabled, a tap on the left or right third of the
 * indicator moves to the previous or next page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private boolean swipingEnabled = true;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint();
    private final int footerIndicatorHeight;
    private final int footerLineHeight;
    private final int titlePadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        selectedTextPaint.setTextSize(textSize);
        selectedTextPaint.setColor(Color.WHITE);
        selectedTextPaint.setFakeBoldText(true);
        footerPaint.setColor(getResources().getColor(R.color.call_card_color_state_green));
        footerIndicatorHeight = getResources().getDimensionPixelSize(
                R.dimen.default_title_indicator_footer_indicator_height);
        footerLineHeight = Math.max(1, footerIndicatorHeight / 2);
        titlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * Follows the given pager: its adapter supplies the titles and its page changes move the
     * indicator.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    /** Colour of the footer line and of the bar under the current title. */
    public void setFooterColor(int color) {
        footerPaint.setColor(color);
        invalidate();
    }

    /** While disabled, taps on the indicator do not change the page. */
    public void setSwipingEnabled(boolean enabled) {
        swipingEnabled = enabled;
    }

    private CharSequence getTitle(PagerAdapter adapter, int position) {
        CharSequence title = adapter.getPageTitle(position);
        return title == null ? "" : title;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = selectedTextPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * titlePadding + footerIndicatorHeight
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Footer line over the whole width.
        canvas.drawRect(0, height - footerLineHeight, width, height, footerPaint);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        int currentPage = Math.min(viewPager.getCurrentItem(), count - 1);
        Paint.FontMetrics fm = selectedTextPaint.getFontMetrics();
        float baseline = getPaddingTop() + titlePadding - fm.ascent;

        String current = getTitle(adapter, currentPage).toString();
        float currentWidth = selectedTextPaint.measureText(current);
        float currentLeft = (width - currentWidth) / 2;
        canvas.drawText(current, currentLeft, baseline, selectedTextPaint);
        // Bar under the current title.
        canvas.drawRect(currentLeft - titlePadding, height - footerIndicatorHeight,
                currentLeft + currentWidth + titlePadding, height, footerPaint);

        if (currentPage > 0) {
            String previous = getTitle(adapter, currentPage - 1).toString();
            canvas.drawText(previous, titlePadding, baseline, textPaint);
        }
        if (currentPage < count - 1) {
            String next = getTitle(adapter, currentPage + 1).toString();
            canvas.drawText(next, width - titlePadding - textPaint.measureText(next), baseline,
                    textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipingEnabled || viewPager == null || viewPager.getAdapter() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int currentPage = viewPager.getCurrentItem();
            float third = getWidth() / 3f;
            if (event.getX() < third && currentPage > 0) {
                viewPager.setCurrentItem(currentPage - 1, true);
            } else if (event.getX() > 2 * third
                    && currentPage < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(currentPage + 1, true);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
