/*
 * A DialogFragment that records a title, a message, buttons and list content through setters, and
 * builds an AlertDialog from them when the fragment creates its dialog. Each text is resolved only
 * at that point: a string given directly wins over a resource id, and an id of 0 means unset.
 * Button clicks are told apart by their which value and forwarded to the DialogListener. Row
 * clicks go to the listener and then to an optional extra click listener, and show, cancel and
 * dismiss are forwarded too. Setter calls made after the dialog was built take effect only when it
 * is built again.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

/**
 * A fragment dialog set up with builder-style setters (title, message, up to three buttons, a
 * list of items, a single-choice list or an adapter) and shown with show(FragmentManager, tag).
 * Clicks, cancel, dismiss and show are reported to the DialogListener. Texts may be given as
 * string resources or as strings; a string wins over a resource.
 */
public class DialogBuilder extends DialogFragment {
    protected CharSequence title;
    protected int titleRes;
    protected CharSequence message;
    protected int messageRes;
    private CharSequence positiveText;
    private int positiveRes;
    CharSequence negativeText;
    int negativeRes;
    /**
     * Unlike the other buttons, the neutral button can only be given as a resource id.
     */
    private int neutralRes;
    private CharSequence[] items;
    private boolean singleChoice;
    /**
     * -1 means no row starts selected; read only for single-choice lists.
     */
    private int checkedItem = -1;
    /**
     * Used only when no items array is set, because onCreateDialog checks items first.
     */
    private ListAdapter adapter;
    private DialogInterface.OnClickListener itemClickListener;
    /**
     * May be null; every forwarding path checks before calling it.
     */
    protected DialogListener listener;

    public DialogBuilder() {
    }

    public final void setTitle(int res) {
        this.titleRes = res;
    }

    public final void setTitle(CharSequence text) {
        this.title = text;
    }

    public final void setTitleRes(int res) {
        setTitle(res);
    }

    public final void setTitleId(int res) {
        setTitle(res);
    }

    public final void setMessage(int res) {
        this.messageRes = res;
    }

    public final void setMessage(CharSequence text) {
        this.message = text;
    }

    public final void setMessageRes(int res) {
        setMessage(res);
    }

    public final void setMessageText(String text) {
        setMessage(text);
    }

    public final void setMessageId(int res) {
        setMessage(res);
    }

    public final void setPositiveButton(int res) {
        this.positiveRes = res;
    }

    public final void setPositiveButton(CharSequence text) {
        this.positiveText = text;
    }

    public final void setPositiveButtonRes(int res) {
        setPositiveButton(res);
    }

    public final void setPositiveButtonId(int res) {
        setPositiveButton(res);
    }

    public final void setNegativeButton(int res) {
        this.negativeRes = res;
    }

    public final void setNegativeButton(CharSequence text) {
        this.negativeText = text;
    }

    public final void setNegativeButtonRes(int res) {
        setNegativeButton(res);
    }

    public final void setNeutralButtonRes(int res) {
        this.neutralRes = res;
    }

    /** Rows that close the dialog when clicked. */
    public final void setItems(CharSequence[] items) {
        this.items = items;
        // Clears the single-choice flag, so whichever of setItems and setSingleChoiceItems ran
        // last decides the list's kind.
        this.singleChoice = false;
    }

    /** Radio rows with the row at checked (or none for -1) selected; a click closes the dialog. */
    public final void setSingleChoiceItems(CharSequence[] items, int checked) {
        this.items = items;
        this.singleChoice = true;
        this.checkedItem = checked;
    }

    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Also told of row clicks, after the DialogListener. */
    public final void setItemClickListener(DialogInterface.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public final void setCallback(DialogListener listener) {
        setListener(listener);
    }

    public final void setCallbacks(DialogListener listener) {
        setListener(listener);
    }

    /** The back key and outside touches no longer close the dialog. */
    public final void makeNotCancelable() {
        // Sets the fragment's own cancelable flag, which applies to the dialog it shows.
        setCancelable(false);
    }

    /**
     * A non-null string is returned as is. Otherwise a non-zero id is loaded through the attached
     * activity, and 0 gives null, which makes onCreateDialog leave that part out.
     */
    protected final CharSequence text(CharSequence text, int res) {
        if (text != null) {
            return text;
        }
        return res != 0 ? getActivity().getText(res) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new FLAlertDialogBuilder(getActivity());
        CharSequence titleText = text(title, titleRes);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        CharSequence messageText = text(message, messageRes);
        if (messageText != null) {
            builder.setMessage(messageText);
        }
        // One listener serves all three buttons; onButtonClick tells them apart by which.
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                onButtonClick(which);
            }
        };
        CharSequence positive = text(positiveText, positiveRes);
        if (positive != null) {
            builder.setPositiveButton(positive, buttons);
        }
        CharSequence negative = text(negativeText, negativeRes);
        if (negative != null) {
            builder.setNegativeButton(negative, buttons);
        }
        if (neutralRes != 0) {
            builder.setNeutralButton(neutralRes, buttons);
        }
        DialogInterface.OnClickListener rows = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                onRowClick(dialog, which);
            }
        };
        // Items take precedence: with both items and an adapter set, the adapter is ignored.
        if (items != null) {
            if (singleChoice) {
                builder.setSingleChoiceItems(items, checkedItem, rows);
            } else {
                builder.setItems(items, rows);
            }
        } else if (adapter != null) {
            builder.setAdapter(adapter, rows);
        }
        AlertDialog dialog = builder.create();
        // The listener receives this fragment, not the AlertDialog, just as in its other
        // callbacks.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onShow(DialogBuilder.this);
                }
            }
        });
        return dialog;
    }

    final void onButtonClick(int which) {
        if (listener != null) {
            // Only the three standard button constants are forwarded; any other value is ignored.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.onPositiveClick(this);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    listener.onNegativeButton(this);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    listener.onNeutralButton(this);
                    break;
            }
        }
    }

    /**
     * The DialogListener hears of the row first, then the extra listener, each with the same row
     * index.
     */
    final void onRowClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onItemClick(this, which);
        }
        if (itemClickListener != null) {
            itemClickListener.onClick(dialog, which);
        }
        // A single-choice row does not close the AlertDialog by itself.
        if (singleChoice && getDialog() != null) {
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog also dismisses it, so a listener sees onCancel followed by
        // onDismiss.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog goes away, including button clicks and the single-choice
        // dismiss above.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
