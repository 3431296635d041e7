package com.dorlania.mobile3.account;

import static com.dorlania.mobile3.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.EntranceActivity;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.auth.AccountAuthenticator;
import com.dorlania.mobile3.account.auth.AuthenticatorActivity;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.util.PreferenceHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import me.zhanghai.android.materialedittext.MaterialTextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: signing in from the app's start, and the sign-in screen's refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class SignInTest {
    @Rule
    public AppFixture fixture = new AppFixture();

    private static CharSequence error(Activity screen, int layoutId) {
        return ((MaterialTextInputLayout) screen.findViewById(layoutId)).getError();
    }

    @Test
    public void firstStartSignsInAndOpensMain() {
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        Intent signIn = shadowOf(entrance).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        Activity screen = AppFixture.typeCredentials(signIn, AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        AppFixture.waitFor(entrance::isFinishing);

        assertTrue(screen.isFinishing());
        Account account = AccountHelper.getActiveAccount(app());
        assertEquals(AppFixture.UNDERGRADUATE, account.name);
        assertNotEquals("stored encrypted", AppFixture.UNDERGRADUATE_PASSWORD, AccountManager.get(app()).getPassword(account));
        assertEquals(AppFixture.UNDERGRADUATE_PASSWORD, AccountHelper.getDecryptedPassword(account, app()));
        String token = AccountManager.get(app()).peekAuthToken(account, "com.dorlania.mobile3");
        assertFalse(token.isEmpty());
        assertTrue(fixture.server.requests().get(0).path.endsWith("/login"));
        assertEquals(MainActivity.class.getName(), shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity screen = AppFixture.typeCredentials(AppFixture.UNDERGRADUATE, "not-the-password");

        assertFalse(screen.isFinishing());
        assertEquals("Wrong password", error(screen, R.id.username_input_layout).toString());
        assertEquals(0, AccountHelper.getAccounts(app()).length);
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        Activity noUser = AppFixture.typeCredentials("", AppFixture.UNDERGRADUATE_PASSWORD);
        assertEquals(noUser.getString(R.string.account_authenticator_username_hint),
                error(noUser, R.id.username_input_layout).toString());
        // Filled in and tried again with the password still empty: the id's old error goes
        ((EditText) noUser.findViewById(R.id.authenticator_username)).setText(AppFixture.UNDERGRADUATE);
        ((EditText) noUser.findViewById(R.id.authenticator_password)).setText("");
        noUser.findViewById(R.id.authenticator_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the errors' fades end
        assertNull(error(noUser, R.id.username_input_layout));
        assertEquals(noUser.getString(R.string.account_authenticator_password_hint),
                error(noUser, R.id.password_input_layout).toString());

        Activity noPassword = AppFixture.typeCredentials(AppFixture.UNDERGRADUATE, "");
        assertEquals(noPassword.getString(R.string.account_authenticator_password_hint),
                error(noPassword, R.id.password_input_layout).toString());

        assertFalse(noUser.isFinishing() || noPassword.isFinishing());
        assertTrue(fixture.server.requests().isEmpty());
    }

    @Test
    public void guestButtonSignsInTheUndergraduateGuest() {
        Intent intent = new AccountAuthenticator(app()).addAccount(null, "com.dorlania.mobile3", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        Activity screen = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        View guest = screen.findViewById(R.id.authenticator_login_guest);
        assertEquals(View.VISIBLE, guest.getVisibility());
        guest.performClick();
        AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.waitFor(screen::isFinishing);

        Account account = AccountHelper.getActiveAccount(app());
        assertNotNull(account);
        assertEquals("3130000000", account.name);
    }

    @Test
    public void withHttpFallbackAnErrorAnswerOverHttpsIsNotSentAgainOverHttp() {
        PreferenceHelper.setBooleanPref("pref_key_allow_fallback_to_http", true, app());
        // The base the app kept from before the server moved on: it now answers 404
        PreferenceHelper.setStringPref("pref_key_api_base_http_fallback", "https://m.studentapp.example/api/v2/s1/", app());

        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        // The only resend of the same request would be the one over plain http, password and all
        assertEquals(Arrays.asList("/api/v2/s1/login", "/api/v3/s1/login"),
                fixture.server.requests().stream().map(r -> r.path).collect(Collectors.toList()));
    }
}
