package com.eltanix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (in-app billing version 3), the host's side: a
 * binder holding a catalogue and the user's owned purchases in memory. It answers unpaid: its
 * purchase screen ends RESULT_CANCELED unless a test paid for that sku (pay); purchases are owned
 * only through such a screen or a test's grant. Owned purchases come in pages of PAGE_SIZE; at most
 * MAX_SKUS ids a details request. The signature is a SHA-256 digest of the data, not an RSA one.
 * register() and answerPurchaseScreen() do the host's part for runs and tests.
 */
public class PlayBillingService extends IInAppBillingService.Stub
{
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";
	public static final int PAGE_SIZE = 2;
	public static final int MAX_SKUS = 20;

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private final Map<String, JSONObject> m_catalogue = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> m_owned = new ArrayList<JSONObject>();
	private final Set<String> m_paid = new HashSet<String>();
	private boolean m_subscriptionsSupported = true;
	private Application m_application = null;

	/** The host's part: the billing bind intent finds this binder. */
	public void register(Application _application)
	{
		m_application = _application;
		ComponentName l_name = new ComponentName(STORE_PACKAGE, PlayBillingService.class.getName());
		shadowOf(_application.getPackageManager()).addServiceIfNotPresent(l_name);
		shadowOf(_application.getPackageManager()).addIntentFilterForService(l_name, new IntentFilter(BIND_ACTION));
		shadowOf(_application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND_ACTION).setPackage(STORE_PACKAGE), l_name, this);
	}

	/** For runs and tests: the store sells this product (type "inapp" or "subs"). */
	public void addProduct(String _sku, String _type, String _title, String _description, String _price, long _priceMicros, String _currency)
	{
		m_catalogue.put(_sku, json("productId", _sku, "type", _type, "title", _title, "description", _description,
				"price", _price, "price_amount_micros", _priceMicros, "price_currency_code", _currency));
	}

	/** For runs and tests: the user pays on the next purchase screen of this sku. */
	public void pay(String _sku)
	{
		m_paid.add(_sku);
	}

	/** For runs and tests: the user owns this catalogue product, bought before. */
	public void grant(String _sku)
	{
		own(_sku, null);
	}

	public void setSubscriptionsSupported(boolean _supported)
	{
		m_subscriptionsSupported = _supported;
	}

	/**
	 * The host's part: the purchase screen the activity started last answers it, through
	 * onActivityResult, with the request code the activity gave.
	 */
	public void answerPurchaseScreen(Activity _activity)
	{
		ShadowActivity.IntentSenderRequest l_request = shadowOf(_activity).getLastIntentSenderRequest();
		l_request.send();
		Intent l_screen = shadowOf(m_application).getNextStartedActivity();
		String l_sku = l_screen.getStringExtra("sku");
		Intent l_data = new Intent();
		if(!m_paid.remove(l_sku))
		{
			shadowOf(_activity).callOnActivityResult(l_request.requestCode, Activity.RESULT_CANCELED, l_data.putExtra("RESPONSE_CODE", USER_CANCELED));
			return;
		}
		JSONObject l_purchase = own(l_sku, l_screen.getStringExtra("developerPayload"));
		l_data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", l_purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(l_purchase.toString()));
		shadowOf(_activity).callOnActivityResult(l_request.requestCode, Activity.RESULT_OK, l_data);
	}

	@Override
	public int isBillingSupported(int _apiVersion, String _packageName, String _type)
	{
		boolean l_supported = (_apiVersion >= 3) && ("inapp".equals(_type) || ("subs".equals(_type) && m_subscriptionsSupported));
		return l_supported ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int _apiVersion, String _packageName, String _type, Bundle _skusBundle)
	{
		ArrayList<String> l_skus = _skusBundle.getStringArrayList("ITEM_ID_LIST");
		if(l_skus == null || l_skus.size() > MAX_SKUS)
		{
			return answer(DEVELOPER_ERROR);
		}
		ArrayList<String> l_details = new ArrayList<String>();
		for(String l_sku : l_skus)
		{
			JSONObject l_product = m_catalogue.get(l_sku);
			if(l_product != null && l_product.optString("type").equals(_type))
			{
				l_details.add(l_product.toString());
			}
		}
		Bundle l_answer = answer(OK);
		l_answer.putStringArrayList("DETAILS_LIST", l_details);
		return l_answer;
	}

	@Override
	public Bundle getBuyIntent(int _apiVersion, String _packageName, String _sku, String _type, String _developerPayload)
	{
		JSONObject l_product = m_catalogue.get(_sku);
		if(l_product == null || !l_product.optString("type").equals(_type))
		{
			return answer(ITEM_UNAVAILABLE);
		}
		if(owned(_sku) != null)
		{
			return answer(ITEM_ALREADY_OWNED);
		}
		Intent l_screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE_PACKAGE)
				.putExtra("sku", _sku).putExtra("developerPayload", _developerPayload);
		Bundle l_answer = answer(OK);
		l_answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_application, 0, l_screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return l_answer;
	}

	@Override
	public Bundle getPurchases(int _apiVersion, String _packageName, String _type, String _continuationToken)
	{
		List<JSONObject> l_owned = new ArrayList<JSONObject>();
		for(JSONObject l_purchase : m_owned)
		{
			if(m_catalogue.get(l_purchase.optString("productId")).optString("type").equals(_type))
			{
				l_owned.add(l_purchase);
			}
		}
		// The continuation token is the decimal index of the next owned purchase of this type,
		// unlike the Play Store's opaque tokens, so a token not made here makes Integer.parseInt
		// throw NumberFormatException.
		int l_start = (_continuationToken == null) ? 0 : Integer.parseInt(_continuationToken);
		int l_end = Math.min(l_start + PAGE_SIZE, l_owned.size());
		ArrayList<String> l_skus = new ArrayList<String>();
		ArrayList<String> l_data = new ArrayList<String>();
		ArrayList<String> l_signatures = new ArrayList<String>();
		for(JSONObject l_purchase : l_owned.subList(Math.min(l_start, l_end), l_end))
		{
			l_skus.add(l_purchase.optString("productId"));
			l_data.add(l_purchase.toString());
			l_signatures.add(sign(l_purchase.toString()));
		}
		Bundle l_answer = answer(OK);
		l_answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", l_skus);
		l_answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", l_data);
		l_answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", l_signatures);
		if(l_end < l_owned.size())
		{
			l_answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(l_end));
		}
		return l_answer;
	}

	@Override
	public int consumePurchase(int _apiVersion, String _packageName, String _purchaseToken)
	{
		for(JSONObject l_purchase : m_owned)
		{
			if(l_purchase.optString("purchaseToken").equals(_purchaseToken)
					&& "inapp".equals(m_catalogue.get(l_purchase.optString("productId")).optString("type")))
			{
				m_owned.remove(l_purchase);
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private JSONObject own(String _sku, String _developerPayload)
	{
		// Purchase data here holds only productId, purchaseTime, purchaseToken and
		// developerPayload, while the Play Store's purchase JSON also carries fields such as
		// orderId, packageName and purchaseState; a null payload from grant() leaves that key out,
		// since org.json's put with a null value removes the name.
		JSONObject l_purchase = json("productId", _sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseToken", UUID.randomUUID().toString(),
				"developerPayload", _developerPayload);
		m_owned.add(l_purchase);
		return l_purchase;
	}

	private JSONObject owned(String _sku)
	{
		for(JSONObject l_purchase : m_owned)
		{
			if(l_purchase.optString("productId").equals(_sku))
			{
				return l_purchase;
			}
		}
		return null;
	}

	private static Bundle answer(int _responseCode)
	{
		Bundle l_answer = new Bundle();
		l_answer.putInt("RESPONSE_CODE", _responseCode);
		return l_answer;
	}

	private static JSONObject json(Object... _pairs)
	{
		try
		{
			JSONObject l_object = new JSONObject();
			for(int i = 0; i < _pairs.length; i += 2)
			{
				l_object.put((String) _pairs[i], _pairs[i + 1]);
			}
			return l_object;
		}
		catch(JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String sign(String _data)
	{
		try
		{
			// A client that checks INAPP_DATA_SIGNATURE as an RSA signature against the app's
			// public key, as Play signatures are meant to be checked, will reject this digest.
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(_data.getBytes("UTF-8")));
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
