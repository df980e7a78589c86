/*
 * Each callback only records its arguments under "IAP.<method>" in NativeCalls, where IAPTest
 * reads them back.
 */
package com.eltanix.bf_google_iap;

import com.eltanix.host.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for the Google Play IAP's native callbacks (see NativeCalls); in IAP's package, as Product and Response are package-private. */
@Implements(IAP.class)
public class ShadowIAP
{
	@Implementation
	protected static void nativeConsumeFinished(Response response, long requestHandle) { NativeCalls.record("IAP.nativeConsumeFinished", response, requestHandle); }
	@Implementation
	protected static void nativeGetPurchasesFinished(Response response, Purchase[] result_purchases, long requestHandle) { NativeCalls.record("IAP.nativeGetPurchasesFinished", response, result_purchases, requestHandle); }
	@Implementation
	protected static void nativePurchaseFinished(Response response, Purchase purchase, long requestHandle) { NativeCalls.record("IAP.nativePurchaseFinished", response, purchase, requestHandle); }
	@Implementation
	protected static void nativeGetProductsFinished(Response response, Product[] result_products, long requestHandle) { NativeCalls.record("IAP.nativeGetProductsFinished", response, result_products, requestHandle); }
	@Implementation
	protected static void nativeBillingServiceAvailable(Response response) { NativeCalls.record("IAP.nativeBillingServiceAvailable", response); }
}
