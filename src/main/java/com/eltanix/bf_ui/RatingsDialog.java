/*
 * Shows a yes/no prompt to rate the app at most a set number of times, and never again once the
 * user has said yes. Two shared preference counters control this: the number of times the prompt
 * has been shown and a flag recording a yes. show() reads both on the caller's thread. The
 * main-thread runnable bumps the count, builds the dialog, and, on yes, sets the flag and opens
 * the given URL. Every outcome is reported to native code with the handle.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

public class RatingsDialog
{
	private static final String PROMPT_COUNT = "pref_ratings_prompt_count";
	private static final String RATED_YES = "pref_rated_yes";
	
	public static native void nativeRatingsDialogDismissed(boolean _rated, long _handle);
	
	/**
	 * Returns false without showing anything if the user already said yes, if the prompt count has
	 * reached _show_threshold, or if there is no activity. With a threshold of 3 the dialog
	 * appears on the calls that see counts 0, 1 and 2, then never again. A threshold of 0 or less
	 * never shows it.
	 */
	public static boolean show(String _title, String _body_text, String _yes_text, String _no_text, int _show_threshold,final String _url, final long _handle)
	{
		final SharedPreferences prefs = ApplicationContext.getApplicationPreferences();
	
		int rated_yes = prefs.getInt(RATED_YES, 0);
		if (rated_yes == 1)
		{
			return false;
		}
		
		int prompt_count = prefs.getInt(PROMPT_COUNT, 0);
		if (prompt_count >= _show_threshold)
		{
			return false;
		}

		final Activity activity = ApplicationContext.getMainActivityInstance();
		
		if (activity == null)
		{
			BFSDebug.e("RatingsDialog.show(): activity is NULL.");
			return false;
		}
		
		final String title = _title;
		final String body_text = _body_text;
		final String yes_text = _yes_text;
		final String no_text = _no_text;
		
		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The count is read again and written here, when the dialog is actually built, so
				// a call that returns false never uses up a showing.
				final SharedPreferences.Editor editor = prefs.edit();
				int prompt_count = prefs.getInt(PROMPT_COUNT, 0);
				editor.putInt(PROMPT_COUNT, prompt_count + 1);
				editor.commit();
				
				// build a dialog.
				//
				final Dialog dialog = new Dialog(activity);
				dialog.setTitle(title);
				
				LinearLayout layout = new LinearLayout(activity);
				layout.setPadding(20, 20, 20, 20);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView text = new TextView(activity);
				text.setText(body_text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 50);
				layout.addView(text, params);
				
				Button okButton = new Button(activity);
				okButton.setText(yes_text);
				okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View _view)
					{
						// The same editor created above is reused. The yes flag is committed
						// before the URL opens, so the prompt stays suppressed even if the browser
						// or store launch throws.
						editor.putInt(RATED_YES, 1);
						editor.commit();
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
						// NEW_TASK opens the rating URL in its own task instead of on top of this
						// app's task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);

						dialog.dismiss();
						
						// Only the yes button reports rated=true; the no button and a cancel
						// through back or an outside touch both report false.
						nativeRatingsDialogDismissed(true, _handle);
					}
				});

				layout.addView(okButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				Button noButton = new Button(activity);
				noButton.setText(no_text);
				noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				noButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View _view)
					{
						dialog.dismiss();
						
						nativeRatingsDialogDismissed(false, _handle);
					}
				});

				layout.addView(noButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setContentView(layout, viewParams);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface _di)
					{
						nativeRatingsDialogDismissed(false, _handle);
					}
				});
				
				// display the dialog.
				//
				dialog.show();
			}
		});
		
		return true;
	}
}
