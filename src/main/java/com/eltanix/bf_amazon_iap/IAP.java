/*
 * Connects native code to the Amazon in-app purchasing SDK. Native callers start product,
 * purchase-history or purchase requests, and the SDK's asynchronous callbacks are turned into
 * Product and Purchase arrays that are handed back through the native static methods. Only one
 * request runs at a time: its handle is claimed under m_requestLock, and a call made while a
 * handle is held gets an already-in-flight reply at once. On each resume the user ID is requested,
 * and a new ID starts a full purchase-history sync whose receipts are reported one at a time.
 */
package com.eltanix.bf_amazon_iap;

import android.app.Activity;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IAP extends LifecycleListener
{
	/**
	 * Guards m_requestHandle and the setting of the sync flag; a handle of 0 means no request is
	 * outstanding.
	 */
	private Object m_requestLock = new Object();
	private long m_requestHandle = 0;
	/**
	 * Holds the ID returned by initiatePurchaseRequest so that _onPurchaseResponse can tell the
	 * reply to purchaseProduct apart from other purchase responses.
	 */
	private String m_purchaseRequestId = "";
	/**
	 * Compared with each successful user ID response, and a different ID triggers a full history
	 * sync.
	 */
	private String m_currentUserId = "";

	private boolean m_isSandbox = false;
	/**
	 * Starts true and is only ever cleared, by a failed user ID request, so once false it stays
	 * false for this instance.
	 */
	private boolean m_billingSupported = true;

	/**
	 * The long passed back is the handle the native caller gave to the request method, so native
	 * code can match the reply to its call.
	 */
	public native static void nativeGetProductsFinished(Response response, Product[] products, long requestHandle);
	public native static void nativeGetPurchasesFinished(Response response, Purchase[] purchase, long requestHandle);
	public native static void nativePurchaseFinished(Response response, Purchase purchase, long requestHandle);
	/**
	 * Has no handle: it carries purchases tied to no pending request, namely startup-sync receipts
	 * and purchase responses whose request ID does not match.
	 */
	public native static void nativePurchaseResponse(Response response, Purchase purchase);
	
	private PurchasingObserver m_observerProxy = null;

	/**
	 * True from a new user's ID response until the last history page arrives; while true,
	 * getPurchases is refused and receipts go out one by one.
	 */
	private boolean m_isIntialPurchasedProductSync = false;
	/**
	 * Collects the pages of a getPurchases request until the final page, then is emptied.
	 */
	private ArrayList<Purchase> m_purchasesToRestore = new ArrayList<Purchase>();

	/**
	 * Builds one Purchase per non-null receipt, tagged with the response's user ID; null receipts
	 * are logged and skipped, and a null set gives an empty list.
	 */
	private ArrayList<Purchase> createPurchasesFromReceipts(PurchaseUpdatesResponse response)
	{
        final Set<Receipt> receipts = response.getReceipts();
        final String userId = response.getUserId();
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        
        if(receipts != null)
        {
        	for(Receipt receipt : receipts)
        	{		
        		if(null != receipt)
        		{
        			Purchase purchaseObject = new Purchase(userId, receipt);
	        		purchases.add(purchaseObject);
        		}
        		else
        		{
        			BFSDebug.e("Amazon returned a null receipt.");
        		}
        	}
        }
                
        return purchases;
	}

	/**
	 * Each call builds a new IAP, which registers another lifecycle listener and SDK observer; it
	 * returns null when no lifecycle provider exists.
	 */
	public static IAP getInstance()
	{		
		LifecycleProvider lifecycleProvider = ApplicationContext.getLifecycleProvider();
		if(null == lifecycleProvider)
		{
			BFSDebug.e("ApplicationLifeCcleProvider not valid cannot construct google IAP.");
			return null;
		}
		
		Activity mainActivity = ApplicationContext.getMainActivityInstance();
		return new IAP(mainActivity, lifecycleProvider);
	}
	
	
	private IAP(Activity mainActivity, LifecycleProvider lifecycleProvider)
	{
		// Registering makes onActivityResume run, and that call starts the user ID check.
		lifecycleProvider.addLifecycleListener(this);
		
		// Sends each SDK callback to the matching underscore method on this instance.
		m_observerProxy = new PurchasingObserver(mainActivity) {
			
			@Override
			public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
			{
				_onGetUserIdResponse(getUserIdResponse);
			}
			
			@Override
			public void onItemDataResponse(ItemDataResponse itemDataResponse)
			{
				_onItemDataResponse(itemDataResponse);
			}
			
			@Override
			public void onPurchaseResponse(PurchaseResponse purchaseResponse)
			{
				_onPurchaseResponse(purchaseResponse);
			}
			
			@Override
			public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
			{
				_onPurchaseUpdatesResponse(response);
			}
			
			@Override
			public void onSdkAvailable(boolean isSandboxMode)
			{
				_onSdkAvailable(isSandboxMode);
			}
		};

		PurchasingManager.registerObserver(m_observerProxy);
	}

	@Override
	public void onActivityResume()
	{
		// The reply goes to _onGetUserIdResponse, which decides whether a startup sync is needed.
		PurchasingManager.initiateGetUserIdRequest();
	}

	public void getPurchases(final long requestHandle)
	{
		// The check and the claim of the handle happen inside one lock, so two callers cannot both
		// start a request.
		synchronized(m_requestLock)
		{
			if(m_requestHandle != 0)
			{
				nativeGetPurchasesFinished(new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_REQUEST_ALREADY_IN_FLIGHT),
											new Purchase[0],
											requestHandle);
				return;
			}
			else if(m_isIntialPurchasedProductSync)
			{
				nativeGetPurchasesFinished(new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_OUTSTANDING_PURCHASES_SYNC_IN_PROGRESS),
						new Purchase[0],
						requestHandle);
				return;
			}
			
			m_requestHandle = requestHandle;
		}

		// Starts from the first page; later pages are requested from _onPurchaseUpdatesResponse.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	
	public void getProducts(String[] productIds, final long requestHandle)
	{
		synchronized(m_requestLock)
		{
			if(m_requestHandle != 0)
			{
				nativeGetProductsFinished(new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_REQUEST_ALREADY_IN_FLIGHT),
									new Product[0],
									requestHandle);
				return;
			}

			m_requestHandle = requestHandle;
		}
		
		// Duplicate IDs collapse into a single SKU in the set.
		final Set<String> productSkus = new HashSet<String>();
		
        for (int i = 0; i < productIds.length; i++)
        {
			productSkus.add(productIds[i]);
		}
        
        PurchasingManager.initiateItemDataRequest(productSkus);
	}

	public void purchaseProduct(String productId, final long requestHandle)
	{
		synchronized(m_requestLock)
		{
			if(m_requestHandle != 0)
			{
				// A refused purchase reports a null Purchase.
				nativePurchaseFinished(new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_REQUEST_ALREADY_IN_FLIGHT),
						null,
						requestHandle);
			}
			else
			{
				m_requestHandle = requestHandle;
				// The returned request ID is kept for matching in _onPurchaseResponse.
				m_purchaseRequestId = PurchasingManager.initiatePurchaseRequest(productId);
			}
		}
	}

	public boolean canPurchase()
	{
		return m_billingSupported;
	}

	public boolean isSandbox()
	{
		return m_isSandbox;
	}

	/**
	 * Returns the held handle and resets it to 0, which frees the slot for the next request.
	 */
	private long releaseRequestHandle()
	{
		synchronized(m_requestLock)
		{
			long result = m_requestHandle;
			m_requestHandle = 0;

			return result;
		}
	}

	public void _onItemDataResponse(ItemDataResponse itemDataResponse)
	{	
		ArrayList<Product> products = new ArrayList<Product>();
		
		IAPResponse response = null;
		// Both success statuses build one Product per entry in the item map and report OK. The
		// unavailable-SKU case first logs each missing SKU. FAILED sends an empty array, and any
		// other status leaves the response null.
		switch (itemDataResponse.getItemDataRequestStatus())
        {
        	case SUCCESSFUL:
        		response = new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_OK);
        		
        		final Map<String, Item> itemData = itemDataResponse.getItemData();

        		final Set<String> keySet = itemData.keySet();
        		final Iterator<String> sKUIterator = keySet.iterator();

        		while(sKUIterator.hasNext())
        		{
        			final Item sku = itemData.get(sKUIterator.next());
        			
        			Product product = new Product(sku);
        			products.add(product);
                }
        		
	            break;
        	case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
        		//LOG A MESSAGE!
	            for (final String sku : itemDataResponse.getUnavailableSkus())
	            {
	            	BFSDebug.i("Amazon IAP: Unavailable SKU:" + sku);
	            }
        	
        		response = new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_OK);
        		
        		final Map<String, Item> itemDataSus = itemDataResponse.getItemData();

        		final Set<String> keySetSus = itemDataSus.keySet();
        		final Iterator<String> sKUIteratorSus = keySetSus.iterator();

        		while(sKUIteratorSus.hasNext())
        		{
        			final Item sku = itemDataSus.get(sKUIteratorSus.next());
        			
        			
        			Product product = new Product(sku);
        			products.add(product);
                }
        		
	            break;
        	case FAILED:
        		response = new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_ITEM_DATA_RESPONSE_FAILURE);
	            break;
        	}

		// The handle is freed before the callback, so native code can start a new request from
		// inside it without being refused.
		long requestHandle = releaseRequestHandle();
		
		nativeGetProductsFinished(response, products.toArray(new Product[products.size()]), requestHandle);
	}

	public void _onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
		final GetUserIdResponse.GetUserIdRequestStatus status = getUserIdResponse.getUserIdRequestStatus();
		// A failure disables canPurchase permanently. A success starts a sync only when the ID
		// changes: two resumes with the same ID start one sync, not two.
		switch (status)
         {
         	case FAILED:
         		BFSDebug.e("Amazon IAP: onGetUserIdResponse signaled FAILURE.");
         		m_billingSupported = false;
         		break;
         	case SUCCESSFUL:
         		
         		//get the user id
    			final String userId = getUserIdResponse.getUserId();

    			//only request receipts when the user has changed
    			if (!userId.equals(m_currentUserId))
    			{
    				//when a new user starts the application, set current user id to the new id
    				//and ask for receipts for the new user
    				m_currentUserId = userId;
    				
    				// The flag is set under the lock so that a concurrent getPurchases sees it and
    				// backs off.
    				synchronized(m_requestLock)
    				{
    					m_isIntialPurchasedProductSync = true;
    				}
    				
    				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    			}

    			//IF USER IS THE SAME, DOES NOTHING
         		break;
         }
	}
	
	public void _onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
		final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();		
		Purchase purchase = null;
		int returnCode = IAPResponse.IAP_RESPONSE_CODE_OK;
		
		// Only SUCCESSFUL builds a Purchase. Other listed statuses keep a null purchase with an
		// error code, and an unlisted status keeps OK with a null purchase.
		switch (status)
		{
			case ALREADY_ENTITLED:
				returnCode = IAPResponse.IAP_RESPONSE_CODE_PURCHASE_ALREADY_ENTITLED;
				break;
			case FAILED:
				returnCode = IAPResponse.IAP_RESPONSE_CODE_PURCHASE_FAILED;
				break;
			case SUCCESSFUL:
				purchase = new Purchase(purchaseResponse);
				break;
			case INVALID_SKU:
				returnCode = IAPResponse.IAP_RESPONSE_CODE_PURCHASE_INVALID_SKU;
				break;
		}
		
		IAPResponse jniResponse = new IAPResponse(returnCode);
		
		// A matching ID marks the reply to purchaseProduct: the stored ID is cleared and the
		// handle freed. Any other reply goes out as an unsolicited purchase.
		if(purchaseResponse.getRequestId().equals(m_purchaseRequestId))
		{
			m_purchaseRequestId = "";
			nativePurchaseFinished(jniResponse, purchase, releaseRequestHandle());
		}
		else
		{
			nativePurchaseResponse(jniResponse, purchase);
		}
	}
	
	public void _onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
		ArrayList<Purchase> purchases = new ArrayList<Purchase>();
		IAPResponse response = null;
		
		// FAILED leaves the purchase list empty, and any other status leaves the response null.
		switch(status)
		{
			case SUCCESSFUL:
				response = new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_OK);
				purchases = createPurchasesFromReceipts(purchaseUpdatesResponse);
				break;
			case FAILED:
				response = new IAPResponse(IAPResponse.IAP_RESPONSE_CODE_PURCHASE_UPDATE_FAILED);
				break;
		}
		

		// During the startup sync each purchase is sent with this page's response, so an empty
		// page sends nothing.
		if(m_isIntialPurchasedProductSync)
		{
			//If this is the initial sync on start up we want to call back into native 
			// with each purchase, rather than compile up a list of them.
        		for (Purchase purchase : purchases)
        		{
        			nativePurchaseResponse(response, purchase);
        		}
        }
		else
		{
			// Each page is put at the front, so later pages come first: pages [A,B] then [C] give
			// [C,A,B].
			m_purchasesToRestore.addAll(0, purchases);
		}
		
		// While more pages remain, the next one is requested from the returned offset, and nothing
		// is finished until the last page.
		if(purchaseUpdatesResponse.isMore())
		{
			PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
		}
		else
		{
			// The startup sync owns no request handle, so finishing it only clears the flag and
			// leaves any held handle alone.
			if(m_isIntialPurchasedProductSync)
			{
				m_isIntialPurchasedProductSync = false;
			}
			else
			{
				long requestHandle = releaseRequestHandle();
				
				// The final callback carries the last page's response code, and the list is
				// cleared for the next getPurchases.
				Purchase[] purchaseArray = m_purchasesToRestore.toArray(new Purchase[m_purchasesToRestore.size()]);
	            m_purchasesToRestore.clear();
				
				nativeGetPurchasesFinished(response, purchaseArray, requestHandle);
			}
		}
	}	
	
	public void _onSdkAvailable(boolean isSandMode)
	{
		m_isSandbox = isSandMode;
	}
}
