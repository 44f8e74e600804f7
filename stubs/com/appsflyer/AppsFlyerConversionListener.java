// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: told the install's conversion data, or why it could not be had.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
