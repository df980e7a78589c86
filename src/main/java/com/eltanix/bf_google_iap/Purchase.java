/*
 * Wraps one purchase record: the raw purchase JSON, its signature, its item type and the token
 * taken from the JSON, which consumePurchase sends to the service. The empty constructor builds
 * the placeholder passed with failed purchase results.
 */
package com.eltanix.bf_google_iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	public Purchase() {
	}
	
	public Purchase(String item_type, String jsonPurchaseInfo, String signature) throws JSONException {
		this.m_itemType = item_type;
		this.m_originalJson = jsonPurchaseInfo;
		JSONObject purchaseInfo = new JSONObject(m_originalJson);
		// Prefers "token" and falls back to "purchaseToken"; the result is empty if neither
		// exists.
		m_token = purchaseInfo.optString("token", purchaseInfo.optString(
				"purchaseToken"));
		this.m_signature = signature;
	}

	String m_itemType;
	String m_originalJson;
	String m_signature;
	String m_token;

	public String getOriginalJson() {
		return m_originalJson;
	}

	public String getSignature() {
		return m_signature;
	}

	public String getToken() {
		return m_token;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + m_itemType + "):" + m_originalJson;
	}
}
