package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK's purchase updates answer: one page of the user's
 * receipts, whether more follow, and the offset of the next page.
 */
public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String m_requestId;
	private final String m_userId;
	private final Set<Receipt> m_receipts;
	private final boolean m_isMore;
	private final Offset m_offset;

	PurchaseUpdatesResponse(String _requestId, String _userId, Set<Receipt> _receipts, boolean _isMore, Offset _offset)
	{
		m_requestId = _requestId;
		m_userId = _userId;
		m_receipts = _receipts;
		m_isMore = _isMore;
		m_offset = _offset;
	}

	public String getRequestId() { return m_requestId; }
	public String getUserId() { return m_userId; }
	public Set<Receipt> getReceipts() { return m_receipts; }
	public boolean isMore() { return m_isMore; }
	public Offset getOffset() { return m_offset; }

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return (m_userId == null) ? PurchaseUpdatesRequestStatus.FAILED : PurchaseUpdatesRequestStatus.SUCCESSFUL;
	}
}
