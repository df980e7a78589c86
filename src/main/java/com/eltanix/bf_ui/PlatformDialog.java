/*
 * Shows modal dialogs for native callers and reports how they closed through native callbacks
 * keyed by an opaque handle. Each show method checks for a main activity, returns false if there
 * is none, and otherwise builds and shows the dialog on the main thread and returns true at once.
 * showDialog puts a message and one button in a scroll view and reports any dismissal.
 * showChoiceDialog puts one button per choice and reports either the chosen index or a cancel.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

public class PlatformDialog
{
	public PlatformDialog()
	{
	
	}
	
	public static native void nativeDialogDismissed(long _handle);
	
	/**
	 * The true result only means the dialog was queued; the native dismissal callback arrives
	 * later on the main thread.
	 */
	public static boolean showDialog(String _title, String _message, String _buttonText, final long _handle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		
		if (activity == null)
		{
			BFSDebug.e("RatingsDialog.show(): activity is NULL.");
			return false;
		}
		
		final String title = _title;
		final String message = _message;
		final String buttonText = _buttonText;
		
		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// build a dialog.
				//
				final Dialog dialog = new Dialog(activity);
				dialog.setTitle(title);
				
				// The scroll view lets a message taller than the screen scroll while keeping the
				// button reachable.
				ScrollView scrollView = new ScrollView(activity);
				
				LinearLayout layout = new LinearLayout(activity);
				// Padding and margins are raw pixel values, so their on-screen size varies with
				// screen density; text sizes are in scaled sp units.
				layout.setPadding(20, 20, 20, 20);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView text = new TextView(activity);
				text.setText(message);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 50);
				layout.addView(text, params);
				
				Button okButton = new Button(activity);
				okButton.setText(buttonText);
				okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View _view)
					{
						// Only dismisses; the native report comes from the dismiss listener below.
						dialog.dismiss();	
					}
				});

				layout.addView(okButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				scrollView.addView(layout);
				dialog.setContentView(scrollView, viewParams);
				
				// Using the dismiss listener means the button, back key and outside touch all
				// reach native code once through one path.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface _di)
					{
						nativeDialogDismissed(_handle);
					}
				});

				// display the dialog.
				//
				dialog.show();
			}
		});
		return true;
	}
	
	public static native void nativeChoiceDialogDismissed(boolean _escaped, int _choice, long _handle);
	
	/**
	 * Button i reports choice i. A cancel through back or an outside touch reports escaped=true
	 * with choice -1. An empty array leaves only the message, so cancelling is then the only way
	 * out.
	 */
	public static boolean showChoiceDialog(String _title, String _message, String[] _choicearray, final long _handle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		
		if (activity == null)
		{
			BFSDebug.e("RatingsDialog.show(): activity is NULL.");
			return false;
		}
		
		final String title = _title;
		final String message = _message;
		final String[] choice_text = _choicearray;
		
		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// build a dialog.
				//
				final Dialog dialog = new Dialog(activity);
				dialog.setTitle(title);
				
				LinearLayout layout = new LinearLayout(activity);
				layout.setPadding(20, 20, 20, 20);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView text = new TextView(activity);
				text.setText(message);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 50);
				layout.addView(text, params);
				
				int ii = 0;
				for (String choice_str : choice_text)
				{
					// The loop counter is copied into a final local so that each button's listener
					// keeps its own index and not the counter's final value.
					final int button_index = ii;
					Button okButton = new Button(activity);
					okButton.setText(choice_str);
					okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					okButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View _view)
						{
							// A programmatic dismiss does not fire the cancel listener, so a
							// button press yields exactly one callback, with escaped=false.
							dialog.dismiss();	
							nativeChoiceDialogDismissed(false, button_index, _handle);
						}
					});
	
					layout.addView(okButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					++ii;
				}
				
				// Unlike showDialog this layout has no scroll view, so a long message or many
				// choices may not fit on screen.
				ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface _di)
					{
						nativeChoiceDialogDismissed(true, -1, _handle);
					}
				});
				
				dialog.setContentView(layout, viewParams);
					
				// display the dialog.
				//
				dialog.show();				
			}
		});
		
		return true;
	}
}
