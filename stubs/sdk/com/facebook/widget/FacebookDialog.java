// Stand-in for the Facebook SDK's FacebookDialog (the share dialog of the Facebook app, which can't
// be had here): it can present only when the Facebook app (com.facebook.katana) is installed, and
// present() starts that app's share screen for a result with the request code.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class FacebookDialog
{
	public enum ShareDialogFeature
	{
		SHARE_DIALOG
	}

	private static final String FacebookAppPackage = "com.facebook.katana";

	private final Activity m_activity;
	private final Intent m_intent;
	private final int m_requestCode;

	private FacebookDialog(Activity activity, Intent intent, int requestCode)
	{
		m_activity = activity;
		m_intent = intent;
		m_requestCode = requestCode;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		try {
			context.getPackageManager().getPackageInfo(FacebookAppPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void present()
	{
		m_activity.startActivityForResult(m_intent, m_requestCode);
	}

	public static class ShareDialogBuilder
	{
		private final Activity m_activity;
		private String m_link;
		private int m_requestCode;

		public ShareDialogBuilder(Activity activity)
		{
			m_activity = activity;
		}

		public ShareDialogBuilder setLink(String link)
		{
			m_link = link;
			return this;
		}

		public ShareDialogBuilder setRequestCode(int requestCode)
		{
			m_requestCode = requestCode;
			return this;
		}

		public boolean canPresent()
		{
			return canPresentShareDialog(m_activity, ShareDialogFeature.SHARE_DIALOG);
		}

		public FacebookDialog build()
		{
			// A plain-text ACTION_SEND that carries the link replaces the SDK's native
			// share-dialog intent.
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FacebookAppPackage)
					.setType("text/plain").putExtra(Intent.EXTRA_TEXT, m_link);
			return new FacebookDialog(m_activity, intent, m_requestCode);
		}
	}
}
