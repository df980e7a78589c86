/*
 * Response that carries an integer result code for the IAP bridge. The constants are the codes IAP
 * sends back to native code, and every instance reports an empty description.
 */
package com.eltanix.bf_amazon_iap;

import com.eltanix.bf_core.jni.Response;

class IAPResponse extends Response
{
	public static final int IAP_RESPONSE_CODE_OK = 0;
	public static final int IAP_RESPONSE_CODE_REQUEST_ALREADY_IN_FLIGHT = 1;
	public static final int IAP_RESPONSE_CODE_ITEM_DATA_RESPONSE_FAILURE = 2;
	
	public static final int IAP_RESPONSE_CODE_PURCHASE_ALREADY_ENTITLED = 3;
	public static final int IAP_RESPONSE_CODE_PURCHASE_FAILED = 4;
	public static final int IAP_RESPONSE_CODE_PURCHASE_INVALID_SKU = 5;
	public static final int IAP_RESPONSE_CODE_PURCHASE_UPDATE_FAILED = 6;
	public static final int IAP_RESPONSE_CODE_OUTSTANDING_PURCHASES_SYNC_IN_PROGRESS = 6;
	
	@Override
	protected String getResponseDescription()
	{
		return "";
	}
	
	public IAPResponse(int code)
	{
		super(code);
	}
	
	/**
	 * The message goes to the base Response along with the code.
	 */
	public IAPResponse(int code, String message)
	{
		super(code, message);
	}
}
