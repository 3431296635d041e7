/*
 * Hands the system the binder of a new AccountAuthenticator each time a client binds.
 */
package com.dorlania.mobile3.account.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return (new AccountAuthenticator(this)).getIBinder();
    }
}
