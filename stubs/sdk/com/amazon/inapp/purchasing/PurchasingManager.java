package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the Amazon in-app purchasing SDK (a plain billing stand-in, no store behind it). It
 * holds a catalogue, the signed-in user and each user's receipts in memory, and answers each
 * request later on the main looper, in sandbox mode. It answers unpaid: a purchase FAILS unless a
 * test paid for that sku (pay); receipts come only from such purchases or a test's grant.
 * Consumables leave no receipt. Purchase updates come in pages of PAGE_SIZE receipts.
 */
public class PurchasingManager
{
	public static final int PAGE_SIZE = 2;

	private static PurchasingObserver m_observer = null;
	private static final Map<String, Item> m_catalogue = new HashMap<String, Item>();
	private static final Map<String, List<Receipt>> m_receipts = new HashMap<String, List<Receipt>>();
	private static final Set<String> m_paid = new HashSet<String>();
	private static String m_userId = "user";
	private static int m_nextRequestId = 1;

	public static void registerObserver(PurchasingObserver _observer)
	{
		m_observer = _observer;
		post(l_observer -> l_observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest()
	{
		final GetUserIdResponse l_response = new GetUserIdResponse(nextRequestId(), m_userId);
		post(l_observer -> l_observer.onGetUserIdResponse(l_response));
		return l_response.getRequestId();
	}

	public static String initiateItemDataRequest(Set<String> _skus)
	{
		Map<String, Item> l_items = new HashMap<String, Item>();
		Set<String> l_unavailable = new HashSet<String>();
		for(String l_sku : _skus)
		{
			if(m_catalogue.containsKey(l_sku))
			{
				l_items.put(l_sku, m_catalogue.get(l_sku));
			}
			else
			{
				l_unavailable.add(l_sku);
			}
		}
		final ItemDataResponse l_response = new ItemDataResponse(nextRequestId(), l_items, l_unavailable);
		post(l_observer -> l_observer.onItemDataResponse(l_response));
		return l_response.getRequestId();
	}

	public static String initiatePurchaseRequest(String _sku)
	{
		Item l_item = m_catalogue.get(_sku);
		PurchaseResponse.PurchaseRequestStatus l_status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt l_receipt = null;
		if(l_item == null)
		{
			l_status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		}
		else if(owns(_sku))
		{
			l_status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if(m_userId != null && m_paid.remove(_sku))
		{
			l_status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			l_receipt = new Receipt(_sku, l_item.getItemType(), UUID.randomUUID().toString());
			if(l_item.getItemType() != Item.ItemType.CONSUMABLE)
			{
				receipts().add(l_receipt);
			}
		}
		final PurchaseResponse l_response = new PurchaseResponse(nextRequestId(), m_userId, l_status, l_receipt);
		post(l_observer -> l_observer.onPurchaseResponse(l_response));
		return l_response.getRequestId();
	}

	public static String initiatePurchaseUpdatesRequest(Offset _offset)
	{
		List<Receipt> l_receipts = receipts();
		int l_end = Math.min(_offset.m_position + PAGE_SIZE, l_receipts.size());
		Set<Receipt> l_page = new LinkedHashSet<Receipt>(l_receipts.subList(Math.min(_offset.m_position, l_end), l_end));
		final PurchaseUpdatesResponse l_response = new PurchaseUpdatesResponse(nextRequestId(), m_userId, l_page,
				l_end < l_receipts.size(), new Offset(l_end));
		post(l_observer -> l_observer.onPurchaseUpdatesResponse(l_response));
		return l_response.getRequestId();
	}

	/** For runs and tests: the store sells this item. */
	public static void addItem(Item _item)
	{
		m_catalogue.put(_item.getSku(), _item);
	}

	/** For runs and tests: the signed-in user, or null when none is. */
	public static void setUserId(String _userId)
	{
		m_userId = _userId;
	}

	/** For runs and tests: the user pays for the next purchase of this sku. */
	public static void pay(String _sku)
	{
		m_paid.add(_sku);
	}

	/** For runs and tests: the signed-in user owns this catalogue item, bought before. */
	public static void grant(String _sku)
	{
		receipts().add(new Receipt(_sku, m_catalogue.get(_sku).getItemType(), UUID.randomUUID().toString()));
	}

	/** For runs and tests: forget the observer, catalogue, receipts and payments; the user is "user". */
	public static void clear()
	{
		m_observer = null;
		m_catalogue.clear();
		m_receipts.clear();
		m_paid.clear();
		m_userId = "user";
	}

	private static boolean owns(String _sku)
	{
		for(Receipt l_receipt : receipts())
		{
			if(l_receipt.getSku().equals(_sku))
			{
				return true;
			}
		}
		return false;
	}

	private static List<Receipt> receipts()
	{
		List<Receipt> l_receipts = m_receipts.get(m_userId);
		if(l_receipts == null)
		{
			l_receipts = new ArrayList<Receipt>();
			m_receipts.put(m_userId, l_receipts);
		}
		return l_receipts;
	}

	private static String nextRequestId()
	{
		return String.valueOf(m_nextRequestId++);
	}

	/** Answers the observer registered now, later on the main looper. */
	private static void post(final Consumer<PurchasingObserver> _answer)
	{
		final PurchasingObserver l_observer = m_observer;
		if(l_observer != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> _answer.accept(l_observer));
		}
	}
}
