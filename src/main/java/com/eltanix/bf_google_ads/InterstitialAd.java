package com.eltanix.bf_google_ads;

import android.app.Activity;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAd extends LifecycleListener
{
    private PublisherInterstitialAd m_interstitial = null;
    private _AdListener m_adListener = null;
    private String m_adUnitId;
    private boolean m_targetsChildren;
    private boolean m_autoCache;
    private State m_state = State.NOT_READY;
    private List<Extras.TargetingParamsEntry> m_targeingParams = null;
    private Timer m_timeoutTimer;
    private int m_numberCacheAttempts = 1;

    // Status codes reported to native code through nativeInterstitialStateChanged()
    private final int RESPONSE_SUCCESS        = 0;
    /**
     * Sent when show() is called while an ad is already being waited on or presented.
     */
    private final int RESPONSE_INVALID_STATE  = 1;
    private final int RESPONSE_FAILURE        = 2;
    private final int RESPONSE_TIMEOUT        = 3;
    private final int RESPONSE_AD_WILL_SHOW   = 4;

    private static final int MAX_NUMBER_CACHE_ATTEMPTS     = 5; // When auto caching, keep attempting to cache a new interstitial after a failed load until this many attempts have been made in a row before declaring failure

    private enum State
    {
        NOT_READY,
        CACH_REQUESTED,
        READY_TO_PRESENT,
        PRESENTATION_REQUESTED_WAITING_ON_CACHING,
        PRESENTING
    }

    /**
     * One listener per interstitial. cache() and onActivityDestroy() invalidate it when its
     * interstitial is dropped.
     */
    private class _AdListener extends AdListener
    {
        private boolean m_valid = true;

        public _AdListener()
        {
            super();
        }

        public void invalidate()
        {
            synchronized(InterstitialAd.this)
            {
                m_valid = false;
            }
        }

        @Override
        public void onAdClosed()
        {
            synchronized(InterstitialAd.this)
            {
                // Closing ends one presentation, so the next load starts a new retry count.
                m_numberCacheAttempts = 1;
                nativeInterstitialStateChanged(RESPONSE_SUCCESS);
                m_state = State.NOT_READY;

                if (m_autoCache)
                {
                    cache(null);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            synchronized(InterstitialAd.this)
            {
                if (m_valid == false)
                {
                    return;
                }
                
                // The counter starts at 1 and is incremented before the check, so with a limit of
                // 5 a load is tried at most 4 times in a row (the counter reaches 2, 3, 4, then 5)
                // before giving up.
                ++m_numberCacheAttempts;
                if (m_autoCache && m_numberCacheAttempts < MAX_NUMBER_CACHE_ATTEMPTS)
                {
                    // If we  are in management of auto caching, and haven't run out of cache
                    // attempts, try caching again in hopes of finding a good cache next time around.
                    cache(null);
                }
                else
                {
                    // No auto caching in management, it's time to give up.
                    invalidateTimeoutTimer();
                    // Failure is reported only when a caller is waiting to present; failed
                    // background auto-caching stays silent.
                    if (m_state == State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
                    {
                        nativeInterstitialStateChanged(RESPONSE_FAILURE);
                    }
                    m_state = State.NOT_READY;
                }
            }
        }

        @Override
        public void onAdLoaded()
        {
            synchronized(InterstitialAd.this)
            {
                if (m_valid == false)
                {
                    return;
                }
                
                // A show() arrived while this ad was loading, so present it now and stop the
                // pending timeout.
                if (m_state == State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
                {
                    invalidateTimeoutTimer();
                    m_state = State.PRESENTING;
                    showInterstitial();
                }
                else
                {
                    m_state = State.READY_TO_PRESENT;
                }
            }
        }

        @Override
        public void onAdOpened()
        {
            // Sent before the close callback's RESPONSE_SUCCESS, whether or not this listener has
            // been invalidated.
            nativeInterstitialStateChanged(RESPONSE_AD_WILL_SHOW);
        }
    }

    /**
     * The only way to construct an instance, so every instance is registered for lifecycle events.
     */
    public static InterstitialAd createInstance(String adUnitId, boolean targetsChildren, boolean autoCache)
    {
        InterstitialAd interstitialAd = new InterstitialAd( adUnitId, targetsChildren, autoCache, ApplicationContext.getLifecycleProvider());
        return interstitialAd;
    }

    private InterstitialAd(String adUnitId, boolean targetsChildren, boolean autoCache, LifecycleProvider lifecycleProvider)
    {
        m_adUnitId = adUnitId;
        m_targetsChildren = targetsChildren;
        m_autoCache = autoCache;

        // Registration lets activity create and destroy events start auto-caching and drop the
        // current interstitial.
        lifecycleProvider.addLifecycleListener(this);
    }

    private PublisherAdRequest createAdRequest(List<Extras.TargetingParamsEntry> additionalParams)
    {
        // Per-call params come first, then the stored ones. When there are no per-call params, the
        // stored list itself is passed on.
        List<Extras.TargetingParamsEntry> combinedParams = null;
        if (additionalParams != null)
        {
            combinedParams = new ArrayList<Extras.TargetingParamsEntry>();
            combinedParams.addAll(additionalParams);

            if (m_targeingParams != null)
            {
                combinedParams.addAll(m_targeingParams);
            }
        }
        else if (m_targeingParams != null)
        {
            combinedParams = m_targeingParams;
        }

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (combinedParams != null)
        {
            builder.addNetworkExtras(Extras.createExtras(combinedParams));
        }

        // Applied to every request, including auto-cache reloads.
        builder.tagForChildDirectedTreatment(m_targetsChildren);

        PublisherAdRequest request = builder.build();
        return request;
    }

    /**
     * Replaces any existing interstitial and listener with new ones. Returns false only when there
     * is no main activity; the load itself happens later on the main handler.
     */
    private synchronized boolean cache(final List<Extras.TargetingParamsEntry> additionalTargetingParameters)
    {
        if (m_interstitial != null)
        {
            // Make sure to decouple the old interstitial object. A caller's pending timeout is
            // kept: it still runs while a failed load is retried.
            // Marks the old listener invalid so late load callbacks from the dropped interstitial
            // are ignored instead of changing the state of the new one.
            m_adListener.invalidate();
            m_interstitial =  null;
            m_adListener = null;
        }

        Activity activity = ApplicationContext.getMainActivityInstance();
        if (activity == null)
        {
            BFSDebug.e("Google InterstitialAd cache(): attempt to cache new interstitial when activity is not valid. Aborting cache.");
            return false;
        }

        m_interstitial = new PublisherInterstitialAd(activity);
        m_adListener = new _AdListener();
        m_interstitial.setAdListener(m_adListener);
        m_interstitial.setAdUnitId(m_adUnitId);

        // The ad request is loaded on the main thread.
        ApplicationContext.getMainHandlerInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized(InterstitialAd.this) {
                    if (m_interstitial != null)
                    {
                        PublisherAdRequest adRequest = createAdRequest(additionalTargetingParameters);
                        m_interstitial.loadAd(adRequest);

                        // Set to caching state, unless we are already waiting for a the cache request
                        // that this call is about to do.
                        if (m_state != State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
                        {
                            m_state = State.CACH_REQUESTED;
                        }
                    }
                    else
                    {
                        // Activity must have been destroyed or something happened just after the
                        // last call to cache.  In this case m_adListener is null so
                        // there won't be any callbacks from cache succes/failures.
                        if (m_state == State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
                        {
                            // Tell native code the inerstitial cache failed, so it doesn't
                            // call show() again, hoping for something other than failure.
                            nativeInterstitialStateChanged(RESPONSE_FAILURE);
                        }
                        else
                        {
                            // If no one is waiting for this cache (i.e. auto cache), then being
                            // in this state will cause the next show() call to cache a new
                            // interstitial, which is fine.
                            m_state = State.NOT_READY;
                        }
                    }
                }
            }
        });

        return true;
    }

    private void createTimeoutTimer(float timeoutSeconds)
    {
        // A timer left from an earlier show() is stopped before it is replaced.
        invalidateTimeoutTimer();
        m_timeoutTimer = new Timer();
        m_timeoutTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                synchronized(InterstitialAd.this) {
                    if (m_state == State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
                    {
                        // On timeout the load stays in flight. Dropping back to CACH_REQUESTED
                        // means a later onAdLoaded marks the ad ready instead of showing it after
                        // the caller has already been told it timed out.
                        m_state = State.CACH_REQUESTED;
                        nativeInterstitialStateChanged(RESPONSE_TIMEOUT);
                    }
                }
             }
        }, (long)(timeoutSeconds*1000.0f));
    }

    private void invalidateTimeoutTimer()
    {
        if (m_timeoutTimer != null)
        {
            m_timeoutTimer.cancel();
            m_timeoutTimer = null;
        }
    }

    private void showInterstitial()
    {
        ApplicationContext.getMainHandlerInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized(InterstitialAd.this) {
                    if (m_interstitial != null)
                    {
                        m_interstitial.show();
                    }
                }
            }
        });
    }

    // M: Lifecycle methods
    @Override
    public void onActivityCreate()
    {
        // Only auto-caching preloads on activity start; otherwise the first show() triggers the
        // load.
        if (m_autoCache)
        {
            cache(null);
        }
    }

    @Override
    public synchronized void onActivityDestroy()
    {
        if (m_interstitial != null)
        {
            // Make sure to decouple the old interstitial object.
            m_adListener.invalidate();
            m_interstitial =  null;
            m_adListener = null;
        }

        // Only a caller waiting on a load hears about the loss. An ad that was presenting is
        // reported as finished.
        if (m_state == State.PRESENTATION_REQUESTED_WAITING_ON_CACHING)
        {
            // Native side will be waiting to hear back about this one.  Since we aren't
            // going to show this interstitial, send back a failure.
            BFSDebug.e("Google InterstitialAd: activity destroyed while waiting on interstitial to cache. Aborting showing inerstitial.");
            nativeInterstitialStateChanged(RESPONSE_FAILURE);
        }
        else if (m_state == State.PRESENTING)
        {
            // This probably is the interstitial getting dismissed
            nativeInterstitialStateChanged(RESPONSE_SUCCESS);
        }

        // Always NOT_READY after destroy, so the next show() starts a fresh load.
        m_state = State.NOT_READY;
    }

    // M: Native calls
    public synchronized void setTargetingParams(String[] keys, String[] values)
    {
        // Replaces the stored params; they apply to every later request until set again.
        m_targeingParams = Extras.createTargetingParamsEntries(keys, values);
    }

    public synchronized void show(String[] keys, String[] values, float timeoutSeconds)
    {
        boolean recache = false;
        boolean waitOnCache = false;
        // Each show() gets a fresh retry budget for failed loads.
        m_numberCacheAttempts = 1;

        // With no time left, a cached ad is still shown; only a show that would need a new load is
        // refused.
        if (timeoutSeconds <= 0.0f && m_state != State.READY_TO_PRESENT)
        {
            // We are already out of time and don't have a cached ad - don't waste time trying to
            // show a bad ad.
            nativeInterstitialStateChanged(RESPONSE_TIMEOUT);
            return;
        }

        // keys must not be null. Per-call targeting always forces a fresh load, even when an ad is
        // already cached.
        if (keys.length > 0 || m_state == State.NOT_READY)
        {
            // This call has set of targeting params, which we never cache them, so considering this interstitial a new one.
            recache = true;
        }
        else if (m_state != State.NOT_READY && m_state != State.CACH_REQUESTED)
        {
            // Expecting to have a ready-to-present interstitial chached.
            if (m_state == State.READY_TO_PRESENT)
            {
                m_state = State.PRESENTING;
                showInterstitial();
            }
            else
            {
                // Already waiting on or presenting an interstitial
                nativeInterstitialStateChanged(RESPONSE_INVALID_STATE);
            }
        }
        else
        {
            // An interstitial is already being cached, so wait on that one.
            waitOnCache = true;
        }

        if (recache || waitOnCache)
        {
            boolean success = recache ? cache(Extras.createTargetingParamsEntries(keys, values)) : true;

            // Set after cache() has posted its load, so the posted runnable sees this state and
            // keeps it rather than overwriting it with CACH_REQUESTED.
            m_state = State.PRESENTATION_REQUESTED_WAITING_ON_CACHING;
            if (success)
            {
                createTimeoutTimer(timeoutSeconds);
            }
            else
            {
                // No activity means nothing will load, so report failure now instead of waiting
                // for the timeout.
                m_state = State.NOT_READY;
                nativeInterstitialStateChanged(RESPONSE_FAILURE);
            }
        }
    }

    // M: JNI calls
    public native void nativeInterstitialStateChanged(int status);
}
