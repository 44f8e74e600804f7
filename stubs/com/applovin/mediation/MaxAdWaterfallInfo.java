// Stand-in for the AppLovin MAX SDK's MaxAdWaterfallInfo: the A/B test group a load ran in.
package com.applovin.mediation;

public final class MaxAdWaterfallInfo {
    private final String testName;

    public MaxAdWaterfallInfo(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }
}
