package com.ralvaro.hoglet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: Robolectric plays Android and this class its GL thread, which draws a frame
 * each time the game asks for one, for three seconds. The engine's stand-in logs what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HogletStart {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		RalvaroHoglet game = Robolectric.buildActivity(RalvaroHoglet.class).setup().get();
		GameSurface surface = (GameSurface) game.findViewById(com.ralvaro.hoglet.gu.R.id.glview);
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, 800, 480);
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(33, java.util.concurrent.TimeUnit.MILLISECONDS);
			surface.onDrawFrame(null);
			Thread.sleep(33);
		}
	}
}
