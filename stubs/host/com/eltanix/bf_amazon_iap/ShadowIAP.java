/*
 * Each callback only records its arguments under "IAP.<method>" in NativeCalls and returns without
 * further work.
 */
package com.eltanix.bf_amazon_iap;

import com.eltanix.bf_core.jni.Response;
import com.eltanix.host.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for the Amazon IAP's native callbacks (see NativeCalls); in IAP's package, as Product and Purchase are package-private. */
@Implements(IAP.class)
public class ShadowIAP
{
	@Implementation
	protected static void nativeGetProductsFinished(Response response, Product[] products, long requestHandle) { NativeCalls.record("IAP.nativeGetProductsFinished", response, products, requestHandle); }
	@Implementation
	protected static void nativeGetPurchasesFinished(Response response, Purchase[] purchase, long requestHandle) { NativeCalls.record("IAP.nativeGetPurchasesFinished", response, purchase, requestHandle); }
	@Implementation
	protected static void nativePurchaseFinished(Response response, Purchase purchase, long requestHandle) { NativeCalls.record("IAP.nativePurchaseFinished", response, purchase, requestHandle); }
	@Implementation
	protected static void nativePurchaseResponse(Response response, Purchase purchase) { NativeCalls.record("IAP.nativePurchaseResponse", response, purchase); }
}
