/*
 * Runs the account sign-up form. onCreate inflates the layout, finds the username, email, password
 * and full-name fields inside their containers, and attaches focus listeners and text watchers to
 * them. updateSignupButton enables the signup button only while the current field contents pass
 * its checks. The static showStatusView and hideStatusViews toggle the valid, invalid and progress
 * indicators inside a field container. The Facebook path either signs up at once with an already
 * linked Facebook account, or first launches ServiceLoginActivity and continues in
 * onActivityResult. A usage event opened in onCreate is submitted with the active time in
 * onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.UsageEvent;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Strings;

/**
 * Sign-up screen built on ChooseAvatarActivity. The signup button stays disabled until the
 * username, password and email fields pass the checks in updateSignupButton.
 */
public class CreateAccountActivity extends ChooseAvatarActivity {

	/**
	 * Minimum password length, counted on the untrimmed text; it is static and not final, so a
	 * change applies to every instance.
	 */
	static int minPasswordLength = 6;

	Log log = Log.getLog("create account");

	Button signupButton;
	EditText nameField;
	EditText passwordField;
	EditText emailField;
	EditText fullNameField;
	/**
	 * Read by updateSignupButton; while true, the button stays disabled whatever the other fields
	 * hold.
	 */
	boolean usernameTaken;

	/**
	 * Created in onCreate and submitted in onDestroy; it stays null if onCreate returns early,
	 * which onDestroy checks for.
	 */
	private UsageEvent usageEvent;

	// Shows the given status view of a field container and hides the other ones
	static View showStatusView(View container, int statusId) {
		// Each of the three known indicators is hidden unless it is the one requested. If statusId
		// is none of them, all three end up hidden and the requested view, if found, is shown. The
		// method returns null when the container has no view with statusId.
		if (statusId != AppIds.status_valid) {
			View statusView = container.findViewById(AppIds.status_valid);
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
		}
		if (statusId != AppIds.status_invalid) {
			View statusView = container.findViewById(AppIds.status_invalid);
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
		}
		if (statusId != AppIds.status_progress) {
			View statusView = container.findViewById(AppIds.status_progress);
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
		}
		View statusView = container.findViewById(statusId);
		if (statusView != null) {
			statusView.setVisibility(View.VISIBLE);
		}
		return statusView;
	}

