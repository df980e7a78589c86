/*
 * Base for observers registered with LifecycleProvider. Every callback is an empty default, so a
 * subclass overrides only the events it needs. onActivityStart takes no argument, and the splash
 * flag stays inside the provider.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

public abstract class LifecycleListener
{
    public void onHandleUrl(String url) {}

    public void onApplicationLaunch() {}

    public void onActivityConfigurationChanged(Configuration newConfig) {}
    public void onActivityCreate() {}
    public void onActivityDestroy() {}
    public void onActivityPause() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onActivityResume() {}
    public void onActivityStart() {}
    public void onActivityStop() {}
    public void onActivityWindowFocusChanged(boolean hasFocus) {}
}
