/*
 * Connects a native (JNI) layer to the Play in-app billing service through its AIDL interface.
 * init binds the service and records whether in-app items and subscriptions are supported; product
 * lookups, owned-purchase queries, purchases and consumption then call the bound service. Every
 * public request reports its outcome through a nativeXX callback that carries the caller's request
 * handle. m_billingServiceLock guards the service binder and the support flags, while
 * m_requestHandle, guarded by the instance monitor, lets only one getProducts or purchase request
 * run at a time. A purchase finishes later in onActivityResult, which matches the intent started
 * by doPurchase through IAB_PURCHASE_REQUEST_CODE.
 */
package com.eltanix.bf_google_iap;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

// Note: Every request must end with a call to the matching nativeXX method so
// the jni layer can finish it. Any "early out" code paths must be sure to call
// these as well.

public class IAP extends LifecycleListener {

		// These constant values match Google's enum
		public static final int BILLING_RESPONSE_RESULT_OK              = 0;
		public static final int BILLING_RESPONSE_RESULT_USER_CANCELED   = 1;
		public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 2;
		public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE  = 3;
		/**
		 * Billing service codes are handed straight to Response in several places, so they share
		 * its int code field with the Response.IAP_RESPONSE_CODE_* values.
		 */
		public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 6;
		public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR   = 4;
		public static final int BILLING_RESPONSE_RESULT_ERROR             = 5;
		public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 7;
		
		// In-app billing API version used for all requests
		private static final int IAB_VERSION = 3;

		// Item types understood by the billing service.
		public static final String ITEM_TYPE_INAPP          = "inapp";
		/**
		 * Used as the product type in service calls and stored on each Product and Purchase;
		 * consumePurchase refuses anything that is not ITEM_TYPE_INAPP.
		 */
		public static final String ITEM_TYPE_SUBS          = "subs";

		// Values used in the bundles passed back and forth in API calls
		public static final String RESPONSE_CODE            = "RESPONSE_CODE";
		
		public static final String RESPONSE_INAPP_ITEM_LIST      = "INAPP_PURCHASE_ITEM_LIST";
		/**
		 * Extras read from the purchase result intent in onActivityResult.
		 */
		public static final String RESPONSE_INAPP_PURCHASE_DATA  = "INAPP_PURCHASE_DATA";
		public static final String RESPONSE_INAPP_SIGNATURE      = "INAPP_DATA_SIGNATURE";
		
		/**
		 * Key for the JSON strings returned by getSkuDetails; each string is parsed by
		 * Product.SetProductDetails.
		 */
		public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
		/**
		 * Bundle key for the PendingIntent that launches the purchase UI.
		 */
		public static final String RESPONSE_BUY_INTENT      = "BUY_INTENT";
		
		/**
		 * Key under which getProductDetails sends one chunk of product ids.
		 */
		public static final String GET_SKU_DETAILS_ITEM_LIST   = "ITEM_ID_LIST";
		public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
		
		/**
		 * Non-empty while more pages of owned purchases remain; _getPurchases keeps looping until
		 * it comes back empty or null.
		 */
		public static final String INAPP_CONTINUATION_TOKEN     = "INAPP_CONTINUATION_TOKEN";
		
		/**
		 * Parallel lists: entry i of the data list pairs with entry i of the signature list.
		 */
		public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
		public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

		/**
		 * getProductDetails splits id lists into requests of at most this many ids.
		 */
		private static final int	MAX_NUMBER_SKU_DETAILS_PER_REQUEST = 20;

		// Request code for the purchase flow.
		private static final int IAB_PURCHASE_REQUEST_CODE = 332254;

		/**
		 * Set once init gets as far as building the service connection and never cleared, so a
		 * second init reports REQUEST_IN_FLIGHT even after setup has finished.
		 */
		private boolean m_startupRequested = false;
		/**
		 * Set only after the in-app support check succeeds in onServiceConnected; guarded by
		 * m_billingServiceLock.
		 */
		private boolean m_billingSupported = false;
		private boolean m_subscriptionsSupported = false;
		private ServiceConnection m_serviceConnection;
		/**
		 * Null until the service connects and null again after it disconnects; every call on it
		 * happens under m_billingServiceLock after a null check.
		 */
		private IInAppBillingService m_billingService;
		private Object m_billingServiceLock = new Object();
		/**
		 * Item type of the purchase in flight, copied onto the Purchase built in onActivityResult.
		 */
		private String m_purchaseRequestItemType;
		/**
		 * Zero means no getProducts or purchase request is in flight; any non-zero handle marks
		 * the slot as busy.
		 */
		private long m_requestHandle = 0;

