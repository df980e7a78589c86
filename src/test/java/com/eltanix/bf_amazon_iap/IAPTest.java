/*
 * Tests IAP against a stub PurchasingManager that holds one consumable and three entitled items.
 * Each call's result is read from NativeCalls under the "IAP." prefix. In those results the first
 * argument is a Response whose code is 0 on success, and the third echoes the caller's request id
 * as a long. Most requests only finish once the main looper is idled. A refused request answers at
 * once.
 */
package com.eltanix.bf_amazon_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.jni.Response;
import com.eltanix.host.NativeCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
	/**
	 * IAP is a singleton, so every test shares this instance and its listener registration.
	 */
	private IAP m_iap;

	@Before
	public void setUp()
	{
		// Both records are static, so they are cleared before the catalogue is rebuilt.
		NativeCalls.clear();
		PurchasingManager.clear();
		PurchasingManager.addItem(new Item("gem", Item.ItemType.CONSUMABLE, "$1", "Gem", "A gem"));
		for(String l_sku : new String[] { "hat", "map", "vip" })
		{
			// hat, map and vip are entitled; gem is the only consumable.
			PurchasingManager.addItem(new Item(l_sku, Item.ItemType.ENTITLED, "$2", l_sku, "Forever"));
		}
		m_iap = IAP.getInstance();
		// Idles so anything getInstance posts to the main looper is done before a test starts.
		idle();
	}

	@After
	public void tearDown()
	{
		// The singleton is registered with the static lifecycle provider; removing it here keeps
		// it from hearing later tests' lifecycle events.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_iap);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when the named call never happened, which the user-change test relies on.
	 */
	private static Object[] last(String _name)
	{
		return NativeCalls.last("IAP." + _name);
	}

	private static int code(Object[] _call)
	{
		// The Response is always the call's first argument.
		return ((Response) _call[0]).getResponse();
	}

	@Test
	public void productsAreTheSoldItemsAmongTheAskedSkus()
	{
		// "nope" is not sold, so only gem and map come back; the request id 5 returns as the long
		// 5L.
		m_iap.getProducts(new String[] { "gem", "map", "nope" }, 5);
		idle();
		Object[] l_call = last("nativeGetProductsFinished");
		assertEquals(0, code(l_call));
		assertEquals(5L, l_call[2]);
		List<String> l_skus = new ArrayList<String>();
		for(Product l_product : (Product[]) l_call[1])
		{
			l_skus.add(l_product.getProductId());
		}
		// Products arrive in no guaranteed order, so they are sorted before comparing.
		l_skus.sort(null);
		assertEquals(Arrays.asList("gem", "map"), l_skus);
	}

	@Test
	public void purchasesComeFromEveryPage()
	{
		// Granted out of order and compared unsorted below, so the list must arrive in the stub's
		// order across its pages, not grant order.
		PurchasingManager.grant("map");
		PurchasingManager.grant("vip");
		PurchasingManager.grant("hat");
		m_iap.getPurchases(9);
		idle();
		Object[] l_call = last("nativeGetPurchasesFinished");
		assertEquals(0, code(l_call));
		assertEquals(9L, l_call[2]);
		List<String> l_skus = new ArrayList<String>();
		for(Purchase l_purchase : (Purchase[]) l_call[1])
		{
			l_skus.add(l_purchase.getProductId());
		}
		assertEquals(Arrays.asList("hat", "map", "vip"), l_skus);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsWhenPaid()
	{
		// map has not been paid for yet, so this purchase must fail.
		m_iap.purchaseProduct("map", 3);
		idle();
		assertEquals(IAPResponse.IAP_RESPONSE_CODE_PURCHASE_FAILED, code(last("nativePurchaseFinished")));

		PurchasingManager.pay("map");
		m_iap.purchaseProduct("map", 4);
		idle();
		Object[] l_call = last("nativePurchaseFinished");
		assertEquals(0, code(l_call));
		assertEquals(4L, l_call[2]);
		assertEquals("map", ((Purchase) l_call[1]).getProductId());
	}

	@Test
	public void requestWhileAnotherIsInFlightIsRefused()
	{
		// No idle between the two calls, so the purchase is still open when getProducts arrives.
		m_iap.purchaseProduct("gem", 1);
		m_iap.getProducts(new String[] { "gem" }, 2);
		// The refusal arrives at once, before any idle, and carries its own request id 2.
		Object[] l_call = last("nativeGetProductsFinished");
		assertEquals(IAPResponse.IAP_RESPONSE_CODE_REQUEST_ALREADY_IN_FLIGHT, code(l_call));
		assertEquals(2L, l_call[2]);

		idle();
		// The first request still finishes normally after the looper runs.
		assertEquals(1L, last("nativePurchaseFinished")[2]);
	}

	@Test
	public void receiptsAreSyncedWhenTheUserChanges()
	{
		PurchasingManager.grant("map");
		// A resume triggers a receipt sync; the stub's starting user is "user".
		ApplicationContext.getLifecycleProvider().onActivityResume();
		idle();
		Purchase l_purchase = (Purchase) last("nativePurchaseResponse")[1];
		assertEquals("user/map", l_purchase.getUserId() + "/" + l_purchase.getProductId());

		NativeCalls.clear();
		ApplicationContext.getLifecycleProvider().onActivityResume();
		idle();
		// A second resume for the same user reports no new receipts.
		assertNull(last("nativePurchaseResponse"));

		// Switching the user makes the next resume sync again, now reporting vip for "other".
		PurchasingManager.setUserId("other");
		PurchasingManager.grant("vip");
		ApplicationContext.getLifecycleProvider().onActivityResume();
		idle();
		l_purchase = (Purchase) last("nativePurchaseResponse")[1];
		assertEquals("other/vip", l_purchase.getUserId() + "/" + l_purchase.getProductId());
	}
}
