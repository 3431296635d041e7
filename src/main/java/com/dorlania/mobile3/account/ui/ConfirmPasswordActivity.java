/*
 * Asks the user to re-enter the active account's password. It finishes with RESULT_OK on a match,
 * or with RESULT_CANCELED from the cancel button. The username field shows the account name and is
 * read-only. The keyboard action and the confirm button share one path: reject an empty password,
 * then start a PasswordCheckTask. The task shows a progress view and compares the input in the
 * background against the stored decrypted password. Back on the main thread it either finishes or
 * shows a wrong-password error. A test active account is confirmed straight away in onCreate.
 */
package com.dorlania.mobile3.account.ui;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.ui.BaseActivity;

import me.zhanghai.android.materialedittext.MaterialTextInputLayout;

public class ConfirmPasswordActivity extends BaseActivity {

    @BindView(R.id.username_input_layout)
    MaterialTextInputLayout usernameInputLayout;
    @BindView(R.id.password_input_layout)
    MaterialTextInputLayout passwordInputLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Account account;
    /**
     * Non-null while a check runs; both triggers skip starting a second task, and the task clears
     * it when it finishes or is cancelled.
     */
    private PasswordCheckTask checkTask = null;
    private View statusLayout;
    private View formLayout;
    private EditText usernameText;
    private EditText passwordText;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * The password the user entered; it is written on the main thread before the task starts and
     * read by checkPassword in the background.
     */
    private String password;

    /**
     * Cross-fades the progress view and the form over the platform's short animation time. Both
     * views are made visible first so the fade can be seen. When the animation ends, the hidden
     * view becomes GONE if it is the progress view, or INVISIBLE if it is the form.
     */
    private void showProgress(boolean show) {
        int compatAnimation = getResources().getInteger(android.R.integer.config_shortAnimTime);
        statusLayout.setVisibility(View.VISIBLE);
        statusLayout.animate()
                .setDuration(compatAnimation)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        statusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
        formLayout.setVisibility(View.VISIBLE);
        formLayout.animate()
                .setDuration(compatAnimation)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        formLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });
    }

    protected void confirmAndFinish() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (AccountHelper.isTestAccount(AccountHelper.getActiveAccount(this))) {
            confirmAndFinish();
        }

        setContentView(R.layout.account_confirm_password_activity);
        ButterKnife.bind(this);

        // Set up the password form.
        statusLayout = findViewById(R.id.confirm_password_status_layout);
        formLayout = findViewById(R.id.confirm_password_form_layout);
        usernameText = (EditText) findViewById(R.id.confirm_password_username_text);
        passwordText = (EditText) findViewById(R.id.confirm_password_password_text);
        confirmButton = (Button) findViewById(R.id.confirm_password_confirm_button);
        cancelButton = (Button) findViewById(R.id.confirm_password_cancel_button);

        setSupportActionBar(toolbar);

        account = AccountHelper.getActiveAccount(this);

        usernameText.setText(account.name);
        // A null key listener stops the text from being edited while the field still shows the
        // name.
        usernameText.setKeyListener(null);

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editText, int imeActionId, KeyEvent event) {
                // Handles the custom ime_confirm action, the done action and IME_NULL (a hardware
                // Enter); any other action falls through to default handling.
                if (imeActionId == R.id.ime_confirm
                        || imeActionId == EditorInfo.IME_NULL
                        || imeActionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkTask == null) {
                        passwordInputLayout.setError(null);
                        password = passwordText.getText().toString();
                        if (TextUtils.isEmpty(ConfirmPasswordActivity.this.password)) {
                            passwordInputLayout.setError(getString(R.string.account_confirm_password_password_hint));
                            passwordText.requestFocus();
                            return true;
                        }
                        checkTask = new PasswordCheckTask();
                        checkTask.execute();
                    }
                    // Returns true even while a check is running, so the action is consumed and
                    // not passed on.
                    return true;
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkTask == null) {
                    passwordInputLayout.setError(null);
                    password = passwordText.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        passwordInputLayout.setError(getString(R.string.account_confirm_password_password_hint));
                        passwordText.requestFocus();
                        return;
                    }
                    checkTask = new PasswordCheckTask();
                    checkTask.execute();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private boolean checkPassword() {
        // The password is never empty here, so a null stored password fails the match under
        // TextUtils.equals.
        boolean success = TextUtils.equals(password, AccountHelper.getDecryptedPassword(account, this));
        if (success) {
            return true;
        }
        try {
            // A wrong password holds the background thread for three seconds before failure is
            // reported, which slows repeated guesses; a correct one returns at once.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // Ignore
        }
        return false;
    }

    /**
     * Runs checkPassword off the main thread; onPreExecute, onPostExecute and onCancelled run on
     * the main thread and manage the progress view and checkTask.
     */
    final class PasswordCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkPassword();
        }

        @Override
        protected void onCancelled() {
            checkTask = null;
            showProgress(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before the result is handled, so a failed attempt can be retried.
            checkTask = null;
            if (success) {
                confirmAndFinish();
            } else {
                showProgress(false);
                passwordInputLayout.setError(getString(R.string.account_confirm_password_wrong_password));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }
    }
}
