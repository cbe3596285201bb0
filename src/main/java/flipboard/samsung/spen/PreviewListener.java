package flipboard.samsung.spen;

import android.view.View;

/** Told when the pen leaves a TOC tile or the hover preview shown for it. */
public interface PreviewListener {
    void onHoverExit(View view);

    void onPreviewExit(View view);
}
