// Stand-in for the Facebook SDK's WebDialog (feed and app-request dialogs of a social service that
// can't be had here): show() keeps the dialog with its action and parameters until a run or test
// completes it (values or error) or cancels it.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private static WebDialog s_shown;

	private final String m_action;
	private final Bundle m_parameters;
	private final OnCompleteListener m_listener;

	private WebDialog(String action, Bundle parameters, OnCompleteListener listener)
	{
		m_action = action;
		m_parameters = parameters;
		m_listener = listener;
	}

	/** For runs and tests: the dialog shown last and not yet completed, or null. */
	public static WebDialog shown()
	{
		return s_shown;
	}

	public static void clear()
	{
		s_shown = null;
	}

	public void show()
	{
		s_shown = this;
	}

	/** "feed" or "apprequests". */
	public String getAction()
	{
		return m_action;
	}

	public Bundle getParameters()
	{
		return new Bundle(m_parameters);
	}

	/** For runs and tests: the user finished the dialog with these values, or it failed. */
	public void complete(Bundle values, FacebookException error)
	{
		if (s_shown == this)
			s_shown = null;
		if (m_listener != null)
			m_listener.onComplete(values == null ? new Bundle() : values, error);
	}

	/** For runs and tests: the user closed the dialog; it completes with no values. */
	public void cancel()
	{
		// A cancel completes with no error here, while the SDK's dialog reports a user cancel as a
		// FacebookOperationCanceledException.
		complete(new Bundle(), null);
	}

	private static class Builder<T extends Builder<T>>
	{
		private final String m_action;
		protected final Bundle m_parameters;
		private OnCompleteListener m_listener;

		Builder(String action, Bundle parameters)
		{
			m_action = action;
			m_parameters = (parameters == null) ? new Bundle() : new Bundle(parameters);
		}

		@SuppressWarnings("unchecked")
		protected T set(String name, String value)
		{
			m_parameters.putString(name, value);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener)
		{
			m_listener = listener;
			return (T) this;
		}

		public WebDialog build()
		{
			return new WebDialog(m_action, m_parameters, m_listener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder>
	{
		public FeedDialogBuilder(Context context, Session session)
		{
			super("feed", null);
		}

		public FeedDialogBuilder setName(String name) { return set("name", name); }
		public FeedDialogBuilder setDescription(String description) { return set("description", description); }
		public FeedDialogBuilder setLink(String link) { return set("link", link); }
		public FeedDialogBuilder setCaption(String caption) { return set("caption", caption); }
		public FeedDialogBuilder setPicture(String picture) { return set("picture", picture); }
		public FeedDialogBuilder setTo(String to) { return set("to", to); }
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder>
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super("apprequests", parameters);
		}

		public RequestsDialogBuilder setMessage(String message) { return set("message", message); }
	}
}
