// Stand-in for the Sourcepoint consent SDK (not served by the registry): the consent campaigns.
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR
}
