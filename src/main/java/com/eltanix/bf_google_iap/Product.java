/*
 * Holds the details of one store product. SetProductDetails fills it from a single JSON entry of
 * the billing service's details list, and getters read it back. A Product that was never filled
 * keeps null strings and a zero price.
 */
package com.eltanix.bf_google_iap;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONException;
import org.json.JSONObject;

class Product {
	private String m_productId;
	private String m_description;
	private String m_title;
	private String m_localized_price;
	private String m_currency_code;
	private float m_price;
	private String m_itemType;
	
	public String getProductId() {
		return this.m_productId;
	}
	
	public String getItemType() {
		return this.m_itemType;
	}
	
	public String getDescription() {
		return this.m_description;
	}
	
	public String getTitle() {
		return this.m_title;
	}
	
	public String getLocalizedPrice() {
		return this.m_localized_price;
	}
	
	public String getCurrencyCode() {
		return this.m_currency_code;
	}
	
	public float getPrice() {
		return this.m_price;
	}
	
	public boolean SetProductDetails (String item_type, String jsonDetails)
	{
		boolean success = false;
		try
        {
			m_itemType = item_type;
			JSONObject jsonObject = new JSONObject(jsonDetails);
	
			m_productId = jsonObject.optString("productId");
			// Overwrites the item_type argument with the JSON "type" field, which becomes an empty
			// string when that field is absent.
			m_itemType = jsonObject.optString("type");
			m_localized_price = jsonObject.optString("price");
			m_title = jsonObject.optString("title");
			m_description = jsonObject.optString("description");
			m_currency_code = jsonObject.optString("price_currency_code");
	        
	        String price_string = jsonObject.optString("price_amount_micros");
			if (!price_string.isEmpty())
			{
				try
				{
					// Micros are millionths of the currency unit, so "1990000" gives 1.99; an
					// unparsable value leaves the price at 0.
					m_price = (float)(Long.parseLong(price_string) / 1e6);
				}
				catch (NumberFormatException ex)
				{
					m_price = 0;
				}
			}

			success = true;
        }
        catch (JSONException e)
        {
			BFSDebug.e("Could not parse product information json.");
        }
		return success;
	}
	
}
