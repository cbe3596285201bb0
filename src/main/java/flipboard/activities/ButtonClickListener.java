package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import flipboard.app.AppIds;

/**
 * A link of the compose text came back shortened: puts the short form in place of the long one.
 */
final class ButtonClickListener implements Runnable {
    final ShortenUrlsCallback parent;
    final String longUrl;
    final String shortUrl;

    ButtonClickListener(ShortenUrlsCallback parent, String longUrl, String shortUrl) {
        this.parent = parent;
        this.longUrl = longUrl;
        this.shortUrl = shortUrl;
    }

    @Override
    public void run() {
        View view = this.parent.activity.getView();
        if (view != null && this.shortUrl != null) {
            TextView text = (TextView) view.findViewById(AppIds.compose_text);
            text.setText(text.getText().toString().replace(this.longUrl, this.shortUrl));
        }
    }
}
