package com.eltanix.bf_google_ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.information.Information;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.List;

/**
 * A wrapper for Google's banner view.
 */
public class BannerAd extends LifecycleListener
{
    /**
     * The only values createInstance accepts for bannerPosition.
     */
    private static final int POSITION_TOP    = 0;
    private static final int POSITION_BOTTOM = 1;
    
    /**
     * Internal codes for the strings "portrait" and "landscape".
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    
    /**
     * PRESENTING means show was requested. RESUME_PRESENTING means the banner was presenting when
     * the activity was destroyed and is shown again after the next onActivityCreate. HIDDEN means
     * not shown.
     */
    private enum State
    {
        PRESENTING,
        RESUME_PRESENTING,
        HIDDEN
    };
    
    private String m_adUnitId = "";
    
    private int m_orientation = 0;
    
    /**
     * Belongs to the current activity. It is destroyed and set to null in onActivityDestroy and
     * rebuilt in onActivityCreate.
     */
    private PublisherAdView m_banner = null;
    
    private State m_state = State.HIDDEN;
    
    private LayoutParams m_layoutParams = null;
    
    /**
     * Null means requests carry no targeting extras.
     */
    private List<Extras.TargetingParamsEntry> m_targeingParams = null;
    
    private boolean m_targetsChildren;

    private BannerAd( String adUnitId, LayoutParams layoutParams, int orientation, boolean targetsChildren, LifecycleProvider lifecycleProvider )
    {
        m_adUnitId = adUnitId;
        
        m_orientation = orientation;
        
        m_layoutParams = layoutParams;
        
        m_targetsChildren = targetsChildren;
        
        lifecycleProvider.addLifecycleListener( this );
    }

    private PublisherAdRequest createAdRequest()
    {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        
        if( null != m_targeingParams )
        {
            AdMobExtras adMobExtras = Extras.createExtras( m_targeingParams );
            
            adRequestBuilder.addNetworkExtras( adMobExtras );
        }
        
        // Applied to every request, including refreshes.
        adRequestBuilder.tagForChildDirectedTreatment( m_targetsChildren );
        
        PublisherAdRequest adRequest = adRequestBuilder.build();
        
        return adRequest;
    }
    
    private void createGoogleBannerView()
    {
        // Builds the view once per activity; later calls keep the existing one.
        if( null == m_banner )
        {
            Activity activity = ApplicationContext.getMainActivityInstance();
            
            m_banner = new PublisherAdView( activity );
            
            boolean tabletDevice = Information.isTabletDevice();

            if( ORIENTATION_PORTRAIT == m_orientation )
            {
                // Tablets in portrait offer two sizes, so either creative can fill the slot.
                if( true == tabletDevice )
                {
                    m_banner.setAdSizes( new AdSize( 768, 100 ), new AdSize( 728, 90 ) );
                }
                else
                {
                    m_banner.setAdSizes( new AdSize( 320, 50 ) );
                }
            }
            else
            {
                if( true == tabletDevice )
                {
                    m_banner.setAdSizes( new AdSize( 1024, 66 ) );
                }
                else
                {
                    m_banner.setAdSizes( new AdSize( 480, 32 ) );
                }
            }

            m_banner.setAdUnitId( m_adUnitId );
            
            PublisherAdRequest adRequest = createAdRequest();
            
            m_banner.loadAd( adRequest );
            
            // Transparent, so any part of the slot the ad does not cover shows what lies behind
            // it.
            m_banner.setBackgroundColor( Color.TRANSPARENT );
        }
    }
    
    /**
     * Creates an instance of the banner ad wrapper.
     * 
     * @param adUnitId Google's id for the ad unit to show in the banner.
     * @param targetsChildren True if the ad should be requested for viewers that are protected under COPPA. False if not.
     * @param bannerPosition The banner's screen position.
     * @param bannerOrientation The orientation of the banner.
     * @return An instance of the defined wrapper class. Null on failure.
     */
    public static BannerAd createInstance( String adUnitId, boolean targetsChildren, int bannerPosition, String bannerOrientation )
    {
        BannerAd instance = null;
        
        // Full width, with height following the ad.
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        
        if( POSITION_TOP == bannerPosition )
        {
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        }
        else if( POSITION_BOTTOM == bannerPosition )
        {
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        }
        else
        {
            BFSDebug.e( "Google Mobile Ads Banner: Unrecognized banner location '" + bannerPosition + "'. Aborting creation of Google Ads banner wrapper." );
            
            // Returns null for any position other than 0 (top) or 1 (bottom).
            return instance;
        }
        
        int orientation = 0;
        
        // Matching is exact and case-sensitive. Any other string, such as "Portrait", returns
        // null, and a null string throws.
        if( bannerOrientation.equals( "portrait" ) )
        {
            orientation = ORIENTATION_PORTRAIT;
        }
        else if( bannerOrientation.equals( "landscape" ) )
        {
            orientation = ORIENTATION_LANDSCAPE;
        }
        else
        {
            BFSDebug.e( "Google Mobile Ads Banner: Unknown orientation '" + bannerOrientation + "'. Aborting creation of Google Ads banner wrapper." );
            
            return instance;
        }
        
        instance = new BannerAd( adUnitId, layoutParams, orientation, targetsChildren, ApplicationContext.getLifecycleProvider() );
        
        return instance;
    }
    
