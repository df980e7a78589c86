package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's catalogue item (see PurchasingManager).
 */
public class Item
{
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String m_sku;
	private final ItemType m_itemType;
	private final String m_price;
	private final String m_title;
	private final String m_description;

	public Item(String _sku, ItemType _itemType, String _price, String _title, String _description)
	{
		m_sku = _sku;
		m_itemType = _itemType;
		m_price = _price;
		m_title = _title;
		m_description = _description;
	}

	public String getSku() { return m_sku; }
	public ItemType getItemType() { return m_itemType; }
	public String getPrice() { return m_price; }
	public String getTitle() { return m_title; }
	public String getDescription() { return m_description; }
}
