// Stand-in for the Sourcepoint consent SDK (not served by the registry): the privacy manager's tabs.
package com.sourcepoint.cmplibrary.model;

public enum PMTab {
    PURPOSES
}
