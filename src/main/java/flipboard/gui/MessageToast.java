/*
 * Toast with a custom inflated layout holding an optional icon and optional text, each hidden when
 * absent. The static helpers post a runnable to the main thread, which shows the message through
 * the activity's toaster either with the error icon or with no icon. Showing sets the icon and
 * text first, then displays the toast and makes the root visible; hide does the reverse by hiding
 * the root and clearing both.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public final class MessageToast extends Toast {
    /**
     * Container the layout is inflated into; it serves as the toast's view, and show and hide
     * switch its visibility.
     */
    private final ViewGroup root;
    private final TextView textView;
    private final ImageView iconView;

    public MessageToast(Context context, String str) {
        super(context);
        this.root = new FrameLayout(context);
        LayoutInflater.from(context).inflate(R.layout.message_toast, this.root);
        setView(this.root);
        this.iconView = (ImageView) this.root.findViewById(R.id.message_toast_icon);
        this.textView = (TextView) this.root.findViewById(R.id.message_toast_text);
        // Starts with no icon; passing a null string hides the text.
        setIcon(0);
        setText(str);
        // No offset.
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    public MessageToast(Context context) {
        this(context, null);
    }

    public static void showMessage(FlipboardActivity activity, String str) {
        // The posted runnable shows the text with the error icon.
        FlipboardManager.instance.postToMain(new ShowMessageRunnable(activity, str));
    }

    public static void showWarning(FlipboardActivity activity, String str) {
        // The posted runnable passes icon id 0, so the warning appears without an icon.
        FlipboardManager.instance.postToMain(new ShowIconMessageRunnable(activity, str));
    }

    @Override
    public final void setText(int i) {
        // Does nothing when the text view was not found in the layout.
        if (this.textView != null) {
            // Resource id 0 means no text, so the view is hidden instead of set.
            if (i != 0) {
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(i);
                return;
            }
            this.textView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setText(CharSequence charSequence) {
        if (this.textView != null) {
            if (charSequence != null) {
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(charSequence);
                return;
            }
            this.textView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rule as setText: 0 hides the icon, and any other id shows that drawable.
     */
    private void setIcon(int i) {
        if (this.iconView != null) {
            if (i != 0) {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageResource(i);
                return;
            }
            this.iconView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon and text are set before show, so the toast displays them the first time it appears.
     */
    public final void showIconMessage(int i, String str) {
        setIcon(i);
        setText(str);
        show();
    }

    public final void showSuccess(String str) {
        showIconMessage(R.drawable.message_toast_success, str);
    }

    public final void showError(String str) {
        showIconMessage(R.drawable.message_toast_error, str);
    }

    @Override
    public final void show() {
        super.show();
        // The root is made visible again because hide leaves it GONE.
        this.root.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        this.root.setVisibility(View.GONE);
        setIcon(0);
        // Passing 0 selects the int overload, which hides the text view.
        setText(0);
    }
}
