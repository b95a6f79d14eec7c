/*
 * TCF settings from the reply: two consent flags, an integer requires_tcf value and a map of
 * vendor restrictions keyed by string. Each setting has a setter and two equivalent readers, an
 * is/get form and a bare-name form, that both return the same field.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/** POJO that encapsulate GSON model for TCF settings */
public class ResponseTcf implements Serializable
{
    private static final long serialVersionUID = 3911103027321612944L;

    @SerializedName("requires_vendor_consents")
    private boolean requireVendorConsent;

    @SerializedName("requires_vendor_legitimate_interest")
    private boolean requiresVendorLegitimateInterest;

    /**
     * The value is kept as an int rather than a boolean, so callers compare the raw number; it is
     * 0 when the key is absent.
     */
    @SerializedName("requires_tcf")
    private int requiresTcf;

    /**
     * This map stays null when vendor_restrictions is absent. getVendorRestrictions returns the
     * stored map itself, so changes made through it alter this object.
     */
    @SerializedName("vendor_restrictions")
    private Map<String, Integer> vendorRestrictions;

    public int getRequiresTcf()
    {
        return requiresTcf;
    }

    public Map<String, Integer> getVendorRestrictions()
    {
        return vendorRestrictions;
    }

    public boolean isRequireVendorConsent()
    {
        return requireVendorConsent;
    }

    public boolean isRequiresVendorLegitimateInterest()
    {
        return requiresVendorLegitimateInterest;
    }

    public boolean requireVendorConsent()
    {
        return requireVendorConsent;
    }

    public int requiresTcf()
    {
        return requiresTcf;
    }

    public boolean requiresVendorLegitimateInterest()
    {
        return requiresVendorLegitimateInterest;
    }

    public void setRequireVendorConsent(boolean requireVendorConsent)
    {
        this.requireVendorConsent = requireVendorConsent;
    }

    public void setRequiresTcf(int requiresTcf)
    {
        this.requiresTcf = requiresTcf;
    }

    public void setRequiresVendorLegitimateInterest(boolean requiresVendorLegitimateInterest)
    {
        this.requiresVendorLegitimateInterest = requiresVendorLegitimateInterest;
    }

    public void setVendorRestrictions(Map<String, Integer> vendorRestrictions)
    {
        this.vendorRestrictions = vendorRestrictions;
    }
}
