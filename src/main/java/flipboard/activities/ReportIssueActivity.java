/*
 * Builds the bug report form entirely in code. An action bar sits above a scrolling column holding
 * the title, summary, description, optional screenshot checkbox and preview, and a read-only
 * details block, with Send below the scroll area. The summary watcher turns Send on and off. send
 * asks buildReport for an ACTION_SEND intent whose body reuses buildDetails, so the details sent
 * match those shown on screen, then opens a chooser and closes the form.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.util.Log;

import java.io.File;

/**
 * The bug report form (menu "report bug"). The reporter writes a summary and what happened; the
 * report adds the app version, the device, and what the calling screen passed: a screenshot
 * (EXTRA_SCREENSHOT_FILE, a File), the project type, flipmag partner id, feed id, AML URL, and
 * the section's and items' data. "Send" hands the report to a mail or messaging app of the
 * user's choice, with the screenshot attached when it is kept.
 */
public class ReportIssueActivity extends FlipboardActivity implements TextWatcher {
    /**
     * A missing, non-File or nonexistent value under this key means the form offers no screenshot.
     */
    public static final String EXTRA_SCREENSHOT_FILE = "extra_screenshot_file";
    /**
     * The details lines follow this order; each is read with getString, so a value stored under
     * one of these keys with a non-String type yields no line.
     */
    static final String[] DETAIL_EXTRAS = {"project_type", "flipmag_partner_id", "feed_id", "aml_url", "feed_data", "item_data"};
    static final Log log = Log.getLog("report issue");

    EditText summaryField;
    EditText descriptionField;
    CheckBox screenshotBox;
    Button sendButton;
    File screenshotFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // screenshotFile stays null unless the extra is an existing File, and every later
        // screenshot step checks it.
        Object screenshot = getIntent().getSerializableExtra(EXTRA_SCREENSHOT_FILE);
        if (screenshot instanceof File && ((File) screenshot).exists()) {
            screenshotFile = (File) screenshot;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.setId(AppIds.action_bar);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(DimenIds2.action_bar_height)));
        actionBar.setup(true, true);

        ScrollView scroll = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels: at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        scroll.addView(form);
        // Height 0 with weight 1 gives the scroll view all the height left between the action bar
        // and the Send button, so the button stays on screen however long the form grows.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView title = new TextView(this);
        title.setText(R.string.report_issue_title);
        title.setTextSize(20);
        form.addView(title);

        summaryField = new EditText(this);
        summaryField.setHint(R.string.report_issue_summary);
        summaryField.setSingleLine(true);
        summaryField.addTextChangedListener(this);
        form.addView(summaryField);

        descriptionField = new EditText(this);
        descriptionField.setHint(R.string.report_issue_description);
        descriptionField.setMinLines(4);
        form.addView(descriptionField);

        // The checkbox is created only when a screenshot exists, so screenshotBox is null
        // otherwise; buildReport checks both fields.
        if (screenshotFile != null) {
            screenshotBox = new CheckBox(this);
            screenshotBox.setText(R.string.report_issue_screenshot);
            screenshotBox.setChecked(true);
            form.addView(screenshotBox);
            // A null decode result, from an unreadable image, leaves out the preview while keeping
            // the checkbox.
            Bitmap preview = BitmapFactory.decodeFile(screenshotFile.getAbsolutePath());
            if (preview != null) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                // Caps the preview at 240 dp (480 px at density 2.0); adjustViewBounds keeps its
                // aspect ratio when it is shrunk.
                image.setMaxHeight((int) (240 * getResources().getDisplayMetrics().density));
                image.setImageBitmap(preview);
                form.addView(image);
            }
        }

        TextView details = new TextView(this);
        details.setTextSize(12);
        details.setText(buildDetails());
        form.addView(details);

        sendButton = new Button(this);
        sendButton.setText(R.string.report_issue_send);
        // Stays off until afterTextChanged sees a non-blank summary, the same test that makes
        // buildReport return null.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(sendButton);
        setContentView(root);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the summary counts here: "   " trims to length 0 and keeps Send off, and the
        // description has no watcher.
        sendButton.setEnabled(summaryField.getText().toString().trim().length() > 0);
    }

    /** The app, the device, and the extras the calling screen passed, one per line. */
    final String buildDetails() {
        StringBuilder details = new StringBuilder();
        details.append("version: ").append(flipboardManager.getVersionNumber()).append('\n');
        details.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        Bundle extras = getIntent().getExtras();
        for (String key : DETAIL_EXTRAS) {
            // getExtras gives null when the intent carries no extras, and then no extra lines are
            // added.
            String value = extras == null ? null : extras.getString(key);
            if (value != null) {
                details.append(key).append(": ").append(value).append('\n');
            }
        }
        return details.toString();
    }

    /** The report as the message to send, or null while it has no summary. */
    final Intent buildReport() {
        String summary = summaryField.getText().toString().trim();
        if (summary.length() == 0) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        // The body is the description, a blank line, then the details block; an empty description
        // leaves the body starting with two newlines.
        body.append(descriptionField.getText().toString().trim()).append("\n\n").append(buildDetails());
        Intent report = new Intent(Intent.ACTION_SEND);
        report.setType("text/plain");
        // A summary of "Crash on open" gives the subject "[bug] Crash on open".
        report.putExtra(Intent.EXTRA_SUBJECT, "[bug] " + summary);
        report.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The screenshot is attached only if it existed at start and the box is still checked;
        // otherwise the report stays text/plain.
        if (screenshotFile != null && screenshotBox != null && screenshotBox.isChecked()) {
            Uri image = shareableScreenshot();
            if (image != null) {
                // The type changes only once a URI was obtained, so a failed insert still sends
                // the text report.
                report.setType("image/jpeg");
                report.putExtra(Intent.EXTRA_STREAM, image);
                // Lets the app the user picks read the content URI.
                report.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        return report;
    }

    /** The screenshot as a content URI another app may read (a file URI may not leave the app). */
    private Uri shareableScreenshot() {
        try {
            // insertImage adds the file to the shared image store and returns its content URI as a
            // string; it may return null or throw, and both cases mean no attachment.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), screenshotFile.getAbsolutePath(), screenshotFile.getName(), "bug report");
            return url == null ? null : Uri.parse(url);
        } catch (Exception e) {
            log.warning("screenshot not attached: %s", e);
            return null;
        }
    }

    final void send() {
        Intent report = buildReport();
        if (report == null) {
            return;
        }
        // The chooser asks the user for an app each time.
        startActivity(Intent.createChooser(report, getText(R.string.report_issue_chooser)));
        // The form closes right after the hand-off, whether or not the chosen app actually sends
        // the report.
        finish();
    }
}
