// Stand-in for the Sourcepoint consent SDK (not served by the registry): builds a consent setup.
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.ArrayList;
import java.util.List;

public class SpConfigDataBuilder {

    private int accountId;
    private String propertyName;
    private int propertyId;
    private MessageLanguage messageLanguage;
    private final List<CampaignType> campaigns = new ArrayList<>();
    private long messageTimeout;

    public SpConfigDataBuilder addAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public SpConfigDataBuilder addPropertyId(int propertyId) {
        this.propertyId = propertyId;
        return this;
    }

    public SpConfigDataBuilder addMessageLanguage(MessageLanguage messageLanguage) {
        this.messageLanguage = messageLanguage;
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaign) {
        campaigns.add(campaign);
        return this;
    }

    public SpConfigDataBuilder addMessageTimeout(long messageTimeout) {
        this.messageTimeout = messageTimeout;
        return this;
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyName, propertyId, messageLanguage, campaigns, messageTimeout);
    }
}
