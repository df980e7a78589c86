/*
 * Connects the Fuse ad SDK to native code. The constructor subscribes to activity lifecycle events
 * and starts an SDK session with this object as its listener, and the lifecycle overrides pause,
 * resume and end that session. showIncentivizedVideoAd stores a native callback handle and posts
 * the ad display to the main handler; rewardedAdCompleteWithObject records the reward, and
 * adWillClose reports success with that reward, or cancellation, to the stored handle and then
 * clears the shared state. checkForAvailableIncentivizedVideoAds answers its own handle with the
 * current availability. The other listener methods only log.
 */
package com.eltanix.bf_fuse;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;
import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.OfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.util.Player;

import java.util.ArrayList;

public class Fuse extends LifecycleListener implements FuseSDKListener
{
    /**
     * Sentinel meaning no show request is waiting for a result; adWillClose sends no native
     * callback while the handle holds it.
     */
    private static final long INVALID_CALLBACK_HANDLE = -1;
    
    /**
     * Set by showIncentivizedVideoAd and reset to the sentinel after every close, so each handle
     * receives at most one result.
     */
    private long m_showAdHandle = INVALID_CALLBACK_HANDLE;
    /**
     * Set only by rewardedAdCompleteWithObject and cleared in adWillClose; it decides between the
     * success and cancelled results.
     */
    private boolean m_adFinished = false;
    /**
     * Reward amount from the last completed ad, passed to native code only when m_adFinished is
     * true.
     */
    private float m_reward = 0.0f;
    
    // Result codes passed to the native callbacks.
    public static final int JavaResult_Success = 0;
    public static final int JavaResult_Failed = 1;
    public static final int JavaResult_Cancelled = 2;
    
    /**
     * Implemented in native code; the handle passed in must be one that native code supplied.
     */
    private static native void nativeFloatCallback( long callbackHandle, int result, float reward );
    private static native void nativeBooleanResult( long callbackHandle, boolean value );

    /**
     * Registers for lifecycle events before the session starts, so the pause, resume and destroy
     * overrides apply to this session.
     */
    public Fuse( String api_key )
    {
        ApplicationContext.getLifecycleProvider().addLifecycleListener( this );
        
        FuseSDK.startSession( api_key, ApplicationContext.getMainActivityInstance(), this, null );
    }

