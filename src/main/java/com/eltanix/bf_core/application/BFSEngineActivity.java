/*
 * Hosts the engine's game view in a black full-screen RelativeLayout. On a start where the engine
 * has no game view yet, it first shows a sequence of splash images, advanced by a timer, and then
 * creates and adds the game view. Every Android lifecycle callback is forwarded to the shared
 * LifecycleProvider. The engine is only suspended or resumed once startGame has run. m_splashIndex
 * carries the splash state between onCreate, onResume and the timer thread, and splash UI changes
 * are posted to the main handler.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BFSEngineActivity extends Activity
{
    /*
     * Various Android OS hooks: lifecycle, key handling, etc.
     */

    private BFSEngine m_engine = null;
    /**
     * Set once by startGame; pauseEngine and resumeEngine do nothing until then, so the engine is
     * never suspended or resumed before startGame has initialized or resumed it.
     */
    private boolean m_startedGame = false;
    private ImageView m_splashImage = null;
    private RelativeLayout m_layout = null;
    /**
     * -1 means no splash is showing; otherwise it is the index into getSplashScreenResources() of
     * the image on screen, incremented by SplashTask on the timer thread.
     */
    private int m_splashIndex = -1;
    /**
     * Created in onResume while a splash is showing; cancelled and cleared under this activity's
     * lock by either onPause or SplashTask, since they run on different threads.
     */
    private Timer m_splashTimer = null;

    public BFSEngineActivity()
    {
        super();
    }

    public abstract boolean useOpenGLESv2();
    
    public abstract boolean useDepthBuffer();

    /**
     * Passed to engine.initialize only when startGame has to create the game view; a view that
     * already exists keeps its settings.
     */
    protected boolean isTranslucent()
    {
        return false;
    }

    //These methods must be overridden so the developer can specify splash screen resources and delay
    protected abstract int[] getSplashScreenResources();
    /**
     * Used as both the first delay and the period of the splash timer, so each image stays up this
     * long; see onResume for a worked example.
     */
    protected abstract int getSplashScreenDelayInMillis();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ApplicationContext.getLifecycleProvider().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset on every creation: the engine is fetched from the application and may already own
        // a game view from an earlier activity.
        m_startedGame = false;
        m_splashIndex = -1;
        m_layout = new RelativeLayout(this);
        m_layout.setBackgroundColor(Color.BLACK);
        ApplicationContext.setMainViewGroup(m_layout);
        ApplicationContext.setShouldUseOpenGLV2(useOpenGLESv2());

        //Get the engine
        m_engine = BFSEngineApplication.getEngine();

        //Display splash screen
        if(m_engine.getGameView() == null)
        {
            // Reached only when the engine has no game view yet; otherwise m_splashIndex stays -1
            // and onResume goes straight to startGame.
            int[] splashResources = getSplashScreenResources();
            if(splashResources != null && splashResources.length > 0)
            {
                m_splashIndex = 0;
                m_splashImage = new ImageView(this);
                m_splashImage.setImageResource(splashResources[m_splashIndex]);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                m_layout.addView(m_splashImage, params);
            }
        }

        //Display layout
        setContentView(m_layout);
        ApplicationContext.setMainActivityInstance(this);

        //Track the opening URL
        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data != null)
        {
            final String url = data.toString();
            // Delivered through a posted Runnable rather than inline, so listeners and the
            // Application hook get the URL outside this onCreate call.
            if(url != null && url.length()>0)
            	ApplicationContext.getMainHandlerInstance().post(new Runnable()
            	{
            		@Override public void run()
            		{
            			ApplicationContext.getLifecycleProvider().onHandleUrl(url);
            		}
            	});
        }

        //Initialize Backflip Core
        NativeBridge.nativeStart();

        //Notify lifecycle of Activity creation
        ApplicationContext.getLifecycleProvider().onActivityCreate();

        //Notify application launch
        if(m_splashIndex == 0)
        {
            // Fires only when a splash was set up in this onCreate, so a creation with no splash
            // resources, or with an existing game view, reports no launch.
            ApplicationContext.getLifecycleProvider().onApplicationLaunch();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Listeners are told before the context references are cleared, so they can still reach
        // the activity and layout during onActivityDestroy.
        ApplicationContext.getLifecycleProvider().onActivityDestroy();
        ApplicationContext.clearMainActivityInstance(this);
        ApplicationContext.setMainViewGroup(null);

        m_engine.detachGameView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // MENU and BACK are always consumed. The key argument is 1 for MENU and 0 for BACK.
        boolean eventHandled = true;
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            m_engine.onKeyEvent(KeyEvent.ACTION_DOWN, 1, event.getEventTime());
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            m_engine.onKeyEvent(KeyEvent.ACTION_DOWN, 0, event.getEventTime());
        }
        else
        {
            eventHandled = super.onKeyDown(keyCode, event);
        }

        return eventHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Mirrors onKeyDown with ACTION_UP, using the same MENU=1 / BACK=0 mapping.
        boolean eventHandled = true;
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            m_engine.onKeyEvent(KeyEvent.ACTION_UP, 1, event.getEventTime());
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            m_engine.onKeyEvent(KeyEvent.ACTION_UP, 0, event.getEventTime());
        }
        else
        {
            eventHandled = super.onKeyUp(keyCode, event);
        }

        return eventHandled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Locked because SplashTask may be cancelling the same timer from the timer thread at the
        // same moment.
        synchronized(this)
        {
            if(m_splashTimer != null)
            {
                m_splashTimer.cancel();
                m_splashTimer = null;
            }
        }
        
        ApplicationContext.getLifecycleProvider().onActivityPause();

        // A no-op while the splash is still showing, because the game has not started yet.
        pauseEngine();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ApplicationContext.getLifecycleProvider().onActivityResume();

        //If splash screen is showing, schedule it to change after the set delay
        if(m_splashIndex != -1)
        {
            // While a splash shows, neither startGame nor resumeEngine runs here; the timer drives
            // them. After a pause the current image gets the full delay again, because onPause
            // dropped the old timer.
            m_splashTimer = new Timer();
            // Example: three images and a 2000 ms delay. Image 0 is set in onCreate. Ticks at 2 s
            // and 4 s switch to images 1 and 2. At 6 s the index reaches 3, which is not below the
            // length 3, so the splash ends and startGame is posted.
            m_splashTimer.schedule(new SplashTask(), getSplashScreenDelayInMillis(), getSplashScreenDelayInMillis());
        }
        else if(isGameStarted() == false)
        {
            // The first resume without a splash creates or reattaches the game view; later resumes
            // take the resumeEngine branch.
            startGame();
        }
        else
        {
            resumeEngine();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Passed on so the provider reports entering the foreground only when no splash is on
        // screen.
        boolean splashShowing = (m_splashIndex != -1);

        ApplicationContext.getLifecycleProvider().onActivityStart(splashShowing);

        try
        {
            getPackageManager().getInstallerPackageName(getPackageName());
        }
        catch(Exception e)
        {
            // A failure in this lookup is only logged and does not interrupt onStart.
            BFSDebug.i("BFSEngineActivity.onStart()", e);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        ApplicationContext.getLifecycleProvider().onActivityStop();
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Applied on each focus gain, and only on API 19 and later, where the immersive flag
        // exists.
        if(hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View decorView = getWindow().getDecorView();
            int options = 
            		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //Allows the system UI to be dismissed asynchronously
            	    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE //Lay out as if the system UI were visible
            	    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            	    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //These two flags hide the nav bar
            	    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            	    | View.SYSTEM_UI_FLAG_FULLSCREEN; //These two flags hide the status bar
            decorView.setSystemUiVisibility(options);
        }

        m_engine.onWindowFocusChange(hasFocus);

        ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged(hasFocus);    
    }

    private void showGameView(BFSGLEngineView gameView)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Index 0 places the game view behind any other children of the layout.
        m_layout.addView(gameView, 0, params);
    }

    private void startGame()
    {
        if(m_startedGame == false)
        {
            BFSDebug.i("BFSEngineActivity: startingGame()");

            //Remove splash screen
            if(m_splashImage != null)
            {
                // The splash is removed before the game view is added, so it cannot cover the
                // game.
                m_layout.removeView(m_splashImage);
                m_splashImage = null;
            }
            
            //Start game
            BFSGLEngineView gameView = m_engine.getGameView();
            // The engine may already hold a view from an earlier activity; in that case it is
            // resumed and re-added instead of initialized again.
            if(gameView == null)
            {
                m_engine.initialize(useOpenGLESv2(), isTranslucent(), useDepthBuffer());
                gameView = m_engine.getGameView();
            }
            else
            {
                m_engine.resume();
            }
            showGameView(gameView);

            m_startedGame = true;
        }
    }

    protected boolean isGameStarted()
    {
        return m_startedGame;
    }

    protected void resumeEngine()
    {
        if(m_startedGame)
        {
            m_engine.resume();
        }
    }

    protected void pauseEngine()
    {
        if(m_startedGame)
        {
            m_engine.suspend();
        }
    }

    /**
     * Runs on the Timer's background thread, so every view change is posted to the main handler
     * instead of being made here.
     */
    private class SplashTask extends TimerTask
    {
        @Override
        public void run()
        {
            m_splashIndex++;

            final int[] resources = getSplashScreenResources();
            // Read now: the next tick may change the index before the main thread runs this.
            final int splashIndex = m_splashIndex;
            // Each tick advances one image. Once the index passes the last resource, or there are
            // none, the splash sequence ends.
            if(resources != null && m_splashIndex < resources.length)
            {
                ApplicationContext.getMainHandlerInstance().post(new Runnable()
                {
                    @Override public void run()
                    {
                        m_splashImage.setImageResource(resources[splashIndex]);
                    }
                });
            }
            else
            {
                // Reset to -1 so later resumes take the start/resume path. The timer cancels
                // itself here, unless onPause already did.
                m_splashIndex = -1;
                synchronized(BFSEngineActivity.this)
                {
                    if(m_splashTimer != null)
                    {
                        m_splashTimer.cancel();
                        m_splashTimer = null;
                    }
                }

                ApplicationContext.getMainHandlerInstance().post(new Runnable()
                {
                    @Override public void run()
                    {
                        startGame();
                    }
                });
            }
        }
    }
}
