/*
 * Holds the item type, SKU, purchase token and user ID of one purchase as strings. One constructor
 * reads them from a PurchaseResponse and its receipt; the other takes a receipt with the user ID
 * passed separately, as for history pages.
 */
package com.eltanix.bf_amazon_iap;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

class Purchase
{
	private String m_itemType;
	private String m_productId;
	private String m_purchaseToken;
	private String m_userId;
	
	public String getItemType()
	{
		return m_itemType;
	}
	
	public String getProductId()
	{
		return m_productId;
	}

	public String getPurchaseToken()
	{
		return m_purchaseToken;
	}

	public String getUserId()
	{
		return m_userId;
	}
	
	public Purchase(PurchaseResponse purchaseResposne)
	{
		super();
		
		final Receipt purchaseReceipt = purchaseResposne.getReceipt();
		setDataFromReceipt(purchaseReceipt);
		m_userId = purchaseResposne.getUserId();
	}
	
	/**
	 * Shared by both constructors; the item type is stored as its enum's toString value.
	 */
	private void setDataFromReceipt(Receipt receipt)
	{
		m_itemType = receipt.getItemType().toString();
		m_productId = receipt.getSku();
		m_purchaseToken = receipt.getPurchaseToken();
	}
	
	public Purchase(String userId, Receipt receipt)
	{
		super();
		
		setDataFromReceipt(receipt);
		m_userId = userId;
	}
}
