/*
 * Runs in-app purchases and subscriptions by tying together the game-facing DDIapCallback, a
 * BillingManager wrapping the Play Billing client, a VerifyManager that makes server requests, and
 * a local billing database. A purchase starts with a server createProduct call, whose transId is
 * saved as a PURCHASE row and handed to the billing flow. Results return through the
 * BillingUpdatesListener methods, mostly routed through AppContext.run. A successful purchase is
 * matched to its stored row by the profile id it carries, reported as paid to the server, then
 * consumed or acknowledged, and that outcome comes back into handlePurchase. mCurrentSku marks the
 * purchase the user is waiting on so its result is reported and the marker cleared; onCreate must
 * run first, and the lifecycle methods decide when purchases are queried or delivered.
 */
package com.melteno.googlepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.DDIapCallback;
import com.melteno.bean.DDIapInfo;
import com.melteno.common.AppContext;
import com.melteno.common.BillingError;
import com.melteno.common.Callback;
import com.melteno.common.DGPaySetting;
import com.melteno.common.OrderState;
import com.melteno.common.SkuType;
import com.melteno.common.util.UiUtil;
import com.melteno.database.BillingData;
import com.melteno.database.BillingDatabaseManager;
import com.melteno.iap.googleplay.R;
import com.melteno.unity.imp.UnityPurchaseImp;
import com.melteno.unity.imp.UnitySkuDetailsImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that receives every billing callback, so all the mutable fields below hold one
 * process-wide purchase state.
 */
public class GooglePayManager implements BillingUpdatesListener {
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * SKUs treated as non-consumable by isConsumable; null means every non-subscription SKU is
     * consumed after delivery.
     */
    private List<String> mNonConsumedSkus;
    /**
     * Per-SKU DDIapInfo, created on demand by setNoAdInfo, which decides whether buying that SKU
     * turns on no-ad mode.
     */
    private HashMap<String, DDIapInfo> mPurchaseInfo;
    private DDIapCallback iapCallback;
    private BillingManager billingManager;
    private String SUB_MANAGER_URL = "https://play.google.com/store/account/subscriptions";
    private CountDownTimer countDownTimer;
    private VerifyManager verifyManager;
    private boolean isVerifyBack;
    /**
     * Queue of purchases awaiting server verification, kept unique by orderId; the head is the one
     * being verified and is removed only after its server response arrives.
     */
    private final List<Purchase> payPurchaseList = new ArrayList<>();
    /**
     * While true, successful purchase updates are held in mPendingPurchases instead of being
     * delivered, until onResume.
     */
    public boolean mPaused = false;
    /**
     * Stops query from fetching purchases and SKU details again until onStop resets it.
     */
    private boolean mQuery = false;
    private boolean mTestModel = false;
    static final String KEY_NOAD = "DDIap_NOAD";
    /**
     * Cached no-ad flag: -1 means not yet read from preferences, 0 off, 1 on.
     */
    private int mNoAd = -1;
    /**
     * Used only for purchases with no DDIapInfo entry: picks which kind of purchase turns on no-ad
     * mode.
     */
    private GooglePayType mAutoNoAdType = GooglePayType.NonSubscription;
    /**
     * Purchases that arrived while paused; only the last such list is kept, because each paused
     * update overwrites it.
     */
    private List<Purchase> mPendingPurchases;
    /**
     * SKU of the billing flow launched by purchase, subscription or updateSubscription; set to
     * null once that flow's success or failure has been reported.
     */
    private String mCurrentSku;
    /**
     * True while a verification chain is running, so onVerifyPurchase only enqueues instead of
     * starting a second chain.
     */
    private boolean isVerifying = false;

    private GooglePayManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, lazily and exactly
     * once.
     */
    private static class GooglePayManagerHelper {
        private static final GooglePayManager INSTANCE = new GooglePayManager();
    }

    public static GooglePayManager getInstance() {
        return GooglePayManagerHelper.INSTANCE;
    }

