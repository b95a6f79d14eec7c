package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Sign-in, sign-up and the login skip from the screens, against the stand-in server's accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyrolio.clyde1.Application.class)
public class AccountTest {
    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInFromSettingsShowsTheAccountUntilLogout() throws Exception {
        ActivityController<MainActivity> controller = Screens.start(server);
        MainActivity main = controller.get();
        LoginPasswordActivity password = Screens.signIn(main, "sam@example.com", "listen123");
        // the hidden web view opens the server's sign-in page with the token the login handed out
        WebView hidden = password.findViewById(R.id.webHidden);
        String token = app.getAuthorizationToken();
        assertTrue(token.startsWith("Bearer "));
        assertTrue(app.settings.getLong("authorizationExpiry") > System.currentTimeMillis() / 1000);
        assertEquals(token, shadowOf(hidden).getLastAdditionalHttpHeaders().get("Authorization"));
        Screens.pageFinished(hidden);
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(password.isFinishing());

        controller.pause().resume();
        assertTrue(app.isUserLoggedIn());
        assertEquals("u1001", app.settings.getString("userIdv9"));
        assertEquals(View.GONE, main.findViewById(R.id.btnAccountLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccountLogout).getVisibility());

        Screens.signOut(main);
        // the server ends the session and the token goes
        Await.until(() -> app.logoutFeed.loggedOut && app.getAuthorizationToken() == null);
    }

    @Test
    public void signUpWithAnEmptyFieldShowsItsWarningAndWithAllMakesTheAccount() throws Exception {
        MainActivity main = Screens.start(server).get();
        Screens.openSettings(main);
        main.findViewById(R.id.btnAccountLogin).performClick();

        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("Sign in", ((TextView) login.findViewById(R.id.txtHeadingTitle)).getText().toString());
        assertEquals("Your email address", ((EditText) login.findViewById(R.id.edtEmail)).getHint().toString());
        assertEquals("Next", ((TextView) login.findViewById(R.id.txtButtonTitle)).getText().toString());
        login.findViewById(R.id.lytButton).performClick();
        assertEquals("Please enter your email address", ((TextView) login.findViewById(R.id.txtInfo)).getText().toString());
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

        // every field given and the terms agreed: the account is made and signed in
        ((EditText) setup.findViewById(R.id.edtAge)).setText("30");
        ((Spinner) setup.findViewById(R.id.spiGender)).setSelection(1);
        ((CheckBox) setup.findViewById(R.id.chkAgree)).setChecked(true);
        setup.findViewById(R.id.lytButton).performClick();
        WebView hidden = setup.findViewById(R.id.webHidden);
        Await.until(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        assertTrue(app.isUserLoggedIn() && app.getAuthorizationToken() != null);
        Screens.pageFinished(hidden);
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordResetForTheEmailGivenReachesTheSuccessScreenAndAnUnknownEmailShowsTheServersError() throws Exception {
        MainActivity main = Screens.start(server).get();
        Screens.openSettings(main);
        main.findViewById(R.id.btnAccountLogin).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("sam@example.com");
        login.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginPasswordActivity password = next(login, LoginPasswordActivity.class);
        password.findViewById(R.id.btnForgotPassword).performClick();

        ResetPasswordActivity reset = next(password, ResetPasswordActivity.class);
        assertEquals("sam@example.com", ((TextView) reset.findViewById(R.id.edtEmail)).getText().toString());
        ((EditText) reset.findViewById(R.id.edtEmail)).setText("nobody@example.com");
        reset.findViewById(R.id.lytButton).performClick();
        Await.until(() -> "There is no account for nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.edtEmail)).setText("sam@example.com");
        reset.findViewById(R.id.lytButton).performClick();
        Await.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
        SuccessActivity success = next(reset, SuccessActivity.class);
        assertEquals("Check your email to reset your password.", success.getIntent().getStringExtra("successInfo"));
    }
}