	// Hides all status views of a field container
	static void hideStatusViews(View container) {
		View validView = container.findViewById(AppIds.status_valid);
		if (validView != null) {
			validView.setVisibility(View.GONE);
		}
		View invalidView = container.findViewById(AppIds.status_invalid);
		if (invalidView != null) {
			invalidView.setVisibility(View.GONE);
		}
		View progressView = container.findViewById(AppIds.status_progress);
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// super.onCreate may already have finished the activity; returning here skips building a
		// layout that would never be shown.
		if (isFinishing()) {
			return;
		}

		setContentView(LayoutRes.create_account);

		FLActionBar actionBar = (FLActionBar) findViewById(AppIds.action_bar);
		actionBar.setDisplayOptions(true, true);

		// When isChinaRelease is set, the terms-of-service and privacy links are hidden.
		if (FlipboardManager.isChinaRelease) {
			findViewById(AppIds.tos_link).setVisibility(View.GONE);
			findViewById(AppIds.privacy_link).setVisibility(View.GONE);
		}

		usageEvent = new UsageEvent("configure");
		usageEvent.set("serviceAction", "signup");
		usageEvent.set("service", "flipboard");

		signupButton = (Button) findViewById(AppIds.signup_button);

		FLTextView useFacebookTitle = (FLTextView) findViewById(AppIds.facebook_title);
		// Missing first or last names become empty strings, so the formatted title never shows the
		// word null.
		String userFirstName = FlipboardManager.instance.getUserSettings().firstName != null ? FlipboardManager.instance.getUserSettings().firstName : "";
		String userLastName = FlipboardManager.instance.getUserSettings().lastName != null ? FlipboardManager.instance.getUserSettings().lastName : "";
		AndroidUtil.setText(useFacebookTitle, Strings.format(getResources().getString(StringIds.facebook_signup_title), userFirstName, userLastName));
		View usernameContainer = findViewById(AppIds.username_container);
		nameField = (EditText) usernameContainer.findViewById(AppIds.username_field);
		View emailContainer = findViewById(AppIds.email_container);
		emailField = (EditText) emailContainer.findViewById(AppIds.email_field);
		View passwordContainer = findViewById(AppIds.password_container);
		passwordField = (EditText) passwordContainer.findViewById(AppIds.password_field);
		View fullNameContainer = findViewById(AppIds.full_name_container);
		fullNameField = (EditText) fullNameContainer.findViewById(AppIds.full_name_field);

		// Hints and changed handlers
		nameField.setHint(StringIds.username_hint);
		nameField.setOnFocusChangeListener(new UsernameFocusListener(this, usernameContainer));
		nameField.addTextChangedListener(new CreateAccountResetTextWatcher(this, usernameContainer));

		emailField.setHint(StringIds.email_hint);
		emailField.setOnFocusChangeListener(new EmailFocusListener(this, emailContainer));
		emailField.addTextChangedListener(new CreateAccountFieldTextWatcher(this, emailContainer));

		passwordField.setHint(StringIds.password_hint);
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this, passwordContainer));
		passwordField.addTextChangedListener(new NameTextWatcher(this, passwordContainer));

		fullNameField.setHint(StringIds.full_name_hint);
		fullNameField.addTextChangedListener(new EmailTextWatcher(this, fullNameContainer));

		signupButton.setOnClickListener(new CreateAccountClickListener(this));

		// Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Called once here, so the button starts disabled while the fields are empty.
		updateSignupButton();
	}


	/**
	 * Enables signup only when the username is not taken, the trimmed username is non-empty, the
	 * untrimmed password has at least minPasswordLength characters and the email passes
	 * isEmailValid.
	 */
	final void updateSignupButton() {
		// The flag starts enabled and each failed check clears it. For example, username "bob",
		// password "abc12" (5 characters) and a valid email still leave the button disabled.
		boolean signupEnabled = true;
		String name = nameField.getText().toString().trim();
		if (usernameTaken || name.length() <= 0) {
			signupEnabled = false;
		}

		if (passwordField.getText().toString().length() < minPasswordLength) {
			signupEnabled = false;
		}

		if (!isEmailValid()) {
			signupEnabled = false;
		}

		signupButton.setEnabled(signupEnabled);
	}

	final boolean isEmailValid() {
		boolean validEmail = false;
		String email = emailField.getText().toString().trim();
		int atSign = email.indexOf('@');
		if (atSign > 0) {
			int lastDot = email.lastIndexOf('.');
			if (lastDot > atSign + 1 && lastDot < email.length() - 2) {
				validEmail = true;
			}
		}

		return validEmail;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (usageEvent != null) {
			usageEvent.duration = activeTime;
			usageEvent.submit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 7738 is the request code that facebookCreateAccount uses; only a successful result
		// continues to the Facebook sign-up.
		if (requestCode == 7738 &&
				resultCode == Activity.RESULT_OK) {
			signUpWithFacebook();
		}
	}

	public void facebookCreateAccount(View v) {
		Log logger = this.log;
		// With a linked Facebook account, sign-up starts at once; otherwise the login screen is
		// launched and its result comes back through onActivityResult.
		if (flipboardManager.getUser().findAccount("facebook") != null) {
			signUpWithFacebook();
		} else {
			Intent i = new Intent(this, ServiceLoginActivity.class);
			i.putExtra("service", "facebook");
			i.putExtra("viewSectionAfterSuccess", false);
			startActivityForResult(i, 7738);
		}
	}

	private void signUpWithFacebook() {
		Account facebookAccount = flipboardManager.getUser().findAccount("facebook");
		// Does nothing if no Facebook account is found; otherwise the account's userId goes to
		// createWithSso, with AccountSignInCallback receiving the outcome.
		if (facebookAccount != null) {
			String userId = facebookAccount.getInfo().userId;
			FlipboardManager.instance.createWithSso(userId, new AccountSignInCallback(this));
		}
	}
}
