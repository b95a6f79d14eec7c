/*
 * Static helpers that read device state for analytics: the music volume as a fraction, carrier
 * details from TelephonyManager, and random event ids. The carrier helpers return an empty string
 * in place of null.
 */
package com.renvolia.framework.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class AnalyticsUtils {

    // Get the current volume
    public static float getCurrentVolume(Context context){

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The cast makes this a float division, so volume index 7 with a maximum of 15 gives about
        // 0.467.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }

    // Get carrier name
    public static String getCarrierName(Context context){

        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierName = telephonyManager.getNetworkOperatorName();
        return (carrierName == null) ? "" : carrierName;

    }

    // Get carrier ISO code
    public static String getCarrierISOCode(Context context){

        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierISOCode = telephonyManager.getNetworkCountryIso();
        return (carrierISOCode == null) ? "" : carrierISOCode;

    }

    // Get carrier mobile country code
    public static String getCarrierMobileCountryCode(Context context){

        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The network operator's first three digits are its numeric mobile country code.
        String carrierMobileCountryCode = telephonyManager.getNetworkOperator();
        // An operator value "23415" yields "234"; a null value or one shorter than three
        // characters yields "".
        return (carrierMobileCountryCode == null || carrierMobileCountryCode.length() < 3) ? "" : carrierMobileCountryCode.substring(0, 3);

    }

    // Get carrier mobile network code
    public static String getCarrierMobileNetworkCode(Context context){

        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierMobileNetworkCode = telephonyManager.getNetworkOperator();
        // Returns the whole operator string unchanged, so "23415" stays "23415".
        return (carrierMobileNetworkCode == null) ? "" : carrierMobileNetworkCode;

    }

    // Get event id
    public static String getEventId(){

        // A new random version-4 UUID, so each call returns a different 36-character id.
        return UUID.randomUUID().toString();

    }

}
