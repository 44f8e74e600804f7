/*
 * Wraps the Play Billing client for in-app products and subscriptions. It connects, loads product
 * details and owned purchases, launches purchase flows, and consumes or acknowledges purchases,
 * reporting each outcome to a BillingUpdatesListener. Queries, purchase flows, consumes and
 * acknowledgements go through executeServiceRequest, which runs the request at once when connected
 * or queues it behind startServiceConnection until setup succeeds; a disconnect schedules a retry
 * with a doubling delay. Purchases from a flow or from queryPurchases are handed to the listener
 * for verification, and only those its callback accepts enter the in-app or subscription caches.
 * Records restored from the local database at construction seed the in-app detail cache and the
 * sku-to-order map, and changed in-app details are written to a file.
 */
package com.melteno.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melteno.common.AppContext;
import com.melteno.common.BillingConstant;
import com.melteno.common.DGLog;
import com.melteno.common.OrderState;
import com.melteno.common.util.FileUtil;
import com.melteno.database.BillingData;
import com.melteno.database.BillingDatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内购买的帮助类。
 */
@SuppressWarnings("deprecation")
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Main-looper handler that is used here only to schedule reconnect attempts after a
     * disconnect.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;
    /**
     * Last setup result. It is null until the first setup callback, and isBillingSupported treats
     * that as supported.
     */
    private BillingResult mConnectionResult;
    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Set while a startConnection call is outstanding. Further connect requests then queue their
     * runnable in mPending instead of starting a second connection.
     */
    private boolean mIsServiceConnecting = false;

    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Requests waiting for the in-flight connection. They run in order after a successful setup
     * and are dropped on disconnect.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    /**
     * In-flight flags for the two purchase queries. queryPurchases returns early while either one
     * is set.
     */
    private boolean mIsQueryInAppPurchases = false;
    private boolean mIsQuerySubsPurchases = false;

    /**
     * In-flight and completed flags per product type. querySkuDetails starts a type only when
     * neither flag is set, so after one success that type is never queried again by this manager.
     */
    private boolean mIsQueryInAppSkuDetails = false;
    private boolean mIsQuerySubsSkuDetails = false;
    private boolean mIsQueryInAppSkuDetailsDone = false;
    private boolean mIsQuerySubsSkuDetailsDone = false;

    /**
     * Delay for the next reconnect. It doubles after each scheduled retry up to
     * RECONNECT_TIMER_MAX_TIME_MS and is never reset here.
     */
    private long mReconnectMs = BillingConstant.RECONNECT_TIMER_START_MS;
    /**
     * Tokens with a consume request outstanding. The set is created lazily and used to drop a
     * second consume for the same token.
     */
    private Set<String> mTokensToBeConsumed;
    private final List<String> mInAppSkuList;
    private final List<String> mSubsSkuList;
    private final String mBase64EncodedPublicKey;
    /**
     * Caches of purchases the listener accepted, split by type through cachePurchase.
     */
    private final List<Purchase> mInAppPurchases = new ArrayList<>();
    private final List<Purchase> mSubsPurchases = new ArrayList<>();
    private final List<SkuDetails> mInAppSkuDetails = new ArrayList<>();
    private final List<SkuDetails> mSubsSkuDetails = new ArrayList<>();

    /**
     * Maps a sku to the app's order number (transId) and is passed to the listener at
     * verification. It is filled from the database and by each launchBillingFlow, and a later flow
     * for the same sku overwrites the entry.
     */
    private final ArrayMap<String, String> transIdMap;
    /**
     * Unverified in-app list from the last successful query; it is null until then.
     */
    private List<Purchase> purchaseList;


    /**
     * Builds the client with pending purchases enabled and this object as its purchase listener,
     * restores database state, then starts connecting with queryPurchases as the success action.
     * initDB runs first so that restored details and transIds are in place before purchases
     * arrive. inAppList and subsList may be null; the references are kept as given.
     */
    public BillingManager(Context context, final String base64EncodedPublicKey, final List<String> inAppList, final List<String> subsList, final BillingUpdatesListener updatesListener) {
        mBillingUpdatesListener = updatesListener;
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mInAppSkuList = inAppList;
        mSubsSkuList = subsList;
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        transIdMap = new ArrayMap<>();
        initDB();
        startServiceConnection(this::queryPurchases);
    }

    public void initDB() {
        // A null result leaves the caches empty.
        List<BillingData> all = BillingDatabaseManager.getInstance().queryAll();
        if (null == all) {
            return;
        }
        try {
            for (int i = 0; i < all.size(); i++) {
                BillingData billingData = all.get(i);

                // initDetails caches this record's details whatever its state, before any of the
                // state checks below.
                initDetails(billingData);
                // A record that failed verification is deleted, and nothing else is restored from
                // it.
                if (billingData.getOrderState() == OrderState.VERIFIED_FAIL.getValue()) {
                    BillingDatabaseManager.getInstance().deleteById(billingData.getId());
                    continue;
                }
                // For PURCHASE, VERIFIED_SUCCESS or FINISHED records, the stored order number goes
                // back into transIdMap under its sku, so a purchase reported later can still be
                // matched. Records whose details or transId are stored as the text "null" are
                // skipped.
                if (billingData.getOrderState() == OrderState.PURCHASE.getValue() || billingData.getOrderState() == OrderState.VERIFIED_SUCCESS.getValue() || billingData.getOrderState() == OrderState.FINISHED.getValue()) {
                    if (TextUtils.equals(billingData.getSkuDetails(), "null") || TextUtils.equals(billingData.getTransId(), "null")) {
                        continue;
                    }
                    SkuDetails skuDetails = new SkuDetails(billingData.getSkuDetails());
                    mInAppSkuDetails.add(skuDetails);
                    transIdMap.put(skuDetails.getSku(), billingData.getTransId());
                }
                // A CONSUMED or FINISHED record whose app-acknowledged flag is false is rebuilt
                // into a Purchase and reported through onBillingFinish. This happens on each
                // construction while the stored flag stays false.
                if (!billingData.isAppAck() && (billingData.getOrderState() == OrderState.CONSUMED.getValue() || billingData.getOrderState() == OrderState.FINISHED.getValue())) {
                    // The purchase JSON is built by hand, with keys that Purchase getters read.
                    // purchaseTime is the current time, not the stored one, and the token is
                    // empty. autoRenewing reflects only membership in the subscription list; for
                    // example, a sku found in mSubsSkuList gives "autoRenewing": true.
                    String originalJson = String.format(Locale.US,
                            "{\"orderId\": \"%s\",\"packageName\": \"%s\",\"productId\": \"%s\"," +
                                    "\"purchaseTime\": %d,\"purchaseState\": %d,\"purchaseToken\": \"%s\"," +
                                    "\"obfuscatedAccountId\": \"%s\",\"obfuscatedProfileId\": \"%s\"," +
                                    "\"quantity\": \"%s\",\"autoRenewing\": %b}",
                            billingData.getOrderId(), AppContext.getContext().getPackageName(), billingData.getSku(), System.currentTimeMillis(),
                            Purchase.PurchaseState.PURCHASED, "", billingData.getObfuscatedAccountId(),
                            billingData.getObfuscatedProfileId(), billingData.getQuantity(), isSubscriptions(billingData.getSku())
                    );
                    mBillingUpdatesListener.onBillingFinish(new Purchase(originalJson, ""));
                }
            }

        } catch (Exception e) {
            // Any exception, including a parse error in one record, ends the loop, so records
            // after it are not restored.
            e.printStackTrace();
        }
    }

    /**
     * Parses a record's stored details JSON into the in-app cache. A record that does not parse is
     * skipped with a logged trace.
     */
    private void initDetails(BillingData billingData) {
        try {
            SkuDetails skuDetails = new SkuDetails(billingData.getSkuDetails());
            mInAppSkuDetails.add(skuDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the in-app detail cache as a JSON array into the kInAppSkuDetails file. If any
     * entry fails to parse, the method returns and nothing is written.
     */
    private void updateDB() {
        JSONArray array = new JSONArray();
        for (SkuDetails skuDetails : mInAppSkuDetails) {
            try {
                JSONObject object = new JSONObject(skuDetails.getOriginalJson());
                array.put(object);
            } catch (JSONException e) {
                return;
            }
        }
        String filePath = FileUtil.getFilePath(AppContext.getContext(), BillingConstant.kInAppSkuDetails);
        FileUtil.writeFile(filePath, array.toString());
    }

    /**
     * Ends the connection and clears the client only when it is ready; otherwise the client is
     * kept. After clearing, queued and later requests see a null client and do nothing.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public boolean isBillingSupported() {
        // True before any setup result. Afterwards it is false only for BILLING_UNAVAILABLE or
        // FEATURE_NOT_SUPPORTED, so other setup errors still count as supported.
        return mConnectionResult == null || (mConnectionResult.getResponseCode() != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE && mConnectionResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * Runs once connected. On OK, INAPP results go to handleInAppSkuDetails and any other type
     * replaces the subscription cache. The caller's listener, if given, then receives the raw
     * result whatever the code.
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            if (mBillingClient != null) {
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(skuType);
                for (String sku : skuList) {
                    Log.d("DGIAP-querySkuDetailsAsync", "querySkuDetailsAsync : " + sku);
                }
                mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                        (billingResult, skuDetailsList) -> {
                            Log.d("DGIAP-querySkuDetailsAsync", "billingResult : " + billingResult.getResponseCode() + " skuDetailsList : " + skuDetailsList);
                            if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                                if (BillingClient.SkuType.INAPP.equals(skuType)) {
                                    handleInAppSkuDetails(skuDetailsList);
                                } else {
                                    handleSubsSkuDetails(skuDetailsList);
                                }
                            }
                            if (listener != null) {
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * Purchase flow that does not replace a subscription.
     */
    public void launchBillingFlow(Activity activity, final String sku, String orderNo, String userId) {
        launchBillingFlow(activity, sku, null, orderNo, userId);
    }

    public void launchBillingFlow(final Activity activity, final String sku, final String oldSku, String orderNo, String userId) {
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            SkuDetails details = getSkuDetails(sku);
            if (details == null) {
                return;
            }
            transIdMap.put(sku, orderNo);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(userId)
                    .setObfuscatedProfileId(orderNo)
                    .setSkuDetails(details);
            if (oldSku != null) {
                Purchase oldPurchase = getPurchase(oldSku);
                if (oldPurchase != null && !TextUtils.isEmpty(oldPurchase.getPurchaseToken())) {
                    builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED).build());
                }
            }
            mBillingClient.launchBillingFlow(activity, builder.build());
        });
    }

    /**
     * On OK, each purchase is sent for verification with transIdMap, and each accepted one is
     * cached and reported alone through the listener. OK with a null list reports nothing. Any
     * other code, cancellation included, is forwarded unchanged with the raw list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                mBillingUpdatesListener.onVerifyPurchase(purchases, transIdMap, purchase -> {
                    cachePurchase(purchase);
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult, list);
                });
            }
        } else {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Only PURCHASED purchases are consumed, so pending ones are ignored. A token whose consume is
     * still outstanding is not requested again; it leaves the set only in the consume callback.
     */
    public void consumeAsync(String transId, final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            return;
        }
        mTokensToBeConsumed.add(purchase.getPurchaseToken());
        executeServiceRequest(getConsumeRequestRunnable(transId, purchase));
    }

    private Runnable getConsumeRequestRunnable(String transId, final Purchase purchase) {
        // The callback runs the same way for every result code. It frees the token, marks the
        // order CONSUMED in the database, drops the first cached in-app purchase with the same
        // first sku, then passes the result to the listener.
        ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken) -> {
            mTokensToBeConsumed.remove(purchaseToken);
            BillingDatabaseManager.getInstance().replaceOrderState(OrderState.CONSUMED, transId);
            int index = indexOfPurchase(purchase.getSkus().get(0));
            if (-1 != index) {
                mInAppPurchases.remove(index);
            }
            mBillingUpdatesListener.onConsumePurchase(purchase, billingResult);
        };

        // Deferred until connected, and it does nothing once the client has been destroyed.
        return () -> {
            if (mBillingClient == null) {
                return;
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(consumeParams, onConsumeListener);
        };
    }

    /**
     * Acknowledges a PURCHASED purchase that is not yet acknowledged, once connected. The callback
     * marks the order CONSUMED in the database for any result code and passes the result to the
     * listener.
     */
    public void ackAsync(String transId, final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (purchase.isAcknowledged()) {
            return;
        }
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                BillingDatabaseManager.getInstance().replaceOrderState(OrderState.CONSUMED, transId);
                mBillingUpdatesListener.onAcknowledgePurchase(purchase, billingResult);
            };
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        });
    }

    /**
     * Keeps at most one connection attempt in flight, and callers arriving meanwhile are queued.
     * On an OK setup it starts the product-detail queries, runs executeOnSuccess, then runs the
     * queued runnables in order. On a non-OK setup executeOnSuccess is not run and the queue stays
     * for the next successful setup.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if (mIsServiceConnecting) {
            if (executeOnSuccess != null) {
                mPending.add(executeOnSuccess);
            }
            return;
        }

        if (mBillingClient == null) {
            return;
        }

        mIsServiceConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mIsServiceConnecting = false;
                mConnectionResult = billingResult;

                // The listener's setup callback fires for every result code, before any queued
                // work runs.
                mIsServiceConnected = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                mBillingUpdatesListener.onBillingSetupFinished();

                Log.d("DGIAP-querySkuDetailsAsync", "onBillingSetupFinished : " + billingResult.getResponseCode());


                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                    for (Runnable runnable : mPending) {
                        runnable.run();
                    }
                    mPending.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect discards queued requests instead of replaying them, so callers must
                // ask again after reconnecting.
                mPending.clear();
                mIsServiceConnected = false;
                mIsServiceConnecting = false;
                retryBillingServiceConnection();
            }
        });
    }

    /**
     * The current delay is used before doubling. With a start value s, retries wait s, 2s, 4s and
     * so on, up to the cap.
     */
    private void retryBillingServiceConnection() {
        sHandler.postDelayed(() -> startServiceConnection(null), mReconnectMs);
        mReconnectMs = Math.min(mReconnectMs * 2, BillingConstant.RECONNECT_TIMER_MAX_TIME_MS);
    }

    /**
     * Billing requests enter here: they run now when connected, and otherwise are queued behind a
     * connection attempt.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Asks the client directly without queuing, and returns false after destroy.
     */
    public boolean isSubscriptionSupported() {
        if (mBillingClient == null) {
            return false;
        }
        BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Judged only by membership in the configured subscription list; a null list gives false.
     */
    public boolean isSubscriptions(final String sku) {
        if (mSubsSkuList != null) {
            return mSubsSkuList.contains(sku);
        }
        return false;
    }

    /**
     * Uses the cached details type of the first sku when it is known. Otherwise it checks whether
     * the purchase JSON contains the ORIGINAL_AUTORENEWING text.
     */
    public boolean isSubscriptions(Purchase purchase) {
        if (purchase != null) {
            SkuDetails skuDetails = getSkuDetails(purchase.getSkus().get(0));
            if (skuDetails != null) {
                return BillingClient.SkuType.SUBS.equals(skuDetails.getType());
            }
            return purchase.getOriginalJson().contains(BillingConstant.ORIGINAL_AUTORENEWING);
        }
        return false;
    }

    /**
     * A verified purchase goes into the cache of its own type, whichever query or flow verified it.
     */
    private void cachePurchase(Purchase purchase) {
        (isSubscriptions(purchase.getSkus().get(0)) ? mSubsPurchases : mInAppPurchases).add(purchase);
    }

    /**
     * Snapshot array of the accepted subscriptions.
     */
    public Purchase[] getSubscriptions() {
        return mSubsPurchases.toArray(new Purchase[mSubsPurchases.size()]);
    }

    /**
     * Raw in-app list from the last successful query, not the verified cache; it may be null.
     */
    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    /**
     * Re-reads owned purchases of both types and returns early while either query runs. Each cache
     * is cleared when its OK result arrives and refilled only with purchases the listener
     * verifies. A failed query leaves the old cache in place.
     */
    public void queryPurchases() {
        if (mIsQueryInAppPurchases || mIsQuerySubsPurchases) {
            return;
        }
        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            if (!mIsQueryInAppPurchases) {
                mIsQueryInAppPurchases = true;
                // The flag is cleared before the result is checked, so a failed query can be
                // retried.
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, inAppPurchases) -> {
                    mIsQueryInAppPurchases = false;
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    if (mBillingClient == null) {
                        return;
                    }
                    // The cache is cleared before verification, so until the listener calls back
                    // it holds none of this type.
                    mInAppPurchases.clear();

                    purchaseList = inAppPurchases;
                    for (Purchase purchase : inAppPurchases) {
                        DGLog.d("DGIAP-queryPurchases", "购买成功 : " + purchase.getOrderId());
                    }
                    //验证Purchase
                    mBillingUpdatesListener.onVerifyPurchase(inAppPurchases, transIdMap, purchase -> {
                        cachePurchase(purchase);
                        List<Purchase> list = new ArrayList<>();
                        list.add(purchase);
                        mBillingUpdatesListener.onPurchasesUpdated(billingResult, list);
                    });
                });
            }
            if (!mIsQuerySubsPurchases) {
                mIsQuerySubsPurchases = true;
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, subsPurchases) -> {
                    mIsQuerySubsPurchases = false;
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    if (mBillingClient == null) {
                        return;
                    }
                    mSubsPurchases.clear();
                    mBillingUpdatesListener.onVerifyPurchase(subsPurchases, transIdMap, purchase -> {
                        cachePurchase(purchase);
                        List<Purchase> list = new ArrayList<>();
                        list.add(purchase);
                        mBillingUpdatesListener.onPurchasesUpdated(billingResult, list);
                    });
                });
            }
        });
    }

    /**
     * Returns an empty list until every non-empty configured type has finished loading, so callers
     * never see a partial set. With both lists null or empty it returns the cache as is, including
     * restored details.
     */
    public List<SkuDetails> getSkuDetails() {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (mInAppSkuList != null && !mInAppSkuList.isEmpty()) {
            if (!mIsQueryInAppSkuDetailsDone) {
                return skuDetailsList;
            }
        }
        if (mSubsSkuList != null && !mSubsSkuList.isEmpty()) {
            if (!mIsQuerySubsSkuDetailsDone) {
                return skuDetailsList;
            }
        }
        skuDetailsList.addAll(mInAppSkuDetails);
        skuDetailsList.addAll(mSubsSkuDetails);
        return skuDetailsList;
    }

    /**
     * Loads each configured type once. The listener's onSkuDetailsResponse fires when the last
     * pending type finishes and carries the merged list. For example, with both lists set and
     * in-app finishing first, the in-app check sees subscriptions not done and stays silent; the
     * subscription callback then sees in-app done and reports. A failed type can retry on the next
     * successful setup.
     */
    public void querySkuDetails() {
        if (mInAppSkuList != null && !mInAppSkuList.isEmpty() && !mIsQueryInAppSkuDetails && !mIsQueryInAppSkuDetailsDone) {
            mIsQueryInAppSkuDetails = true;
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, mInAppSkuList, (billingResult, list) -> {
                mIsQueryInAppSkuDetails = false;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                mIsQueryInAppSkuDetailsDone = true;
                if (mSubsSkuList == null || mSubsSkuList.isEmpty() || mIsQuerySubsSkuDetailsDone) {
                    mBillingUpdatesListener.onSkuDetailsResponse(billingResult, getSkuDetails());
                }
            });
        }
        if (mSubsSkuList != null && !mSubsSkuList.isEmpty() && !mIsQuerySubsSkuDetails && !mIsQuerySubsSkuDetailsDone) {
            mIsQuerySubsSkuDetails = true;
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, mSubsSkuList, (billingResult, list) -> {
                mIsQuerySubsSkuDetails = false;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                mIsQuerySubsSkuDetailsDone = true;
                if (mInAppSkuList == null || mInAppSkuList.isEmpty() || mIsQueryInAppSkuDetailsDone) {
                    mBillingUpdatesListener.onSkuDetailsResponse(billingResult, getSkuDetails());
                }
            });
        }
    }

    /**
     * Index of the first cached in-app purchase whose first sku matches, or -1; other skus of a
     * purchase are not compared.
     */
    public int indexOfPurchase(final String sku) {
        for (int i = 0; i < mInAppPurchases.size(); i++) {
            Purchase purchase = mInAppPurchases.get(i);
            String skuId = purchase.getSkus().get(0);
            if (skuId.equals(sku)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup over the subscription cache.
     */
    public int indexOfSubs(final String sku) {
        for (int i = 0; i < mSubsPurchases.size(); i++) {
            Purchase purchase = mSubsPurchases.get(i);
            String skuId = purchase.getSkus().get(0);
            if (skuId.equals(sku)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches the in-app cache before the subscription cache and compares only first skus.
     */
    public Purchase getPurchase(final String sku) {
        for (Purchase purchase : mInAppPurchases) {
            String skuId = purchase.getSkus().get(0);
            if (skuId.equals(sku)) {
                return purchase;
            }
        }
        for (Purchase purchase : mSubsPurchases) {
            String skuId = purchase.getSkus().get(0);
            if (skuId.equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Searches in-app details first, so a sku present in both caches resolves to its in-app entry.
     */
    public SkuDetails getSkuDetails(final String sku) {
        for (SkuDetails details : mInAppSkuDetails) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        for (SkuDetails details : mSubsSkuDetails) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /**
     * An empty result keeps the cache. When sizes match and every entry equals the cached one for
     * its sku, nothing is replaced or rewritten; for example, three restored entries and three
     * identical query results cause no write. Otherwise the cache is replaced and persisted.
     */
    private void handleInAppSkuDetails(List<SkuDetails> details) {
        if (details.isEmpty()) {
            return;
        }
        if (details.size() == mInAppSkuDetails.size()) {
            // Keep the cache when every queried entry matches it
            boolean changed = false;
            for (SkuDetails skuDetails : details) {
                SkuDetails cache = getSkuDetails(skuDetails.getSku());
                if (!skuDetails.equals(cache)) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
        mInAppSkuDetails.clear();
        mInAppSkuDetails.addAll(details);
        updateDB();
    }

    /**
     * Subscription details replace the cache on every OK result and are not persisted.
     */
    private void handleSubsSkuDetails(List<SkuDetails> details) {
        mSubsSkuDetails.clear();
        mSubsSkuDetails.addAll(details);
    }
}
