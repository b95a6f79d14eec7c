/*
 * Enum of deep link actions, each carrying an int code equal to its position from 0 to 17. fromInt
 * maps a code back to its constant.
 */
package com.bratebex.listen.model;

public enum DeepLinkActionType {
    HOME(0),
    SHOWS(1),
    QUEUE(2),
    SETTINGS(3),
    LISTEN_AGAIN(4),
    BOX_SET(5),
    PODCAST(6),
    RADIO(7),
    STATION_CODE(8),
    WEB(9),
    LOGIN(10),
    NONE(11),
    BRAND(12),
    STATIONS(13),
    PREMIUM(14),
    MY_LIST(15),
    EVENT(16),
    ALEXA_FLOW(17);

    private final int value;

    private DeepLinkActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 17 return null, so callers must handle a null result. A new constant
     * needs both its constructor value and a matching case here.
     */
    public static DeepLinkActionType fromInt(int i) {
        switch (i) {
            case 0:
                return HOME;
            case 1:
                return SHOWS;
            case 2:
                return QUEUE;
            case 3:
                return SETTINGS;
            case 4:
                return LISTEN_AGAIN;
            case 5:
                return BOX_SET;
            case 6:
                return PODCAST;
            case 7:
                return RADIO;
            case 8:
                return STATION_CODE;
            case 9:
                return WEB;
            case 10:
                return LOGIN;
            case 11:
                return NONE;
            case 12:
                return BRAND;
            case 13:
                return STATIONS;
            case 14:
                return PREMIUM;
            case 15:
                return MY_LIST;
            case 16:
                return EVENT;
            case 17:
                return ALEXA_FLOW;
        }
        return null;
    }
}
