/*
 * Builds one AccountHolder per server edition, wrapping a CoverPreview that carries the language,
 * locale and edition name, with the edition itself kept in settings. Rows draw as single-choice
 * items checked by identity with current. A click moves current and sets the activity's changed
 * flag. apply() copies current into holder and posts a SwitchRunnable to the main thread.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import flipboard.app.StringIds;
import flipboard.gui.dialog.ProgressDialog;
import flipboard.model.ContentGuideLanguage;
import flipboard.model.CoverPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * The content-guide editions the server offers (FlipboardManager.contentGuideLanguages), one
 * checked row each. holder is the edition in use when the screen opened, current the one picked.
 * The featured switcher switches at once on a pick; otherwise apply() switches when the screen
 * pauses.
 */
final class ContentGuideAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final SwitchContentGuideActivity activity;
    final List<AccountHolder> entries = new ArrayList<AccountHolder>();
    AccountHolder holder;
    AccountHolder current;

    ContentGuideAdapter(SwitchContentGuideActivity activity) {
        this.activity = activity;
        List languages = activity.flipboardManager.contentGuideLanguages;
        if (languages != null) {
            // The stored language and locale mark the selected edition: language must match, and
            // locale too if one is stored. Example: stored "en" with no locale marks every edition
            // whose language is "en". With no stored language, only the manager's default edition,
            // compared by identity, is marked.
            String language = activity.prefs.getString("content_guide_language", null);
            String locale = activity.prefs.getString("content_guide_locale", null);
            for (Object o : languages) {
                ContentGuideLanguage edition = (ContentGuideLanguage) o;
                CoverPreview preview = new CoverPreview();
                preview.id = edition.language;
                preview.variant = edition.locale;
                preview.title = edition.edition;
                preview.selected = language != null
                        ? language.equals(edition.language) && (locale == null || locale.equals(edition.locale))
                        : edition == activity.flipboardManager.defaultContentGuideLanguage;
                AccountHolder entry = new AccountHolder(this, preview);
                entry.settings = edition;
                this.entries.add(entry);
            }
        }
        // current starts equal to holder, so nothing counts as changed until a row is clicked.
        this.current = this.holder;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Only a null view is inflated, and recycled rows are reused; the platform
            // single-choice layout is a CheckedTextView, which the cast below relies on.
            view = this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        AccountHolder entry = this.entries.get(position);
        CheckedTextView text = (CheckedTextView) view;
        text.setText(entry.getName());
        text.setChecked(entry == this.current);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.current = this.entries.get(position);
        // changed is true only while the pick differs from holder; clicking the edition in use
        // again clears it.
        this.activity.changed = this.current != this.holder;
        notifyDataSetChanged();
        // On the featured switcher a click switches at once instead of waiting for the pause.
        if (this.activity.featuredSwitcher) {
            apply();
        }
    }

    /**
     * Switches to the picked edition if it differs from the one in use, behind a progress
     * dialog; SwitchCallback finishes the screen with result 1 once the guide reloads.
     */
    final void apply() {
        // With no pick, or a pick equal to the edition in use, there is nothing to switch.
        if (this.current == null || this.current == this.holder) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog();
        dialog.setMessage(StringIds.loading);
        // The progress dialog is shown only while the activity is resumed; the switch is posted
        // either way.
        if (this.activity.resumed) {
            dialog.show(this.activity.getSupportFragmentManager(), "switching");
        }
        AccountHolder picked = this.current;
        // holder moves to the pick before the switch is posted, so a second apply for the same
        // pick returns early.
        this.holder = picked;
        this.activity.flipboardManager.postToMain(new SwitchRunnable(this, dialog, picked));
    }
}