    /**
     * Must run before any purchase, query or verification, because editor, verifyManager and
     * billingManager are only set here. Passing this to BillingManager routes every billing
     * callback back into this class.
     */
    public void onCreate(final String _base64EncodedPublicKey, final List<String> _inAppSkus,
            final List<String> _subscriptionSkus, final List<String> _nonConsumedSkus,
            final DDIapCallback _callback) {
        iapCallback = _callback;
        // The list is copied, so setNonConsumableSku later changes only this copy and never the
        // caller's list.
        mNonConsumedSkus = _nonConsumedSkus != null ? new ArrayList<>(_nonConsumedSkus) : null;
        sharedPreferences =
                AppContext.getContext().getSharedPreferences("GooglePayManager", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        verifyManager = new VerifyManager();
        billingManager = new BillingManager(AppContext.getContext(), _base64EncodedPublicKey,
                _inAppSkus, _subscriptionSkus, this);
    }

    @Override
    public void onBillingSetupFinished() {
        AppContext.run(() -> {
            if (iapCallback != null) {
                iapCallback.onIapSetupDidFinish(isBillingSupported());
            }
        });
    }

    @Override
    public void onConsumePurchase(Purchase purchase, BillingResult billingResult) {
        AppContext.run(() -> {
            handlePurchase(purchase, billingResult);
            // The toast appears only in test mode after testClearNoAd and only for a successful
            // consumption.
            if (mTestModel && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                UiUtil.toast("测试接口 => Sku:%s 消费成功！广告生效需要重启！", purchase.getSkus().get(0));
            }
        });
    }

    @Override
    public void onAcknowledgePurchase(Purchase purchase, BillingResult billingResult) {
        AppContext.run(() -> {
            handlePurchase(purchase, billingResult);
        });
    }

    /**
     * Handles the result of a consume or acknowledge. Success needs both an OK response and
     * PURCHASED state, and it is reported for any SKU. A failure is reported only when the first
     * SKU matches mCurrentSku, so failures for other purchases pass without a callback.
     */
    private void handlePurchase(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
            }
            if (iapCallback != null) {
                iapCallback.onIapPurchaseDidFinish(purchase);
            }
        } else {
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
                onPurchaseFailed(purchase.getSkus().get(0), billingResult.getDebugMessage(),
                        BillingError.toBillingError(billingResult.getResponseCode()));
            }
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
            @Nullable final List<Purchase> purchases) {
        AppContext.run(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Holding the list while paused lets onResume deliver it later instead of dropping
                // it.
                if (mPaused) {
                    mPendingPurchases = purchases;
                } else {
                    successPurchases(purchases);
                }
            } else {
                // On a non-OK response, each returned purchase gets its own failure. With no
                // purchases, for example when the user cancels and the list is null or empty, the
                // failure goes to the waiting mCurrentSku.
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        onPurchaseFailed(purchase.getSkus().get(0), billingResult.getDebugMessage(),
                                BillingError.toBillingError(billingResult.getResponseCode()));
                    }
                } else if (mCurrentSku != null) {
                    onPurchaseFailed(mCurrentSku, billingResult.getDebugMessage(),
                            BillingError.toBillingError(billingResult.getResponseCode()));
                    mCurrentSku = null;
                }
            }
        });
    }

    /**
     * Adds purchases to the verification queue unless their orderId is already queued: with list
     * [A, B] and queue [B], the queue becomes [B, A]. If a chain is already running, it picks up
     * the new entries, and this call's transIdMap and callback are not used.
     */
    @Override
    public void onVerifyPurchase(List<Purchase> list, ArrayMap<String, String> transIdMap,
            Callback<Purchase> callback) {
        for (int i = 0; i < list.size(); i++) {
            Purchase purchase = list.get(i);
            boolean isNew = true;
            for (Purchase queued : payPurchaseList) {
                if (Objects.equals(purchase.getOrderId(), queued.getOrderId())) {
                    isNew = false;
                }
            }
            if (isNew) {
                payPurchaseList.add(purchase);
            }
        }
        if (!isVerifying) {
            verifyPurchase(transIdMap, callback);
        }
    }

    @Override
    public void onBillingFinish(Purchase purchase) {
        if (iapCallback != null) {
            iapCallback.onIapPurchaseDidFinish(purchase);
        }
    }

    /**
     * Takes the head of the queue and either drops it and recurses or sends it to the server; the
     * server callback then pops it and calls back here. This is the only place isVerifying returns
     * to false, when the queue is empty.
     */
    private void verifyPurchase(ArrayMap<String, String> transIdMap,
            Callback<Purchase> finishCallback) {
        if (finishCallback == null) {
            return;
        }
        if (payPurchaseList.isEmpty()) {
            isVerifying = false;
            return;
        }
        Log.d("DGIAP-verifyPurchase", "开始验证");
        Purchase purchase = payPurchaseList.get(0);
        Log.d("DGIAP-queryPurchases", "存在未消费的商品 : " + purchase.getOrderId());
        // A purchase without an orderId is handed to finishCallback at once; processing then
        // continues below as for any other purchase.
        if (purchase.getOrderId() == null) {
            finishCallback.callback(purchase);
        }

        // Purchases not in PURCHASED state, such as pending ones, are removed without
        // verification, and the next one is tried.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (!payPurchaseList.isEmpty()) {
                payPurchaseList.remove(0);
            }
            verifyPurchase(transIdMap, finishCallback);
            return;
        }
        List<String> skus = purchase.getSkus();
        String profileId = profileIdOf(purchase);
        // The transId carried on the purchase wins; the map keyed by first SKU is only a fallback.
        // For example, profile id "t1" is used even if the map holds another value for that SKU.
        String transId = profileId != null ? profileId : transIdMap.get(skus.get(0));
        SkuDetails skuDetails = billingManager.getSkuDetails(skus.get(0));
        // The stored row is updated only when both a transId and cached SKU details exist.
        if (!TextUtils.isEmpty(transId) && skuDetails != null) {
            BillingDatabaseManager.getInstance()
                    .updateBillingData(OrderState.PURCHASE, transId, skuDetails.getOriginalJson(),
                            purchase, skuDetails);
        }
        // The map entry is removed so a later purchase of the same SKU cannot reuse this transId.
        transIdMap.remove(skus.get(0));
        // Set before the asynchronous request, so onVerifyPurchase calls made meanwhile only add
        // to the queue.
        isVerifying = true;
        verifyPurchase(purchase, transId, transIdMap, finishCallback);
    }

    /**
     * Sends orderId, first product and purchase token to the server. Whatever the response or
     * parse errors, the callback ends by removing the queue head and recursing, so the chain
     * always moves on to the next purchase.
     */
    public void verifyPurchase(Purchase purchase, String transId,
            ArrayMap<String, String> transIdMap, Callback<Purchase> finishCallback) {
        VerifyManager.verifyProduct(purchase.getOrderId(), purchase.getProducts().get(0),
                purchase.getPurchaseToken(), (code, result) -> {
                    isVerifyBack = true;
                    if (verifyManager.requestSuccess(code)) {
                        try {
                            String extra = result.getExtra();
                            String orderId = purchase.getOrderId();
                            if (extra != null) {
                                // extra holds a JSON object keyed by orderId; the flag written
                                // under orderId + "_isTestOrder" is what toUnityPurchase reads
                                // later.
                                JSONObject jsonObject = new JSONObject(extra).optJSONObject(orderId);
                                if (jsonObject != null) {
                                    int isTestOrder = jsonObject.optInt("isTestOrder");
                                    if (isTestOrder == 0) {
                                        editor.putBoolean(orderId + "_isTestOrder", true);
                                        editor.apply();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        try {
                            // res maps orderId to a status string. Only "success" marks the row
                            // VERIFIED_SUCCESS and passes the purchase on; any other value,
                            // including a missing key (optString gives an empty string), marks
                            // VERIFIED_FAIL and reports VERIFY_FAILED.
                            JSONObject checkPay = new JSONObject(result.getRes());
                            String orderStatus = checkPay.optString(purchase.getOrderId());
                            Log.d("DGIAP-verifyPurchase", "orderId : " + purchase.getOrderId());
                            if (TextUtils.equals(orderStatus, "success")) {
                                BillingDatabaseManager.getInstance()
                                        .replaceOrderState(OrderState.VERIFIED_SUCCESS, transId);
                                finishCallback.callback(purchase);
                                Log.d("DGIAP-verifyPurchase", "验证成功");
                            } else {
                                BillingDatabaseManager.getInstance()
                                        .replaceOrderState(OrderState.VERIFIED_FAIL, transId);
                                iapCallback.onIapPurchaseDidFail(purchase.getSkus().get(0), "验证失败",
                                        BillingError.VERIFY_FAILED);
                                Log.d("DGIAP-verifyPurchase", "验证失败");
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        // When the request itself fails, the purchase still goes to
                        // finishCallback, so delivery does not wait on a server response.
                        if (result != null) {
                            Log.d("DGIAP-verifyPurchase", "服务器返回错误");
                        }
                        finishCallback.callback(purchase);
                    }
                    if (!payPurchaseList.isEmpty()) {
                        payPurchaseList.remove(0);
                    }
                    verifyPurchase(transIdMap, finishCallback);
                });
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
            @Nullable final List<SkuDetails> skuDetailsList) {
        // Non-OK responses are dropped, so no SKU detail callback fires for them.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        AppContext.run(() -> {
            handleSkuDetails(skuDetailsList);
        });
    }

    /**
     * Turns the list into the array the callback expects.
     */
    private void handleSkuDetails(@Nullable List<SkuDetails> skuDetailsList) {
        if (iapCallback != null) {
            iapCallback.onIapQuerySkuDetailDidSucceed(
                    skuDetailsList.toArray(new SkuDetails[skuDetailsList.size()]));
        }
    }

    /**
     * Skips the query while purchases are held, because onResume will deliver those instead.
     */
    public void onStart() {
        if (mPendingPurchases != null) {
            return;
        }
        query();
    }

    public void onPause() {
        mPaused = true;
    }

    /**
     * Held purchases are delivered before any new query; the field is cleared first so the same
     * list cannot be delivered twice.
     */
    public void onResume() {
        mPaused = false;
        if (mPendingPurchases != null) {
            List<Purchase> purchases = mPendingPurchases;
            mPendingPurchases = null;
            successPurchases(purchases);
        } else {
            query();
        }
    }

    /**
     * Resetting mQuery lets the next onStart or onResume query again.
     */
    public void onStop() {
        mQuery = false;
    }

    /**
     * After this, billingManager is null, so isBillingSupported and canPurchase return false and
     * purchase entry points fail with a dialog.
     */
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Fetches owned purchases and SKU details once per start/stop cycle, and only when billing is
     * supported.
     */
    private void query() {
        if (mQuery || !canPurchase()) {
            return;
        }
        mQuery = true;
        billingManager.queryPurchases();
        billingManager.querySkuDetails();
    }

    public void showPurchaseErrorTipsDialog() {
        new AlertDialog.Builder(AppContext.getInstance().getActivity()).setTitle(
                R.string.dlg_iab_error_title).setMessage(R.string.dlg_iab_error_tips)
                .setPositiveButton(R.string.dlg_iab_bt_ok, (di, i) -> di.dismiss()).create().show();
    }

    public void setAutoNoAdTypes(GooglePayType iapType) {
        mAutoNoAdType = iapType;
    }

    public boolean isBillingSupported() {
        return billingManager != null && billingManager.isBillingSupported();
    }

    public boolean areSubscriptionsSupported() {
        return billingManager != null && billingManager.isSubscriptionSupported();
    }

    /**
     * Cached SKU details decide subscription status first. Anything that is not a subscription is
     * CONSUMABLE unless listed in mNonConsumedSkus, in which case it is ENTITLED.
     */
    public SkuType getSkuType(final String sku) {
        if (billingManager != null) {
            SkuDetails skuDetails = billingManager.getSkuDetails(sku);
            if (skuDetails != null) {
                if (BillingClient.SkuType.SUBS.equals(skuDetails.getType())) {
                    return SkuType.SUBSCRIPTION;
                }
            }
        } else {
            if (isSubscriptions(sku)) {
                return SkuType.SUBSCRIPTION;
            }
        }
        return isConsumable(sku) ? SkuType.CONSUMABLE : SkuType.ENTITLED;
    }

    /**
     * Includes the test-order flag stored during server verification, which defaults to false if
     * verification never stored it.
     */
    public UnityPurchaseImp toUnityPurchase(Purchase purchase) {
        boolean isTestOrder =
                sharedPreferences.getBoolean(purchase.getOrderId() + "_isTestOrder", false);
        UnityPurchaseImp imp =
                new UnityPurchaseImp(purchase, getSkuType(purchase.getSkus().get(0)));
        imp.setTestOrder(isTestOrder);
        return imp;
    }

    public UnitySkuDetailsImp toUnitySkuDetails(SkuDetails skuDetails) {
        return new UnitySkuDetailsImp(skuDetails, getSkuType(skuDetails.getSku()));
    }

    /**
     * Returns null when there is no billing manager or the SKU's details are not loaded yet.
     */
    public
    @Nullable
    UnitySkuDetailsImp getSkuDetails(final String sku) {
        if (billingManager != null) {
            SkuDetails skuDetails = billingManager.getSkuDetails(sku);
            if (skuDetails != null) {
                return new UnitySkuDetailsImp(skuDetails, getSkuType(sku));
            }
        }
        return null;
    }

    public Purchase[] getSubscriptions() {
        return billingManager != null ? billingManager.getSubscriptions() : null;
    }

    public boolean canPurchase() {
        return isBillingSupported();
    }

    /**
     * Reads the flag from the activity's preferences once. With no activity, mNoAd stays -1, the
     * result is false, and the read is tried again on the next call.
     */
    public boolean isNoAD() {
        if (mNoAd == -1) {
            final Activity activity = AppContext.getInstance().getActivity();
            if (activity != null) {
                mNoAd = activity.getPreferences(Context.MODE_PRIVATE).getBoolean(KEY_NOAD, false) ? 1 :
                        0;
            }
        }
        return mNoAd == 1;
    }

    public boolean isSubscriptions(String sku) {
        return billingManager != null && billingManager.isSubscriptions(sku);
    }

    public boolean isSubscriptions(Purchase purchase) {
        return billingManager != null && billingManager.isSubscriptions(purchase);
    }

    public DDIapInfo getIapInfo(final String sku) {
        return mPurchaseInfo != null && mPurchaseInfo.containsKey(sku) ? mPurchaseInfo.get(sku)
                : null;
    }

    /**
     * Creates the map and entry on first use; otherwise it only updates the no-ad flag on the
     * existing entry.
     */
    public void setNoAdInfo(final String sku, boolean isSetNoAd) {
        DDIapInfo info = getIapInfo(sku);
        if (info == null) {
            if (mPurchaseInfo == null) {
                mPurchaseInfo = new HashMap<>();
            }
            info = DDIapInfo.build(sku, isSetNoAd);
            mPurchaseInfo.put(sku, info);
        } else {
            info.setNoAd(isSetNoAd);
        }
    }

    /**
     * Null, empty and duplicate SKUs are ignored; a listed SKU is later acknowledged instead of
     * consumed.
     */
    public void setNonConsumableSku(final String sku) {
        if (sku != null && !sku.isEmpty()) {
            if (mNonConsumedSkus == null) {
                mNonConsumedSkus = new ArrayList<>();
            }
            if (!mNonConsumedSkus.contains(sku)) {
                mNonConsumedSkus.add(sku);
            }
        }
    }

    /**
     * Updates both the cache and the activity preferences, so it needs a current activity.
     */
    private void setNoAD() {
        if (isNoAD()) {
            return;
        }
        mNoAd = 1;
        final SharedPreferences.Editor editor =
                AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOAD, true);
        editor.apply();
    }

    /**
     * A null list makes every SKU consumable.
     */
    private boolean isConsumable(final String sku) {
        return mNonConsumedSkus != null ? !mNonConsumedSkus.contains(sku) : true;
    }

    /**
     * With a null error and billing unsupported, the error becomes FEATURE_NOT_SUPPORTED. For
     * example, subscription() with billing down reports that instead of PURCHASE_CANNOT_USE.
     */
    private void onPurchaseFailed(String sku, String error, BillingError billingError) {
        if (iapCallback == null) {
            return;
        }
        if (error != null) {
            iapCallback.onIapPurchaseDidFail(sku, error, billingError);
        } else {
            if (isBillingSupported()) {
                iapCallback.onIapPurchaseDidFail(sku, null, billingError);
            } else {
                iapCallback.onIapPurchaseDidFail(sku, null, BillingError.FEATURE_NOT_SUPPORTED);
            }
        }
    }

    /**
     * Delivers purchases from an OK update. It first refreshes subscriptions, then for each
     * PURCHASED purchase applies no-ad rules and starts delivery against the stored billing rows.
     */
    private void successPurchases(final List<Purchase> purchases) {
        if (purchases == null) {
            onPurchaseFailed(mCurrentSku, "pay info is null", BillingError.PURCHASE_IS_NOT_EXIST);
            return;
        }
        if (iapCallback != null) {
            iapCallback.onIapSubscriptionDidUpdate(getSubscriptions());
        }
        if (purchases.isEmpty() && mCurrentSku != null) {
            onPurchaseFailed(mCurrentSku, "pay info is empty", BillingError.PURCHASE_IS_NOT_EXIST);
            mCurrentSku = null;
            return;
        }
        List<BillingData> billingDataList;
        for (Purchase purchase : purchases) {
            // A purchase not in PURCHASED state is skipped; if it is the one being waited on, an
            // UNKNOWN failure is reported and the marker cleared.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                    onPurchaseFailed(mCurrentSku, "", BillingError.UNKNOWN);
                    mCurrentSku = null;
                }
                continue;
            }
            final DDIapInfo info = getIapInfo(purchase.getSkus().get(0));
            // An explicit DDIapInfo decides no-ad. Without one, the auto type decides: with the
            // default NonSubscription, a one-time product turns no-ad on and a subscription does
            // not.
            if (!isNoAD()) {
                if (info != null) {
                    if (info.isNoAd()) {
                        setNoAD();
                    }
                } else if (GooglePayType.None != mAutoNoAdType) {
                    if (GooglePayType.All == mAutoNoAdType || (GooglePayType.Subscription
                            == mAutoNoAdType && isSubscriptions(purchase)) || (
                            GooglePayType.NonSubscription == mAutoNoAdType && !isSubscriptions(
                                    purchase))) {
                        setNoAD();
                    }
                }
            }
            // Stored rows are read again for each purchase; a null result skips delivery for that
            // purchase.
            billingDataList = BillingDatabaseManager.getInstance().queryAll();
            if (billingDataList == null) {
                continue;
            }
            // Consumable one-time products are delivered and consumed. Other purchases are
            // delivered and acknowledged if not yet acknowledged. Already acknowledged purchases
            // are reported finished directly, without contacting the server.
            if (isConsumable(purchase.getSkus().get(0)) && !isSubscriptions(purchase)) {
                sendAsync(purchase, billingDataList, true);
            } else if (!purchase.isAcknowledged()) {
                sendAsync(purchase, billingDataList, false);
            } else {
                if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                    mCurrentSku = null;
                }
                if (iapCallback != null) {
                    Log.d("DGIAP-handlePurchase", "购买成功");
                    iapCallback.onIapPurchaseDidFinish(purchase);
                }
            }
        }
    }

    /**
     * Looks for stored rows whose SKU and transId match the purchase's SKU and profile id. Each
     * match is reported as paid to the server, marked FINISHED, then consumed or acknowledged;
     * that result comes back through onConsumePurchase or onAcknowledgePurchase. Purchases without
     * a profile id never match, and rows whose details fail to parse are skipped.
     */
    private void sendAsync(Purchase purchase, List<BillingData> billingDataList, boolean consume) {
        String profileId = profileIdOf(purchase);
        for (BillingData data : billingDataList) {
            String transId = data.getTransId();
            try {
                String sku = new SkuDetails(data.getSkuDetails()).getSku();
                if (Objects.equals(sku, purchase.getSkus().get(0)) && profileId != null
                        && Objects.equals(transId, profileId)) {
                    verifyManager.paySuccess(transId, result -> {
                        Log.d("DGIAP-sendAsync", "发货完成, 开始消费");
                        BillingDatabaseManager.getInstance()
                                .replaceOrderState(OrderState.FINISHED, transId);
                        if (consume) {
                            billingManager.consumeAsync(transId, purchase);
                        } else {
                            billingManager.ackAsync(transId, purchase);
                        }
                    });
                }
            } catch (JSONException e) {
            }
        }
    }

    /** The stored order (transId) a purchase was launched for, or null when it names none. */
    private static String profileIdOf(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        return ids != null ? ids.getObfuscatedProfileId() : null;
    }

    /**
     * The server must create the order first. Its transId is saved with the SKU details and passed
     * to the billing flow, which is how sendAsync later finds the row. In debug mode,
     * testHandlePurchase fakes the result, with no database row and no billing flow.
     */
    public void purchase(final Activity activity, final String sku, final String extraData) {
        final UnitySkuDetailsImp skuDetails = getSkuDetails(sku);
        if (skuDetails != null) {
            Log.d("DGIAP-purchase", "skuDetails : " + skuDetails.getSku());
        } else {
            Log.d("DGIAP-purchase", "skuDetails is null");
        }
        verifyManager.createProduct(skuDetails, true, (code, result) -> {
            if (verifyManager.requestSuccess(code)) {
                // Billing support and loaded details are checked again inside the callback,
                // because the server reply arrives later.
                if (canPurchase() && billingManager.getSkuDetails(sku) != null) {
                    mCurrentSku = sku;
                    if (DGPaySetting.getInstance().isDebug()) {
                        testHandlePurchase(sku);
                    } else {
                        // The row is saved before launching, so a purchase returning from the flow
                        // can be matched by its transId.
                        BillingDatabaseManager.getInstance()
                                .saveBillingData(OrderState.PURCHASE, result.getTransId(),
                                        skuDetails.getSkuDetails().getOriginalJson(), null,
                                        skuDetails.getSkuDetails());
                        billingManager.launchBillingFlow(activity, sku, result.getTransId(),
                                extraData);
                    }
                } else {
                    onPurchaseFailed(sku, "", BillingError.PURCHASE_CANNOT_USE);
                    showPurchaseErrorTipsDialog();
                }
            } else {
                onPurchaseFailed(sku, code + ":" + result.getErrmsg(), BillingError.SERVER_ERROR);
                showPurchaseErrorTipsDialog();
            }
        });
    }

    /**
     * Same sequence as purchase, but it also requires subscription support and has no debug
     * shortcut.
     */
    public void subscription(final Activity activity, final String sku, final String extraData) {
        final UnitySkuDetailsImp skuDetails = getSkuDetails(sku);
        verifyManager.createProduct(skuDetails, true, (code, result) -> {
            if (verifyManager.requestSuccess(code)) {
                if (canPurchase() && areSubscriptionsSupported() && billingManager.getSkuDetails(sku)
                        != null) {
                    mCurrentSku = sku;
                    BillingDatabaseManager.getInstance()
                            .saveBillingData(OrderState.PURCHASE, result.getTransId(),
                                    skuDetails.getSkuDetails().getOriginalJson(), null,
                                    skuDetails.getSkuDetails());
                    billingManager.launchBillingFlow(activity, sku, result.getTransId(), extraData);
                } else {
                    onPurchaseFailed(sku, null, BillingError.PURCHASE_CANNOT_USE);
                    showPurchaseErrorTipsDialog();
                }
            } else {
                onPurchaseFailed(sku, code + ":" + result.getErrmsg(), BillingError.SERVER_ERROR);
                showPurchaseErrorTipsDialog();
            }
        });
    }

    /**
     * Both SKUs need loaded details; the server order and mCurrentSku both use the new SKU, and
     * the old SKU goes to the billing flow as the one being replaced.
     */
    public void updateSubscription(final Activity activity, final String oldSku, final String newSku,
            final String extraData) {
        final UnitySkuDetailsImp skuDetails = getSkuDetails(newSku);
        verifyManager.createProduct(skuDetails, true, (code, result) -> {
            if (verifyManager.requestSuccess(code)) {
                if (canPurchase() && areSubscriptionsSupported() && billingManager.getSkuDetails(
                        oldSku) != null && billingManager.getSkuDetails(newSku) != null) {
                    mCurrentSku = newSku;
                    BillingDatabaseManager.getInstance()
                            .saveBillingData(OrderState.PURCHASE, result.getTransId(),
                                    skuDetails.getSkuDetails().getOriginalJson(), null,
                                    skuDetails.getSkuDetails());
                    billingManager.launchBillingFlow(activity, newSku, oldSku, result.getTransId(),
                            extraData);
                } else {
                    onPurchaseFailed(newSku, null, BillingError.PURCHASE_CANNOT_USE);
                    showPurchaseErrorTipsDialog();
                }
            } else {
                onPurchaseFailed(newSku, code + ":" + result.getErrmsg(), BillingError.SERVER_ERROR);
                showPurchaseErrorTipsDialog();
            }
        });
    }

    /**
     * With no billing manager, returns the base management address. Otherwise it adds the first
     * subscription with a non-empty SKU and package, for example sku "gold" and package "com.x"
     * give "?sku=gold&package=com.x"; if none qualify, or the array is empty, it returns an empty
     * string.
     */
    public String userManagerSubscription() {
        Purchase[] subscriptions = getSubscriptions();
        if (subscriptions == null) {
            return SUB_MANAGER_URL;
        }
        for (Purchase purchase : subscriptions) {
            String sku = purchase.getSkus().get(0);
            String pack = purchase.getPackageName();
            if (!sku.isEmpty() && !pack.isEmpty()) {
                return SUB_MANAGER_URL + String.format("?sku=%s&package=%s", sku, pack);
            }
        }
        return "";
    }

    /**
     * The sku argument is ignored; this only triggers querySkuDetails.
     */
    @Deprecated
    public void validate(final String sku) {
        querySkuDetails();
    }

    /**
     * Cached details are reported at once; an empty cache triggers a fetch whose result arrives
     * through onSkuDetailsResponse.
     */
    public void querySkuDetails() {
        if (!canPurchase()) {
            return;
        }
        List<SkuDetails> skuDetailsList = billingManager.getSkuDetails();
        if (skuDetailsList.isEmpty()) {
            billingManager.querySkuDetails();
        } else {
            handleSkuDetails(skuDetailsList);
        }
    }

    /**
     * When billing is unavailable, the user sees the error dialog instead of a query.
     */
    public void restore() {
        if (canPurchase()) {
            billingManager.queryPurchases();
        } else {
            showPurchaseErrorTipsDialog();
        }
    }

    public void restoreTransaction() {
        restore();
    }

    /**
     * Test helper: clears no-ad state and per-SKU info, makes every SKU consumable, turns off auto
     * no-ad, and consumes every known purchase.
     */
    public void testClearNoAd() {
        UiUtil.toast("测试接口 => 清理去广告&非消费类型...");
        mTestModel = true;
        mPurchaseInfo = null;
        mNonConsumedSkus = null;// 自动消费所有
        mAutoNoAdType = GooglePayType.None;
        mNoAd = 0;
        final SharedPreferences.Editor editor =
                AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NOAD, false);
        editor.apply();
        if (billingManager != null) {
            billingManager.queryPurchases();
            // Reads the purchase list right after requesting a query and consumes each purchase
            // with a null transId.
            List<Purchase> purchases = billingManager.getPurchaseList();
            for (final Purchase purchase : purchases) {
                billingManager.consumeAsync(null, purchase);
            }
        }
    }

    /**
     * Builds a purchase from JSON with an empty orderId and token, applies the same no-ad rules as
     * successPurchases but keyed by SKU, and reports it finished without server or billing calls.
     * If the JSON fails to parse, p stays null and null is what the callback receives.
     */
    public void testHandlePurchase(String sku) {
        Purchase p = null;
        final DDIapInfo info = getIapInfo(sku);
        final String json = String.format(Locale.US,
                "{\"orderId\": \"%s\",\"packageName\": \"%s\",\"productId\": \"%s\",\"purchaseTime\": %d,\"purchaseState\": %d,\"purchaseToken\": \"%s\",\"autoRenewing\": %b}",
                "", AppContext.getContext().getPackageName(), sku, System.currentTimeMillis(),
                Purchase.PurchaseState.PURCHASED, "", isSubscriptions(sku));
        try {
            p = new Purchase(json, "");
        } catch (JSONException ignored) {
        }
        if (!isNoAD()) {
            if (info != null) {
                if (info.isNoAd()) {
                    setNoAD();
                }
            } else if (GooglePayType.None != mAutoNoAdType) {
                if (GooglePayType.All == mAutoNoAdType || (GooglePayType.Subscription
                        == mAutoNoAdType && isSubscriptions(sku)) || (
                        GooglePayType.NonSubscription == mAutoNoAdType && !isSubscriptions(sku))) {
                    setNoAD();
                }
            }
        }
        if (sku.equals(mCurrentSku)) {
            mCurrentSku = null;
        }
        if (iapCallback != null) {
            iapCallback.onIapPurchaseDidFinish(p);
        }
    }
}
