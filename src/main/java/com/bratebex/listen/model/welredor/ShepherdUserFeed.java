/*
 * Loads one user's profile as JSON through the Feed base class and exposes it as a set of derived
 * values. startFeed sets the Authorization header from the application's current token and then
 * hands off to the base class, whose download reaches parseData. parseData deserialises the body
 * with Gson into the nested User, Profile and Miscellaneous classes, keeps the result in user and
 * notifies observers with either that User or the parse exception. The getters all read user, and
 * each returns a neutral default ("", 0 or false) when user or the nested object it needs is
 * missing.
 */
package com.bratebex.listen.model.welredor;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShepherdUserFeed extends Feed {
    private static final String TAG = "ShepherdUserFeed";

    private Gson gson = new Gson();

    /**
     * Null until a parse succeeds. A JsonSyntaxException leaves the previous value in place, while
     * an empty body sets it to null because Gson returns null at end of input.
     */
    private User user;

    private List<String> cookies = null;

    /**
     * Gson fills these fields by matching JSON keys to field names, so renaming a field silently
     * drops that key; code is package-private but Gson still sets it.
     */
    public class User {
        public String status;
        int code;
        public String message;
        public Profile profile;
        public Miscellaneous miscellaneous;

        @Override
        public String toString() {
            return "User{" +
                    "status='" + status + '\'' +
                    ", code=" + code +
                    ", message='" + message + '\'' +
                    ", profile=" + profile +
                    ", miscellaneous=" + miscellaneous +
                    '}';
        }
    }

    /**
     * Every field is a String, including age, which getAge converts only when it is read.
     */
    public class Profile {
        public String id;
        public String email;
        public String firstName;
        public String dob;
        public String dobVerified;
        public String gender;
        public String genderOther;
        public String age;

        @Override
        public String toString() {
            return "Profile{" +
                    "id='" + id + '\'' +
                    ", email='" + email + '\'' +
                    ", firstName='" + firstName + '\'' +
                    ", dob='" + dob + '\'' +
                    ", dobVerified='" + dobVerified + '\'' +
                    ", gender='" + gender + '\'' +
                    ", genderOther='" + genderOther + '\'' +
                    ", age='" + age + '\'' +
                    '}';
        }
    }

    /**
     * The flags here stay strings and are compared by exact text in isPremium and
     * isPremiumTrialUsed rather than parsed as booleans.
     */
    public class Miscellaneous {
        public String premiumTrialUsed;
        public String premiumState;
        public String hash;
        public String saltedHash;
        public ArrayList<String> clients;

        @Override
        public String toString() {
            return "Miscellaneous{" +
                    "premiumTrialUsed='" + premiumTrialUsed + '\'' +
                    "premiumState='" + premiumState + '\'' +
                    "hash='" + hash + '\'' +
                    "saltedHash='" + saltedHash + '\'' +
                    "clients='" + clients + '\'' +
                    '}';
        }
    }

    public class Contact {
        public String phone;
        public String mobile;
        public String email;
    }

    public class Address {
        public String address;
        public String address2;
        public String town;
        public String postcode;
    }

    @Override
    public void startFeed() {
        // The token is read again on every start, so a token that changed since the last start is
        // picked up, and when there is none the header is removed rather than kept.
        String authorizationToken = ListenMainApplication.getInstance().getAuthorizationToken();
        if (authorizationToken != null) {
            replaceHeader("Authorization", authorizationToken);
        } else {
            removeHeader("Authorization");
        }

        // The base start runs last so that the request it makes already carries the header chosen
        // above.
        super.startFeed();
    }

    @Override
    public void parseData(InputStream inputStream) {
        Log.d(TAG, "parseData())");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Parse the response
            user = gson.fromJson(reader, User.class);
        } catch (JsonSyntaxException e) {
            // On a syntax error observers receive the exception object instead of a User, so an
            // observer must check the argument's type; the return skips the success notification
            // below.
            Log.e(TAG, "JsonSyntaxException: " + e.getMessage());

            setChanged();
            notifyObservers(e);

            return;
        }

        // notify observers
        setChanged();
        // java.util.Observable only delivers notifyObservers after setChanged, so both calls are
        // needed on each path.
        notifyObservers(user);
    }

    public boolean isUserInfoLoaded() {
        return (user != null);
    }

    public String getUserInfo() {
        if (user != null) {
            return user.toString();
        } else {
            return "<null>";
        }
    }

    /**
     * Returns "" when user or miscellaneous is missing, but null when miscellaneous exists without
     * a hash, so a caller testing only for null sees just the second case.
     */
    public String getHash() {
        if ((user != null) && (user.miscellaneous != null)) {
            return user.miscellaneous.hash;
        } else {
            return "";
        }
    }

    public String getSaltedHash() {
        if ((user != null) && (user.miscellaneous != null)) {
            return user.miscellaneous.saltedHash;
        } else {
            return "";
        }
    }

    /**
     * Parses the string age, so "27" gives 27, while null, "" or "27.5" throw
     * NumberFormatException, which is caught, and 0 is returned, the same value as when no profile
     * is loaded.
     */
    public int getAge() {
        try {
            if ((user != null) && (user.profile != null)) {
                return Integer.parseInt(user.profile.age);
            }
        } catch (Exception e) {
            // catch all exceptions
        }

        return 0;
    }

    public String getGender() {
        if ((user != null) && (user.profile != null)) {
            return user.profile.gender;
        } else {
            return "";
        }
    }

    public String getPremiumStatus() {
        if ((user != null) && (user.miscellaneous != null)) {
            return user.miscellaneous.premiumState;
        } else {
            return "";
        }
    }

    /**
     * May return null when no response has been parsed yet.
     */
    public User getUser() {
        return user;
    }

    /**
     * The match is exact and case-sensitive: "active" gives true, while "Active" or a missing
     * value gives false.
     */
    public boolean isPremium() {
        if ((user != null) && (user.miscellaneous != null) && (user.miscellaneous.premiumState != null)) {
            return user.miscellaneous.premiumState.equals("active");
        }

         return false;
    }

    /**
     * Only the exact string "1" counts as used, so "true" or "yes" give false.
     */
    public boolean isPremiumTrialUsed() {
        if ((user != null) && (user.miscellaneous != null) && (user.miscellaneous.premiumTrialUsed != null)) {
            return user.miscellaneous.premiumTrialUsed.equals("1");
        }

        return false;
    }

    /**
     * Looks for one exact client string among the list's elements; a missing list gives false.
     */
    public boolean isAlexaLinked() {
        if ((user != null) && (user.miscellaneous != null) && (user.miscellaneous.clients != null)) {
            return user.miscellaneous.clients.contains("amazon-alexa-rsk");
        }

        return false;
    }
}
