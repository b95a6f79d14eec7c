/*
 * Runs the account-creation screen that follows email entry: it collects name, age, gender and
 * password, checks them as the user types, and posts them to the register URL. Every text field
 * and the terms checkbox feed one shared validator, `check()`, which colours and enables the
 * create button. The click handler repeats the checks in a fixed order so it can show one toast
 * naming the first failure, then calls `createAccount()`. The register feed and then the app's
 * init feed report back through `update()`, which stores the new user id, starts the per-user
 * feeds and loads a hidden web view. `onHiddenWebViewLoaded()` then routes to the next screen and
 * restarts the current stream.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.ProgressDialogFragment;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.SerendipityManager;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.TypefaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AccountSetupActivity extends ListenActivity implements ProgressDialogFragment.ProgressDialogListener {

    private static final String TAG = "AccountSetupActivity";

    /**
     * Shared minimum length for the strength label, the click-time toast choice and the strength
     * score. `checkPassword()` uses the literal 6 instead.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Created once per activity and reused: `startRegisterFeed()` stops it and re-adds this
     * activity as observer before each post, because `update()` removes all of its observers after
     * every result.
     */
    private InitFeed registerFeed = new InitFeed();
    /**
     * Comes from the launching intent's "email" extra and is sent unchanged as the account email.
     */
    private String email = null;
    /**
     * Kept so that `LinkClick` can tell the terms link from the privacy link. It stays null if
     * reading the terms URL throws.
     */
    private String termsUrl = null;
    private String privacyUrl = null;
    /**
     * Read from the intent's "linkAlexa" extra. When true, `onHiddenWebViewLoaded()` also starts
     * the linking intent after routing.
     */
    private Boolean linkAlexa = false;
    private TextView txtPasswordStrength;
    private CardView btnCreateAccount;

    /**
     * Created in `createAccount()`. It is dismissed on a register error or when the user cancels
     * it.
     */
    private ProgressDialogFragment loadingDialog;

    private EditText edtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup);
        // Without an initialised framework only the layout is shown: no listeners are attached and
        // the view fields stay null, which is why `textWatcher` null-checks `btnCreateAccount`.
        if (app != null && app.frameworkInitialised) {
            findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

            setTitle(listenApp.getLanguageString("access_account_setup_page"));
            AnalyticsManager.getInstance().sendPageView("/login/register/");

            email = getIntent().getExtras().getString("email");

            ((ImageButton) findViewById(R.id.btnBack)).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));

            Intent i = getIntent();
            this.linkAlexa = i.getBooleanExtra("linkAlexa", false);

            btnCreateAccount = (CardView) findViewById(R.id.btnCreateAccount);
            // The button starts in the disabled colour. Only `check()` passing in a watcher or
            // checkbox callback switches it to the enabled colour.
            btnCreateAccount.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
            ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());

            EditText edtName = (EditText) findViewById(R.id.edtName);
            edtName.setContentDescription(listenApp.getLanguageString("access_account_setup_name_edit"));
            edtName.addTextChangedListener(textWatcher);

            EditText edtAge = (EditText) findViewById(R.id.edtAge);
            edtAge.setContentDescription(listenApp.getLanguageString("access_account_setup_age_edit"));
            edtAge.addTextChangedListener(textWatcher);

            edtPassword = (EditText) findViewById(R.id.edtPassword);
            edtPassword.setContentDescription(listenApp.getLanguageString("access_account_setup_password_edit"));
            edtPassword.addTextChangedListener(textWatcher);

            // This writes back the value it just read, so the field starts in whichever mode the
            // user last chose on any screen that shares this setting.
            if(app.settings.getBoolean("showPassword")) {
                app.settings.set("showPassword", true);
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The typeface is set again after `setInputType`, because changing the password
                // variation can replace the field's typeface.
                edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
                ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
                ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
            } else {
                app.settings.set("showPassword", false);
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
                ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
                ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
            }

            // The password field has two watchers: `textWatcher` drives the button state and
            // `passwordWatcher` updates the strength label.
            edtPassword.addTextChangedListener(passwordWatcher);
            txtPasswordStrength = (TextView) findViewById(R.id.txtPasswordStrength);
            txtPasswordStrength.setTextColor(getResources().getColor(R.color.white_transparent_40pct));

            // Populate gender spinner list
            Spinner spiGender = (Spinner) findViewById(R.id.spiGender);
            List<String> gender_list = new ArrayList<String>();
            // A blank first entry makes the default selection empty, and `checkGender()` rejects
            // an empty selection, so the user must pick an option.
            gender_list.add("");
            gender_list.add( listenApp.getLanguageString("create_account_gender_woman") );
            gender_list.add( listenApp.getLanguageString("create_account_gender_man") );

            String limitedGenderList = listenApp.globalConfigFeed.getValue(APIManager.getBaseAppId(), "limitGenderOptions");
            // A missing config value or exactly "false" gives six options. Any other value, for
            // example "true", leaves only blank, woman and man.
            if(limitedGenderList == null || limitedGenderList.equals("false"))
            {
                gender_list.add( listenApp.getLanguageString("create_account_gender_non_binary") );
                gender_list.add( listenApp.getLanguageString("create_account_gender_not_say") );
                gender_list.add( listenApp.getLanguageString("create_account_gender_custom") );
            }

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, gender_list);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown_item);
            spiGender.setAdapter(spinnerArrayAdapter);

            spiGender.setOnItemSelectedListener(genderSelectedListener);

            ((TextView)findViewById(R.id.txtHeadingTitle)).setText(listenApp.getLanguageString("account_setup_header"));
            ((TextView) findViewById(R.id.txtAccountSetupInfo)).setText( listenApp.
                    getLanguageString("account_setup_info").
                    replace("#APP_NAME#", app.config.getValue("text", "appName")));

            ((TextView) findViewById(R.id.txtPasswordStrength)).setText(listenApp.getLanguageString("account_setup_password_strength_none"));

            EditText edtGenderCustom = (EditText) findViewById(R.id.edtGenderCustom);
            edtGenderCustom.addTextChangedListener(textWatcher);

            // The filter never changes input. It only toggles the "no special characters" hint;
            // see `filter`.
            edtGenderCustom.setFilters(new InputFilter[] { filter });

            ((TextView) findViewById(R.id.txtName)).setText(listenApp.getLanguageString("create_account_name_label"));
            ((TextView) findViewById(R.id.txtAge)).setText(listenApp.getLanguageString("create_account_age_label"));
            ((TextView) findViewById(R.id.txtGender)).setText(listenApp.getLanguageString("create_account_gender_label"));
            ((TextView) findViewById(R.id.txtGenderCustom)).setText(listenApp.getLanguageString("create_account_gender_custom_label"));
            ((TextView) findViewById(R.id.txtPassword)).setText(listenApp.getLanguageString("create_account_password_label"));

            TextView txtAccountSetupTermsInfo = (TextView) findViewById(R.id.txtAccountSetupTermsInfo);
            String terms = listenApp.getLanguageString("account_setup_terms_info");
            // A failure here leaves the #TERMS_URL# or #PRIVACY_URL# placeholder in the text. For
            // example, a null URL makes `String.replace` throw before that replacement is made.
            try {
                termsUrl = listenApp.getTermsUrl();
                terms = terms.replace("#TERMS_URL#", termsUrl);
                privacyUrl = listenApp.getPrivacyUrl();
                terms = terms.replace("#PRIVACY_URL#", privacyUrl);
            } catch (Exception e) {
            }

            txtAccountSetupTermsInfo.setText( Html.fromHtml(terms) );
            txtAccountSetupTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());

            CharSequence text = txtAccountSetupTermsInfo.getText();
            // `Html.fromHtml` turns anchors into `URLSpan`s. The loop swaps each one for a
            // `LinkClick` over the same character range, so a tap opens `BrowserActivity` instead
            // of the default link handler.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) txtAccountSetupTermsInfo.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // `clearSpans` also drops any other styling spans produced from the HTML, such as
                // bold. Only the rebuilt link spans remain.
                style.clearSpans();  // should clear old spans
                for (URLSpan url : urls) {
                    LinkClick link = new LinkClick( url.getURL() );
                    style.setSpan(link, sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                txtAccountSetupTermsInfo.setText(style);
            }

            ((TextView)findViewById(R.id.txtButtonTitle)).setText(listenApp.getLanguageString("create_account_button"));
            // The create handler is attached to `lytButton`, not to the `btnCreateAccount` card
            // whose enabled state the watchers toggle.
            findViewById(R.id.lytButton).setOnClickListener(onCreateAccountButtonListener);

            findViewById(R.id.lytButton).setContentDescription(
                    listenApp.getLanguageString("access_account_setup_create_account_button", "access_suffix_button"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes only this screen and consumes the key, so the event never reaches the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // These are the contents of the onClick attribute of the image button in the header.
    public void onBackButtonListener(View v) {
        finish();
    }

    /**
     * Toggles between hidden and visible password input and stores the choice in app settings.
     * `onCreate` reads it back the next time the screen opens.
     */
    public void onCheckButtonListener(View v) {
        Log.d("onCheckButtonListener()");

        Log.d("showPassword: " + app.settings.getBoolean("showPassword"));

        if(app.settings.getBoolean("showPassword")) {
            app.settings.set("showPassword", false);
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
            ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
        } else {
            app.settings.set("showPassword", true);
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edtPassword.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
            ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
        }

        // Without `save()` the flipped value would only be held in memory by the settings object.
        app.settings.save();
    }

    public void onWhyAskButtonListener(View v) {
        Log.d("onWhyAskButtonListener()");
        // The explanation text is set on every tap, and each tap alternates its visibility between
        // shown and gone.
        TextView txtWhyAskGender = (TextView)findViewById(R.id.txtAccountSetupGenderWhyInfo);
        txtWhyAskGender.setText( listenApp.getLanguageString("account_setup_gender_why_ask_info") );
        if(txtWhyAskGender.getVisibility() == View.VISIBLE)
        {
            txtWhyAskGender.setVisibility(View.GONE);
        }
        else
        {
            txtWhyAskGender.setVisibility(View.VISIBLE);
        }
    }

    public void onWhyAgeButtonListener(View v) {
        Log.d("onWhyAgeButtonListener()");
        TextView txtWhyAskAge = (TextView)findViewById(R.id.txtAccountSetupAgeWhyInfo);
        if(txtWhyAskAge.getVisibility() == View.VISIBLE)
        {
            txtWhyAskAge.setText( listenApp.getLanguageString("account_setup_age_why_ask_info") );
            txtWhyAskAge.setVisibility(View.GONE);
        }
        else
        {
            txtWhyAskAge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the `textWatcher` enable logic for checkbox clicks, which change no text and so
     * trigger no watcher.
     */
    public void onCheckboxClicked(View v)
    {
        if(check())
        {
            btnCreateAccount.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
            ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
            btnCreateAccount.setEnabled(true);
        }
        else
        {
            btnCreateAccount.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
            ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
            btnCreateAccount.setEnabled(false);
        }
    }

    private View.OnClickListener onCreateAccountButtonListener =new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Checks run in this order: name, password, age, gender, terms. Only the first failure
            // gets a toast, so a user with several errors sees one message at a time.
            if(checkName())
            {
                String password = ((EditText) findViewById(R.id.edtPassword)).getText().toString();
                if(checkPassword())
                {
                    // Any exception thrown in this block, not only an unparsable age, ends in the
                    // first age warning. That includes exceptions from `checkGender()` and
                    // `createAccount()`.
                    try
                    {
                        EditText ageEditText = (EditText) findViewById(R.id.edtAge);
                        String ageString = ageEditText.getText().toString();
                        int age = Integer.parseInt(ageString);
                        // Valid ages are 16 to 120 inclusive, the same range as `checkAge()`. For
                        // example, "15" gives warning2, "121" gives warning3, and "" or "abc"
                        // makes `parseInt` throw, which gives warning1.
                        if(age < 16)
                        {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_age_warning2"), Toast.LENGTH_SHORT).show();
                        }
                        else if (age > 120)
                        {
                            Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_age_warning3"), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(checkGender()) {
                                if(checkTerms()) {
                                    createAccount();
                                }
                                else
                                {
                                    Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_terms_warning"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_gender_warning"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_age_warning1"), Toast.LENGTH_SHORT).show();
                    }
                }
                else if(password.length() < MIN_PASSWORD_LENGTH)
                {
                    Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_create_password_minimum"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_password_warning"), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(thisActivity, listenApp.getLanguageString("account_setup_name_warning"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs for every edit of the custom gender field. Returning null keeps the typed text
     * unchanged, so the filter only shows or hides the warning label.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            TextView noSpecialCharsTextView = (TextView) findViewById(R.id.txtGenderCustomNoSpecialChars);
            // Only the newly inserted `source` text is tested, not the whole field. Deleting
            // passes an empty source and so hides the hint even if earlier characters were
            // special.
            if(containsSpecialCharacters( source.toString()))
            {
                noSpecialCharsTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                noSpecialCharsTextView.setVisibility(View.GONE);
            }

            return null; }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        // Any change to name, age, password or custom gender re-runs all five checks. So editing
        // one field can enable the button only when every other field is already valid.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(btnCreateAccount != null) {
                if(check()) {
                    btnCreateAccount.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                    ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppColor());
                    btnCreateAccount.setEnabled(true);
                } else {
                    btnCreateAccount.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                    ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
                    btnCreateAccount.setEnabled(false);
                }
            }

        }
        public void afterTextChanged(Editable s) { }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (txtPasswordStrength != null) {
                // Passwords under 6 characters always show the "none" label. Longer ones fall into
                // four bands of `checkPasswordStrength()`: up to 25 is poor, 26–50 ok, 51–75 good,
                // and above 75 best.
                if (s.length() < MIN_PASSWORD_LENGTH) {
                    txtPasswordStrength.setText(listenApp.getLanguageString("account_setup_password_strength_none"));
                } else {
                	
                	int strength = checkPasswordStrength(s.toString());                	

                    if( strength <= 25 ){
                        txtPasswordStrength.setText(listenApp.getLanguageString("account_setup_password_strength_poor"));
                    }else if( strength <= 50 ){
                        txtPasswordStrength.setText(listenApp.getLanguageString("account_setup_password_strength_ok"));
                    }else if( strength <= 75 ){
                        txtPasswordStrength.setText(listenApp.getLanguageString("account_setup_password_strength_good"));
                    }else{
                        txtPasswordStrength.setText(listenApp.getLanguageString("account_setup_password_strength_best"));
                    }
                }
            }


        }
        public void afterTextChanged(Editable s) { }
    };

    AdapterView.OnItemSelectedListener genderSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The custom text container is shown only while the selected item equals the localised
            // custom label. Choosing any other entry hides it again, but keeps its text.
            String gender = parent.getSelectedItem().toString();

            if (null != gender && gender.equals(listenApp.getLanguageString("create_account_gender_custom"))) {
                findViewById(R.id.lytGenderCustomContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lytGenderCustomContainer).setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    @Override
    protected void tint() {
        Log.d("tint()");
    }

    /**
     * Builds a form with udid, appid, optional location, fullname, email, age, password and
     * encoded gender. It posts the form through the register feed, whose result arrives in
     * `update()`.
     */
    public void createAccount() {
        android.util.Log.d(TAG, "onCreateAccountButtonListener()");

        loadingDialog = new ProgressDialogFragment();
        // The dialog is shown before the post starts. Its cancel callback, `onCancel`, is how the
        // user aborts the wait.
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("udid", Installation.id(getApplicationContext()));
        formBuilder.add("appid", APIManager.getAppId());
        String location = getLocation();
        // When no location is known, the "location" field is left out of the form rather than sent
        // empty.
        if(location != null) formBuilder.add("location", location);
        formBuilder.add("fullname", getName());
        formBuilder.add("email", email);
        // Age is sent as the raw field text. It was already checked to parse in the 16–120 range
        // by the click handler before `createAccount` was reached.
        formBuilder.add("age", getAge());
        formBuilder.add("password", getPassword());
        formBuilder.add("gender", getGenderEncoded());

        RequestBody postData = formBuilder.build();

        // post the registration details
        startRegisterFeed(APIManager.getRegisterUrl(), postData);
    }

    /**
     * Any non-empty text passes, including a name of only spaces.
     */
    private boolean checkName() {
        String name = ((EditText) findViewById(R.id.edtName)).getText().toString();
        if(name.length() > 0) return true;
        return false;
    }

    /**
     * Returns false on a parse failure, so an empty, non-numeric or out-of-int-range age simply
     * counts as invalid.
     */
    private boolean checkAge() {
        try {
            EditText ageEditText = (EditText) findViewById(R.id.edtAge);
            String ageString = ageEditText.getText().toString();
            int age = Integer.parseInt(ageString);
            if(age < 16) return false;
            if(age > 120) return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns false for the blank entry, and for the custom option with an empty custom field. Any
     * other choice returns true.
     */
    private boolean checkGender()
    {
        Spinner spiGender = (Spinner) findViewById(R.id.spiGender);
        String underEvaluation = spiGender.getSelectedItem().toString();
        if(underEvaluation != null && !underEvaluation.equals(""))
        {
            if(underEvaluation != null && underEvaluation.equals(listenApp.getLanguageString("create_account_gender_custom")))
            {
                EditText edtGenderCustom = (EditText) findViewById(R.id.edtGenderCustom);
                String genderCustom = edtGenderCustom.getText().toString();
                if(genderCustom != null && genderCustom.length() > 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Passes only at length 6 or more with a strength above 20. For example, "abcdef" scores 10
     * for length plus 10 for lowercase, which is 20, so it fails. "abcdef1" scores 10+10+10 for
     * one digit plus 2 for the mixing bonus, which is 32, so it passes.
     */
    private boolean checkPassword() {
        String password = ((EditText) findViewById(R.id.edtPassword)).getText().toString();
        if(password.length() < 6) return false;

        if (checkPasswordStrength(password) > 20) {
            return true;
        }

        return false;
    }

    private boolean checkTerms() {
        final CheckBox chkAgree = (CheckBox) findViewById(R.id.chkAgree);
        if(chkAgree.isChecked()) return true;
        return false;
    }

    /**
     * The `&&` chain stops at the first false, so later checks are skipped once one fails.
     */
    private boolean check() {
        if(checkName() && checkAge() && checkGender() && checkPassword() && checkTerms()) return true;
        return false;
    }

    /**
     * Each character falls into exactly one bucket, tested in order: digit, lowercase, uppercase,
     * then any other defined character such as punctuation or a space. Characters that are not
     * defined are not counted.
     */
    private int checkPasswordStrength(String password) {

        int digitCount = 0;
        int lowercaseCount = 0;
        int uppercaseCount = 0;
        int specialCount = 0;

        for (int i = 0; i < password.length(); i++) {

            if (Character.isDigit(password.charAt(i))) {
                digitCount++;
            } else if (Character.isLowerCase(password.charAt(i))) {
                lowercaseCount++;
            } else if (Character.isUpperCase(password.charAt(i))) {
                uppercaseCount++;
            } else if (Character.isDefined(password.charAt(i))) {
                specialCount++;
            }

        }

        int strength = 0;

        // Length gives 0 below 6 and stops there. A length of 6 or 7 adds 10, and 8 or more adds
        // 25.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return 0;
        } else if (password.length() <= (MIN_PASSWORD_LENGTH + 1)) {
            strength = strength + 10;
        } else {
            strength = strength + 25;
        }

        if(lowercaseCount > 0)  strength += 10;
        if(uppercaseCount > 0)  strength += 10;

        // Digits and special characters each add 10 for exactly one and 25 for two or more.
        // Example: "Abcdef1!" scores 25 + 10 lower + 10 upper + 10 digit + 10 special + 10 bonus,
        // which is 75, so it is labelled "good".
        if( digitCount == 1 ){
            strength += 10;
        }else if (digitCount > 1) {
            strength += 25;
        }

        if( specialCount == 1 ){
            strength += 10;
        }else if (specialCount > 1) {
            strength += 25;
        }

        // bonus for mixing digits with letters, larger when both cases and special characters are used
        if (digitCount > 0 && (lowercaseCount > 0 || uppercaseCount > 0)) {
            if (lowercaseCount > 0 && uppercaseCount > 0) {
                if (specialCount > 0) {
                    strength += 10;
                } else {
                    strength += 5;
                }
            } else {
                strength += 2;
            }
        }

        return strength;
    }


    /**
     * Each getter reads the view's current text at call time, so values are whatever is on screen
     * when `createAccount()` runs.
     */
    private String getName()
    {
        String name = ((EditText) findViewById(R.id.edtName)).getText().toString();
        return name;
    }

    private String getAge()
    {
        String ageString = ((EditText) findViewById(R.id.edtAge)).getText().toString();
        return ageString;
    }

    /**
     * Returns the selected label. If the custom option is chosen, it returns the custom text
     * instead, falling back to the custom label itself when that text is empty.
     */
    private String getGender()
    {
        Spinner spiGender = (Spinner) findViewById(R.id.spiGender);
        String gender = spiGender.getSelectedItem().toString();

        if (null != gender && gender.equals(listenApp.getLanguageString("create_account_gender_custom"))) {

            EditText edtGenderCustom = (EditText) findViewById(R.id.edtGenderCustom);
            gender = edtGenderCustom.getText().toString();

            if (gender.isEmpty()) {
                gender = listenApp.getLanguageString("create_account_gender_custom");
            }
        }

        return gender;
    }

    /**
     * Maps the fixed options to single letters by case-insensitive comparison with the localised
     * labels: woman gives f, man gives m, non-binary gives n, and prefer not to say gives u.
     * Anything else is sent as custom.
     */
    private String getGenderEncoded()
    {
        String gender = getGender();
        if(gender != null)
        {
            if(gender.equalsIgnoreCase(listenApp.getLanguageString("create_account_gender_woman")))
            {
                return "f";
            }
            else if(gender.equalsIgnoreCase(listenApp.getLanguageString("create_account_gender_man")))
            {
                return "m";
            }
            else if(gender.equalsIgnoreCase(listenApp.getLanguageString("create_account_gender_non_binary")))
            {
                return "n";
            }
            else if(gender.equalsIgnoreCase(listenApp.getLanguageString("create_account_gender_not_say")))
            {
                return "u";
            }
            else
            {
                // custom values are sent prefixed with 'o'
                return "o" + gender;
            }
        }
        // Reached only if `getGender()` returns null.
        return "u";
    }

    private String getPassword()
    {
        String password = ((EditText) findViewById(R.id.edtPassword)).getText().toString();
        return password;
    }

    /**
     * Prefers the live location as "latitude,longitude", then the stored "LastLocation" setting,
     * and otherwise returns null. `createAccount()` then leaves the location field out.
     */
    private String getLocation() {
        if(app.currentLocation == null) {
            String lastLocation = app.settings.getString("LastLocation");
            if(lastLocation == null) {
                return null;
            } else {
                return lastLocation;
            }
        } else {
            return app.currentLocation.getLatitude() + "," + app.currentLocation.getLongitude();
        }
    }


    /**
     * Replaces the HTML link spans in the terms text. Each span holds its own URL and opens it in
     * `BrowserActivity` without browser controls.
     */
    private class LinkClick extends ClickableSpan {
        private String mUrl;
        LinkClick(String url) {
            super();
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            Intent i = new Intent(thisActivity, BrowserActivity.class);
            i.putExtra("url", mUrl);
            i.putExtra("showControls", false);
            // Any URL that does not equal `termsUrl` gets the privacy title. This includes every
            // link when `termsUrl` stayed null.
            if(mUrl.equals(termsUrl)) {
                i.putExtra("title", listenApp.getLanguageString("settings_account_terms"));
            } else {
                i.putExtra("title", listenApp.getLanguageString("settings_account_privacy"));
            }
            i.putExtra("appTint", true);

            startActivity(i);
        }
    }

    /**
     * Anything that is not a letter or a hyphen counts, including digits and spaces. For example,
     * "two-spirit" gives false and "two spirit" gives true.
     */
    private boolean containsSpecialCharacters(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isLetter(c) && c != '-') {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        // This screen observes two feeds: the register feed first, then the shared init feed that
        // is started only after a successful registration.
        if (o == registerFeed) {
            Log.d("REG observable == registerFeed");
            // The feed is stopped and all of its observers are removed after each result. So every
            // new attempt must go through `startRegisterFeed()`, which adds the observer again.
            registerFeed.stopFeed();
            registerFeed.deleteObservers();

            if (registerFeed.error) {
                // `runOnUiThread` posts the toast and dialog dismissal to the UI thread, so this
                // works whichever thread delivers the update.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(thisActivity, registerFeed.toastMessage, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                });
            } else {

                // The new user id is saved before anything else reads it. The analytics and
                // purchases logins below read it back from settings under the same "userIdv9" key.
                app.settings.set("userIdv9", registerFeed.getUserId());
                app.settings.save();

                AnalyticsManager.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));

                // set the serendipity user details
                SerendipityManager.getInstance().updateMetadata();

                // set the user for revenue cat purchases/subscriptions
                RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());

                // The init request carries the new user id. Its completion arrives back in this
                // method through the `listenApp.initFeed` branch.
                startInitFeed(APIManager.getInitUrl(app.currentLocation, registerFeed.getUserId()));

                // go get the user's subscriptions
                SubscriptionsManager.getInstance().startSubscriptionsFeed();

                // go get the user's bookmarks
                BookmarkManager.getInstance().startSubscriptionsFeed();

                // go get the user's listening progress
                ListeningManager.getInstance().startSubscriptionsFeed();
            }
        } else if (o == listenApp.initFeed) {
            Log.d("REG observable == listenApp.initFeed");

            // login ok
            AnalyticsManager.getInstance().sendEvent("login", "registered", null, 0L);

            // This activity stops listening to the shared init feed before loading the hidden web
            // view, so later init feed updates no longer reach this screen.
            listenApp.initFeed.deleteObserver(this);
            loadHiddenWebView();
        }
    }

    private void startRegisterFeed(String url, RequestBody postData) {
        // The feed is stopped first so that a repeated tap restarts it cleanly instead of running
        // a second request on the same feed.
        registerFeed.stopFeed();
        registerFeed.addObserver(thisActivity);
        registerFeed.setUpdateInterval(-1);
        registerFeed.setMaxLoadErrors(0);
        registerFeed.setUrl(url);
        registerFeed.setPostData(postData);
        registerFeed.startFeed();
    }

    private void startInitFeed(String url) {
        Log.d("REG startInitFeed()");
        listenApp.initFeed.stopFeed();
        // This activity is added as an observer of the app-wide init feed. The observer is removed
        // again in `update()` once the init result arrives.
        listenApp.initFeed.addObserver(thisActivity);
        listenApp.initFeed.setUpdateInterval(-1);
        listenApp.initFeed.setMaxLoadErrors(0);
        listenApp.initFeed.setUrl(url);
        listenApp.initFeed.startFeed();
    }

    @Override
    public void onHiddenWebViewLoaded() {
        Log.d("AUTH onHiddenWebViewLoaded()");

        // Routing priority: return to an open premium screen, marked as coming from login.
        // Otherwise return to an open now-playing screen. Otherwise open the event flow or the
        // main activity, depending on the intent's "showEventFlow" extra. `CLEAR_TOP` removes any
        // activities above the target.
        if (PremiumActivity.isOpen) {
            Intent intent = new Intent(thisActivity, PremiumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FromLogin", true);
            startActivity(intent);
        } else if (NowPlayingActivity.isOpen) {
            Intent intent = new Intent(thisActivity, NowPlayingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            boolean showEventFlow = getIntent().getBooleanExtra("showEventFlow", false);
            Intent intent;
            if(showEventFlow) {
                intent = new Intent(thisActivity, VideoEventActivity.class);
            } else {
                intent = new Intent(thisActivity, listenApp.getMainActivityClass());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // start link Alexa if requested
        if (this.linkAlexa) {
            startActivity( AlexaAccountManager.getInstance().getAlexaAppToAppIntent(this) );
        }

        // Any exception while refreshing the station is swallowed, so the navigation already
        // started above still goes ahead.
        try {
            // check if this is a high or low-quality stream request
            boolean hqStream = StationManager.getInstance().isHq();
            Log.d("HQ/LQ: HQ: " + hqStream);

            if (null != listenApp.currentStation) {

                // now get the station changeable info from the init feed
                StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));

                // A playing stream is stopped, re-initialised with the new station data and
                // started again. A stopped stream is only re-initialised, without starting
                // playback.
                if (listenApp.isPlaying()) {
                    stopStreaming();
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hqStream, true);
                    startStreaming();
                } else {
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hqStream, true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        // Cancelling stops only the init feed and closes the dialog.
        listenApp.initFeed.stopFeed();
        loadingDialog.dismiss();
    }
}
