/*
 * Implements both GooglePayInterface callbacks with empty bodies, so a subclass can override just
 * the one it uses.
 */
package com.melteno.bean;

import com.degoo.diguogameshow.googlepay.GooglePayInterface;

public class BaseGooglePayInterface implements GooglePayInterface {
    @Override
    public void onInitialized(String deviceId, String sessionId) {

    }

    @Override
    public void onResult(Integer integer, String s) {

    }
}