		/**
		 * Registers this instance with the provider as a lifecycle listener; the constructor is
		 * private, so instances come only from getInstance.
		 */
		private IAP(LifecycleProvider provider) {
			provider.addLifecycleListener(this);
		}
		
		public static IAP getInstance() {
			// Each call builds and registers a new IAP, so state such as m_billingService and
			// m_requestHandle belongs to that instance and is not shared between calls.
			return (new IAP(ApplicationContext.getLifecycleProvider()));
		}

		// Only one request can be in flight at a time; hands back the current
		// request handle and clears it.
		private synchronized long releaseRequestHandle() {
			// Reading the old value and zeroing it in one synchronized step hands each handle to
			// exactly one native callback and lets a new request start straight away.
			long requestHandle = m_requestHandle;
			m_requestHandle = 0;
			return (requestHandle);
		}

		// Whether subscriptions are supported on this device
		public boolean isSubscriptionSupported() {
			// True only when both isBillingSupported checks returned OK during setup.
			synchronized(m_billingServiceLock) {
				return (m_subscriptionsSupported);
			}
		}

		// Whether In-App Billing is supported on this device
		public boolean isBillingSupported() {
			synchronized(m_billingServiceLock) {
				return (m_billingSupported);
			}
		}

		// Whether the billing service is connected and billing is supported
		public boolean canPurchase() {
			synchronized (m_billingServiceLock) {
				// False before the service connects, after it disconnects, or when setup found
				// billing unsupported.
				return ((null != m_billingService) && (m_billingSupported));
			}
		}

