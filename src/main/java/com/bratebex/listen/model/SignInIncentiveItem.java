/*
 * Holds the sign-in incentive content as plain strings: three benefit texts, a web URL, a skip
 * count and mobile and tablet image references. Every getter returns its field unchanged, except
 * the skip count, which is parsed to an int.
 */
package com.bratebex.listen.model;

public class SignInIncentiveItem {
    public String signInIncentiveBenefit1;
    public String signInIncentiveBenefit2;
    public String signInIncentiveBenefit3;
    public String signInIncentiveWebUrl;
    public String signInIncentiveTotalSkips;
    public String signInIncentiveMobileImage;
    public String signInIncentiveTabletImage;

    public String getBenefit1() {
        return signInIncentiveBenefit1;
    }

    public String getBenefit2() {
        return signInIncentiveBenefit2;
    }

    public String getBenefit3() {
        return signInIncentiveBenefit3;
    }

    public String getWebUrl() {
        return signInIncentiveWebUrl;
    }

    /**
     * The skip count is stored as text and parsed on each call; null or non-numeric text such as
     * "ten" makes parseInt throw and gives 0, while "5" gives 5.
     */
    public int getTotalSkips() {
        try {
            return Integer.parseInt(signInIncentiveTotalSkips);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getMobileImage() {
        return signInIncentiveMobileImage;
    }

    public String getTabletImage() {
        return signInIncentiveTabletImage;
    }

    @Override
    public String toString() {
        return "SignInIncentiveItem{" +
                "benefit1='" + signInIncentiveBenefit1 + '\'' +
                ", benefit2='" + signInIncentiveBenefit2 + '\'' +
                ", benefit3='" + signInIncentiveBenefit3 + '\'' +
                ", webUrl='" + signInIncentiveWebUrl + '\'' +
                ", totalSkips='" + signInIncentiveTotalSkips + '\'' +
                ", mobileImage='" + signInIncentiveMobileImage + '\'' +
                ", tabletImage='" + signInIncentiveTabletImage + '\'' +
                '}';
    }
}
