// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration: what initialize answers with (the
// callers read none of its members).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
