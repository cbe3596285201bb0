/*
 * Common text operations for a view that displays text: size, content, color, shadow and
 * visibility.
 */
package flipboard.gui;

public interface TextTarget {
    void setTextSizeInUnit(int unit, int size);

    CharSequence getText();

    float getTextSize();

    void setShadowLayer(float radius, float dx, float dy, int color);

    void setText(CharSequence text);

    void setTextColor(int color);

    int getTextColor();

    void setVisibility(int visibility);
}
