/*
 * Bridges a Unity-facing billing interface to the GooglePayManager singleton, turning Play Billing
 * Purchase and SkuDetails objects into UnityPurchaseImp and UnitySkuDetailsImp wrappers. setup
 * runs init once. init stores the callback, ties GooglePayManager's start, resume, pause, stop and
 * destroy to app and game lifecycle events, sets isInit, and then reads manifest metadata to
 * create the billing manager. Billing results come back through a DDIapCallback, which passes each
 * event to unityIapCallback when one is set. Purchase, subscription and upgrade requests are
 * posted through AppContext.run and report a NOT_INIT failure until init has run.
 */
package com.melteno.unity.imp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.DDIapCallback;
import com.melteno.billing.IUnityIap;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppContext;
import com.melteno.common.BillingConstant;
import com.melteno.common.BillingError;
import com.melteno.common.DGLog;
import com.melteno.common.ui.LoadingIndicator;
import com.melteno.common.util.Util;
import com.melteno.database.BillingDatabaseManager;
import com.melteno.googlepay.GooglePayManager;
import com.melteno.googlepay.GooglePayType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityIapImpl implements IUnityIap {
    /**
     * Receives every forwarded billing event. Each use checks it for null, so events are dropped
     * when no callback has been set.
     */
    public UnityIapCallback unityIapCallback;
    /**
     * Set once init has registered the lifecycle hooks. It stops setup from running twice and
     * gates purchase, subs, restore, queries and getSubs.
     */
    private boolean isInit = false;
    /**
     * Becomes true on the first subscription update from GooglePayManager, whether or not that
     * update carries purchases, and nothing here resets it.
     */
    private boolean isSubsInit = false;

    @Override
    public void setup(Context context, UnityIapCallback unityIapCallback) {
        // The context argument is not passed on; init only takes the callback.
        init(unityIapCallback);
    }

    /**
     * 在需要 purchase 之类的待初始化完毕的调用添加判断 isInit
     */
    private void init(UnityIapCallback unityIapCallback) {
        // A second setup call keeps the first callback and does not register a second set of
        // lifecycle hooks.
        if (isInit) {
            return;
        }
        DGLog.d("IAP-Version", "7.1.1.1");
        this.unityIapCallback = unityIapCallback;
        // App resume maps onto GooglePayManager start then resume, and app pause onto pause then
        // stop. Of the game events, only destroy is forwarded; the other three are empty.
        AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.AppLifecycleCallbacks() {
            @Override
            public void onAppDidResume(Context context) {
                GooglePayManager.getInstance().onStart();
                GooglePayManager.getInstance().onResume();
            }

            @Override
            public void onAppDidPause(Context context) {
                GooglePayManager.getInstance().onPause();
                GooglePayManager.getInstance().onStop();
            }

            @Override
            public void onGameDidDestroy(Activity activity) {
                GooglePayManager.getInstance().onDestroy();
            }

            @Override
            public void onGameDidCreate(Activity activity) {

            }

            @Override
            public void onGameDidPause(Activity activity) {

            }

            @Override
            public void onGameDidResume(Activity activity) {
            }
        });
        // isInit is set before the metadata is read. It therefore stays true, and isIapSetup
        // reports true, even when initBillingManager returns early because no key is configured.
        isInit = true;

        initBillingManager();
    }

    /**
     * 根据配置文件进行初始化
     * - [metadata]    : 指定 使用的排除类型的noads类的订阅类型     : com.melteno.iab.noad
     * - [metadata->array]    : 支持的排除类型的noads类型        : com.melteno.iab.skus.noad
     * - [metadata->array]    : 支持的非消耗型商品              : com.melteno.iab.skus.non_consumable
     * - [metadata->array]      : 支持的金币                   : com.melteno.iab.skus.inapp
     * - [metadata->array]      : 支持的订阅                   : com.melteno.iab.skus.subs
     * - [metadata]      : 谷歌结算的 key                     : com.melteno.iab.key
     */
    private void initBillingManager() {

        // Without a billing key, GooglePayManager.onCreate is never called and none of the no-ad
        // settings below are applied.
        String key = Util.getMetaData(BillingConstant.kIabMetaData_Key);
        if (key == null || key.isEmpty()) {
            return;
        }

        // Each SKU list is a comma-separated metadata string, so "a,b" becomes ["a","b"]. Entries
        // are not trimmed, so "a, b" yields " b". An empty or missing value gives a null list, not
        // an empty one.
        String skus_iap = Util.getMetaData(BillingConstant.kIabMetaData_Skus_InApp);
        List<String> list = null;
        if (!TextUtils.isEmpty(skus_iap)) {
            list = Arrays.asList(skus_iap.split(","));
        }

        String skus_subs = Util.getMetaData(BillingConstant.kIabMetaData_Skus_Subs);
        List<String> subsList = null;
        if (!TextUtils.isEmpty(skus_subs)) {
            subsList = Arrays.asList(skus_subs.split(","));
        }

        // Checked with null and isEmpty instead of TextUtils, with the same result: the list is
        // null when the value is unset.
        String skus_non_consumable = Util.getMetaData(BillingConstant.kIabMetaData_Skus_Non_Consumable);
        if (skus_non_consumable != null && !skus_non_consumable.isEmpty()) {
            onCreate(key, list, subsList, Arrays.asList(skus_non_consumable.split(",")));
        } else {
            onCreate(key, list, subsList, null);
        }

        String noAdIncludeIntent = Util.getMetaData(BillingConstant.kIabMetaData_Noad);
        // 解析为 GooglePayType 后设置自动 NoAd 类型，无法解析则忽略
        if (noAdIncludeIntent != null && !noAdIncludeIntent.isEmpty()) {
            try {
                // Only a decimal long is accepted. Text such as "abc" throws and leaves the auto
                // no-ad type unchanged, and so does a number that GooglePayType.parse returns null
                // for.
                long autoNoAdType = Long.parseLong(noAdIncludeIntent);
                GooglePayType payType = GooglePayType.parse(autoNoAdType);
                if (payType != null) {
                    GooglePayManager.getInstance().setAutoNoAdTypes(payType);
                }
            } catch (NumberFormatException ignored) {

            }
        }

        // Flags each comma-separated SKU as a no-ad item, with one setNoAdInfo call per entry.
        // These calls happen after GooglePayManager.onCreate has been called.
        String skus_no_ad = Util.getMetaData(BillingConstant.kIabMetaData_Skus_Noad);
        if (skus_no_ad != null && !skus_no_ad.isEmpty()) {
            String[] skus = skus_no_ad.split(",");
            for (String sku : skus) {
                GooglePayManager.getInstance().setNoAdInfo(sku, true);
            }
        }
    }

    /**
     * Passes the key and the three SKU lists, any of which may be null, to GooglePayManager. It
     * also installs the adapter that converts billing results for the Unity callback.
     */
    private void onCreate(String key, List<String> skuList, List<String> subsSkuList
            , List<String> nonConsumableSkuList) {
        GooglePayManager.getInstance().onCreate(key, skuList, subsSkuList
                , nonConsumableSkuList, new DDIapCallback() {
                    @Override
                    public void onIapSetupDidFinish(boolean isSetup) {
                        if (unityIapCallback != null) {
                            unityIapCallback.onIapSetupDidFinish(isSetup);
                        }
                    }

                    @Override
                    public void onIapPurchaseDidFinish(Purchase purchase) {
                        // Dismisses the progress indicator that purchase, subs and updateSubs
                        // show. It is dismissed on both success and failure.
                        LoadingIndicator.dismiss();
                        Log.d("DGIAP-handlePurchase", "购买成功");
                        if (unityIapCallback != null) {
                            UnityPurchaseImp unityPurchaseImp = GooglePayManager.getInstance()
                                    .toUnityPurchase(purchase);
                            // Details are looked up by the purchase's first SKU, the same value
                            // that UnityPurchaseImp.getSku returns.
                            UnitySkuDetailsImp skuDetail = GooglePayManager.getInstance().getSkuDetails(
                                    unityPurchaseImp.getSku());
                            // The transaction id sent to Unity is the profile id from the
                            // purchase's account identifiers. When there are no identifiers,
                            // transId stays null.
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            if (accountIdentifiers != null) {
                                unityPurchaseImp.setTransId(accountIdentifiers.getObfuscatedProfileId());
                            }
                            unityIapCallback.onIapPurchaseDidFinish(unityPurchaseImp, skuDetail);
                        }
                    }

                    @Override
                    public void onIapPurchaseDidFail(String sku, String errorMsg, BillingError error) {
                        LoadingIndicator.dismiss();
                        // The lookup runs even when no callback is set. The BillingError is
                        // converted to the Unity error enum only when the event is forwarded.
                        UnitySkuDetailsImp skuDetail = GooglePayManager.getInstance().getSkuDetails(sku);
                        if (unityIapCallback != null) {
                            unityIapCallback.onIapPurchaseDidFail(sku, skuDetail, errorMsg, error.toUnityBillingError());
                        }
                    }

                    @Override
                    public void onIapQuerySkuDetailDidSucceed(SkuDetails[] skuDetails) {
                        if (unityIapCallback != null) {
                            // Converts element by element, so the result keeps the order and
                            // length of the incoming details.
                            UnitySkuDetailsImp[] unitySkuDetailsImps = new UnitySkuDetailsImp[skuDetails.length];
                            for (int i = 0; i < skuDetails.length; i++) {
                                unitySkuDetailsImps[i] = GooglePayManager.getInstance().toUnitySkuDetails(skuDetails[i]);
                            }
                            unityIapCallback.onIapQuerySkuDetailDidSucceed(unitySkuDetailsImps);
                        }
                    }

                    @Override
                    public void onIapSubscriptionDidUpdate(Purchase[] purchases) {
                        // Set before the null check, so an empty or null update still counts as
                        // subscription setup finishing.
                        isSubsInit = true;
                        if (purchases != null && purchases.length > 0) {
                            if (unityIapCallback != null) {
                                UnityPurchaseImp[] unityPurchaseImps = new UnityPurchaseImp[purchases.length];
                                for (int i = 0; i < purchases.length; i++) {
                                    unityPurchaseImps[i] = GooglePayManager.getInstance().toUnityPurchase(purchases[i]);
                                }
                                unityIapCallback.onIapSubscriptionDidUpdate(unityPurchaseImps);
                            }
                        } else {
                            // An empty update is forwarded as null. getSubs, by contrast, returns
                            // an empty array in that case.
                            if (unityIapCallback != null) {
                                unityIapCallback.onIapSubscriptionDidUpdate(null);
                            }
                        }
                    }
                });
    }

    @Override
    public void setIsAck(String orderId, boolean ack) {
        // Stores the acknowledgement flag by order id. Unlike most calls here, it does not check
        // isInit.
        BillingDatabaseManager.getInstance().updateIsAck(orderId, ack);
    }

    /**
     * Returns a new array of the current subscriptions. Before init, or when GooglePayManager
     * returns null or nothing, the result is an empty array, never null.
     */
    public UnityPurchaseImp[] getSubs() {
        if (!isInit) {
            return new UnityPurchaseImp[0];
        }
        Purchase[] purchases = GooglePayManager.getInstance().getSubscriptions();
        if (purchases != null && purchases.length > 0) {
            UnityPurchaseImp[] unityPurchaseImps = new UnityPurchaseImp[purchases.length];
            for (int i = 0, length = purchases.length; i < length; i++) {
                unityPurchaseImps[i] = GooglePayManager.getInstance().toUnityPurchase(purchases[i]);
            }
            return unityPurchaseImps;
        } else {
            return new UnityPurchaseImp[0];
        }
    }

    @Override
    public boolean isIapSetup() {
        // Reports only whether init has run, not the setup result delivered through
        // onIapSetupDidFinish.
        return isInit;
    }

    @Override
    public boolean isSubsSetup() {
        return isSubsInit;
    }

    @Override
    public boolean isIapSupported() {
        // GooglePayManager is asked only after init; before that, billing is reported as
        // unsupported.
        if (isInit) {
            return GooglePayManager.getInstance().isBillingSupported();
        }
        return false;
    }

    @Override
    public boolean isSubsSupported() {
        if (isInit) {
            // Subscriptions count as supported once the first subscription update has arrived.
            return isSubsInit;
        }
        return false;
    }

    @Override
    public boolean isAdRemoved() {
        // Not gated on isInit; the answer comes straight from GooglePayManager.
        return GooglePayManager.getInstance().isNoAD();
    }

    @Override
    public String getSubsUrl() {
        return GooglePayManager.getInstance().userManagerSubscription();
    }

    @Override
    public void purchase(String sku) {
        // The default payload is the four-letter string "null", not a null reference.
        purchase(sku, "null");
    }

    @Override
    public void purchase(String sku, String payload) {
        // The isInit check runs inside the posted task, so the NOT_INIT failure is also reported
        // from there rather than by the caller.
        AppContext.run(() -> {
            if (!isInit) {
                if (unityIapCallback != null) {
                    unityIapCallback.onIapPurchaseDidFail(sku, null, "not init", UnityBillingError.NOT_INIT);
                }
                return;
            }
            // The start event is sent before the activity check. When no activity is available,
            // Unity therefore gets a start with no matching finish or fail from this method.
            if (unityIapCallback != null) {
                UnitySkuDetailsImp skuDetail = GooglePayManager.getInstance().getSkuDetails(sku);
                unityIapCallback.onIapPurchaseDidStart(sku, skuDetail);
            }
            Activity activity = AppContext.getInstance().getActivity();
            if (activity == null) {
                return;
            }

            // Shown here and dismissed in the purchase finish or fail handlers of the adapter.
            LoadingIndicator.showProgress(activity, false);

            GooglePayManager.getInstance().purchase(activity, sku, payload);
        });
    }

    @Override
    public void subs(String sku) {
        // Uses the same default "null" string payload as purchase.
        subs(sku, "null");
    }

    @Override
    public void subs(String sku, String payload) {
        // Follows the same flow as purchase, but starts GooglePayManager's subscription flow.
        AppContext.run(() -> {
            if (!isInit) {
                if (unityIapCallback != null) {
                    unityIapCallback.onIapPurchaseDidFail(sku, null, "not init", UnityBillingError.NOT_INIT);
                }
                return;
            }

            if (unityIapCallback != null) {
                UnitySkuDetailsImp skuDetail = GooglePayManager.getInstance().getSkuDetails(sku);
                unityIapCallback.onIapPurchaseDidStart(sku, skuDetail);
            }
            Activity activity = AppContext.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            LoadingIndicator.showProgress(activity, false);

            GooglePayManager.getInstance().subscription(activity, sku, payload);
        });
    }

    @Override
    public void updateSubs(String oldSku, String sku) {
        // Uses the same default "null" string payload as purchase.
        updateSubs(oldSku, sku, "null");
    }

    @Override
    public void updateSubs(String oldSku, String sku, String payload) {
        // Failure and start events are reported against the new SKU. oldSku is used only in the
        // GooglePayManager upgrade call.
        AppContext.run(() -> {
            if (!isInit) {
                if (unityIapCallback != null) {
                    unityIapCallback.onIapPurchaseDidFail(sku, null, "not init", UnityBillingError.NOT_INIT);
                }
                return;
            }

            if (unityIapCallback != null) {
                UnitySkuDetailsImp skuDetail = GooglePayManager.getInstance().getSkuDetails(sku);
                unityIapCallback.onIapPurchaseDidStart(sku, skuDetail);
            }
            Activity activity = AppContext.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            LoadingIndicator.showProgress(activity, false);

            GooglePayManager.getInstance().updateSubscription(activity, oldSku, sku, payload);
        });
    }

    @Override
    public void querySkuDetails(String[] skuArray) {
        // Before init, nothing is posted. skuArray is not passed on, and results arrive later
        // through onIapQuerySkuDetailDidSucceed.
        if (!isInit) {
            return;
        }
        AppContext.run(() -> {
            GooglePayManager.getInstance().querySkuDetails();
        });
    }

    @Override
    public void restore() {
        // Before init, this does nothing and sends no failure callback.
        if (!isInit) {
            return;
        }
        AppContext.run(() -> {
            GooglePayManager.getInstance().restore();
        });
    }

    @Override
    public String getSubscriptions() {
        // Builds one JSON array string from the raw purchase JSON of each subscription. Entries
        // whose JSON fails to parse are dropped, and no subscriptions gives "[]".
        UnityPurchaseImp[] unityPurchaseImps = getSubs();
        if (unityPurchaseImps != null && unityPurchaseImps.length > 0) {
            JSONArray jsonArray = new JSONArray();
            for (UnityPurchaseImp purchaseImp : unityPurchaseImps) {
                try {
                    jsonArray.put(new JSONObject(purchaseImp.getOriginalJson()));
                } catch (JSONException ignored) {
                }
            }
            return jsonArray.toString();
        }
        return "[]";
    }

    @Override
    public void testReset() {
        // Clears the no-ad state in GooglePayManager, but only once init has run.
        AppContext.run(() -> {
            if (!isInit) {
                return;
            }
            GooglePayManager.getInstance().testClearNoAd();
        });
    }
}
