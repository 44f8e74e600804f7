/*
 * Runs three server-side steps of a Google Play purchase: creating a product order, verifying a
 * purchase token, and reporting a finished payment. Each method first registers a result listener
 * on GooglePayRequest and only then sends the matching POST. The JSON string that comes back is
 * parsed by the nested result types into plain holders, which are handed to the caller's callback
 * together with the request code.
 */
package com.melteno.googlepay;

import android.text.TextUtils;

import com.degoo.diguogameshow.googlepay.GooglePayRequest;
import com.melteno.bean.BaseGooglePayInterface;
import com.melteno.common.Callback;
import com.melteno.common.Callback2;
import com.melteno.unity.imp.UnitySkuDetailsImp;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyManager {

    public void createProduct(UnitySkuDetailsImp unitySkuDetailsImp, boolean isTest, Callback2<Integer, CreateProductResult> result) {

        // Null details fail at once with code -1 and an empty transId, without contacting the
        // server.
        if(unitySkuDetailsImp == null){
            result.callback(-1,new CreateProductResult("","skuDetails is null"));
            return;
        }

        GooglePayRequest.setRequestCreateProductCallback(new BaseGooglePayInterface() {
            @Override
            public void onResult(Integer requestCode, String data) {
                CreateProductResult createProductResult = CreateProductResult.toResult(data);
                result.callback(requestCode,createProductResult);
            }
        });
        // The price is divided by 1000 as a long before the int cast, e.g. 1990000 micros becomes
        // 1990. Each call sends a fresh random UUID, and isTest is sent as 0, otherwise 1.
        GooglePayRequest.requestCreateProductPost(unitySkuDetailsImp.getTitle(), unitySkuDetailsImp.getDescription(), (int)(unitySkuDetailsImp.getPriceAmountMicros() / 1000), UUID.randomUUID().toString(), isTest ? 0 : 1,"");
    }

    public static void verifyProduct(String orderId,String productId, String purchaseToken, Callback2<Integer, VerifyProductResult> result) {

        // An empty productId or token returns silently, so the callback never fires and callers
        // must not wait on it.
        if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {
            return;
        }
        GooglePayRequest.setRequestVerifyCallback(new BaseGooglePayInterface() {
            @Override
            public void onResult(Integer requestCode, String data) {
                VerifyProductResult verifyProductResult = VerifyProductResult.toResult(data);
                result.callback(requestCode,verifyProductResult);
            }
        });
        try {
            JSONObject orders = new JSONObject();
            JSONObject detail = new JSONObject();
            detail.put("productId",productId);
            detail.put("purchaseToken",purchaseToken);
            // The body has the shape {"<orderId>":{"productId":...,"purchaseToken":...}}, keyed by
            // the order id.
            orders.put(orderId,detail);
            // Every backslash is stripped from the serialized JSON, including the one org.json
            // writes before a slash, but also any other escape inside the values.
            GooglePayRequest.requestVerifyPost(orders.toString().replace("\\",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero is the only response code treated as success.
     */
    public boolean requestSuccess(int responseCode) {
        return responseCode == 0;
    }

    public void paySuccess(String transId, Callback<PaySuccessResult> result) {

        if(TextUtils.isEmpty(transId)) {
            return;
        }
        GooglePayRequest.setRequestPaySuccessCallback(new BaseGooglePayInterface() {
            @Override
            public void onResult(Integer requestCode, String data) {
                // Only the request code is kept; the response body is ignored.
                PaySuccessResult paySuccessResult = PaySuccessResult.toResult(requestCode);
                result.callback(paySuccessResult);
            }
        });
        GooglePayRequest.requestPaySuccessPost(transId);
    }

    public static class PaySuccessResult {
        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public static PaySuccessResult toResult(int code){
            PaySuccessResult paySuccessResult = new PaySuccessResult();
            paySuccessResult.setCode(code);
            return paySuccessResult;
        }
    }

    public static class CreateProductResult {
        private String transId;
        private String errmsg;

        public CreateProductResult() {}

        public CreateProductResult(String transId,String errmsg) {
            this.transId = transId;
            this.errmsg = errmsg;
        }

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        /**
         * Missing keys become empty strings through optString. Unparseable input returns null, so
         * the createProduct callback may receive a null result.
         */
        public static CreateProductResult toResult(String jsonObjectStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                CreateProductResult createProductResult = new CreateProductResult();
                createProductResult.setErrmsg(jsonObject.optString("errmsg"));
                createProductResult.setTransId(jsonObject.optString("transId"));
                return createProductResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class VerifyProductResult {
        private String errmsg;
        private String extra;
        /**
         * Holds a flag derived from the payId string inside res, not the id itself.
         */
        private boolean payId;
        private String res;

        public VerifyProductResult() {}

        public boolean isPayId() {
            return payId;
        }

        public void setPayId(boolean payId) {
            this.payId = payId;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getRes() {
            return res;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public static VerifyProductResult toResult(String jsonObjectStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                VerifyProductResult verifyProductResult = new VerifyProductResult();
                verifyProductResult.setErrmsg(jsonObject.optString("errmsg"));
                String res = jsonObject.optString("res");
                verifyProductResult.setRes(res);
                verifyProductResult.setExtra(jsonObject.optString("extra"));
                // res is itself a JSON string and is parsed a second time. A missing res yields
                // "", which throws here and makes the whole result null.
                JSONObject resObject = new JSONObject(res);
                String payId = resObject.optString("payId");
                // The flag is true only when payId equals exactly "success"; an absent or
                // different value gives false.
                verifyProductResult.setPayId(TextUtils.equals(payId, "success"));
                return verifyProductResult;
            } catch (JSONException e) {
                // a malformed response yields null
            }
            return null;
        }
    }
}
