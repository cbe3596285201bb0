/*
 * Handles the sign-up button: it reads the form fields, shows a cancellable progress dialog, and
 * starts account creation through the manager. The returned request goes into an AtomicReference
 * shared with CreateAccountCancelDialog, and the outcome is passed to CreateAccountCallback.
 */
package flipboard.activities;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.app.StringIds;
import flipboard.gui.dialog.ProgressDialog;

final class CreateAccountClickListener implements View.OnClickListener {
    final CreateAccountActivity activity;

    CreateAccountClickListener(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View viewunused) {
        // While an update is available the click does nothing.
        if (!activity.flipboardManager.hasUpdateAvailable()) {
            // The username, email and full name are trimmed, but the password is passed exactly as
            // typed.
            String username = activity.nameField.getText().toString().trim();
            String password = activity.passwordField.getText().toString();
            String emailText = activity.emailField.getText().toString().trim();
            String fullNameText = activity.fullNameField.getText().toString().trim();
            // Blank optional fields are sent as null instead of empty strings.
            String email = emailText.length() != 0 ? emailText : null;
            String fullName = fullNameText.length() != 0 ? fullNameText : null;
            AtomicReference atomicreference = new AtomicReference();
            ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setMessage(StringIds.aS);
            progressDialog.setListener(new CreateAccountCancelDialog(this, atomicreference));
            // CreateAccountResultRunnable finds and dismisses this dialog by its "progress" tag.
            progressDialog.show(activity.getSupportFragmentManager(), "progress");
            // The image is the avatar chosen and uploaded on this screen (null when none).
            atomicreference.set(activity.flipboardManager.createAccount(username, password, email, fullName,
                    activity.avatarUrls[0], new CreateAccountCallback(this)));
        }
    }
}
