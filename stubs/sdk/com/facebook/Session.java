// Stand-in for the Facebook SDK's Session (sign-in service that can't be had here): a login held in
// memory. With login UI allowed it opens at once (OPENED is called back on the main looper);
// without it there is no cached login. Permission requests are granted unless a run or test
// called refuseLogin(true).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		private final List<String> m_permissions;
		private StatusCallback m_callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			m_permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest setCallback(StatusCallback callback)
		{
			m_callback = callback;
			return this;
		}
	}

	private static Session s_active;
	private static boolean s_refuse;

	private final List<String> m_permissions = new ArrayList<String>();
	private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
	private SessionState m_state;

	/** For runs and tests: the login refuses every later permission request (true) or grants it. */
	public static void refuseLogin(boolean refuse)
	{
		s_refuse = refuse;
	}

	/** For runs and tests: no active session, the login grants again. */
	public static void clear()
	{
		s_active = null;
		s_refuse = false;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
	{
		if (!allowLoginUI)
			return null;
		final Session session = new Session();
		session.m_permissions.addAll(permissions);
		session.m_callbacks.add(callback);
		s_active = session;
		post(new Runnable() {
			public void run() {
				session.setState(SessionState.OPENED, null);
			}
		});
		return session;
	}

	public static Session getActiveSession()
	{
		return s_active;
	}

	public boolean isOpened()
	{
		return m_state == SessionState.OPENED;
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(m_permissions);
	}

	public void closeAndClearTokenInformation()
	{
		m_permissions.clear();
		setState(SessionState.CLOSED, null);
	}

	public void removeCallback(StatusCallback callback)
	{
		m_callbacks.remove(callback);
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest request)
	{
		final boolean refuse = s_refuse;
		if (!refuse)
			m_permissions.addAll(request.m_permissions);
		post(new Runnable() {
			public void run() {
				// The callback gets the unchanged state (OPENED after a login), whereas the SDK
				// reports OPENED_TOKEN_UPDATED once new permissions are granted.
				if (request.m_callback != null)
					request.m_callback.call(Session.this, m_state,
							refuse ? new FacebookException("Login refused " + request.m_permissions) : null);
			}
		});
	}

	/** The stand-in login answers at once, so no activity result belongs to it. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	private void setState(SessionState state, Exception exception)
	{
		m_state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks))
			callback.call(this, state, exception);
	}

	static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
