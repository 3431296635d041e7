package com.dorlania.mobile3.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Plays the part of Android's account service that Robolectric leaves out: addAccount and
 * updateCredentials find the authenticator the manifest registers for the account type, bind its
 * service, call it, start the intent it answers from the caller's activity, and complete the
 * future (and the callback) with what the authenticator's screen sends back. Account updates reach
 * their listeners on the handler given, or on the main thread when none is.
 * Use it with {@code @Config(shadows = ShadowAccountService.class)}.
 */
@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {

    private interface Call {
        void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /** The listeners the app registered, and what this service registered for each. */
    private final Map<OnAccountsUpdateListener, OnAccountsUpdateListener> posting = new HashMap<>();

    @Implementation
    protected void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler, boolean updateImmediately) {
        Handler target = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        OnAccountsUpdateListener poster = accounts -> target.post(() -> listener.onAccountsUpdated(accounts));
        posting.put(listener, poster);
        super.addOnAccountsUpdatedListener(poster, handler, updateImmediately);
    }

    @Implementation
    protected void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener) {
        super.removeOnAccountsUpdatedListener(posting.containsKey(listener) ? posting.remove(listener) : listener);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return new Task(activity, callback, handler).start(accountType,
                (a, r) -> a.addAccount(r, accountType, authTokenType, requiredFeatures, options));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return new Task(activity, callback, handler).start(account.type,
                (a, r) -> a.updateCredentials(r, account, authTokenType, options));
    }

    /** The authenticator's binder, from the service whose meta-data names the account type. */
    private static IAccountAuthenticator bind(String accountType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(intent, android.content.pm.PackageManager.GET_META_DATA).serviceInfo;
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        while (xml.next() != XmlResourceParser.START_TAG) { }
        if (!accountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
            throw new AuthenticatorException("No authenticator for " + accountType);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
        Service service = Robolectric.buildService(type, intent).create().get();
        // The system holds this permission when it calls an authenticator
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        return IAccountAuthenticator.Stub.asInterface(service.onBind(intent));
    }

    private static final class Task extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        Task(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        Task start(String accountType, Call call) {
            try {
                call.run(bind(accountType), this);
            } catch (Exception e) {
                finish(null, e);
            }
            return this;
        }

        private synchronized void finish(Bundle bundle, Exception e) {
            result = bundle;
            error = e;
            if (callback != null) handler.post(() -> callback.run(this));
        }

        @Override
        public void onResult(Bundle bundle) {
            Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
            // As AccountManager does: with an activity, the screen the authenticator asks for is started
            if (intent != null && activity != null) activity.startActivity(intent);
            else finish(bundle, null);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            finish(null, code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        @Override
        public synchronized Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (error instanceof OperationCanceledException) throw (OperationCanceledException) error;
            if (error != null) throw new AuthenticatorException(error);
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return result != null || error != null;
        }
    }
}
