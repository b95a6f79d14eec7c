package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.SettingsFragment;
import com.cyrolio.clyde1.Start;
import com.renvolia.framework.player.Await;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The app started against the stand-in server and the screens a user's taps open.
 */
final class Screens {

    /** The app started from the launcher against the server: the main screen. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start(StandInServer server) throws Exception {
        Start.cacheConfig(server.url());
        ActivityController<? extends Activity> screen = Start.launchScreen();
        assertEquals(MainActivity.class, screen.get().getClass());
        return (ActivityController<MainActivity>) screen;
    }

    /** The screen the activity started last, created. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void openSettings(MainActivity main) {
        main.findViewById(R.id.lytMenuSettings).performClick();
        Await.until(() -> main.findViewById(R.id.btnAccountLogin) != null);
    }

    /** Settings, sign in, email, password; the hidden web view's sign-in page loaded. Returns the password screen. */
    static LoginPasswordActivity signIn(MainActivity main, String email, String password) {
        openSettings(main);
        main.findViewById(R.id.btnAccountLogin).performClick();
        return signIn(next(main, LoginActivity.class), email, password);
    }

    /** From the sign-in screen: email, password; the hidden web view's sign-in page loaded. */
    static LoginPasswordActivity signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        login.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        LoginPasswordActivity screen = next(login, LoginPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.lytButton).performClick();
        WebView hidden = screen.findViewById(R.id.webHidden);
        Await.until(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        return screen;
    }

    /** Settings' sign out, confirmed in its dialog. */
    static void signOut(MainActivity main) {
        main.findViewById(R.id.btnAccountLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) SettingsFragment.getInstance().getChildFragmentManager().findFragmentByTag("LogoutCheckDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The device's web view has loaded the page it was given. */
    static void pageFinished(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }
}
