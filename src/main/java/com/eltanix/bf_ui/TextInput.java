/*
 * Asks the user for a short line of text in an AlertDialog and returns it to native code with a
 * handle. show() checks for a main activity and returns false if there is none. Otherwise it
 * builds the dialog on the main thread and returns true at once. The field starts with
 * _field_text, shows _hint_text, and accepts at most 31 characters. The OK button reports the
 * text, while the cancel button and a back or outside-touch cancel both report canceled with null
 * text.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

public class TextInput
{
	private EditText	m_textField = null;
	private AlertDialog	m_dialog = null;
	private Activity	m_activity = null;
	private String		m_enteredText = null;

	public static native void nativeTextInputDismissed(boolean _canceled, String _text, long _handle);

	public static boolean show(final String _field_text, final String _hint_text, final String _ok_text, final String _cancel_text, final long _handle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();

		if (activity == null)
		{
			BFSDebug.e("RatingsDialog.show(): activity is NULL.");
			return false;
		}

		ApplicationContext.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout layout = new LinearLayout(activity);
				layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(10, 10, 10, 10);

				final EditText textField = new EditText(activity);
				textField.setText(_field_text);
				textField.setHint(_hint_text);
				textField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// The length filter caps the field, including the prefilled text, at 31
				// characters, so native code never receives longer input from this dialog.
				textField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
				textField.setFocusableInTouchMode(true);
				textField.setFocusable(true);
				layout.addView(textField);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(layout);
				builder.setCancelable(true)
					.setPositiveButton(_ok_text, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface _di, int _id)
						{
							// The text is read and reported before dismissing, while the field
							// still holds the user's input.
							TextInput.nativeTextInputDismissed(false, textField.getText().toString(), _handle);
							_di.dismiss();
						}
					})
					.setNegativeButton(_cancel_text, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface _di, int _id)
						{
							TextInput.nativeTextInputDismissed(true, null, _handle);
							_di.dismiss();
						}
					});
				Dialog dialog = builder.create();
				// Button presses dismiss without firing this listener, so only a back key or
				// outside touch reaches it; each way out yields exactly one native callback.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface _di)
					{
						TextInput.nativeTextInputDismissed(true, null, _handle);
					}
				});
				dialog.show();
			}
		});
		return true;
	}
}
