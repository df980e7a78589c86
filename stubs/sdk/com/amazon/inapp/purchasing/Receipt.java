package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's receipt: what a user bought (see PurchasingManager).
 */
public class Receipt
{
	private final String m_sku;
	private final Item.ItemType m_itemType;
	private final String m_purchaseToken;

	Receipt(String _sku, Item.ItemType _itemType, String _purchaseToken)
	{
		m_sku = _sku;
		m_itemType = _itemType;
		m_purchaseToken = _purchaseToken;
	}

	public String getSku() { return m_sku; }
	public Item.ItemType getItemType() { return m_itemType; }
	public String getPurchaseToken() { return m_purchaseToken; }
}
