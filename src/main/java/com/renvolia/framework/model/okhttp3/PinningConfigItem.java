package com.renvolia.framework.model.okhttp3;

import android.util.Log;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.CertificatePinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PinningConfigItem (multiple PinningInfo items for each item (cert, public key)
 * Has getCertificatePinner() that will output a actual CertificatePinner object
 */

public class PinningConfigItem {

    private static final String TAG = "PinningConfigItem";

    private String domain;
    private String pinningMode;
    private ArrayList<PinningInfo> pinningInfoList = new ArrayList<>();

    private int httpServerOffset = 0;

    //==============================================================================================
    // CONSTRUCTORS
    //==============================================================================================

    public PinningConfigItem(JSONObject o, int serverOffset) {
        try {
            domain = o.getString("domain");
            pinningMode = o.getString("pinningMode");
            // Certificate-based modes are rewritten to "disabled" and collect no pins, so
            // getCertificatePinner returns null for them.
            if (pinningMode.equals("certificate") || pinningMode.equals("certificateHash")) {
                pinningMode = "disabled";
            } else if(pinningMode.equals("publicKey")) {
                JSONArray ja = o.getJSONArray("publicKeys");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Raw public keys are hashed here once, so every list entry ends up
                        // holding hash data.
                        pinningInfoList.add(new PinningInfo(ja.getJSONObject(i), true));
                    }
                }
            } else if(pinningMode.equals("publicKeyHash")){
                JSONArray ja = o.getJSONArray("publicKeyHashes");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        pinningInfoList.add(new PinningInfo(ja.getJSONObject(i), false));
                    }
                }
            }
            // Not reached when a JSON field is missing; the offset then stays 0 and the item may
            // be half-filled.
            httpServerOffset = serverOffset;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getPinningMode() {
        return pinningMode;
    }

    /**
     * Returns null when there are no pins, meaning no pinning for this domain; callers must handle
     * that.
     */
    public CertificatePinner getCertificatePinner() {
        if (pinningInfoList != null && pinningInfoList.size() > 0) {
            CertificatePinner.Builder b = new CertificatePinner.Builder();
            boolean hasValidPin = false;
            for (PinningInfo pi : pinningInfoList) {
                Log.d(TAG,domain + ", sha265/" + pi.getData());
                // Only pins still valid at the server-adjusted time are added; expired ones are
                // left out.
                if (pi.isValid(httpServerOffset)) {
                    Log.d(TAG,"Valid");
                    b.add(domain, "sha256/" + pi.getData());
                    hasValidPin = true;
                }
            }
            // If every pin has expired, a placeholder pin is added so the pinner is still built
            // and no real certificate matches it, instead of pinning being dropped.
            if (!hasValidPin) {
                Log.e(TAG,"Expired");
                b.add(domain, "sha256/XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX=");
            }
            return b.build();
        } else {
            Log.e(TAG,"Pinning Disabled");
            return null;
        }
    }

    //==============================================================================================
    // Inner PinningInfo Class
    //==============================================================================================

    /**
     * PinningInfo represents a public key or a public key hash with its expiration date
     */
    protected class PinningInfo {

        private String data;
        private long expirationDate;


        public PinningInfo(JSONObject o, boolean isPublicKey) {
            try {
                // Expiry is written as basic ISO form in UTC, e.g. "20250101T000000Z"; the UK
                // locale keeps parsing from depending on the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.UK);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = dateFormat.parse(o.getString("expirationDate"));
                expirationDate = date.getTime();
                if (isPublicKey) {
                    data = getSha256(o.getString("data"));
                } else {
                    data = o.getString("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * @param serverOffset offset in seconds added to the device clock
         * @return whether the adjusted current time is not past the expiration date
         */
        public boolean isValid(int serverOffset) {
            // The offset is seconds and is changed to milliseconds here; int arithmetic overflows
            // above about 2147483 seconds (about 24.8 days).
            long now = System.currentTimeMillis() + ((int)serverOffset*1000);
            return now <= expirationDate;
        }

        public String getData() {
            return data;
        }

        private String getSha256(String str) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // getBytes uses the platform default charset, so non-ASCII key text hashes
                // differently across charsets.
                digest.update(str.getBytes());
                return bytesToHex(digest.digest());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        private String bytesToHex(byte[] bytes) {
            StringBuffer result = new StringBuffer();
            // Adding 0x100 forces three hex digits, and the leading "1" is then dropped: 0x0A
            // becomes "10a", which gives "0a". The output is lowercase.
            for (byte byt : bytes) result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
            return result.toString();
        }
    }
}
