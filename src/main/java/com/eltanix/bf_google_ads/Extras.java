/*
 * Turns parallel key and value arrays into a list of TargetingParamsEntry objects, and turns such
 * a list into AdMobExtras that hold one string pair per entry.
 */
package com.eltanix.bf_google_ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

class Extras
{
    public static class TargetingParamsEntry
    {
        public String m_key   = null;
        public String m_value = null;
    }
    
    public static AdMobExtras createExtras( List<TargetingParamsEntry> targetingParams )
    {
        Bundle extrasBundle = new Bundle();
        
        // A null list throws here, so callers must check for null first.
        for( TargetingParamsEntry targetingEntry : targetingParams )
        {
            // A repeated key overwrites the earlier value, so the last one wins.
            extrasBundle.putString( targetingEntry.m_key, targetingEntry.m_value );
        }
        
        AdMobExtras extras = new AdMobExtras( extrasBundle );
        
        return extras;
    }
    
    public static List<TargetingParamsEntry> createTargetingParamsEntries( String[] keys, String[] values )
    {
        List<Extras.TargetingParamsEntry> targetingParams = null;
        
        // An empty key array returns null rather than an empty list.
        if( 0 != keys.length )
        {
            targetingParams = new ArrayList<Extras.TargetingParamsEntry>();
            
            // The values array must be at least as long as keys. Any extra values are ignored.
            for( int i = 0; i < keys.length; i++ )
            {
                Extras.TargetingParamsEntry entry = new Extras.TargetingParamsEntry();
                
                entry.m_key   = keys[i];
                entry.m_value = values[i];
                
                targetingParams.add( entry );
            }
        }
        
        return targetingParams;
    }
}
