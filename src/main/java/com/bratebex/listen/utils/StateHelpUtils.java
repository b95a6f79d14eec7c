package com.bratebex.listen.utils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * State value of an account-linking request: generateState makes a new one and keeps it,
 * validateState accepts only the last one made.
 */
public class StateHelpUtils {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String state;

    public static synchronized String generateState() {
        state = new UUID(RANDOM.nextLong(), RANDOM.nextLong()).toString();
        return state;
    }

    public static synchronized boolean validateState(String value) {
        return state != null && state.equals(value);
    }
}
