package flipboard.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlapRequest2;
import flipboard.service.LoginResult;
import flipboard.util.Log;
import flipboard.util.Observer;

/**
 * Sign-in to the app's own account: a user name and password sent through FlipboardManager.login.
 * Once the account is signed in (and its state synced) the screen closes with result 57, which
 * makes the screens that started it (first run, the content drawer) finish as well. When this
 * device already holds sections of a signed-out user, the server asks first (SWITCHAROO); the
 * user can then sign in anyway, leaving those sections behind.
 */
public class LoginActivity extends FlipboardActivity implements TextWatcher {
    /** The result that tells the calling screens the user is now signed in. */
    public static final int RESULT_SIGNED_IN = 57;
    static final Log log = Log.getLog("login");

    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    FLProgressDialog progressDialog;
    FlapRequest2 request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.native_login);
        ((TextView) findViewById(R.id.service_name)).setText(R.string.loginButton);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_button);
        usernameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        loginButton.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        loginButton.setEnabled(usernameField.getText().toString().trim().length() > 0 && passwordField.getText().length() > 0);
    }

    /** The log-in button of the form (android:onClick in the layout). */
    public void onNativeSubmitClicked(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        login(false);
    }

    /** The "learn more" link of the form: the help page of the server config, if it has one. */
    public void onHelpClicked(View v) {
        String helpUrl = flipboardManager.getUserSettings().helpUrl;
        if (helpUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(flipboardManager.resolveUrl(helpUrl))));
        }
    }

    final void login(boolean forgetCurrent) {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        progressDialog = new FLProgressDialog(this, R.string.authenticating);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                    request = null;
                }
            }
        });
        showDialogSafely(progressDialog);
        request = flipboardManager.login(username, password, forgetCurrent, new Observer() {
            @Override
            public void onEvent(Object sender, final Object event, final Object data) {
                flipboardManager.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult((LoginResult) event, (String) data);
                    }
                });
            }
        });
    }

    final void onLoginResult(LoginResult result, String message) {
        request = null;
        if (progressDialog != null) {
            dismissDialogSafely(progressDialog);
            progressDialog = null;
        }
        log.info("login result %s", result);
        switch (result) {
            case SUCCEEDED:
                setResult(RESULT_SIGNED_IN);
                finish();
                break;
            case SWITCHAROO:
                AlertDialog.Builder confirm = new FLAlertDialogBuilder(this);
                confirm.setTitle(R.string.loginButton);
                confirm.setMessage(R.string.login_switch_message);
                confirm.setPositiveButton(R.string.loginButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login(true);
                    }
                });
                confirm.setNegativeButton(R.string.cancel, null);
                showAlertSafely(confirm);
                break;
            default:
                AlertDialog.Builder error = new FLAlertDialogBuilder(this);
                error.setTitle(R.string.error_title);
                error.setMessage(message != null ? message : getString(R.string.service_login_failed));
                error.setPositiveButton(R.string.ok_button, null);
                showAlertSafely(error);
                break;
        }
    }
}
