package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AgeGateActivityTest {

    @Test
    public void adultFromTheEighteenthBirthday() {
        Calendar today = new GregorianCalendar(2026, Calendar.DECEMBER, 14);
        assertTrue(AgeGateActivity.isAdult(2008, 12, 14, today));
        assertFalse(AgeGateActivity.isAdult(2008, 12, 15, today));
        assertFalse(AgeGateActivity.isAdult(2009, 1, 1, today));
        assertTrue(AgeGateActivity.isAdult(2008, 11, 30, today));
    }
}
