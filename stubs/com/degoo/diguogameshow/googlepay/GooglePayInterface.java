// Stand-in for the order server client's callback interface: a request's answer arrives in
// onResult(code, body) — code 0 is success.
package com.degoo.diguogameshow.googlepay;

public interface GooglePayInterface {

    void onInitialized(String deviceId, String sessionId);

    void onResult(Integer requestCode, String data);
}