		/**
		 * Binds to the billing service asynchronously. The outcome goes to
		 * nativeBillingServiceAvailable, either here on an early failure or later from
		 * onServiceConnected.
		 */
		public void init() {
			// m_startupRequested is never reset, so every later call ends here, including calls
			// made after a successful setup.
			if (m_startupRequested) {
				nativeBillingServiceAvailable(new Response(
						Response.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT,
						"Init request already in flight."));
				return;
			}

			Application parentApplication = ApplicationContext.getMainApplicationInstance();
			if(null == parentApplication) {
				BFSDebug.e("Activity not valid cannot get google iab billing interface.");
				nativeBillingServiceAvailable(new Response(
						Response.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, ""));
				return;
			}

			// Set only after the application lookup succeeds, so that failure can be retried,
			// while a call made during the pending bind is turned away.
			m_startupRequested = true;

			m_serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {

					// Holds the lock across the remote support checks, so other requests wait
					// until the binder and support flags are settled.
					synchronized (m_billingServiceLock) {

						m_billingService = IInAppBillingService.Stub.asInterface(service);
						String packageName = ApplicationContext.getMainApplicationInstance().getPackageName();
						try {
							// In-app support is checked first; if it fails, setup stops and
							// neither support flag is set.
							int response = m_billingService.isBillingSupported(
									IAB_VERSION, packageName, ITEM_TYPE_INAPP);
							if (response != BILLING_RESPONSE_RESULT_OK) {
								BFSDebug.w("GoogleIAP: billing v3 not supported on this device.");
								nativeBillingServiceAvailable(new Response(
										Response.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, ""));
								m_subscriptionsSupported = false;
								return;
							}

							// Subscription support is optional: a non-OK result leaves
							// m_subscriptionsSupported false, but setup still reports success.
							response = m_billingService.isBillingSupported(
									IAB_VERSION, packageName, ITEM_TYPE_SUBS);
							if (response == BILLING_RESPONSE_RESULT_OK) {
								m_subscriptionsSupported = true;
							}
						} catch (RemoteException e) {
							// After a RemoteException m_billingSupported stays false, so
							// canPurchase keeps returning false even though m_billingService is
							// set.
							nativeBillingServiceAvailable(new Response(
									Response.IAP_RESPONSE_CODE_REMOTE_EXCEPTION, e.getMessage()));
							return;
						}

						nativeBillingServiceAvailable(new Response(Response.IAP_RESPONSE_CODE_OK, "Setup successful"));
						m_billingSupported = true;
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					synchronized (m_billingServiceLock) {
						// Only the binder is dropped; the support flags keep their values, and
						// canPurchase turns false through its null check.
						m_billingService = null;
					}
				}
			};

			// Explicit bind intent for the billing service; setPackage limits resolution and
			// binding to that one package.
			final Intent intent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");

			List<ResolveInfo> intentServices = parentApplication
					.getPackageManager().queryIntentServices(intent, 0);

			// If no service matches, binding is skipped and the failure is reported at once; the
			// connection object is then never used.
			if (!intentServices.isEmpty()) {
				parentApplication.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				nativeBillingServiceAvailable(new Response(
						Response.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
			}
		}
		
		/**
		 * Fills result_purchases with owned items of one type, following continuation tokens page
		 * by page, and returns the first failure or OK. Purchases whose JSON fails to parse are
		 * logged and skipped without failing the call, so the list can be shorter than the
		 * service's.
		 */
		private Response _getPurchases(final String productType, final ArrayList<Purchase> result_purchases) {
			
			Application parentApplication = ApplicationContext.getMainApplicationInstance();
			if(null == parentApplication) {
				return new Response(Response.IAP_RESPONSE_CODE_CANNOT_RETREIVE_APPLICATION, "");
			}

			// Collect the purchases already owned for this item type.
			String continueToken = null;
			Response response = new Response(Response.IAP_RESPONSE_CODE_OK, "");
			
			try {
				do {
					Bundle ownedItems = null;
					// The lock covers only the remote call; the bundle is parsed outside it.
					synchronized(m_billingServiceLock) {
						if(null == m_billingService) {
							return new Response(Response.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, "");
						}
						
						ownedItems = m_billingService.getPurchases(IAB_VERSION, parentApplication.getPackageName(), productType, continueToken);
					}
					
					// Verify valid response codes.
					int response_code = getResponseCodeFromBundle(ownedItems);
					// A missing response code counts as OK, and an unrecognised type yields -1,
					// which is passed on as the Response code.
					if (response_code != BILLING_RESPONSE_RESULT_OK) {
						response = new Response(response_code, "");
						break;
					}
					
					// All three lists must be present; otherwise the page counts as a bad response
					// and no later pages are fetched, though purchases from earlier pages stay in
					// result_purchases.
					if (ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
							&& ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
							&& ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
						
						ArrayList<String> purchase_data_list = ownedItems
								.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						
						ArrayList<String> data_signature_list = ownedItems
								.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						
						for (int i = 0; i < purchase_data_list.size(); i++) {
							String purchaseData = purchase_data_list.get(i);
							// The data list and signature list are read at the same index, so they
							// are expected to have the same length.
							String signature = data_signature_list.get(i);
							try {
								Purchase purchase = new Purchase(productType, purchaseData, signature);
								result_purchases.add(purchase);
							} catch (JSONException e) {
								BFSDebug.e("Error parsing purchase json data occured. Product not retrieved for purchase");
							}
						}
						// A null or empty token ends the loop. For example, two pages end after
						// the second page returns no token.
						continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
					} else {
						response = new Response(Response.IAP_RESPONSE_CODE_BAD_RESPONSE, "");
						break;
					}
				} while(!TextUtils.isEmpty(continueToken));
			}
			catch (RemoteException e) {
				response = new Response(Response.IAP_RESPONSE_CODE_REMOTE_EXCEPTION, e.getMessage());
			}
			return response;
		}
		
		/**
		 * Runs synchronously on the caller's thread and does not check m_requestHandle. In-app
		 * items are fetched first and subscriptions only if that succeeded; whatever was collected
		 * is sent even on failure.
		 */
		public void getPurchases(long requestHandle)
		{	
			ArrayList<Purchase> purchases = new ArrayList<Purchase>();
			Response response = _getPurchases(ITEM_TYPE_INAPP, purchases);
			if(response.isSuccess())
			{
				response = _getPurchases(ITEM_TYPE_SUBS, purchases);
			}
			Purchase[] purchaseArray = new Purchase[purchases.size()];
			purchaseArray = purchases.toArray(purchaseArray);
			nativeGetPurchasesFinished(response, purchaseArray, requestHandle);
		}

		/**
		 * Looks up details for productIds of one type in chunks of
		 * MAX_NUMBER_SKU_DETAILS_PER_REQUEST and appends the parsed Products to result_products.
		 * It returns on the first failing chunk. An empty productIds array skips the loop and
		 * returns null; getProducts calls it only with non-empty arrays.
		 */
		private Response getProductDetails(final String itemType, final String[] productIds,
									ArrayList<Product> result_products)
		{
			Response response = null;

			Application parentApplication = ApplicationContext.getMainApplicationInstance();
			if(null != parentApplication) {

				List<String> productIdsList = new ArrayList<String>(Arrays.asList(productIds));
				
				// The get product details API  only allows for 20 Products max per request.
				for (int lower_bound_index = 0; lower_bound_index < productIdsList.size(); lower_bound_index
						+= MAX_NUMBER_SKU_DETAILS_PER_REQUEST) {
					// Example: 45 ids give the chunks [0,20), [20,40) and [40,45); the last upper
					// bound is clamped from 60 to 45.
					int upper_bound_index  = lower_bound_index	+ MAX_NUMBER_SKU_DETAILS_PER_REQUEST;
					if (upper_bound_index > productIdsList.size()) 
					{
						upper_bound_index = productIdsList.size();
					}

					// Copied into an ArrayList because putStringArrayList takes that type rather
					// than a subList view.
					ArrayList<String> chunked_product_list = new ArrayList<String>(
							productIdsList.subList(lower_bound_index,
									upper_bound_index));

					Bundle productDetails_param = new Bundle();
					productDetails_param.putStringArrayList(
									GET_SKU_DETAILS_ITEM_LIST,
									chunked_product_list);
					
					try {
						Bundle products = null;
						synchronized (m_billingServiceLock) {
							if(null == m_billingService) {
								return new Response(Response.IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE, "");
							}
							products = m_billingService.getSkuDetails(IAB_VERSION, parentApplication.getPackageName(), itemType, productDetails_param);
						}
						
						// Verify valid response codes.
						int response_code = getResponseCodeFromBundle(products);
						// Both a present DETAILS_LIST and an OK code are required; OK without the
						// list counts as a bad response.
						if (products.containsKey(RESPONSE_GET_SKU_DETAILS_LIST) && (response_code == BILLING_RESPONSE_RESULT_OK)) {
							List<String> responseList = products.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
							for (String thisResponse : responseList) {
								Product product = new Product();
								// Entries whose JSON cannot be parsed are dropped without failing
								// the chunk.
								if(product.SetProductDetails(itemType, thisResponse)) {
									result_products.add(product);
								}
							}

							response = new Response(response_code, "");
						} else {
							if(response_code != BILLING_RESPONSE_RESULT_OK)
							{
								BFSDebug.e("Google IAP: getProductDetails failed with response code:" + response_code);
								return new Response(response_code, "");
							}
							else
							{
								return new Response(Response.IAP_RESPONSE_CODE_BAD_RESPONSE, "");
							}
						}
					} 
					catch (RemoteException e) {
						return new Response(Response.IAP_RESPONSE_CODE_REMOTE_EXCEPTION, e.getMessage());
					}
					
					// in case of an error, just return the error
					if(!response.isSuccess())
					{
						return (response);
					}
				}
			} 
			else {
				response = new Response(Response.IAP_RESPONSE_CODE_CANNOT_RETREIVE_APPLICATION, "");
			}
			
			return (response);
		}
		
		/**
		 * Claims the single request slot, then fetches details on a new thread so the caller is
		 * not blocked by the remote calls. nativeGetProductsFinished is invoked from that worker
		 * thread.
		 */
		public void getProducts(final String[] iapProductIds, final String[] subscriptionProductIds, long requestHandle) {
			synchronized(this)
			{
				// A busy slot is refused at once with REQUEST_IN_FLIGHT and the caller's own
				// handle, leaving the running request untouched.
				if (m_requestHandle != 0) {
					nativeGetProductsFinished(new Response(
							Response.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, ""),
							new Product[0], requestHandle);
					return;
				}
				m_requestHandle = requestHandle;
			}

			Thread thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<Product> products = new ArrayList<Product>();
					// Starts as OK, so empty id arrays for both types still report success with no
					// products.
					Response response = new Response(Response.IAP_RESPONSE_CODE_OK, "");
					if(iapProductIds.length > 0)
					{
						response = getProductDetails(ITEM_TYPE_INAPP, iapProductIds, products);
					}
					// Subscriptions are looked up only when the in-app lookup succeeded or was
					// skipped.
					if(response.isSuccess() && (subscriptionProductIds.length > 0))
					{
						response = getProductDetails(ITEM_TYPE_SUBS, subscriptionProductIds, products);
					}
					// Released before the callback, so the slot is already free when native code
					// receives the result.
					long request_handle = releaseRequestHandle();
					Product[] products_array = new Product[products.size()];
					products_array = products.toArray(products_array);
					nativeGetProductsFinished(response, products_array, request_handle);
				}
			});
			thread.start();
			
		}

		// Starts the purchase flow for an in-app product
		public void purchaseProduct(String productID, String developerPayload, long requestHandle) 
		{
			doPurchase(productID, developerPayload, ITEM_TYPE_INAPP, requestHandle);
		}

		/**
		 * Subscription counterpart of purchaseProduct; doPurchase rejects it when setup did not
		 * find subscription support.
		 */
		public void purchaseSubscription(String productID, String developerPayload, long requestHandle) 
		{
			doPurchase(productID, developerPayload, ITEM_TYPE_SUBS, requestHandle);
		}

		// If the response code is null, then default to STATUS_OK.
		// Returns -1 if the bundle contains an unexpected response code type.
		private int getResponseCodeFromBundle(Bundle b) {

			// The response can either be an int or a long for some reason...
			Object response_obj = b.get(RESPONSE_CODE);
			// Example: a Long 6L becomes the int 6. doPurchase treats a -1 result specially, while
			// other callers pass it on as a code.
			int response = -1;
			if (null == response_obj) {
				// Sometimes there's no response code at all, which means ok.
				BFSDebug.w("Bundle with null response code, assuming OK (known issue)");
				response = BILLING_RESPONSE_RESULT_OK;
			} else if (response_obj instanceof Integer) {
				response = ((Integer) response_obj).intValue();
			} else if (response_obj instanceof Long) {
				response = (int) ((Long) response_obj).longValue();
			} else {
				BFSDebug.e("Unexpected type for bundle response code.");
			}

			return response;
		}

		// If the response code is null, then default to STATUS_OK.
		// Returns -1 if the intent contains an unexpected response code type.
		private int getResponseCodeFromIntent(Intent i) {
			// Expects the intent to carry an extras bundle.
			Object response_obj = i.getExtras().get(RESPONSE_CODE);
			int response = -1;
			if (null == response_obj) {
				// Sometimes there's no response code at all, which means okay.
				BFSDebug.w("Intent with no response code, assuming OK (known issue)");
				response = BILLING_RESPONSE_RESULT_OK;
			} else if (response_obj instanceof Integer) {
				response = ((Integer) response_obj).intValue();
			} else if (response_obj instanceof Long) {
				response = (int) ((Long) response_obj).longValue();
			} else {
				BFSDebug.e("Unexpected type for intent response code.");
			}
			return response;
		}

		/**
		 * Runs synchronously and does not check m_requestHandle; every path ends with exactly one
		 * nativeConsumeFinished call that carries the caller's handle.
		 */
		public void consumePurchase(Purchase purchase, long requestHandle) {

			// Fail if the purchsae is not "consumable"
			if(!purchase.m_itemType.equals(ITEM_TYPE_INAPP))
			{
				nativeConsumeFinished(new Response(Response.IAP_RESPONSE_CODE_INVALID_CONSUMPTION, ""), requestHandle);
				return;
			} 

			Application parentApplication = ApplicationContext.getMainApplicationInstance();
			if(null == parentApplication) {
				nativeConsumeFinished(new Response(Response.IAP_RESPONSE_CODE_CANNOT_RETREIVE_APPLICATION, ""), requestHandle);
				return;
			} 

			try
			{
				String token = purchase.getToken();
				// The token comes from the purchase JSON's token field or its purchaseToken
				// fallback; an empty value means neither was present, and a default-constructed
				// Purchase gives null.
				if(null == token || token.equals(""))
				{
					nativeConsumeFinished(new Response(Response.IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN, ""), requestHandle);
					return;
				}

				int response_code = BILLING_RESPONSE_RESULT_OK;
				synchronized (m_billingServiceLock) {
					
					if(null == m_billingService) {
						nativeConsumeFinished(new Response(Response.IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE, ""), requestHandle);
						return;
					}
					response_code = m_billingService.consumePurchase(IAB_VERSION,
											parentApplication.getPackageName(), token);
				}

				// The service's result code, whether OK or a billing error, is passed on
				// unchanged.
				nativeConsumeFinished(new Response(response_code, ""), requestHandle);
			} 
			catch (RemoteException e) {
				nativeConsumeFinished(new Response(Response.IAP_RESPONSE_CODE_REMOTE_EXCEPTION, e.getMessage()), requestHandle);
			}			
		}
		
		
		/**
		 * Claims the request slot, asks the service for a buy intent and launches it. On success
		 * the slot stays held until onActivityResult releases it. Every early exit releases the
		 * handle and reports through nativePurchaseFinished with an empty Purchase.
		 */
		private void doPurchase(String productId, String developerPayload, String item_type, long requestHandle)
		{
			// Don't allow overlapping requests, as we only have one spot to
			// store the request information.

			synchronized(this)
			{
				if (m_requestHandle != 0)
				{
					nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, ""), new Purchase(), requestHandle);
					return;
				}
				m_requestHandle = requestHandle;
				m_purchaseRequestItemType  = item_type; // remember the item type so we can hand it back to the user in the result
			}

			// Checked after the slot is claimed, so this exit and every later failure must release
			// the handle before reporting.
			Activity parentActivity = ApplicationContext.getMainActivityInstance();
			if(null == parentActivity) {
				long req_handle = releaseRequestHandle();
				m_purchaseRequestItemType = "";
				nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL, ""), new Purchase(), req_handle);
				return;
			}
			
			// check if subscriptions are supported.  If we're trying to buy a subscription api version 3 needs to be supported on the device
			if (item_type.equals(ITEM_TYPE_SUBS)) {
				// Reads the flag set during setup; if init never connected, the flag is still
				// false and subscription purchases fail here.
				if (!m_subscriptionsSupported)
				{
					// Bail out if we're not supported!
					long req_handle = releaseRequestHandle();
					m_purchaseRequestItemType = "";
					nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED, ""), new Purchase(), req_handle);
					return;
				}
			}
			
			try {
				Application parentApplication = ApplicationContext.getMainApplicationInstance();
				if(null == parentApplication) {
					long req_handle = releaseRequestHandle();
					m_purchaseRequestItemType = "";
					nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_CANNOT_RETREIVE_APPLICATION, ""), new Purchase(), req_handle);
					return;
				}
				
				Bundle buyIntentBundle = null;
				
				synchronized (m_billingServiceLock) {
					if(null == m_billingService) {
						long req_handle = releaseRequestHandle();
						m_purchaseRequestItemType = "";
						nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE, ""), new Purchase(), req_handle);
						return;
					}

					buyIntentBundle = m_billingService.getBuyIntent(IAB_VERSION,
							parentApplication.getPackageName(), productId, item_type, developerPayload);
				}

				// An OK code means the bundle holds a buy intent; codes such as ITEM_ALREADY_OWNED
				// (6) are returned to native code unchanged.
				int response = getResponseCodeFromBundle(buyIntentBundle);
				if (response != BILLING_RESPONSE_RESULT_OK) {

					// If GetBuyIntent fails, it means an item is already owned, or another error occured.
					// Error these back with the response code, but playing it safe by returning failure if we 
					// receive some unexpected type.
					Response ret_response;
					if(response == -1)
					{
						ret_response = new Response(Response.IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE, "");
					}
					else
					{
						ret_response = new Response(response, "");
					}


					long req_handle = releaseRequestHandle();
					nativePurchaseFinished(ret_response, new Purchase(), req_handle);
					
				} else {
					// The launched UI reports back through onActivityResult with
					// IAB_PURCHASE_REQUEST_CODE; the request handle stays claimed until then.
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				
					// Finally spawn the purchase interface.
					parentActivity.startIntentSenderForResult(
							pendingIntent.getIntentSender(),
							IAB_PURCHASE_REQUEST_CODE,
							new Intent(),
							Integer.valueOf(0),
							Integer.valueOf(0),
							Integer.valueOf(0));
				}
			} catch (IntentSender.SendIntentException e) {
				// Raised by startIntentSenderForResult when the intent cannot be sent; the slot is
				// freed because no result will arrive.
				long req_handle = releaseRequestHandle();
				m_purchaseRequestItemType = "";
				nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_SEND_INTENT_EXCEPTION, e.getMessage()), new Purchase(), req_handle);
			} catch (RemoteException e) {
				long req_handle = releaseRequestHandle();
				m_purchaseRequestItemType = "";
				nativePurchaseFinished(new Response(Response.IAP_RESPONSE_CODE_REMOTE_EXCEPTION, e.getMessage()), new Purchase(), req_handle);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Results with other request codes are ignored here and leave the request slot
			// untouched.
			if (requestCode != IAB_PURCHASE_REQUEST_CODE) {
				//Not for us
				return;
			}

			// Without setup there is nothing to parse, but the handle is still released so native
			// code can finish the request.
			if (!m_startupRequested) {
				long req_handle = releaseRequestHandle();
				nativePurchaseFinished(new Response(
						Response.IAP_RESPONSE_CODE_INIT_NOT_REQUESTED,
						"onActivityResult called but init not requested"),
						new Purchase(), req_handle);
				return;
			}

			if (null == data) {
				long req_handle = releaseRequestHandle();
				nativePurchaseFinished(new Response(
						Response.IAP_RESPONSE_CODE_BAD_RESPONSE, ""),
						new Purchase(), req_handle);
				return;
			}

			// The intent's billing code and the activity result code are combined below: both must
			// be OK before purchase data is parsed.
			int response = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			Response purchase_result = new Response(Response.IAP_RESPONSE_CODE_OK, "");
			Purchase purchase = new Purchase();

			// Example: RESULT_OK with billing code 7 (ITEM_NOT_OWNED) skips this branch, and the
			// final else reports 7.
			if (resultCode == Activity.RESULT_OK
					&& response == BILLING_RESPONSE_RESULT_OK) {

				if (null != purchaseData && null != dataSignature) {
					try {
						purchase = new Purchase(m_purchaseRequestItemType, purchaseData, dataSignature);
					} catch (JSONException e) {
						purchase_result = new Response(
								Response.IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA, e.getMessage());
					}
				} else {
					// Successful result but purchase data or signature is null
					purchase_result = new Response(
							Response.IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE, "");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel from the activity is reported as a user cancel, whatever the billing
				// code says.
				purchase_result = new Response(
						Response.IAP_RESPONSE_CODE_USER_CANCELED, "");
			} else {
				purchase_result = new Response(response, "");
			}

			// Released only now, so overlapping requests stay refused for the whole time the
			// purchase UI is shown.
			long req_handle = releaseRequestHandle();
			nativePurchaseFinished(purchase_result, purchase, req_handle);
		}
		
		// jni methods
		public static native void nativeConsumeFinished(Response response, long requestHandle);
		/**
		 * Each callback receives the Response and, where it takes one, the request handle from the
		 * Java call or from releaseRequestHandle.
		 */
		public static native void nativeGetPurchasesFinished(Response response, Purchase[] result_purchases, long requestHandle);
		public static native void nativePurchaseFinished(Response response, Purchase purchase, long requestHandle);
		public static native void nativeGetProductsFinished(Response response, Product[] result_products, long requestHandle);
		public static native void nativeBillingServiceAvailable(Response response);

	}
