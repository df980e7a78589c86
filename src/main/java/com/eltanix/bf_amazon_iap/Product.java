/*
 * Copies the item type (as its enum string), SKU, price, description and title out of an SDK Item
 * when constructed. Native code then reads them as plain strings through the getters, and nothing
 * changes them afterwards.
 */
package com.eltanix.bf_amazon_iap;

import com.amazon.inapp.purchasing.Item;

class Product
{
	private String m_itemType;
	private String m_productId;
	private String m_price;
	private String m_description;
	private String m_title;
	
	public String getDescription()
	{
		return m_description;
	}
	
	public String getItemType()
	{
		return m_itemType;
	}
	
	public String getPrice()
	{
		return m_price;
	}

	public String getProductId()
	{
		return m_productId;
	}

	public String getTitle()
	{
		return m_title;
	}
	
	public Product(Item item)
	{
		m_itemType = item.getItemType().toString();
		m_productId = item.getSku();
		m_price = item.getPrice();
		m_description = item.getDescription();
		m_title = item.getTitle();
	}
}
