// Stand-in for the order server client (creates orders, verifies purchase tokens, records
// deliveries), which can't be had: an in-process server. Each request kind has one callback slot
// (set...Callback); its answer goes, asynchronously on the main looper, to the callback in that slot.
// It verifies a purchase as "success" only when the billing stand-in issued its token, still knows
// it as paid, and the product matches.
package com.degoo.diguogameshow.googlepay;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class GooglePayRequest {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** transId -> the test flag the order was created with (0 test, 1 not). */
    private static final Map<String, Integer> orders = new HashMap<>();
    private static int orderCount;
    private static GooglePayInterface createProductCallback;
    private static GooglePayInterface verifyCallback;
    private static GooglePayInterface paySuccessCallback;

    public static void setRequestCreateProductCallback(GooglePayInterface callback) {
        createProductCallback = callback;
    }

    public static void setRequestVerifyCallback(GooglePayInterface callback) {
        verifyCallback = callback;
    }

    public static void setRequestPaySuccessCallback(GooglePayInterface callback) {
        paySuccessCallback = callback;
    }

    /**
     * Creates an order for a product (price in thousandths of the currency unit) and answers code 0
     * with its new transId.
     */
    public static void requestCreateProductPost(String title, String description, int price,
            String uuid, int isTest, String extra) {
        String transId = String.format(Locale.US, "T%08d", ++orderCount);
        orders.put(transId, isTest);
        JSONObject body = new JSONObject();
        try {
            body.put("errmsg", "");
            body.put("transId", transId);
        } catch (JSONException ignored) {
        }
        answer(Kind.CREATE, 0, body.toString());
    }

    /**
     * ordersJson: {orderId: {productId, purchaseToken}}. Answers code 0 with res = {orderId:
     * "success" | "fail", payId: "success" when all succeed} and extra = {orderId: {isTestOrder}},
     * both as JSON strings.
     */
    public static void requestVerifyPost(String ordersJson) {
        JSONObject body = new JSONObject();
        try {
            JSONObject request = new JSONObject(ordersJson);
            JSONObject res = new JSONObject();
            JSONObject extra = new JSONObject();
            boolean all = true;
            for (Iterator<String> it = request.keys(); it.hasNext(); ) {
                String orderId = it.next();
                JSONObject detail = request.getJSONObject(orderId);
                Purchase purchase = BillingClient.getPaidPurchase(detail.optString("purchaseToken"));
                boolean ok = purchase != null && orderId.equals(purchase.getOrderId())
                        && purchase.getProducts().contains(detail.optString("productId"));
                all &= ok;
                res.put(orderId, ok ? "success" : "fail");
                if (ok) {
                    AccountIdentifiers ids = purchase.getAccountIdentifiers();
                    Integer isTest = ids != null ? orders.get(ids.getObfuscatedProfileId()) : null;
                    extra.put(orderId, new JSONObject().put("isTestOrder", isTest != null ? isTest : 1));
                }
            }
            res.put("payId", all ? "success" : "fail");
            body.put("errmsg", "");
            body.put("res", res.toString());
            body.put("extra", extra.toString());
        } catch (JSONException e) {
            answer(Kind.VERIFY, 400, "{\"errmsg\":\"bad request\"}");
            return;
        }
        answer(Kind.VERIFY, 0, body.toString());
    }

    /**
     * Records that the order was delivered: code 0 for a known transId, 404 otherwise.
     */
    public static void requestPaySuccessPost(String transId) {
        boolean known = orders.containsKey(transId);
        answer(Kind.PAY_SUCCESS, known ? 0 : 404, known ? "{\"errmsg\":\"\"}" : "{\"errmsg\":\"unknown order\"}");
    }

    private enum Kind { CREATE, VERIFY, PAY_SUCCESS }

    private static void answer(Kind kind, int code, String body) {
        handler.post(() -> {
            GooglePayInterface callback = kind == Kind.CREATE ? createProductCallback
                    : kind == Kind.VERIFY ? verifyCallback : paySuccessCallback;
            if (callback != null) {
                callback.onResult(code, body);
            }
        });
    }
}
