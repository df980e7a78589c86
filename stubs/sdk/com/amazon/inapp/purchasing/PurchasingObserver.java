package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon in-app purchasing SDK's observer: PurchasingManager's answers arrive here.
 */
public abstract class PurchasingObserver
{
	private final Context m_context;

	public PurchasingObserver(Context _context)
	{
		m_context = _context;
	}

	public abstract void onSdkAvailable(boolean _isSandboxMode);
	public abstract void onGetUserIdResponse(GetUserIdResponse _response);
	public abstract void onItemDataResponse(ItemDataResponse _response);
	public abstract void onPurchaseResponse(PurchaseResponse _response);
	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse _response);
}
