// Stand-in for Google Play Billing's BillingClient (the app's connection to the Play billing
// service), backed by a small in-process store shared by every client: a product catalogue the host
// side fills (addProduct), purchases it issued, which of them are paid and which are owned;
// consume and acknowledge change them for real. The store answers UNPAID: a purchase flow ends in
// USER_CANCELED unless a test's own call (payNextPurchase...) lets the next one be paid. Answers
// arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final int UNPAID = 0;
    private static final int PAID = 1;
    private static final int PAID_UNREPORTED = 2;
    private static final int PAID_REFUNDED = 3;

    /** sku -> SkuDetails JSON. */
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    /** purchase token -> purchase JSON, for every purchase the store issued. */
    private static final Map<String, JSONObject> issued = new LinkedHashMap<>();
    private static final Set<String> paidTokens = new HashSet<>();
    private static final Set<String> ownedTokens = new LinkedHashSet<>();
    private static int nextPayment = UNPAID;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // ---- test / host controls ----

    /** Puts a product (SkuDetails JSON: productId, type, title, price, ...) into the catalogue. */
    public static void addProduct(String skuDetailsJson) {
        try {
            catalogue.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next purchase flow is paid: the purchase is owned and reported to the app. */
    public static void payNextPurchase() {
        nextPayment = PAID;
    }

    /** The next purchase flow is paid and owned, but its result never reaches the app. */
    public static void payNextPurchaseUnreported() {
        nextPayment = PAID_UNREPORTED;
    }

    /** The next purchase flow is reported paid, then its charge is reversed: neither paid nor owned. */
    public static void payNextPurchaseRefunded() {
        nextPayment = PAID_REFUNDED;
    }

    /** The purchases the store owns now (issued, paid, not consumed). */
    public static List<Purchase> getOwnedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String token : ownedTokens) {
            purchases.add(toPurchase(token));
        }
        return purchases;
    }

    /** The purchase the store issued with this token if it is paid, else null. */
    public static Purchase getPaidPurchase(String purchaseToken) {
        return paidTokens.contains(purchaseToken) ? toPurchase(purchaseToken) : null;
    }

    // ---- Play Billing API ----

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This has no effect here, and build never checks for it, unlike Play Billing, whose build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * This stub always answers OK and has no service to bind or fail, unlike Play Billing, whose
     * setup can report an error such as BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            if (ended) {
                return;
            }
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        // Only SUBSCRIPTIONS is known here, and every other feature answers FEATURE_NOT_SUPPORTED.
        // Play Billing knows several more feature types.
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String json = catalogue.get(sku);
            if (json != null && typeOf(sku).equals(params.getSkuType())) {
                try {
                    details.add(new SkuDetails(json));
                } catch (JSONException ignored) {
                }
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * No purchase sheet is shown and the activity is ignored. The outcome is decided at once from
     * the store's state and nextPayment, unlike Play Billing, which shows its own UI and reports
     * the user's choice later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome;
        Purchase purchase = null;
        String sku = params.skuDetails != null ? params.skuDetails.getSku() : null;
        BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        // A payment permission is for this flow only, whatever its outcome.
        int payment = nextPayment;
        nextPayment = UNPAID;
        if (!ready) {
            outcome = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else if (sku == null || !catalogue.containsKey(sku)) {
            outcome = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + sku);
        } else if (ownedTokenOf(sku) != null) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else if (update != null && !ownedTokens.contains(update.oldPurchaseToken)) {
            outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Old purchase not owned.");
        } else if (payment == UNPAID) {
            outcome = result(BillingResponseCode.USER_CANCELED, "User closed the payment sheet unpaid.");
        } else {
            purchase = issue(sku, params);
            if (update != null && update.replacementMode == BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED) {
                putQuietly(issued.get(update.oldPurchaseToken), "autoRenewing", false);
            }
            String token = purchase.getPurchaseToken();
            if (payment != PAID_REFUNDED) {
                paidTokens.add(token);
                ownedTokens.add(token);
            }
            outcome = result(BillingResponseCode.OK, "");
            if (payment == PAID_UNREPORTED) {
                return outcome;
            }
        }
        final List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;
        final BillingResult reported = outcome;
        handler.post(() -> listener.onPurchasesUpdated(reported, purchases));
        return outcome;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult outcome = changeOwned(token);
        if (outcome.getResponseCode() == BillingResponseCode.OK) {
            ownedTokens.remove(token);
        }
        handler.post(() -> responseListener.onConsumeResponse(outcome, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult outcome = changeOwned(token);
        if (outcome.getResponseCode() == BillingResponseCode.OK) {
            putQuietly(issued.get(token), "acknowledged", true);
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(outcome));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!ready) {
            handler.post(() -> responseListener.onQueryPurchasesResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), purchases));
            return;
        }
        for (String token : ownedTokens) {
            Purchase purchase = toPurchase(token);
            if (typeOf(purchase.getProducts().get(0)).equals(skuType)) {
                purchases.add(purchase);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    // ---- store internals ----

    private BillingResult changeOwned(String token) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        return ownedTokens.contains(token) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    private Purchase issue(String sku, BillingFlowParams params) {
        String token = UUID.randomUUID().toString();
        orderCount++;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format(Locale.US, "GPA.3300-%04d", orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (SkuType.SUBS.equals(typeOf(sku))) {
                json.put("autoRenewing", true);
            }
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            if (params.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        issued.put(token, json);
        return toPurchase(token);
    }

    private static String ownedTokenOf(String sku) {
        for (String token : ownedTokens) {
            if (sku.equals(issued.get(token).optString("productId"))) {
                return token;
            }
        }
        return null;
    }

    private static String typeOf(String sku) {
        String json = catalogue.get(sku);
        try {
            return json != null ? new JSONObject(json).optString("type", SkuType.INAPP) : SkuType.INAPP;
        } catch (JSONException e) {
            return SkuType.INAPP;
        }
    }

    private static Purchase toPurchase(String token) {
        try {
            // The signature is always empty here, unlike Play Billing, which sends a signature of
            // the purchase JSON.
            return new Purchase(issued.get(token).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putQuietly(JSONObject json, String key, boolean value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
