package com.zaldavan.simplemeditation.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play describes it in JSON.
 */
public class Purchase {

    String mSku;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
