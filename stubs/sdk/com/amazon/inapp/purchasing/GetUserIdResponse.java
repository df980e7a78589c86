package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's user id answer; FAILED when no user is signed in.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String m_requestId;
	private final String m_userId;

	GetUserIdResponse(String _requestId, String _userId)
	{
		m_requestId = _requestId;
		m_userId = _userId;
	}

	public String getRequestId() { return m_requestId; }
	public String getUserId() { return m_userId; }

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return (m_userId == null) ? GetUserIdRequestStatus.FAILED : GetUserIdRequestStatus.SUCCESSFUL;
	}
}