    /**
     * Implements FuseSDKListener.IAPOfferAcceptedWithObject(...)
     */
    @Override
    public void IAPOfferAcceptedWithObject( OfferInfo offerInfo )
    {
        BFSDebug.i( "Fuse.IAPOfferAcceptedWithObject - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.accountLoginComplete(...)
     */
    @Override
    public void accountLoginComplete( int accountType, String accountId )
    {
        BFSDebug.i( "Fuse.accountLoginComplete - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.accountLoginError(...)
     */
    @Override
    public void accountLoginError( String accountId, String error )
    {
        BFSDebug.i( "Fuse.accountLoginError - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.adAvailabilityResponse(...)
     */
    @Override
    public void adAvailabilityResponse( boolean available, int error )
    {
        BFSDebug.i( "Fuse.adAvailabilityResponse" + " - INTENTIONALLY UNIMPLEMENTED" + "  available=" + available + "  error=" + error );
    }

    /**
     * Implements FuseSDKListener.adWillClose(...)
     */
    @Override
    public void adWillClose()
    {
        // A close with no pending handle skips the callback but still runs the reset below.
        if( INVALID_CALLBACK_HANDLE != m_showAdHandle )
        {
            // The reward event has to come before the close to count as success. For example, a
            // rewardAmount of 5 followed by a close gives nativeFloatCallback(handle, 0, 5.0). A
            // close with no reward event gives (handle, 2, 0).
            if( true == m_adFinished )
            {
                nativeFloatCallback( m_showAdHandle, JavaResult_Success, m_reward );
            }
            else
            {
                nativeFloatCallback( m_showAdHandle, JavaResult_Cancelled, 0 );
            }
        }
        
        // Reset so that the next show starts out unrewarded and a late close cannot report twice.
        m_adFinished = false;
        m_reward = 0.0f;
        m_showAdHandle = INVALID_CALLBACK_HANDLE;
    }

    /**
     * Answers at once on the calling thread, so the completion handle gets its result before this
     * method returns.
     */
    public void checkForAvailableIncentivizedVideoAds( long nativeCompletionHandle, String zoneId )
    {
        boolean result = FuseSDK.isAdAvailableForZoneID( zoneId );
        
        // Start loading an ad so one may be available on a later check.
        if( false == result )
        {
            FuseSDK.preloadAdForZoneID( zoneId );
        }
        
        nativeBooleanResult( nativeCompletionHandle, result );
    }

    /**
     * Implements FuseSDKListener.didRecieveGCMRegistrationToken(...)
     */
    @Override
    public void didRecieveGCMRegistrationToken( String token )
    {
        BFSDebug.i( "Fuse.didRecieveGCMRegistrationToken - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendAccepted(...)
     */
    @Override
    public void friendAccepted( String fuseId, FuseError error )
    {
        BFSDebug.i( "Fuse.friendAccepted - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendAdded(...)
     */
    @Override
    public void friendAdded( String fuseId, FuseError error )
    {
        BFSDebug.i( "Fuse.friendAdded - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendRejected(...)
     */
    @Override
    public void friendRejected( String fuseId, FuseError error )
    {
        BFSDebug.i( "Fuse.friendRejected - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendRemoved(...)
     */
    @Override
    public void friendRemoved( String fuseId, FuseError error )
    {
        BFSDebug.i( "Fuse.friendRemoved - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendsListError(...)
     */
    @Override
    public void friendsListError( FuseError error )
    {
        BFSDebug.i( "Fuse.friendsListError - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendsListUpdated(...)
     */
    @Override
    public void friendsListUpdated( ArrayList<Player> friends )
    {
        BFSDebug.i( "Fuse.friendsListUpdated - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.friendsMigrated(...)
     */
    @Override
    public void friendsMigrated( String fuseId, FuseError error )
    {
        BFSDebug.i( "Fuse.friendsMigrated - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.gameConfigurationReceived()
     */
    @Override
    public void gameConfigurationReceived()
    {
        BFSDebug.i( "Fuse.gameConfigurationReceived - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * The session ends before the superclass handles destroy.
     */
    @Override
    public void onActivityDestroy()
    {
        FuseSDK.endSession();
        
        super.onActivityDestroy();
    }

    /**
     * Pauses the session before the superclass handles pause, mirroring the order used on resume.
     */
    @Override
    public void onActivityPause()
    {
        FuseSDK.pauseSession();
        
        super.onActivityPause();
    }

    /**
     * The superclass runs first, then the session resumes with whichever activity is main at that
     * moment.
     */
    @Override
    public void onActivityResume()
    {
        super.onActivityResume();
        
        FuseSDK.resumeSession( ApplicationContext.getMainActivityInstance() );
    }

    /**
     * Implements FuseSDKListener.purchaseVerification(...)
     */
    @Override
    public void purchaseVerification( int verified, String transactionId, String originalTransactionId )
    {
        BFSDebug.i( "Fuse.purchaseVerification - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.rewardedAdCompleteWithObject(...)
     */
    @Override
    public void rewardedAdCompleteWithObject( RewardedInfo rewardInfo )
    {
        // A null reward info still marks the ad as finished, so the close reports success with a
        // reward of 0.
        if( rewardInfo != null )
        {
            m_reward = rewardInfo.rewardAmount;
        }
        else
        {
            m_reward = 0.0f;
        }
        
        m_adFinished = true;
    }

    /**
     * Implements FuseSDKListener.notificationAction(...)
     */
    @Override
    public void notificationAction( String notificationId )
    {
        BFSDebug.i( "Fuse.notificationAction - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.notificationWillClose()
     */
    @Override
    public void notificationWillClose()
    {
        BFSDebug.i( "Fuse.notificationWillClose - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.sessionLoginError(...)
     */
    @Override
    public void sessionLoginError( FuseError error )
    {
        BFSDebug.i( "Fuse: Session start FAILED with error: " + error.errorCode );
    }

    /**
     * Implements FuseSDKListener.sessionStartReceived()
     */
    @Override
    public void sessionStartReceived()
    {
        BFSDebug.i( "Fuse: Session started." );
    }

    /**
     * Shows a rewarded video ad for the given zone. The result is reported to the native
     * callback when the ad closes.
     */
    public void showIncentivizedVideoAd( long callbackHandle, final String zoneID )
    {
        // The handle is stored immediately on the calling thread. A second call made before the
        // close overwrites it, so only the latest handle receives the result.
        m_showAdHandle = callbackHandle;
        
        // The SDK display call is deferred to the main handler, so this method returns before the
        // ad appears.
        ApplicationContext.getMainHandlerInstance().post(
            new Runnable()
            {
                @Override
                public void run()
                {
                    FuseSDK.showAdForZoneID( zoneID, null );
                }
            }
        );
    }

    /**
     * Implements FuseSDKListener.timeUpdated(...)
     */
    @Override
    public void timeUpdated( int timestamp )
    {
        BFSDebug.i( "Fuse.timeUpdated - INTENTIONALLY UNIMPLEMENTED" );
    }

    /**
     * Implements FuseSDKListener.virtualGoodsOfferAcceptedWithObject(...)
     */
    @Override
    public void virtualGoodsOfferAcceptedWithObject( OfferInfo offerInfo )
    {
        BFSDebug.i( "Fuse.virtualGoodsOfferAcceptedWithObject - INTENTIONALLY UNIMPLEMENTED" );
    }
}