    /**
     * Call this to release all of the resources associated with this banner ad instance.
     */
    public synchronized void destroy()
    {
        // Released for good: a shown view leaves the screen as on hide, and later activity events
        // neither build, pause nor show it again.
        if( State.PRESENTING == m_state )
        {
            hide();
        }
        
        ApplicationContext.getLifecycleProvider().removeLifecycleListener( this );
        
        // The view is destroyed later on the main thread, after any hide or show posted before. A
        // second call does nothing.
        ApplicationContext.getMainHandlerInstance().post(
            new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized( BannerAd.this )
                    {
                        if( null != m_banner )
                        {
                            m_banner.destroy();
                            
                            m_banner = null;
                        }
                    }
                }
            }
        );
    }    
    
    /**
     * Call this to hide the banner ad.
     */
    public synchronized void hide()
    {
        // Only a shown banner can be hidden. The state changes at once, while the view is removed
        // later on the main thread and paused only if it was attached.
        if( State.PRESENTING == m_state )
        {
            m_state = State.HIDDEN;
            
            ApplicationContext.getMainHandlerInstance().post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized( BannerAd.this )
                        {
                            if( null != m_banner )
                            {
                                ViewGroup parent = (ViewGroup)m_banner.getParent();
                                
                                if( null != parent )
                                {
                                    parent.removeView( m_banner );
                                    
                                    m_banner.pause();
                                }
                            }
                        }
                    }
                }
            );
        }
        else
        {
            BFSDebug.e( "Google BannerAd: ad not shown. Aborting hide request." );
        }
    }
    
    /**
     * Implements LifecycleListener.onActivityCreate()
     */
    @Override
    public synchronized void onActivityCreate()
    {
        createGoogleBannerView();
        
        // Shows again a banner that was presenting when the previous activity was destroyed. show
        // proceeds because RESUME_PRESENTING is not PRESENTING.
        if( State.RESUME_PRESENTING == m_state )
        {
            show();
        }
    }

    /**
     * Implements LifecycleListener.onActivityDestroy()
     */
    @Override
    public synchronized void onActivityDestroy()
    {
        if( null != m_banner )
        {
            m_banner.destroy();
            
            m_banner = null;
        }
        
        // Records that the banner was shown so onActivityCreate can show it again; a hidden banner
        // stays hidden.
        if( State.PRESENTING == m_state )
        {
            m_state = State.RESUME_PRESENTING;
        }
    }
    
    /**
     * Implements LifecycleListener.onActivityPause()
     */
    @Override
    public synchronized void onActivityPause()
    {
        // Only a shown banner is paused here or resumed below. A hidden one stays paused from
        // hide.
        if( State.PRESENTING == m_state )
        {
            m_banner.pause();
        }
    }
    
    /**
     * Implements LifecycleListener.onActivityResume()
     */
    @Override
    public synchronized void onActivityResume()
    {
        if( State.PRESENTING == m_state )
        {
            m_banner.resume();
        }
    }
    
    /**
     * Causes the banner to load a new ad from Google, for example to use updated targeting
     * parameters.
     */
    public void refresh()
    {
        // The request is built when the runnable runs on the main thread, so it uses the targeting
        // parameters current at that moment. Without a banner view, nothing loads.
        ApplicationContext.getMainHandlerInstance().post(
            new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized( BannerAd.this )
                    {
                        if( null != m_banner )
                        {
                            PublisherAdRequest adRequest = createAdRequest();
                            
                            m_banner.loadAd( adRequest );
                        }
                    }
                }
            }
        );
    }
    
    /**
     * Sets the targeting parameters to use for displaying the banner.
     * 
     * @param keys The targeting parameter keys.
     * @param values The value for the provided keys.
     */
    public synchronized void setTargetingParams( String[] keys, String[] values )
    {
        // An empty keys array yields null and so clears targeting for the next request.
        m_targeingParams = Extras.createTargetingParamsEntries( keys, values );
        
        refresh();
    }
    
    /**
     * Call this to show the banner ad.
     */
    public synchronized void show()
    {
        // The state changes at once. The view is built if needed and added later on the main
        // thread, and only if the main view group exists then.
        if( State.PRESENTING != m_state )
        {            
            m_state = State.PRESENTING;
            
            ApplicationContext.getMainHandlerInstance().post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewGroup activityGroup = ApplicationContext.getMainViewGroup();
                        
                        synchronized( BannerAd.this )
                        {
                            // A banner made after the activity's create event has no view yet.
                            if( null != activityGroup )
                            {
                                createGoogleBannerView();
                            }
                            
                            if( ( null != activityGroup ) && ( null != m_banner ) )
                            {
                                activityGroup.addView( m_banner, m_layoutParams );
                                
                                m_banner.resume();
                            }
                        }
                    }
                }
            );
        }
        else
        {
            BFSDebug.e( "Google BannerAd: ad already shown. Aborting show request." );
        }
    }
}
