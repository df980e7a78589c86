/*
 * Shows a Facebook friend picker in a fragment and returns the chosen friends to the activity that
 * launched it. onCreate reads optional multi-select and title extras, builds the picker and wires
 * its error and Done listeners, and onStart loads its data. On Done, the selected users' raw JSON
 * objects are packed into one result string. On error, the activity finishes with RESULT_CANCELED
 * and no data.
 */
package com.eltanix.bf_facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.eltanix.bf_core.debug.BFSDebug;
import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerActivity extends FragmentActivity 
{
	/**
	 * Intent extra keys: the first two are read from the launching intent, and the third carries
	 * the JSON result back.
	 */
	public final static String FRIEND_PICKER_MULTISELECTION_KEY = "com.eltanix.bf_facebook.FriendPickerMultiSelectionKey";
	public final static String FRIEND_PICKER_TITLE_KEY = "com.eltanix.bf_facebook.FriendPickerTitleKey";
	public final static String FRIEND_PICKER_RESULT_KEY = "com.eltanix.bf_facebook.FriendPickerResultKey";
	
    private FriendPickerFragment m_friendPickerFragment;

    /**
     * Builds a string such as {"data":[{...},{...}]} from each selected user's inner JSON object.
     * An empty selection gives {"data":[]}.
     */
    private void finishPickingFriends()
    {
        Intent l_intent = new Intent();
        JSONArray l_friends = new JSONArray();
        for( GraphUser l_user : m_friendPickerFragment.getSelection() )
        {
            l_friends.put( l_user.getInnerJSONObject() );
        }
        
        JSONObject l_result = new JSONObject();
        int l_resultCode = RESULT_OK;
        try
        {
            l_result.put( "data", l_friends );
        }
        catch( JSONException e )
        {
            BFSDebug.e( "Facebook: FriendPickerActivity failed with exception: ", e );
            // The result string is still attached, but the caller sees RESULT_CANCELED.
            l_resultCode = RESULT_CANCELED;
        }
        
        l_intent.putExtra( FRIEND_PICKER_RESULT_KEY, l_result.toString() );
        setResult( l_resultCode, l_intent );
        finish();
    }

    private void onError(Exception error)
    {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_picker);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        FragmentManager manager = getSupportFragmentManager();
        
        String title = "";
        // Defaults used when the extras are absent: multi-select on and an empty title.
        boolean multiSelect = true;
        
        if( bundle != null )
        {
        	if( bundle.containsKey( FRIEND_PICKER_MULTISELECTION_KEY ) )
        	{
        		multiSelect = bundle.getBoolean( FRIEND_PICKER_MULTISELECTION_KEY );
        	}
        	
        	if( bundle.containsKey( FRIEND_PICKER_TITLE_KEY ) )
        	{
        		title =  bundle.getString( FRIEND_PICKER_TITLE_KEY );
        	}

        }
        
        Bundle args = new Bundle();
        
        m_friendPickerFragment = new FriendPickerFragment(args);

        // Both listeners are set before the fragment is added, so callbacks from the picker reach
        // this activity.
        m_friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() 
        {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) 
            {
                FriendPickerActivity.this.onError(error);
            }
        });
        
        m_friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() 
        {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) 
            {
                finishPickingFriends();
            }
        });
        
        m_friendPickerFragment.setTitleText(title);

        m_friendPickerFragment.setMultiSelect( multiSelect );

        // Puts the picker into the picker_fragment container, replacing any fragment already
        // there.
        manager.beginTransaction().replace( R.id.picker_fragment, m_friendPickerFragment ).commit();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        // onStart runs after onCreate, so the fragment field is already set here. false is passed
        // as loadData's force-reload flag.
        m_friendPickerFragment.loadData(false);
    }

}
