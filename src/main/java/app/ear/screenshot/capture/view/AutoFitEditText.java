/*
 * Every change to the text, the box size or the typeface runs fitText. fitText lays the text out
 * with a StaticLayout at trial sizes on a copy of the paint, then applies the largest size that
 * fits. The largest size is the text size the view had when it was built; the smallest is 12sp.
 */
package app.ear.screenshot.capture.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that shrinks its text, from the size it starts with down to 12sp, so the whole
 * text fits its box.
 */
public class AutoFitEditText extends AppCompatEditText {

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoFitEditText(Context context) {
        super(context);
        init();
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The upper limit is read once here, so a later change to the text size does not raise it.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        // At this point the view has no size yet, so fitText returns early; the first real fit
        // comes from onSizeChanged.
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        fitText();
    }

    /**
     * Binary search for the largest size whose wrapped text is no taller than the box.
     */
    private void fitText() {
        // Runs from the super constructor too, before init: nothing to do until laid out.
        if (mMaxTextSize == 0) {
            return;
        }
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Trial sizes go on a copy, so the view's own paint changes only through the setTextSize
        // below.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        if (!fits(paint, size, w, h)) {
            float lo = mMinTextSize, hi = mMaxTextSize;
            // The loop stops once the range is narrower than 0.5 px. With a limit of 60 px and a
            // 12sp floor of 31.5 px, the 28.5 px range is halved six times. If even the floor does
            // not fit, lo stays at the floor and that size is used.
            while (hi - lo > 0.5f) {
                float mid = (lo + hi) / 2;
                if (fits(paint, mid, w, h)) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            size = lo;
        }
        // The size is applied only when it changes, so fitting again with the same result does not
        // set the same size twice.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, float size, int w, int h) {
        paint.setTextSize(size);
        // The text wraps at the inner width with the view's own line spacing, and the laid-out
        // height is compared with the inner height.
        StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= h;
    }
}
