/*
 * Clickable span for a "textLink" metadata entry: it draws its text in the given colour and, on
 * tap, opens a section built from the metadata.
 */
package flipboard.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.model.Metadata;
import flipboard.service.Section;

final class TextLinkSpan extends ClickableSpan {
    final Metadata metadata;
    final int color;

    TextLinkSpan(Metadata metadata, int i) {
        this.metadata = metadata;
        this.color = i;
    }

    @Override
    public final void onClick(View view) {
        // While hasUpdateAvailable() is true, taps do nothing.
        if (!flipboard.service.FlipboardManager.instance.hasUpdateAvailable()) {
            SocialHelper.openSection(new Section(this.metadata), view.getContext());
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Replacing the default draw state without calling super sets only the colour, so the text
        // gets no link underline.
        textPaint.setColor(this.color);
    }
}
