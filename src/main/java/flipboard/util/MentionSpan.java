package flipboard.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.service.Section;

/**
 * Clickable span for an "@name" mention, drawn in the hyperlink color. A tap opens that user's
 * section on the mention's service (twitter).
 */
final class MentionSpan extends ClickableSpan {
    final String mention;
    final int color;

    MentionSpan(String mention, int color) {
        this.mention = mention;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        // Taps are ignored while an update is available, as for text links.
        if (!flipboard.service.FlipboardManager.instance.hasUpdateAvailable()) {
            String name = mention.startsWith("@") ? mention.substring(1) : mention;
            SocialHelper.openSection(new Section(name, mention, "twitter", null, false), view.getContext());
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.color);
    }
}
