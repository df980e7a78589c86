/*
 * Collects email fields and opens the system share chooser with an ACTION_SEND intent, then tells
 * native code when the chooser's activity returns. send() registers this object as a lifecycle
 * listener just before launching. onActivityResult reports the outcome with the stored callback
 * handle and unregisters, so each send gets one result callback.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;

import java.util.ArrayList;

public class EmailCompose extends LifecycleListener
{
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to pick out
	 * this object's result from other activity results.
	 */
	private static final int EMAIL_COMPOSE_RESULT = 19283764;
	
	private boolean			m_isHTML = false;
	private String			m_subject = "";
	private String			m_body = "";
	/**
	 * Stays null until the first recipient is added, in which case the EXTRA_EMAIL extra is
	 * omitted altogether.
	 */
	private ArrayList<String>	m_toRecipients = null;
	private Uri				m_attachmentURI = null;
	private long			m_callbackHandle = -1;
	
	public void addToRecipient(String _address)
	{
		if (m_toRecipients == null)
		{
			m_toRecipients = new ArrayList<String>();
		}
		
		m_toRecipients.add(_address);
	}
	
	/**
	 * Only RESULT_CANCELED counts as canceled; any other result code is reported as not canceled.
	 */
	public void onActivityResult (int _requestCode, int _resultCode, Intent _data)
	{
		if (_requestCode == EMAIL_COMPOSE_RESULT)
		{
			emailComposeDismissed(_resultCode == Activity.RESULT_CANCELED, m_callbackHandle);
			
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}
	
	public static native void emailComposeDismissed(boolean _canceled, long _callback);
	
	/**
	 * Returns false only when no activity exists. true means the intent was scheduled on the main
	 * thread, not that anything was sent. The handle is stored before scheduling so that
	 * onActivityResult can use it.
	 */
	public boolean send(final long _callback)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
  	  
		if (activity == null)
		{
			BFSDebug.e("RatingsDialog.show(): activity is NULL.");
			return false;
		}
		
		m_callbackHandle = _callback;

		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{		
				Intent email = new Intent(Intent.ACTION_SEND);
		  
				if (m_isHTML)
					email.setType("text/html");
				else
					email.setType("text/plain");
		  
				if (m_toRecipients != null)
				{
					String[] arrRecipients = new String[m_toRecipients.size()];
					m_toRecipients.toArray(arrRecipients);
					email.putExtra(Intent.EXTRA_EMAIL, arrRecipients);
				}
		  
				email.putExtra(Intent.EXTRA_SUBJECT, m_subject);
				// HTML bodies are converted with Html.fromHtml into styled text; plain bodies are
				// passed as the raw string.
				email.putExtra(Intent.EXTRA_TEXT, m_isHTML ? Html.fromHtml(m_body) : m_body);
		  
				if (m_attachmentURI != null)
					email.putExtra(Intent.EXTRA_STREAM, m_attachmentURI);
		  
				// Registers as a listener only at launch time, so an earlier unrelated activity
				// result is not delivered to this object.
				ApplicationContext.getLifecycleProvider().addLifecycleListener(EmailCompose.this);
				activity.startActivityForResult(Intent.createChooser(email, ""), EMAIL_COMPOSE_RESULT);
			}
		});		  
	  
		return true;
	}
	
	public void setAttachmentURI(Uri _uri)
	{
		m_attachmentURI = _uri;
	}
	
	public void setHTMLBody(String _body)
	{
		m_body = _body;
		m_isHTML = true;		
	}
	
	public void setPlainTextBody(String _body)
	{
		m_body = _body;
		m_isHTML = false;		
	}
	
	public void setSubject(String _subject)
	{
		m_subject = _subject;
	}
}
