package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.SettingsFragment;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.Await;
import com.renvolia.framework.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyrolio.clyde1.Application.class)
public class AccountTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        // a phone has an id of its own
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher as a phone starts it, its config the bundled one cached with the server's address; the first screen it routes to. */
    private Activity launch() throws Exception {
        String config;
        try (InputStream in = app.getResources().openRawResource(app.getConfigResourceId())) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1:" + StandInServer.DEFAULT_PORT, server.url());
        }
        Files.write(new File(app.getCacheDir(), "feed_" + Utils.Md5(app.getConfigUrl())).toPath(), config.getBytes(StandardCharsets.UTF_8));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Await.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent next = shadowOf(intro).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The app initialised as the intro does it, with the config from the server; the main screen. */
    private ActivityController<MainActivity> start() {
        app.appId = app.getAppId();
        app.setConfigLocation(server.url() + "/listen/config", app.getConfigResourceId());
        AtomicReference<MainApplication.InitStatus> status = new AtomicReference<>();
        app.initFramework((result, data) -> status.set(result));
        Await.until(() -> status.get() != null);
        AtomicBoolean initialised = new AtomicBoolean();
        app.initApp(() -> initialised.set(true));
        Await.until(initialised::get);
        AtomicBoolean loaded = new AtomicBoolean();
        app.startInitFeed((o, d) -> loaded.set(true));
        Await.until(loaded::get);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void signInFromSettingsShowsTheAccountUntilLogout() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        main.findViewById(R.id.lytMenuSettings).performClick();
        Await.until(() -> main.findViewById(R.id.btnAccountLogin) != null);
        main.findViewById(R.id.btnAccountLogin).performClick();

        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("sam@example.com");
        login.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        LoginPasswordActivity password = next(login, LoginPasswordActivity.class);
        ((EditText) password.findViewById(R.id.edtPassword)).setText("listen123");
        password.findViewById(R.id.lytButton).performClick();
        // the hidden web view opens the server's sign-in page with the token the login handed out
        WebView hidden = password.findViewById(R.id.webHidden);
        Await.until(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        String token = app.getAuthorizationToken();
        assertTrue(token.startsWith("Bearer "));
        assertTrue(app.settings.getLong("authorizationExpiry") > System.currentTimeMillis() / 1000);
        assertEquals(token, shadowOf(hidden).getLastAdditionalHttpHeaders().get("Authorization"));
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(password.isFinishing());

        controller.pause().resume();
        assertTrue(app.isUserLoggedIn());
        assertEquals("u1001", app.settings.getString("userIdv9"));
        assertEquals(View.GONE, main.findViewById(R.id.btnAccountLogin).getVisibility());
        View logout = main.findViewById(R.id.btnAccountLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) SettingsFragment.getInstance().getChildFragmentManager().findFragmentByTag("LogoutCheckDialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> !app.isUserLoggedIn() && app.getAuthorizationToken() == null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccountLogin).getVisibility());
    }

    @Test
    public void signUpWithAnEmptyFieldShowsItsWarning() throws Exception {
        MainActivity main = start().get();
        main.findViewById(R.id.lytMenuSettings).performClick();
        Await.until(() -> main.findViewById(R.id.btnAccountLogin) != null);
        main.findViewById(R.id.btnAccountLogin).performClick();

        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.lytButton).performClick();
        assertEquals(app.getLanguageString("login_enter_email_empty_warning"), ((TextView) login.findViewById(R.id.txtInfo)).getText().toString());
        ((EditText) login.findViewById(R.id.edtEmail)).setText("robin@example.com");
        login.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        // no account has this email: account setup
        AccountSetupActivity setup = next(login, AccountSetupActivity.class);
        setup.findViewById(R.id.lytButton).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.edtName)).setText("Robin");
        ((EditText) setup.findViewById(R.id.edtPassword)).setText("riverbank-7");
        setup.findViewById(R.id.lytButton).performClick();
        assertEquals("Please enter your age", ShadowToast.getTextOfLatestToast());
    }
}
