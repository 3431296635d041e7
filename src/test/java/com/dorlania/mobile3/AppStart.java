package com.dorlania.mobile3;

import static com.dorlania.mobile3.AppFixture.app;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlania.mobile3.account.ShadowAccountService;
import com.dorlania.mobile3.account.helper.AccountHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The app's start, with this machine playing the phone (Robolectric) and the outside servers
 * (the stand-ins): launches the app as the launcher does and writes each screen it reaches, its
 * visible texts and a picture, under target/start/. From a fresh install that is the sign-in
 * screen; signing in there as the stand-in's undergraduate gives the welcome tour of the first
 * start, then the main screen on Home.
 * Run it with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule public AppFixture fixture = new AppFixture();

    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();

        Activity signIn = next(entrance);
        write("1-sign-in", signIn);
        ((EditText) signIn.findViewById(R.id.authenticator_username)).setText(AppFixture.UNDERGRADUATE);
        ((EditText) signIn.findViewById(R.id.authenticator_password)).setText(AppFixture.UNDERGRADUATE_PASSWORD);
        signIn.findViewById(R.id.authenticator_login).performClick();
        AppFixture.waitFor(entrance::isFinishing);

        // the sync the new account asked the system for
        Account account = AccountHelper.getActiveAccount(app());
        AppFixture.runRequestedSync(account);

        Activity main = next(entrance);
        write("2-welcome", next(main));
        write("3-home", main);
    }

    /** The next screen the activity started (past permission requests), created and shown. */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        AppFixture.waitFor(() -> true);
        return next;
    }

    private static void write(String name, Activity screen) throws Exception {
        OUT.mkdirs();
        View root = screen.getWindow().getDecorView();
        try (PrintWriter texts = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
            texts.println(screen.getClass().getName());
            visibleTexts(root, texts);
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void visibleTexts(View view, PrintWriter out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }
}
