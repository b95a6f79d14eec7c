// Stand-in for the Sourcepoint consent SDK (not served by the registry): a message's language.
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH
}
