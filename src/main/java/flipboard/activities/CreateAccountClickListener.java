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
        // Nothing happens while an update is available.
        if (!activity.flipboardManager.hasUpdateAvailable()) {
            String s = activity.nameField.getText().toString().trim();
            // The password is sent as typed; the other fields are trimmed.
            String s1 = activity.passwordField.getText().toString();
            String s2 = activity.emailField.getText().toString().trim();
            String s3 = activity.fullNameField.getText().toString().trim();
            // A blank email or full name is sent as null.
            String email = s2.length() != 0 ? s2 : null;
            String fullName = s3.length() != 0 ? s3 : null;
            // The dialog is shown before the request starts, and the reference is filled only when
            // createAccount returns.
            AtomicReference atomicreference = new AtomicReference();
            ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setMessage(StringIds.aS);
            progressDialog.setListener(new CreateAccountCancelDialog(this, atomicreference));
            progressDialog.show(activity.getSupportFragmentManager(), "progress");
            // The image is the avatar chosen and uploaded on this screen (null when none).
            atomicreference.set(activity.flipboardManager.createAccount(s, s1, email, fullName,
                    activity.avatarUrls[0], new CreateAccountCallback(this)));
        }
    }
}
