/*
 * Draws one line of text with a single Paint: the text is copied into a reused char array, its
 * width is measured lazily, and onDraw shortens it to fit the padded width with a trailing
 * ellipsis. Style comes from theme attributes read once in the constructor. Setters change the
 * paint or colour and set textWidth to -1, so measureTextIfNeeded measures again on the next
 * measure or draw. onMeasure wraps to the text width and one line height within the given
 * constraints, timing itself when the measure log is enabled and reporting on detach. Gravity
 * picks where the baseline starts.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AnimRes2;
import flipboard.app.StyleableIds;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.TextUtil;

public class FLLabelTextView extends View implements TextTarget, ViewStateListener {

    private static final Log textLogger = Log.getLog("text");
    static final Log measureLogger = Log.getLog("measure");
    /**
     * Reused while it is long enough, so its length can exceed charCount.
     */
    private char[] textChars;
    private int charCount;
    /**
     * Characters drawn before the ellipsis; equal to charCount until onDraw shortens the text.
     */
    private int visibleCharCount;
    /**
     * Advanced only while the measure log is enabled; reported on detach once more than two
     * measures happened.
     */
    private long totalMeasureNanos;
    private int measureCount;
    /**
     * -1 marks the width as stale, so the next measure or draw measures again and resets the
     * visible count and width.
     */
    private float textWidth;
    /**
     * Width actually drawn, including the ellipsis once the text has been cut.
     */
    private float visibleWidth;
    /**
     * Width of the ellipsis glyph; 0 until first needed, and a text size change resets it.
     */
    private float ellipsisWidth;
    /**
     * Set once at construction from the paint's font metrics (bottom minus top); it gives the
     * measured height of one line.
     */
    private final float lineHeight;
    private CharSequence text;
    /**
     * When true, text wider than the paint area is not drawn at all instead of being cut with an
     * ellipsis.
     */
    private boolean singleLine = false;
    private final Paint textPaint;
    /**
     * Raw size value: pixels when read from attributes, or the unit value passed to
     * setTextSizeInUnit.
     */
    private int textSize;
    private int textColor;
    /** {@link Gravity} formed by OR'ing {@link Gravity#RIGHT}, {@link Gravity#LEFT},
     * {@link Gravity#TOP}, {@link Gravity#BOTTOM}, and {@link Gravity#CENTER_VERTICAL}
     * flags. */
    private int gravity;

    public FLLabelTextView(Context context) {
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, AnimRes2.labelStyle);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getResources();
        Resources.Theme theme = context.getTheme();
        String font = null;
        int textColor = Color.BLACK;
        // Defaults for values the style does not supply; a shadow is applied only if a non-zero
        // shadow colour is found.
        float shadowDx = 0, shadowDy = 0, shadowRadius = 1;
        int shadowColor = 0;
        CharSequence text = "";
        int size = 14;
        int gravity = Gravity.LEFT | Gravity.TOP;
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        AndroidUtil.setupPaint(textPaint);
        if (attrs != null) {
            attrs.getAttributeBooleanValue(2, false);
        }
        // Read with the label style as default; only indices present in the array are visited, so
        // absent ones keep the defaults above.
        TypedArray a = theme.obtainStyledAttributes(attrs, StyleableIds.frameAttrs, defStyle, AnimRes2.labelStyle);
        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    size = a.getDimensionPixelSize(attr, size);
                    break;
                case 1:
                    textColor = a.getInt(attr, 0);
                    break;
                case 2:
                    gravity = a.getInt(attr, -1);
                    break;
                case 3:
                    text = a.getText(attr);
                    break;
                case 4:
                    shadowColor = a.getInt(attr, 0);
                    break;
                case 5:
                    shadowDx = a.getFloat(attr, 0);
                    break;
                case 6:
                    shadowDy = a.getFloat(attr, 0);
                    break;
                case 7:
                    shadowRadius = a.getFloat(attr, 0);
                    break;
                case 8:
                    font = a.getString(8);
                    break;
                case 9:
                    singleLine = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();

        // Without a font attribute, the android textStyle picks the face: 0x1 (bold) and 0x3 (bold
        // and italic) both give "bold", any other value or none gives "normal".
        if (font == null) {
            String textStyle = attrs != null
                    ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle") : null;
            if (textStyle != null) {
                if (textStyle.equals("0x1")) {
                    font = "bold";
                } else {
                    if (textStyle.equals("0x3")) {
                        font = "bold";
                    } else {
                        font = "normal";
                    }
                }
            } else {
                font = "normal";
            }
        }
        this.textSize = size;
        this.gravity = gravity;
        // The typeface comes from a shared map from font name to typeface.
        this.textPaint.setTypeface((Typeface) FlipboardManager.typefaceByName.get(font));
        this.textPaint.setTextSize(size);
        this.setTextColor(textColor);
        if (shadowColor != 0) {
            this.textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        lineHeight = fm.bottom - fm.top;
        // setText runs last, so it works with the finished paint.
        this.setText(text);
    }

    @Override
    public void setText(CharSequence text) {
        // Null becomes empty text, so later code never sees null.
        if (text == null) {
            text = "";
        }
        this.setContentDescription(text);
        this.text = text;
        // The char buffer only grows; shorter text reuses it and charCount tracks the live length.
        if (textChars == null || textChars.length < text.length()) {
            textChars = new char[text.length()];
        }
        // Only the first charCount chars of the buffer are measured and drawn.
        charCount = FLStaticTextView.copyChars(text, text.length(), textChars, 1, false);
        // Marks the width stale so the next measure or draw measures again.
        textWidth = -1;
        invalidate();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A MATCH_PARENT width does not depend on the text and the height is always one line, so
        // only other widths request a new layout.
        if (lp == null || lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    public final int getTextColor() {
        return textColor;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public final void setTextSizeInUnit(int unit, int size) {
        // The paint gets pixels converted from the unit, e.g. 14 sp at a scale of 2 is 28px, while
        // textSize keeps 14.
        float pixels = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
        textPaint.setTextSize(pixels);
        textSize = size;
        textWidth = -1;
        // Reset so onDraw measures the ellipsis again at the new size.
        ellipsisWidth = 0;
        invalidate();
        requestLayout();
    }

    //========================= End TextView method =====================================================================

    @Override
    public float getTextSize() {
        return textSize;
    }

    private void measureTextIfNeeded() {
        // Also resets the visible count and width to the full text, undoing any earlier ellipsis
        // cut.
        if (textWidth < 0) {
            textWidth = textPaint.measureText(textChars, 0, charCount);
            visibleCharCount = charCount;
            visibleWidth = textWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureLogger.isEnabled()) {
            measureCount++;
            long time = System.nanoTime();
            measureSelf(widthMeasureSpec, heightMeasureSpec);
            totalMeasureNanos += System.nanoTime() - time;
        } else {
            measureSelf(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // Only views measured more than twice are reported, with total time in milliseconds and at
        // most 65 chars of their text.
        if (measureCount > 2) {
            measureLogger.info("measured %d times, %fms: 0%x, \"%s\"", measureCount, totalMeasureNanos / 1e6f, hashCode(),
                    TextUtil.truncate(getText().toString(), 65));
        }
        super.onDetachedFromWindow();
    }

    private void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        measureTextIfNeeded();
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // Wraps to the text plus padding but no wider than allowed: limit 100 and padding
                // 4+4 give 100 for text 120.3 wide and 59 for text 50.2 wide.
                int idealWidth = getPaddingLeft() + (int) Math.ceil(textWidth) + getPaddingRight();
                width = Math.min(width, idealWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                // if we have no width constraint then we want to wrap the text
                width = getPaddingLeft() + (int) Math.ceil(textWidth) + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                // always keep the given width
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // One line plus vertical padding, capped by the limit in AT_MOST mode; EXACTLY
                // keeps the given height.
                int idealHeight = getPaddingTop() + (int) Math.ceil(this.lineHeight) + getPaddingBottom();
                height = Math.min(height, idealHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPaddingTop() + (int) Math.ceil(this.lineHeight) + getPaddingBottom();
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLogger.isEnabled()) {
            Paint paint = new Paint();
            paint.setColor(0x2505E020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(0x2505F040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                    - getPaddingBottom(), paint);
        }
        measureTextIfNeeded();

        int paintWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        int paintHeight = getHeight() - (getPaddingTop() + getPaddingBottom());

        // Text is cut only while the visible width exceeds the area; once cut, visibleWidth fits,
        // so later draws skip this until textWidth is reset.
        if (visibleWidth > paintWidth) {
            if (singleLine) {
                return;
            }
            // measure how much text fits
            if (ellipsisWidth == 0) {
                float[] fs = new float[1];
                textPaint.getTextWidths("…", 0, 1, fs);
                ellipsisWidth = fs[0];
            }
            visibleWidth = 0;

            final int n = charCount;
            float[] fs = new float[n];
            textPaint.getTextWidths(textChars, 0, n, fs);
            // Adds characters while each one plus the ellipsis still fits. With area 50, ellipsis
            // 6 and chars 10 wide, the fifth char gives 40+10+6 > 50, so 4 chars show and
            // visibleWidth becomes 46.
            for (int i = 0; i < n; i++) {
                float width = fs[i];
                if (visibleWidth + width + ellipsisWidth > paintWidth) {
                    visibleWidth += ellipsisWidth;
                    visibleCharCount = i;
                    break;
                }
                visibleWidth += width;
            }
        }

        // Nothing is drawn when the area is narrower than the ellipsis or shorter than one line.
        if ((paintWidth < ellipsisWidth) || (paintHeight < lineHeight)) {
            return;
        }

        final float x0 = getPaddingLeft(), y0 = getPaddingTop();
        float drawX, drawY;
        // Left or start aligns to the left padding, right or end to the right padding, any other
        // value centres in the free space.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.START:
                drawX = x0;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                drawX = x0 + (paintWidth - visibleWidth);
                break;
            default:
                drawX = x0 + (paintWidth - visibleWidth) / 2;
                break;
        }
        // drawY is the baseline: top gravity subtracts the font's negative top, bottom puts the
        // font bottom on the bottom padding, and other values centre the line box.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                drawY = y0 - textPaint.getFontMetrics().top;
                break;
            case Gravity.BOTTOM:
                drawY = paintHeight - textPaint.getFontMetrics().bottom + y0;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                drawY = (paintHeight - lineHeight) / 2 - textPaint.getFontMetrics().top + y0;
                break;
        }
        // After translating, the text and ellipsis draw at coordinates relative to the baseline
        // start.
        canvas.translate(drawX, drawY);

        // The colour is applied at draw time, so setTextColor only needs to invalidate.
        textPaint.setColor(this.textColor);
        if (FlipboardManager.isEricssonDevice) {
            canvas.drawText(new String(textChars, 0, visibleCharCount), 0, 0, textPaint);
        }
        else {
            canvas.drawText(textChars, 0, visibleCharCount, 0, 0, textPaint);
        }
        // The ellipsis goes right after the visible chars, since visibleWidth already includes its
        // width.
        if (visibleCharCount < this.text.length()) {
            // draw ellipsis
            canvas.drawText("…", visibleWidth - ellipsisWidth, 0, textPaint);
        }
    }

    /**
     * Visibility callbacks are ignored by this label.
     */
    @Override
    public final void onStateChanged(boolean seen, int weight) {
    }

    @Override
    public final String getUrl() {
        // Debug text: the size, the measured width (-1 while stale), the line height and at most
        // 32 chars of text.
        return "size=" + textSize +
                ", lw=" + textWidth +
                ", lh=" + lineHeight +
                ", text=\"" +
                TextUtil.truncate(this.text.toString(), 32) +
                "\"";
    }
}
