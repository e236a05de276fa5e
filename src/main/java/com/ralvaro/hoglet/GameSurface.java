/*
 * Connects an Android GL view to a native game engine. GLSurfaceView renderer callbacks drive
 * native setup, resizing and per-frame drawing, and touch, key, pause, resume and purchase events
 * are passed on as integer event codes to native methods. Static helpers that take string keys
 * play sound samples from a shared SoundPool, loop one background track through a MediaPlayer, and
 * pass purchase, navigation and alert requests to the RalvaroHoglet activity. Sound playback reads
 * the static context and audio objects that the constructor sets up. A surface must therefore be
 * constructed before those helpers run, and onDestroy releases those objects again.
 */
package com.ralvaro.hoglet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvaro.hoglet.gu.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameSurface  extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Event codes passed as event_id to nativeEvent1, nativeEvent2 and nativeUserEvent. The native
	 * side reads only these integers, so a changed value changes which event it sees.
	 */
	private final int MU_POINTER_PRESS_EVENT = 3;
	private final int MU_POINTER_RELEASE_EVENT = 4;
	private final int MU_POINTER_MOVE_EVENT = 5;
	private final int MU_POINTER_MPRESS_EVENT = 6;
	private final int MU_POINTER_MRELEASE_EVENT = 7;
	private final int MU_POINTER_MMOVE_EVENT = 8;
	private final int MU_ACCELERATION_EVENT = 9;
	/**
	 * Sent by onPurchase with the purchased id as the first parameter.
	 */
	private final int MU_SUCCESS_BUY_EVENT = 10000;

    /**
     * Frames counted in the current measuring window. onDrawFrame resets it when a window closes,
     * and onResume resets it when the surface resumes.
     */
    private float m_FPS_framesThisSecond = 0;
    /**
     * Frame-rate estimate passed to nativeRender. It stays 0 until the first window closes, and
     * nativeRender is skipped while it is 0.
     */
    private float m_estFramesPerSecond = 0;
    private long m_FPS_lastSecondStart = System.currentTimeMillis();
    private long m_lastUpdateTime = System.currentTimeMillis();
    /**
     * Highest estimate seen so far, never above 30. A window that measures under 10 frames takes
     * this value instead.
     */
    private float m_estFramesPerSecondMax = 0;
    private static Context context;

	/**
	 * Scratch x,y pairs for the first and second touch pointers, reused on every touch event.
	 */
	private int m_mouse_point[] = new int[2];
	private int m_mouse_point2[] = new int[2];
	static AudioManager audioManager;
	static SoundPool m_soundPool;
	/**
	 * SoundPool sample IDs, loaded on first use in mu_sndPlay. A value of 0 means the sample has
	 * not been loaded into the current pool.
	 */
	static int SOUND_ACTmedal_use = 0;
	static int SOUND_Death = 0;
	static int SOUND_Defeat = 0;
	static int SOUND_Defence = 0;
	static int SOUND_Eat = 0;
	static int SOUND_Eventup = 0;
	static int SOUND_ITEMoptain = 0;
	static int SOUND_MenuChoice = 0;
	static int SOUND_Rullet = 0;
	static int SOUND_ScreenShutdown = 0;
	static int SOUND_ScreenShutdownFull = 0;
	static int SOUND_Shield = 0;
	static int SOUND_Starve = 0;
	static int SOUND_Warning = 0;
	static int SOUND_profilePlus = 0;
	
	/**
	 * Raw IDs for the looping background tracks. They are assigned in initSound and stay 0 before
	 * it runs.
	 */
	static int BGM_Battle1 = 0;
	static int BGM_BattleBOSS = 0;
	static int BGM_main = 0;
	static int BGM_NPC = 0;
	static int BGM_stage1 = 0;
	static int BGM_stage2 = 0;
	static int BGM_stage3 = 0;
	static int BGM_StoryBOSS = 0;
	
	/**
	 * Raw ID of the track last started by mu_sndPlayBackground. mu_sndStopBackground sets it back
	 * to 0 when a player exists.
	 */
	static int m_nCurrentSound = 0;
	/**
	 * Null whenever no background player is held. Each place that stops the player also releases
	 * it and clears this field, so a released player is never reused.
	 */
	static MediaPlayer m_mediaPlayer = null;
	/**
	 * Forwards a completed purchase to the native side, with the product number as param1 and 0 as
	 * param2.
	 */
	public void onPurchase ( int a_pid ) {
		
		Log.d("CHI-APP", "onPurchase : " + a_pid);
		
		nativeUserEvent ( MU_SUCCESS_BUY_EVENT, a_pid, 0 );
	}
	
	
	
	/**
	 * The native side is torn down first, then background music is stopped (the empty name is
	 * ignored), and then the sample pool is released. After this, mu_sndPlay needs a new surface
	 * to run initSound before it can play anything.
	 */
	public void onDestroy () {
		Log.d("MUSDK", "onDestroy");
		nativeDestroy();
		GameSurface.mu_sndStopBackground("");
		
		m_soundPool.release();
		m_soundPool = null;
		// The cached IDs belong to the released pool, so a new surface loads each sample again.
		SOUND_ACTmedal_use = SOUND_Death = SOUND_Defeat = SOUND_Defence = SOUND_Eat = SOUND_Eventup = SOUND_ITEMoptain = 0;
		SOUND_MenuChoice = SOUND_Rullet = SOUND_ScreenShutdown = SOUND_ScreenShutdownFull = SOUND_Shield = SOUND_Starve = 0;
		SOUND_Warning = SOUND_profilePlus = 0;
		audioManager = null;
		m_mediaPlayer = null;
	}

    /**
     * Setting isPause makes onDrawFrame return without rendering. The background player is stopped
     * and released only if it is playing, and onResume does not restart it, so music stays off
     * until mu_sndPlayBackground is called again.
     */
    public void onPause () {
    	Log.d("MUSDK", "onPause");
    	nativePause();
    	
    	isPause = 1;
    	
    	if ( m_mediaPlayer != null ) {
    		if ( m_mediaPlayer.isPlaying() ) {
    			m_mediaPlayer.stop();
    			m_mediaPlayer.release();
    			m_mediaPlayer = null;
    		}
    		
    	}
    }


    
    /**
     * The window start and frame count are reset so that time spent paused is not counted.
     * Otherwise the first frame after a long pause would close the window at once, using frames
     * counted before the pause.
     */
    public void onResume () {
    	Log.d("MUSDK", "onResume");
    	nativeResume();
    	m_FPS_lastSecondStart = m_lastUpdateTime = System.currentTimeMillis();
		m_FPS_framesThisSecond = 0;
		resumeCount++;
		isPause = 0;
    }
    
    

	public GameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setRenderer must come before setRenderMode, because GLSurfaceView accepts a render mode
		// only once it has a renderer.
		setRenderer(this);
		requestFocus(); 
		setFocusableInTouchMode(true);
		// The context is static and is overwritten by every new surface. The static helpers and
		// the casts to RalvaroHoglet all use the latest one.
		GameSurface.context = context;	
		// The counters restart for each new surface even though they live on the instance.
		surfaceCreateCount = surfaceChangeCount = resumeCount = 0;
		Log.d("GameSurface", "START WITH ATTR");
		isPause = 0;
		// initSound reads the static context, so it must run after the assignment above.
		initSound ();
		// In this mode onDrawFrame runs only when a render is requested or the surface changes,
		// not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
    /**
     * Does the same setup as the attribute constructor, for views created in code.
     */
    public GameSurface(Context context) {
        super(context);
        setRenderer(this);
        requestFocus();
        setFocusableInTouchMode(true);
        GameSurface.context = context;
		surfaceCreateCount = surfaceChangeCount = resumeCount = 0;
        Log.d("HogletSurface", "START");
		isPause = 0;
		initSound ();
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

	/**
	 * These counts are only written to the log.
	 */
	int resumeCount;
	int surfaceChangeCount;
	int surfaceCreateCount;
	/**
	 * 1 while paused and 0 while running. onDrawFrame reads it, and it is written by the
	 * constructors, onPause and onResume.
	 */
	int isPause = 0;

    /**
     * Used to inform the view of view's geometry. Called once at start-up then
     * every time the geometry changes (eg after rotate).
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	// Runs on the GL thread with the new surface size in pixels, after onSurfaceCreated.
    	nativeResize(w, h);
    	surfaceChangeCount++;
    	Log.d("onSurfaceChanged",":"+resumeCount+","+surfaceChangeCount+","+surfaceCreateCount);
    }

    /**
     * Draws one frame through the native renderer and updates the
     * estimated frame rate, capped at 30.
     */
    public void onDrawFrame(GL10 gl) {

    	// While paused, nothing is drawn or counted, so a pause never shows up as a slow window.
    	if ( isPause == 0 ) {
	    	// RalvaroHoglet.m_nSync is held at 1 for the whole render and cleared afterwards. A
	    	// frame that starts while it is already 1 is skipped entirely.
	    	if ( RalvaroHoglet.m_nSync != 1 ){  
	    		RalvaroHoglet.m_nSync = 1;
	            
	            if ( m_estFramesPerSecond > 0 ) {
	            	nativeRender ( m_estFramesPerSecond );
	            }
	            
	            // Frames are counted even when nativeRender was skipped, so the first window can
	            // produce a non-zero estimate.
	            m_FPS_framesThisSecond++;
	
	            // measure our framerate
	            m_lastUpdateTime = System.currentTimeMillis();
	
	            // A window closes on the first frame drawn more than 1000 ms after it started. For
	            // example, 45 frames become 30 after the cap, and 8 frames become the best earlier
	            // estimate, which is still 0 if no window has reached 10 yet.
	            if (m_lastUpdateTime - m_FPS_lastSecondStart > 1000 ) {
	                m_FPS_lastSecondStart = m_lastUpdateTime;
	                m_estFramesPerSecond = m_FPS_framesThisSecond;
	
	                if ( m_estFramesPerSecond > 30 ) {
	                	m_estFramesPerSecond = 30;
	                }
	
	                if ( m_estFramesPerSecond < 10 ) {
	                	m_estFramesPerSecond = m_estFramesPerSecondMax;
	                }
	                
	                m_FPS_framesThisSecond = 0;
	                
	                // The maximum is updated only after the cap, so it never exceeds 30.
	                if ( m_estFramesPerSecondMax < m_estFramesPerSecond ) {
	                	m_estFramesPerSecondMax = m_estFramesPerSecond;
	                }
	            }
	            
	            
	            RalvaroHoglet.m_nSync = 0;
	    	}
    	}
        
    }
    
    /**
     * Called when the rendering surface is created. Initialises the native
     * renderer.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {    
    	// Called on the GL thread each time a new GL surface is created, which can happen more
    	// than once for one view, so nativeInit runs again each time.
    	surfaceCreateCount++;
        nativeInit();
        Log.d("onSurfaceCreated",":"+resumeCount+","+surfaceChangeCount+","+surfaceCreateCount);
    }

    /* The native methods */
    private native void nativeInit();
    private native void nativeResize(int w, int h);
    private native void nativeRender( float frames_per_sec );
    private native void nativeDestroy();
    private native void nativePause();
    private native void nativeResume();
    private native void nativeEvent1 ( int event_id, int x,  int y );
    private native void nativeEvent2 ( int event_id, int x1, int y1, int x2, int y2 );
    private native void nativeUserEvent ( int event_id, int param1, int param2 );
    
    /**
     * The back key is consumed on key down so the platform does not act on it; the exit prompt is
     * shown on key up instead. Volume keys move the music stream one step and show the volume
     * panel. Every other key returns false so the platform handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final AudioManager mAudioManager;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        boolean cKey = true;

        
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            cKey = true;
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            break;
        default:
            cKey = false;
        }

        return cKey;
	}
    
    /**
     * The back key asks for confirmation before exiting: Yes calls exitActivity, and No only
     * closes the dialog. For volume keys, ADJUST_SAME keeps the level and only shows the volume
     * panel, so each press changes the level only once, on key down.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		final AudioManager mAudioManager;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        boolean cKey = true;
        
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	// The dialog is built on the static context, which must be an activity window for it
        	// to show.
        	AlertDialog.Builder d2 = new AlertDialog.Builder(context);
	        d2.setTitle("Exit");
	        d2.setMessage("Exit ?");
	        d2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	exitActivity ();
	            }
	        });
	        
	        d2.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });        
	        d2.show();
        	cKey = true;
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI);
            break;
        default:
            cKey = false;
        }

        return cKey;
	}
    
    public boolean onTouchEvent(final MotionEvent event) {
        // Only the first two pointers are forwarded to the native side

    	int pcount = event.getPointerCount ();
    	// The clamp limits which branch runs. The branch below still checks the raw pointer count,
    	// so with three fingers down, a down or up of another finger is dropped, but a move is
    	// sent with pointers 0 and 1.
    	if ( pcount > 2 ) {
    		pcount = 2;
    	}
    	
    	// The action is read without the pointer index that a secondary pointer's down or up
    	// carries in its high bits. One pointer forwards down, up and move; two forward the second
    	// pointer's down, a pointer's up while two are down, and move. Other actions are dropped.
    	int pevent = event.getActionMasked();
    	
        // With one pointer, getX and getY read pointer 0, truncated to whole pixels.
        if ( pcount < 2 ) {
            m_mouse_point[0] = (int) event.getX();
            m_mouse_point[1] = (int) event.getY();
        	
            if ( pevent == MotionEvent.ACTION_DOWN ) {
            	Log.d("onTouchEvent", "nativeEvent1 - MU_POINTER_PRESS_EVENT");
            	nativeEvent1 ( MU_POINTER_PRESS_EVENT, m_mouse_point[0], m_mouse_point[1] );
            } else if ( pevent == MotionEvent.ACTION_UP ) {
            	Log.d("onTouchEvent", "nativeEvent1 - MU_POINTER_RELEASE_EVENT");
            	nativeEvent1 ( MU_POINTER_RELEASE_EVENT, m_mouse_point[0], m_mouse_point[1] );
            } else if ( pevent == MotionEvent.ACTION_MOVE ) {
            	Log.d("onTouchEvent", "nativeEvent1 - MU_POINTER_MOVE_EVENT");
            	nativeEvent1 ( MU_POINTER_MOVE_EVENT, m_mouse_point[0], m_mouse_point[1] );
            }
    	
        } else {
            // On a pointer-up with two fingers down, the lifting finger's coordinates are still
            // among the four values sent.
            m_mouse_point[0] = (int) event.getX(0); 
            m_mouse_point[1] = (int) event.getY(0);
            m_mouse_point2[0]= (int) event.getX(1);
            m_mouse_point2[1]= (int) event.getY(1);
        
            if ( pevent == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2 ) {
            	nativeEvent2 ( MU_POINTER_MPRESS_EVENT, m_mouse_point[0], m_mouse_point[1], m_mouse_point2[0], m_mouse_point2[1] );
            } else if ( pevent == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2 ) {
            	nativeEvent2 ( MU_POINTER_MRELEASE_EVENT, m_mouse_point[0], m_mouse_point[1], m_mouse_point2[0], m_mouse_point2[1] );
            } else if ( pevent == MotionEvent.ACTION_MOVE ) {
            	nativeEvent2 ( MU_POINTER_MMOVE_EVENT, m_mouse_point[0], m_mouse_point[1], m_mouse_point2[0], m_mouse_point2[1] );
            }
        }
        
        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }
    
    /**
     * Needs the static context to be set. It replaces the shared pool with a new one that plays at
     * most 5 streams at once on the music stream, and it fills in the background track IDs.
     */
    public void initSound () {
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        m_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);  
        
        BGM_Battle1 = R.raw.bgm_battle1;
        BGM_BattleBOSS = R.raw.bgm_battleboss;
        BGM_main = R.raw.bgm_main;
        BGM_NPC = R.raw.bgm_npc;
        BGM_stage1 = R.raw.bgm_stage1;
        BGM_stage2 = R.raw.bgm_stage2;
        BGM_stage3 = R.raw.bgm_stage3;
        BGM_StoryBOSS = R.raw.bgm_storyboss;
    }
    
    /**
     * Names are matched without regard to case, and an unknown name returns silently. Each sample
     * is loaded into the pool the first time it is asked for, and its ID is cached in its field.
     * For example, the first "sound_eat" call loads the sample, and later calls reuse SOUND_Eat.
     * The pool must exist, so initSound must have run.
     */
    public static void mu_sndPlay ( String sndName ) {
    	int nSound = 0;
    	if ( sndName.equalsIgnoreCase("SOUND_ACTmedal_use") ) {
    		if ( SOUND_ACTmedal_use == 0 ) {
    			SOUND_ACTmedal_use = m_soundPool.load(context, R.raw.sound_actmedal_use, 1);
    		}
    	
    		nSound = SOUND_ACTmedal_use;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Death") ) {
    		if ( SOUND_Death == 0 ) {
    			SOUND_Death = m_soundPool.load(context, R.raw.sound_death, 1);
    		}
		
    		nSound = SOUND_Death;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Defeat") ) {
    		if ( SOUND_Defeat == 0 ) {
    			SOUND_Defeat = m_soundPool.load(context, R.raw.sound_defeat, 1);
    		}
    		nSound = SOUND_Defeat;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Defence") ) {
    		if ( SOUND_Defence == 0 ) {
    			SOUND_Defence = m_soundPool.load(context, R.raw.sound_defence, 1);
    		}
    		nSound = SOUND_Defence;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Eat") ) {
    		if ( SOUND_Eat == 0 ) {
    			SOUND_Eat = m_soundPool.load(context, R.raw.sound_eat, 1);
    		}
    		nSound = SOUND_Eat;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Eventup") ) {
    		if ( SOUND_Eventup == 0 ) {
    			SOUND_Eventup = m_soundPool.load(context, R.raw.sound_eventup, 1);
    		}
    		nSound = SOUND_Eventup;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_ITEMoptain") ) {
    		if ( SOUND_ITEMoptain == 0 ) {
    			SOUND_ITEMoptain = m_soundPool.load(context, R.raw.sound_itemoptain, 1);
    		}
    		nSound = SOUND_ITEMoptain;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_MenuChoice") ) {
    		if ( SOUND_MenuChoice == 0 ) {
    			SOUND_MenuChoice = m_soundPool.load(context, R.raw.sound_menuchoice, 1);
    		}
    		nSound = SOUND_MenuChoice;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Rullet") ) {
    		if ( SOUND_Rullet == 0 ) {
    			SOUND_Rullet = m_soundPool.load(context, R.raw.sound_rullet, 1);
    		}
    		nSound = SOUND_Rullet;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_ScreenShutdown") ) {
    		if ( SOUND_ScreenShutdown == 0 ) {
    			SOUND_ScreenShutdown = m_soundPool.load(context, R.raw.sound_screenshutdown, 1);
    		}
    		nSound = SOUND_ScreenShutdown;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_ScreenShutdownFull") ) {
    		if ( SOUND_ScreenShutdownFull == 0 ) {
    			SOUND_ScreenShutdownFull = m_soundPool.load(context, R.raw.sound_screenshutdownfull, 1);
    		}
    		nSound = SOUND_ScreenShutdownFull;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Shield") ) {
    		if ( SOUND_Shield == 0 ) {
    			SOUND_Shield = m_soundPool.load(context, R.raw.sound_shield, 1);
    		}
    		nSound = SOUND_Shield;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Starve") ) {
    		if ( SOUND_Starve == 0 ) {
    			SOUND_Starve = m_soundPool.load(context, R.raw.sound_starve, 1);
    		}
    		nSound = SOUND_Starve;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_Warning") ) {
    		if ( SOUND_Warning == 0 ) {
    			SOUND_Warning = m_soundPool.load(context, R.raw.sound_warning, 1);
    		}
    		nSound = SOUND_Warning;
    	} else  if ( sndName.equalsIgnoreCase("SOUND_profilePlus") ) {
    		if ( SOUND_profilePlus == 0 ) {
    			SOUND_profilePlus = m_soundPool.load(context, R.raw.sound_profileplus, 1);
    		}
    		nSound = SOUND_profilePlus;
    	} else {
    		return;
    	}
    	
    	 // Plays at full volume on both channels, with priority 1, no loop and normal speed.
    	 m_soundPool.play(nSound,1.0f,1.0f,1,0,1.0f);
    }
    
    /**
     * An unknown name returns before the current track is touched. A known name stops and releases
     * a playing track, then creates a new looping player for the chosen raw ID from the static
     * context.
     */
    public static void mu_sndPlayBackground ( String sndName ) {
    	int nSound = 0;
    	if ( sndName.equalsIgnoreCase("BGM_Battle1") ) {
			nSound = BGM_Battle1;
    	} else  if ( sndName.equalsIgnoreCase("BGM_BattleBOSS") ) {
    		nSound = BGM_BattleBOSS;
    	} else  if ( sndName.equalsIgnoreCase("BGM_main") ) {
    		nSound = BGM_main;
		} else  if ( sndName.equalsIgnoreCase("BGM_NPC") ) {
			nSound = BGM_NPC;
		} else  if ( sndName.equalsIgnoreCase("BGM_stage1") ) {
			nSound = BGM_stage1;
		} else  if ( sndName.equalsIgnoreCase("BGM_stage2") ) {
			nSound = BGM_stage2;
		} else  if ( sndName.equalsIgnoreCase("BGM_stage3") ) {
			nSound = BGM_stage3;
		} else  if ( sndName.equalsIgnoreCase("BGM_StoryBOSS") ) {
			nSound = BGM_StoryBOSS;
		} else {
    		return;
    	}
    	
    	if ( m_mediaPlayer != null ) {
    		if ( m_mediaPlayer.isPlaying() ) {
    			m_mediaPlayer.stop();
    			m_mediaPlayer.release();
    			m_mediaPlayer = null;
    		}
    		
    	}
    	
    	m_nCurrentSound = nSound;
    	m_mediaPlayer = MediaPlayer.create(context, nSound); 	
    	m_mediaPlayer.setLooping(true);
        m_mediaPlayer.start();
    }
    
    /**
     * The name is ignored, so this always stops whatever background track is playing.
     */
    public static void mu_sndStopBackground ( String sndName ) {
    	if ( m_mediaPlayer != null ) {
    		if ( m_mediaPlayer.isPlaying() ) {
    			m_mediaPlayer.stop();
    			m_mediaPlayer.release();
    			m_mediaPlayer = null;
    			Log.d ( "mu_sndStopBackground", "Stopped" );
    		}
    		
    		m_nCurrentSound = 0;
    	}
    }
    
    /**
     * Maps the code, matched without regard to case, to a store product id and a confirmation
     * message on the activity, then opens the purchase dialog. Codes "0" to "5" and "MEDAL" each
     * have their own entry, and any other string falls through to the final entry. The static
     * context must be a RalvaroHoglet or the cast fails.
     */
    public static void mu_buyItem ( String a_pid ) {
    	Log.d( "mu_buyItem", "Name:" + a_pid );
    	
    	if ( a_pid.equalsIgnoreCase("0") ) {
    		((RalvaroHoglet)context).PID = "hoglet01";
    		((RalvaroHoglet)context).inapp_msg = "0.99 $(USD) for 9 Exps \n Continue ?";
    	} else if ( a_pid.equalsIgnoreCase("1") ) {
    		((RalvaroHoglet)context).PID = "hoglet02";
    		((RalvaroHoglet)context).inapp_msg = "1.99 $(USD) for 25 Exps \n Continue ?";
    	} else if ( a_pid.equalsIgnoreCase("2") ) {
    		((RalvaroHoglet)context).PID = "hoglet03";
    		((RalvaroHoglet)context).inapp_msg = "2.99 $(USD) for 45 Exps \n Continue ?";
    	} else if ( a_pid.equalsIgnoreCase("3") ) {
    		((RalvaroHoglet)context).PID = "hoglet04";
    		((RalvaroHoglet)context).inapp_msg = "4.99 $(USD) for 80 Exps \n Continue ?";
    	} else if ( a_pid.equalsIgnoreCase("4") ) {
    		((RalvaroHoglet)context).PID = "hoglet05";
    		((RalvaroHoglet)context).inapp_msg = "9.99 $(USD) for 200 Exps \n Continue ?";
    	} else if ( a_pid.equalsIgnoreCase("5") ) {
    		((RalvaroHoglet)context).PID = "hoglet06";
    		((RalvaroHoglet)context).inapp_msg = "19.99 $(USD) for 500 Exps \n Continue ?";
    	}
    	else if ( a_pid.equalsIgnoreCase("MEDAL") ) {
    		((RalvaroHoglet)context).PID = "hoglet08";
    		((RalvaroHoglet)context).inapp_msg = "0.99 $(USD) for Open Medal Space \n Continue ?";
    	}
    	else {
    		((RalvaroHoglet)context).PID = "hoglet07";
    		((RalvaroHoglet)context).inapp_msg = "0.99 $(USD) for Revive \n Continue ?";
    	}
    	
    	// The dialog is opened through RalvaroHoglet.self, which must already hold the product id
    	// and message set above.
    	RalvaroHoglet.self.callPopPurchasingDialog ();

    }


    /**
     * The argument is ignored; this only calls goViewPage on the activity.
     */
    public static void mu_go_tstore (String a_pid ) {

    	RalvaroHoglet.self.goViewPage ();
    }
    
    /**
     * The argument is ignored; this only calls goMore.
     */
    public static void mu_go_more (String a_pid ) {
    	RalvaroHoglet.self.goMore ();
    }
    
    /**
     * Posted to RalvaroHoglet.handler so the activity is started from that handler's thread rather
     * than the caller's. It opens a fixed web address with an ACTION_VIEW intent.
     */
    public static void PORT_linkFaceBook () {
    	RalvaroHoglet.handler.post(new Runnable(){  
			public void run(){
				String url = "http://www.facebook.com/example";
	        	Uri uri = Uri.parse(url);
	        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	        	context.startActivity(intent);
			}
    	});
    }

    /**
     * Returns the wall-clock time in milliseconds as a double, and the name is ignored.
     */
    public static double mu_GetCurrentTime ( String name ) {
		return System.currentTimeMillis();
	}

    /**
     * Only writes the flag to the log.
     */
    public static void mu_ShowBanner ( int isShow ) {
    	Log.d("CHI", "mu_ShowBanner:" + isShow );
	}
    
    /**
     * Called from the Yes button of the back-key dialog. It hands the exit to the activity through
     * the static context.
     */
    private void exitActivity () {
    	Log.d("CHI", "Exit Activity1" );
    	((RalvaroHoglet)GameSurface.context).exitActivity();
    }
    
    /**
     * The message is also stored on the activity. The dialog is built on RalvaroHoglet.self from
     * the handler's thread, so it does not depend on the caller's thread.
     */
    public static void PORT_sysAlertMsg ( final String a_msg ) {
    	RalvaroHoglet.self.sys_msg = a_msg;
    	// Each dialog shows the message it was posted with, even when a later alert replaces
    	// the one stored on the activity before this runnable runs.
    	RalvaroHoglet.handler.post(new Runnable(){  
			public void run(){
				AlertDialog.Builder d2 = new AlertDialog.Builder(RalvaroHoglet.self);
				
				d2.setTitle("!");
				d2.setMessage(a_msg);
				d2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
			    });
		        d2.show();
			}
		});
    }

}
