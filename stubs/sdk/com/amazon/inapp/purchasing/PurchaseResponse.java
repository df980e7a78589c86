package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's purchase answer; the receipt is set only when
 * the purchase succeeded.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String m_requestId;
	private final String m_userId;
	private final PurchaseRequestStatus m_status;
	private final Receipt m_receipt;

	PurchaseResponse(String _requestId, String _userId, PurchaseRequestStatus _status, Receipt _receipt)
	{
		m_requestId = _requestId;
		m_userId = _userId;
		m_status = _status;
		m_receipt = _receipt;
	}

	public String getRequestId() { return m_requestId; }
	public String getUserId() { return m_userId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return m_status; }
	public Receipt getReceipt() { return m_receipt; }
}
