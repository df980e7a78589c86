/*
 * Exercises the Google Play IAP wrapper against PlayBillingService, a host-side billing store
 * whose products and grants each test sets up. Outcomes are read back from the callbacks that
 * ShadowIAP records into NativeCalls. setUp clears that record and seeds a one-time "gem" and a
 * "vip" subscription. start() registers the store with the application, calls init and drains the
 * main looper so queued billing work has finished before any assertion. tearDown takes the IAP
 * singleton back out of the lifecycle provider's listeners.
 */
package com.eltanix.bf_google_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltanix.android.gijoe.MainActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.host.NativeCalls;
import com.eltanix.host.PlayBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
	private final PlayBillingService m_store = new PlayBillingService();
	private IAP m_iap;

	@Before
	public void setUp()
	{
		NativeCalls.clear();
		m_store.addProduct("gem", "inapp", "Gem", "A gem", "$0.99", 990000, "USD");
		m_store.addProduct("vip", "subs", "VIP", "Club", "$4.99", 4990000, "USD");
		m_iap = IAP.getInstance();
	}

	@After
	public void tearDown()
	{
		// The lifecycle provider is reached through the static ApplicationContext, so a listener
		// left here would still be registered in later tests.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_iap);
	}

	private void start()
	{
		m_store.register(RuntimeEnvironment.getApplication());
		m_iap.init();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object[] last(String _name)
	{
		return NativeCalls.last("IAP." + _name);
	}

	private static int code(String _name)
	{
		// Argument 0 of every recorded IAP callback is the Response; this throws
		// NullPointerException if that callback was never recorded.
		return ((Response) last(_name)[0]).getResponse();
	}

	@Test
	public void initTellsWhetherTheBillingServiceIsThere()
	{
		// init before the store is registered finds no billing service, so BILLING_UNAVAILABLE is
		// reported.
		m_iap.init();
		assertEquals(Response.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, code("nativeBillingServiceAvailable"));

		// Unregisters as tearDown would, then retries with the store registered, where 0 means
		// success.
		tearDown();
		m_iap = IAP.getInstance();
		start();
		assertEquals(0, code("nativeBillingServiceAvailable"));
		assertTrue(m_iap.canPurchase());
	}

	@Test
	public void productsAreAskedTwentyIdsAtATime() throws Exception
	{
		String[] l_ids = new String[25];
		for(int i = 0; i < l_ids.length; i++)
		{
			l_ids[i] = "p" + i;
			m_store.addProduct(l_ids[i], "inapp", l_ids[i], "", "$1", 1000000, "USD");
		}
		start();
		m_iap.getProducts(l_ids, new String[] { "vip" }, 7);
		// The product answer does not arrive by idling the looper, so this polls for the callback
		// for up to 5 seconds.
		for(long l_end = System.currentTimeMillis() + 5000; last("nativeGetProductsFinished") == null && System.currentTimeMillis() < l_end; )
		{
			Thread.sleep(10);
		}
		Product[] l_products = (Product[]) last("nativeGetProductsFinished")[1];
		assertEquals(0, code("nativeGetProductsFinished"));
		assertEquals(7L, last("nativeGetProductsFinished")[2]);
		// The 25 one-time ids plus the one subscription make 26, with the subscription listed
		// after all one-time products.
		assertEquals(26, l_products.length);
		// getPrice gives 4.99 for the product registered as "$4.99" with 4990000 micros.
		assertEquals("vip subs 4.99", l_products[25].getProductId() + " " + l_products[25].getItemType() + " " + l_products[25].getPrice());
	}

	@Test
	public void ownedPurchasesComeFromEveryPageOfEachType()
	{
		for(String l_sku : new String[] { "a", "b", "c" })
		{
			m_store.addProduct(l_sku, "inapp", l_sku, "", "$1", 1000000, "USD");
			m_store.grant(l_sku);
		}
		m_store.grant("vip");
		start();
		m_iap.getPurchases(4);
		assertEquals(0, code("nativeGetPurchasesFinished"));
		// The three granted one-time items and the granted vip make 4, so purchases of both types
		// are gathered.
		assertEquals(4, ((Purchase[]) last("nativeGetPurchasesFinished")[1]).length);
	}

	@Test
	public void purchaseIsCancelledUnlessPaid()
	{
		Activity l_activity = Robolectric.buildActivity(MainActivity.class).create().get();
		start();
		// Without pay() the store's purchase screen answers as a cancel.
		m_iap.purchaseProduct("gem", "load", 5);
		m_store.answerPurchaseScreen(l_activity);
		assertEquals(Response.IAP_RESPONSE_CODE_USER_CANCELED, code("nativePurchaseFinished"));

		// pay makes the next gem purchase succeed; the int handle 6 comes back as a long in
		// argument 2.
		m_store.pay("gem");
		m_iap.purchaseProduct("gem", "load", 6);
		m_store.answerPurchaseScreen(l_activity);
		assertEquals(0, code("nativePurchaseFinished"));
		assertEquals(6L, last("nativePurchaseFinished")[2]);
		assertFalse(((Purchase) last("nativePurchaseFinished")[1]).getToken().isEmpty());
	}

	@Test
	public void subscriptionIsRefusedWhenUnsupported()
	{
		Robolectric.buildActivity(MainActivity.class).create();
		m_store.setSubscriptionsSupported(false);
		start();
		// With subscriptions unsupported the refusal is recorded without any purchase screen being
		// answered, and it still carries handle 8.
		m_iap.purchaseSubscription("vip", "", 8);
		assertEquals(Response.IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED, code("nativePurchaseFinished"));
		assertEquals(8L, last("nativePurchaseFinished")[2]);
	}

	@Test
	public void consumeTakesAnOwnedItemButNoSubscription()
	{
		m_store.grant("gem");
		m_store.grant("vip");
		start();
		m_iap.getPurchases(1);
		// Index 0 is taken to be the gem and index 1 the vip, so one-time purchases are listed
		// before subscriptions.
		Purchase[] l_owned = (Purchase[]) last("nativeGetPurchasesFinished")[1];
		m_iap.consumePurchase(l_owned[0], 2);
		assertEquals(0, code("nativeConsumeFinished"));
		// The same purchase consumed a second time is no longer owned.
		m_iap.consumePurchase(l_owned[0], 3);
		assertEquals(Response.IAP_RESPONSE_CODE_NOT_OWNED, code("nativeConsumeFinished"));
		// A subscription cannot be consumed, so it gets INVALID_CONSUMPTION rather than success.
		m_iap.consumePurchase(l_owned[1], 4);
		assertEquals(Response.IAP_RESPONSE_CODE_INVALID_CONSUMPTION, code("nativeConsumeFinished"));
	}
}
