package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK's item data answer: the items sold among the asked
 * skus, and the skus it doesn't sell.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String m_requestId;
	private final Map<String, Item> m_itemData;
	private final Set<String> m_unavailableSkus;

	ItemDataResponse(String _requestId, Map<String, Item> _itemData, Set<String> _unavailableSkus)
	{
		m_requestId = _requestId;
		m_itemData = _itemData;
		m_unavailableSkus = _unavailableSkus;
	}

	public String getRequestId() { return m_requestId; }
	public Map<String, Item> getItemData() { return m_itemData; }
	public Set<String> getUnavailableSkus() { return m_unavailableSkus; }

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		// Never FAILED here, though the enum offers it; only unavailable skus change the status.
		return m_unavailableSkus.isEmpty() ? ItemDataRequestStatus.SUCCESSFUL : ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
	}
}
