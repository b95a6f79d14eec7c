package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.utils.AnalyticsManager;

import java.util.Calendar;

/**
 * Asks for a date of birth before an adults-only show (extra showName). Eighteen or older is kept
 * in the AgeOver18 setting, so the gate is not shown again, and the screen closes with RESULT_OK;
 * younger users are told they cannot go on.
 */
public class AgeGateActivity extends ListenOverlayActivity {

    public static final int ADULT_AGE = 18;

    private NumberPicker numAgeDay;
    private NumberPicker numAgeMonth;
    private NumberPicker numAgeYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age_gate);
        if (app == null || !app.frameworkInitialised) return;

        setTitle(listenApp.getLanguageString("access_age_gate_page"));
        AnalyticsManager.getInstance().sendPageView("/agegate/");

        String showName = getIntent().getStringExtra("showName");
        TextView txtAgeGateInfo = findViewById(R.id.txtAgeGateInfo);
        txtAgeGateInfo.setText(showName != null ? showName : "");
        ((TextView) findViewById(R.id.txtAgeGateInstructions)).setText(listenApp.getLanguageString("age_gate_instructions"));
        ((TextView) findViewById(R.id.txtAgeGateUnder18Info)).setText(listenApp.getLanguageString("age_gate_under_18"));
        ((TextView) findViewById(R.id.btnEnter)).setText(listenApp.getLanguageString("age_gate_enter"));
        ((TextView) findViewById(R.id.btnGoBack)).setText(listenApp.getLanguageString("age_gate_go_back"));

        Calendar today = Calendar.getInstance();
        numAgeDay = findViewById(R.id.numAgeDay);
        numAgeDay.setMinValue(1);
        numAgeDay.setMaxValue(31);
        numAgeMonth = findViewById(R.id.numAgeMonth);
        numAgeMonth.setMinValue(1);
        numAgeMonth.setMaxValue(12);
        numAgeYear = findViewById(R.id.numAgeYear);
        numAgeYear.setMinValue(today.get(Calendar.YEAR) - 120);
        numAgeYear.setMaxValue(today.get(Calendar.YEAR));
        numAgeYear.setValue(today.get(Calendar.YEAR) - ADULT_AGE);

        findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterButtonListener(v);
            }
        });
        findViewById(R.id.btnGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.lytAgeGateUnder18).setVisibility(View.GONE);
    }

    public void onEnterButtonListener(View view) {
        if (isAdult(numAgeYear.getValue(), numAgeMonth.getValue(), numAgeDay.getValue(), Calendar.getInstance())) {
            app.settings.set("AgeOver18", true);
            app.settings.save();
            setResult(RESULT_OK);
            finish();
        } else {
            findViewById(R.id.lytAgeGate).setVisibility(View.GONE);
            findViewById(R.id.lytAgeGateUnder18).setVisibility(View.VISIBLE);
        }
    }

    /** Whether someone born on year-month-day (month 1 to 12) is 18 or older on today. */
    public static boolean isAdult(int year, int month, int day, Calendar today) {
        int age = today.get(Calendar.YEAR) - year;
        int todayMonth = today.get(Calendar.MONTH) + 1;
        if (todayMonth < month || (todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age >= ADULT_AGE;
    }
}
