/*
 * Forwards activity and application lifecycle events to every registered LifecycleListener, in
 * registration order. For URL handling, launch, start, stop and focus changes, it then also calls
 * the matching static Application hook. The list is copy-on-write: add and remove build a new list
 * and swap the field, so a dispatch loop keeps iterating its old list even if a callback adds or
 * removes listeners.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

import com.eltanix.bf_core.jni.Application;

import java.util.ArrayList;
import java.util.List;

public class LifecycleProvider
{
    private List<LifecycleListener> m_listeners = new ArrayList<LifecycleListener>();

    public void addLifecycleListener(LifecycleListener listener)
    {
        // Adding the same listener twice is allowed, and it is then called twice per event.
        List<LifecycleListener> list = new ArrayList<LifecycleListener>(m_listeners);
        list.add(listener);
        m_listeners = list;
    }

    public void onHandleUrl(String url)
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onHandleUrl(url);
        }

        Application.onHandleUrl(url);
    }

    public void onApplicationLaunch()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onApplicationLaunch();
        }

        Application.onApplicationLaunch();
    }

    public void onActivityConfigurationChanged(Configuration newConfig)
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityConfigurationChanged(newConfig);
        }
    }

    public void onActivityCreate()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityCreate();
        }
    }

    public void onActivityDestroy()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityDestroy();
        }
    }

    public void onActivityPause()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityResume()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityResume();
        }
    }

    public void onActivityStart(boolean splashShowing)
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityStart();
        }

        // Foreground entry is held back while a splash shows; listeners are still notified either
        // way.
        if(splashShowing == false)
        {
            Application.onApplicationEnterForeground();
        }
    }

    public void onActivityStop()
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityStop();
        }

        // Unlike onActivityStart, exiting the foreground is reported on every stop, with or
        // without a splash.
        Application.onApplicationExitForeground();
    }

    public void onActivityWindowFocusChanged(boolean hasFocus)
    {
        for(LifecycleListener listener : m_listeners)
        {
            listener.onActivityWindowFocusChanged(hasFocus);
        }

        // Focus gained maps to becoming active and focus lost to resigning active, both after the
        // listeners have run.
        if(hasFocus == true)
        {
            Application.onApplicationBecomeActive();
        }
        else
        {
            Application.onApplicationResignActive();
        }
    }

    public void removeLifecycleListener(LifecycleListener listener)
    {
        List<LifecycleListener> list = new ArrayList<LifecycleListener>(m_listeners);
        // Removes only the first matching occurrence, and does nothing if the listener is absent.
        list.remove(listener);
        m_listeners = list;
    }
}
