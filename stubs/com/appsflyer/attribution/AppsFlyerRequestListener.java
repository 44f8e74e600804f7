// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener: the result of one request (an in-app event).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
