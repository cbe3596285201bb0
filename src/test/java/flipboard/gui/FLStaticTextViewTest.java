package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import flipboard.app.ServerApplication;

/**
 * Static text as the item cards use it: a text given is broken into lines that fit the width,
 * drawn in the text colour, and cut after the most lines allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FLStaticTextViewTest {
    static final String TEXT = "Tide pools hold more life than expected, and the rocks around them hold more still.";

    @Test
    public void laysOutAndDrawsTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FLStaticTextView view = new FLStaticTextView(activity, null);
        view.setTextColor(Color.BLACK);
        view.setText(TEXT);
        int oneLine = measure(view, 10000);
        int lines = measure(view, 200);
        assertTrue(lines + " for one line of " + oneLine, lines > 2 * oneLine);
        assertEquals(TEXT, view.getText().toString());

        Bitmap bitmap = Bitmap.createBitmap(200, lines, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int dark = 0;
        for (int y = 0; y < lines; y++) {
            for (int x = 0; x < 200; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        assertTrue("dark pixels " + dark, dark > 200);

        // at most two lines: the rest is cut
        view.setMaxLines(2);
        assertEquals(2 * oneLine, measure(view, 200), 2);
    }

    static int measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredHeight();
    }
}
