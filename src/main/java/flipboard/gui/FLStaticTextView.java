package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import flipboard.app.StyleableIds;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-line text that does not change while shown, drawn straight from a char buffer as a list
 * of runs (one TextRun per line, a StringTextRun for the ellipsis). Lines break at spaces (a word
 * wider than the line is cut), newlines are kept, and at most maxLines lines are shown, the last
 * one ending in an ellipsis when text is left over. setWrapArea narrows the first lines so the
 * text wraps beside an image.
 */
public class FLStaticTextView extends View implements TextTarget, ViewStateListener {
    private static final String ELLIPSIS = "\u2026";

    /** The text, as copied by copyChars; TextRun draws slices of it. */
    char[] chars = new char[0];
    private int charCount;
    final Paint paint;
    private CharSequence text = "";
    private int textColor = Color.BLACK;
    private float textSize;
    private Typeface typeface;
    private float lineSpacing = 1f;
    private int maxLines = Integer.MAX_VALUE;
    private int wrapWidth = -1;
    private int wrapHeight;
    private final List<TextRun> runs = new ArrayList<TextRun>();
    /** Width the runs were laid out for, or -1 when they must be laid out again. */
    private int layoutWidth = -1;
    private int lineCount;
    private String link;

    public FLStaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param defStyle a style resource giving the defaults (for example tileText)
     */
    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        CharSequence initial = "";
        String font = "normal";
        float shadowRadius = 0, shadowDx = 0, shadowDy = 0;
        int shadowColor = 0;
        // Indexes follow StyleableIds.textAttrs: textSize, textColor, ellipsize, text, maxLines,
        // lines, shadowColor, shadowDx, shadowDy, shadowRadius, lineSpacingMultiplier, typeface.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.textAttrs, 0, defStyle);
        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    textSize = a.getDimension(attr, textSize);
                    break;
                case 1:
                    textColor = a.getColor(attr, textColor);
                    break;
                case 3:
                    initial = a.getText(attr);
                    break;
                case 4:
                case 5:
                    maxLines = a.getInt(attr, maxLines);
                    break;
                case 6:
                    shadowColor = a.getColor(attr, 0);
                    break;
                case 7:
                    shadowDx = a.getFloat(attr, 0);
                    break;
                case 8:
                    shadowDy = a.getFloat(attr, 0);
                    break;
                case 9:
                    shadowRadius = a.getFloat(attr, 0);
                    break;
                case 10:
                    lineSpacing = a.getFloat(attr, 1f);
                    break;
                case 11:
                    font = a.getString(attr);
                    break;
            }
        }
        a.recycle();
        if (shadowColor != 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        typeface = (Typeface) FlipboardManager.typefaceByName.get(font);
        applyFont();
        setText(initial);
    }

    /**
     * Copies len chars of src into dst and returns how many were written. With collapse set (1),
     * runs of spaces and tabs become one space and leading ones are dropped; with keepNewlines
     * false, line breaks count as spaces too. dst must hold len chars.
     */
    static int copyChars(CharSequence src, int len, char[] dst, int collapse, boolean keepNewlines) {
        int n = 0;
        boolean lastSpace = true;
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            if (c == '\r') {
                continue;
            }
            if (c == '\n' && keepNewlines) {
                dst[n++] = c;
                lastSpace = true;
                continue;
            }
            boolean space = c == ' ' || c == '\t' || c == '\n' || c == '\u00a0';
            if (space && collapse != 0) {
                if (lastSpace) {
                    continue;
                }
                c = ' ';
            }
            dst[n++] = c;
            lastSpace = space;
        }
        return n;
    }

    @Override
    public void setText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        setContentDescription(text);
        if (chars.length < text.length()) {
            chars = new char[text.length()];
        }
        charCount = copyChars(text, text.length(), chars, 1, true);
        prepareLayout();
    }

    /** Sets the text; a tap then opens link (when not null) in a browser. */
    public void setText(String text, String link) {
        setText(text);
        this.link = link;
        if (link != null) {
            setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    openLink();
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    final void openLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public void setTextResource(int res) {
        setText(getResources().getString(res));
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyFont();
        prepareLayout();
    }

    public void setTextSize(int unit, float size) {
        textSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        applyFont();
        prepareLayout();
    }

    /** Same as setTextSize. */
    public void setFontSize(int unit, int size) {
        setTextSize(unit, size);
    }

    /** TextTarget's size setter: (unit, size). */
    @Override
    public void setTextSizeInUnit(int unit, int size) {
        setTextSize(unit, size);
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextColorResource(int res) {
        setTextColor(getResources().getColor(res));
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        prepareLayout();
    }

    /**
     * Lines that start within the first height pixels are at most width pixels wide (the view's
     * width, padding included, beside an image); a width below 0 turns this off.
     */
    public void setWrapArea(int width, int height) {
        wrapWidth = width;
        wrapHeight = height;
        prepareLayout();
    }

    /** Drops the laid-out runs, so the next measure lays the text out again. */
    public void prepareLayout() {
        layoutWidth = -1;
        requestLayout();
        invalidate();
    }

    /** Same as prepareLayout. */
    public void updateLayout() {
        prepareLayout();
    }

    /** Puts the current typeface and size into the paint. */
    public void applyFont() {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        invalidate();
    }

    /** Re-applies the font and lays the current text out again. */
    public void refreshText() {
        applyFont();
        prepareLayout();
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacing;
    }

    /** Breaks the text into lines of at most width pixels (narrower in the wrap area). */
    private void layoutRuns(int width) {
        runs.clear();
        lineCount = 0;
        layoutWidth = width;
        float lineHeight = lineHeight();
        float ascent = -paint.getFontMetrics().ascent;
        int wrapInner = wrapWidth >= 0 ? Math.max(0, wrapWidth - getPaddingLeft() - getPaddingRight()) : width;
        int start = 0;
        while (start < charCount && lineCount < maxLines) {
            float top = lineCount * lineHeight;
            int limit = top < wrapHeight ? Math.min(wrapInner, width) : width;
            int end = lineEnd(start, limit);
            int next = end;
            // The newline or the space the line broke at is not drawn.
            if (next < charCount && (chars[next] == '\n' || chars[next] == ' ')) {
                next++;
            }
            boolean last = lineCount == maxLines - 1 && next < charCount;
            if (last) {
                end = ellipsize(start, charCount, limit);
            }
            float advance = paint.measureText(chars, start, end - start);
            runs.add(new TextRun(this, start, end, 0, top + ascent, advance));
            if (last) {
                runs.add(new StringTextRun(this, ELLIPSIS, advance, top + ascent, paint.measureText(ELLIPSIS)));
            }
            lineCount++;
            start = next;
        }
    }

    /** The end of the line starting at start: before a newline, at the last fitting space, or cut. */
    private int lineEnd(int start, int limit) {
        int newline = start;
        while (newline < charCount && chars[newline] != '\n') {
            newline++;
        }
        if (newline == start) {
            return start;
        }
        int fit = paint.breakText(chars, start, newline - start, Math.max(limit, 1), null);
        if (fit <= 0) {
            return start + 1;
        }
        int end = start + fit;
        if (end >= newline) {
            return newline;
        }
        for (int i = end; i > start; i--) {
            if (chars[i] == ' ') {
                return i;
            }
        }
        return end;
    }

    /** The end of the text from start to end that leaves room for an ellipsis within limit. */
    private int ellipsize(int start, int end, int limit) {
        int newline = start;
        while (newline < end && chars[newline] != '\n') {
            newline++;
        }
        float room = Math.max(0, limit - paint.measureText(ELLIPSIS));
        int fit = paint.breakText(chars, start, newline - start, room, null);
        int cut = start + fit;
        while (cut > start && chars[cut - 1] == ' ') {
            cut--;
        }
        return cut;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int padX = getPaddingLeft() + getPaddingRight();
        int inner = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : Math.max(0, width - padX);
        if (inner != layoutWidth) {
            layoutRuns(inner);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            float widest = 0;
            for (TextRun run : runs) {
                widest = Math.max(widest, run.x + run.advance);
            }
            int wanted = (int) Math.ceil(widest) + padX;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        int height = getPaddingTop() + getPaddingBottom();
        if (lineCount > 0) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            height += (int) Math.ceil((lineCount - 1) * lineHeight() + fm.descent - fm.ascent);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int inner = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        if (inner != layoutWidth) {
            layoutRuns(inner);
        }
        paint.setColor(textColor);
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        float bottom = getHeight() - getPaddingTop() - getPaddingBottom();
        float descent = paint.getFontMetrics().descent;
        for (TextRun run : runs) {
            // Lines that do not fit in the height given are left out.
            if (run.y + descent > bottom + 0.5f) {
                break;
            }
            run.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void onStateChanged(boolean seen, int weight) {
    }

    /** Debug description: size, line count and the runs. */
    @Override
    public String getUrl() {
        return "size=" + textSize + ", lines=" + lineCount + ", runs=" + runs;
    }
}
