/*
 * Signs a user in and records the account with the Android account manager, in one of four modes
 * passed by intent: new, add, update or confirm. onCreate reads the mode, username, password and
 * passport flag from extras and sets up the screen for that mode. The login button, the keyboard
 * action or a guest choice calls attemptLogin, which checks the fields and starts AuthTask.
 * AuthTask shows progress and runs performLogin off the main thread to log in and store the
 * account, token and password. Back on the main thread it returns a result and finishes, or shows
 * the error; username, password, usePassport and authTask are shared across these steps.
 */
package com.dorlania.mobile3.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.common.AuthErrorMessages;
import com.dorlania.mobile3.account.common.AuthResult;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.account.ui.AccountAuthenticatorActivity;
import com.dorlania.mobile3.academic.AcademicAuthException;
import com.dorlania.mobile3.api.requests.ApiRequests;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.AccountPreferences;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.ToastUtils;

import java.lang.ref.WeakReference;

import me.zhanghai.android.materialedittext.MaterialTextInputLayout;

public class AuthenticatorActivity extends AccountAuthenticatorActivity implements
        ConfirmDialog.ConfirmCallback
{
    /**
     * Extras read in onCreate; the auth mode must be "new", "add", "update" or "confirm".
     */
    public static final String EXTRA_AUTH_MODE  =
            "com.dorlania.mobile3.account.auth.AuthenticatorActivity.authMode";
    public static final String EXTRA_USERNAME   =
            "com.dorlania.mobile3.account.auth.AuthenticatorActivity.username";
    public static final String EXTRA_PASSWORD   =
            "com.dorlania.mobile3.account.auth.AuthenticatorActivity.password";
    public static final String EXTRA_USE_PASSPORT =
            "com.dorlania.mobile3.account.auth.AuthenticatorActivity.use_passport";

    /**
     * Used by onCreate, performLogin and AuthTask.onPostExecute to choose behaviour. onCreate
     * rejects any other value, so later switches only ever see the four known modes.
     */
    private String       authMode;

    @BindView(R.id.toolbar)              Toolbar              toolbar;
    @BindView(R.id.appbar)               AppBarLayout         appbar;
    @BindView(R.id.authenticator_type_layout) TabLayout       authenticatorTypeLayout;
    @BindView(R.id.authenticator_login_guest) AppCompatButton loginAsGuestButton;

    @BindView(R.id.authenticator_form_layout) View            loginFormView;
    @BindView(R.id.authenticator_status_layout) View          loginStatusView;
    
    @BindView(R.id.username_input_layout)                     MaterialTextInputLayout usernameInputLayout;
    @BindView(R.id.password_input_layout)                     MaterialTextInputLayout passwordInputLayout;
    @BindView(R.id.authenticator_username)                    EditText                usernameView;
    @BindView(R.id.authenticator_password)                    EditText                passwordView;

    private ConfirmDialog guestDialog;
    /**
     * Non-null while a login runs, which makes attemptLogin ignore further requests; AuthTask
     * clears it when it finishes or is cancelled.
     */
    private AuthTask                     authTask         = null;

    /**
     * Either the typed values or the guest credentials, set before AuthTask starts and then read
     * by performLogin on the background thread.
     */
    private String       username;
    private String       password;
    /**
     * Selects passport login; tab 0 sets it to true and tab 1 to false.
     */
    private boolean      usePassport = true;

    /**
     * Static and holding only a weak reference, so a running task does not keep a finished
     * activity alive; if the activity is gone, each callback does nothing.
     */
    static final class AuthTask extends AsyncTask<Void, Void, AuthResult>
    {

        WeakReference<AuthenticatorActivity> activityRef;

        AuthTask(AuthenticatorActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final AuthResult doInBackground(Void... params)
        {
            // Runs on a background thread; the network call and account storage happen inside
            // performLogin.
            AuthenticatorActivity activity = activityRef.get();
            if (activity != null)
                return activity.performLogin();
            return null;
        }

        @Override
        protected final void onCancelled()
        {
            AuthenticatorActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.authTask = null;
                activity.showProgress(false);
            }
        }

        @Override
        protected final void onPostExecute(AuthResult result)
        {
            AuthenticatorActivity activity = activityRef.get();
            // A null result, which comes from an activity that was gone during doInBackground,
            // skips all handling.
            if (activity != null && result != null)
            {
                activity.authTask = null;

                if (result.code == AuthResult.SUCCESS)
                {
                    Intent intent = null;
                    // For new, add and update the caller gets the account name and type; for
                    // confirm it gets only a boolean success.
                    switch (activity.authMode)
                    {
                        case "add":
                        case "new":
                        case "update":
                            intent = new Intent();
                            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, activity.username);
                            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.dorlania.mobile3");
                            break;
                        case "confirm":
                            intent = new Intent();
                            intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
                            break;
                    }
                    // Stores the extras in the base class's resultBundle as well as in the
                    // activity result.
                    activity.resultBundle = intent.getExtras();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                else
                {
                    activity.showProgress(false);
                    String errorMessage;
                    // Authentication failures carry the server's message; every other code is
                    // turned into a string resource through AuthErrorMessages.
                    if (result.code == AuthResult.AUTH_FAILURE)
                        errorMessage = result.message;
                    else
                        errorMessage = activity.getString(AuthErrorMessages
                                .getMessageResId(result.code));

                    // For test usernames the error appears as a toast; for all others it is shown
                    // under the username field.
                    if (AccountHelper.isTestUsername(activity.username))
                        ToastUtils.show(errorMessage, Toast.LENGTH_SHORT, activity);
                    else
                        activity.usernameInputLayout.setError(errorMessage);

                    Logger.info("Auth error with code: " + result);
                }
            }
        }

        @Override
        protected final void onPreExecute()
        {
            AuthenticatorActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.showProgress(true);
            }
        }
    }

    /**
     * When useInputText is true the two fields are read; when false, the username and password
     * already set are kept, as the guest choices need.
     */
    private void attemptLogin(boolean useInputText)
    {
        if (authTask != null)
            return;

        // Clears old errors so only the result of this attempt is shown.
        usernameInputLayout.setError(null);
        passwordInputLayout.setError(null);

        if (useInputText)
        {
            username = usernameView.getText().toString();
            password = passwordView.getText().toString();
        }

        View focusView = null;
        boolean cancel = false;
        // The username is checked first, so when both fields are empty only the username error is
        // shown and focused.
        if (TextUtils.isEmpty(username))
        {
            usernameInputLayout.setError(getString(R.string.account_authenticator_username_hint));
            focusView = usernameView;
            cancel = true;
        }
        else if (TextUtils.isEmpty(password))
        {
            passwordInputLayout.setError(getString(R.string.account_authenticator_password_hint));
            focusView = passwordView;
            cancel = true;
        }

        if (cancel)
        {
            focusView.requestFocus();
        }
        else
        {
            authTask = new AuthTask(this);
            authTask.execute();
        }
    }
    
    /**
     * Cross-fades the progress view in and the form out, or the reverse, over the system's short
     * animation time.
     */
    private void showProgress(final boolean show)
    {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Both views are made visible before fading so the fade can be seen in either direction;
        // the end listeners then hide whichever view faded out.
        loginStatusView.setVisibility(View.VISIBLE);
        loginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
        loginFormView.setVisibility(View.VISIBLE);
        loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // A hidden form becomes INVISIBLE and keeps its space in the layout, while
                        // the status view becomes GONE.
                        loginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });
    }

    /**
     * Runs on AuthTask's background thread and turns every outcome into an AuthResult instead of
     * throwing. An empty token gives INVALID_RESPONSE, and the catch blocks map auth, parse,
     * network, security and any other exception to their codes.
     */
    private AuthResult performLogin()
    {
        try
        {
            String authToken = ApiRequests.login(username, password, usePassport, true, AuthenticatorActivity.this);
            if (TextUtils.isEmpty(authToken))
            {
                Logger.wtf("authToken is still null, this should never happen.");
                return new AuthResult(AuthResult.INVALID_RESPONSE, "");
            }

            // Copies the field once, so the account data and the preferences get the same value
            // even if the tab changes during the login.
            final boolean usePassport = this.usePassport;
            final Account account = new Account(username, "com.dorlania.mobile3");
            final Bundle userData = new Bundle();
            userData.putBoolean("metadata_key_use_zju_passport", usePassport);

            // new and add create the account first, and new also makes it active. Both then fall
            // through to the update and confirm steps, so every mode stores the passport flag and
            // the password.
            switch (authMode)
            {
                case "new":
                case "add":
                    AccountHelper.addEncryptedAccount(account, password, userData,
                            AuthenticatorActivity.this);
                    if (authMode.equals("new"))
                        AccountHelper.setActiveAccount(account, AuthenticatorActivity.this);
                    // Fall through to store the account data

                case "update":
                case "confirm":
                    AccountPreferences.forAccount(account, AuthenticatorActivity.this)
                            .putBoolean("metadata_key_use_zju_passport",
                                            usePassport);

                    String encryptedPassword;
                    // A SecurityException from the account manager is ignored here, but the
                    // finally block still saves the encrypted password through AccountHelper.
                    try
                    {
                        encryptedPassword = CipherUtil.encrypt(password, AuthenticatorActivity.this);
                        AccountManager.get(getApplicationContext()).setPassword(
                                account, encryptedPassword);
                    }
                    catch (SecurityException ignored)
                    {
                    }
                    finally
                    {
                        AccountHelper.putEncryptedPassword(AuthenticatorActivity.this,
                                account.name, password);
                    }
            }

            // Reached in every mode after the switch, so the new token is stored for the account.
            AccountHelper.setAuthToken(account, authToken, AuthenticatorActivity.this);
            return new AuthResult(AuthResult.SUCCESS, "");

        }
        catch (AcademicAuthException e)
        {
            e.printStackTrace();
            // Keeps the exception message so onPostExecute can show it directly.
            return new AuthResult(AuthResult.AUTH_FAILURE, e.getMessage());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return new AuthResult(AuthResult.INVALID_RESPONSE, "");
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            return new AuthResult(AuthResult.NETWORK_ERROR, "");
        }
        catch (SecurityException e)
        {
            return new AuthResult(AuthResult.SECURITY_ERROR, "");
        }
        catch (Exception e)
        {
            return new AuthResult(AuthResult.UNKNOWN_ERROR, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The caller must pass one of the four modes: null makes the switch below throw a
        // NullPointerException, and any other value throws IllegalArgumentException.
        authMode = intent.getStringExtra(EXTRA_AUTH_MODE);
        username = intent.getStringExtra(EXTRA_USERNAME);
        password = intent.getStringExtra(EXTRA_PASSWORD);
        usePassport = intent.getBooleanExtra(EXTRA_USE_PASSPORT, true);

        setContentView(R.layout.account_authenticator_activity);
        ButterKnife.bind(this);

        // Uses the layout's toolbar as the action bar only when the theme provides none.
        if (getSupportActionBar() == null)
        {
            appbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
        }

        if (!TextUtils.isEmpty(username))
            usernameView.setText(username);


        passwordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
                    {
                        // The password keyboard's login action, an unspecified action (IME_NULL,
                        // as sent by the enter key) or done all start a login with the typed
                        // values.
                        if (id == R.id.ime_login || id == EditorInfo.IME_NULL
                                || id == EditorInfo.IME_ACTION_DONE)
                        {
                            attemptLogin(true);
                            return true;
                        }
                        return false;
                    }
                });

        if (!TextUtils.isEmpty(password))
            passwordView.setText(password);

        switch (authMode)
        {
            // The new mode shows full screen with no app bar and offers guest login.
            case "new":
                setTitle(R.string.account_authenticator_title_new);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                appbar.setVisibility(View.GONE);
                loginAsGuestButton.setVisibility(View.VISIBLE);
                break;

            case "add":
                setTitle(R.string.account_authenticator_title_add);

                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getSupportActionBar().setDisplayOptions(14);
                loginAsGuestButton.setVisibility(View.VISIBLE);
                break;

            // update sets its own title and then falls through to share confirm's setup; the check
            // below keeps update's title.
            case "update":
                setTitle(R.string.account_authenticator_title_update);
                // Fall through
            case "confirm":
                if (authMode.equals("confirm"))
                    setTitle(R.string.account_authenticator_title_confirm);

                getSupportActionBar().setDisplayOptions(14);
                // Removing the key listener keeps the username fixed for update and confirm, so
                // only the password can be entered.
                usernameView.setKeyListener(null);
                passwordView.requestFocus();
                loginAsGuestButton.setVisibility(View.GONE);
                break;

            default:
                throw new IllegalArgumentException();
        }

        // Guest login asks the user to pick one of two choices; getConfirmDialogCallback supplies
        // what each choice does.
        guestDialog = ConfirmDialog.newInstance(R.string.account_authenticator_guest_dialog_title,
                getString(R.string.account_authenticator_guest_dialog_message), this, 0,
                getString(R.string.account_authenticator_guest_dialog_graduate),
                getString(R.string.account_authenticator_guest_dialog_undergraduate));
        loginAsGuestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guestDialog.show(getSupportFragmentManager());
            }
        });

        TabLayout.Tab tab;
        // Selects the tab that matches the passport flag from the intent before the listener is
        // added, so this selection does not pass through the listener.
        if (usePassport)
        {
            tab = authenticatorTypeLayout.getTabAt(0);
            if (tab != null)
                tab.select();
        }
        else
        {
            tab = authenticatorTypeLayout.getTabAt(1);
            if (tab != null)
                tab.select();
        }
        authenticatorTypeLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab)
            {
                switch (selectedTab.getPosition())
                {
                    case 0:
                        usePassport = true;
                        break;
                    case 1:
                        usePassport = false;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }

    /**
     * Each choice sets preset guest credentials and logs in with them instead of the typed fields.
     */
    @Override
    public ConfirmDialog.ConfirmDialogCallback getConfirmDialogCallback()
    {
        return new ConfirmDialog.ConfirmDialogCallback()
        {
            @Override
            public void onFirstChoice(int which)
            {
                username = "freshman";
                password = "GUEST_PASSWORD_PLACEHOLDER";
                attemptLogin(false);
            }

            @Override
            public void onSecondChoice(int which)
            {
                username = "3130000000";
                password = "GUEST_PASSWORD_PLACEHOLDER";
                attemptLogin(false);
            }
        };
    }

    @OnClick(R.id.authenticator_login)
    void onLoginClick(View view)
    {
        attemptLogin(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button navigates up instead of using the default handling.
            case android.R.id.home:
                AppUtils.navigateUp(this, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // ErrorReporter is paused before the base class call and resumed after it.
        ErrorReporter.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ErrorReporter.onResume(this);
    }
}
