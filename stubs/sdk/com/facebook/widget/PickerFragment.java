// Stand-in for the Facebook SDK's PickerFragment (a support Fragment): shows the title, the loaded
// Graph objects as a checkable list (single or multiple choice) and a Done button; a load error
// goes to the error listener. Views: android.R.id.title, android.R.id.list, android.R.id.button1.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment
{
	public interface OnErrorListener
	{
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener
	{
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	private OnErrorListener m_errorListener;
	private OnDoneButtonClickedListener m_doneListener;
	private String m_title = "";
	private boolean m_multiSelect = true;
	private final List<T> m_items = new ArrayList<T>();
	private ListView m_list;

	public abstract void loadData(boolean forceReload);

	/** The label of an item in the list. */
	protected abstract String labelOf(T item);

	public void setOnErrorListener(OnErrorListener listener)
	{
		m_errorListener = listener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener)
	{
		m_doneListener = listener;
	}

	public void setTitleText(String title)
	{
		m_title = title;
	}

	public void setMultiSelect(boolean multiSelect)
	{
		m_multiSelect = multiSelect;
	}

	public List<T> getSelection()
	{
		List<T> selection = new ArrayList<T>();
		// The selection is read only from the ListView's checked positions, so it is empty before
		// onCreateView; the SDK's picker keeps its selection in the fragment itself.
		SparseBooleanArray checked = (m_list == null) ? null : m_list.getCheckedItemPositions();
		for (int i = 0; checked != null && i < m_items.size(); ++i) {
			if (checked.get(i))
				selection.add(m_items.get(i));
		}
		return selection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getActivity());
		title.setId(android.R.id.title);
		title.setText(m_title);
		layout.addView(title);
		m_list = new ListView(getActivity());
		m_list.setId(android.R.id.list);
		m_list.setChoiceMode(m_multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		layout.addView(m_list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button done = new Button(getActivity());
		done.setId(android.R.id.button1);
		done.setText(android.R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (m_doneListener != null)
					m_doneListener.onDoneButtonClicked(PickerFragment.this);
			}
		});
		layout.addView(done);
		showItems();
		return layout;
	}

	protected void setItems(List<T> items)
	{
		m_items.clear();
		m_items.addAll(items);
		showItems();
	}

	protected void reportError(FacebookException error)
	{
		if (m_errorListener != null)
			m_errorListener.onError(this, error);
	}

	private void showItems()
	{
		if (m_list == null)
			return;
		List<String> labels = new ArrayList<String>();
		for (T item : m_items)
			labels.add(labelOf(item));
		m_list.setAdapter(new ArrayAdapter<String>(getActivity(), m_multiSelect
				? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, labels));
	}
}
