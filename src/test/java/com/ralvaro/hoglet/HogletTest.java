/*
 * Drives the game activity through Robolectric and checks what reaches the engine and what Android
 * shows for frame pacing, touches, keys, sound, music, purchases, store pages and alerts. Engine
 * calls are read back as log lines tagged engine. Each test starts from a freshly set up activity
 * with an empty log. Work the game posts to its main handler runs only when a test idles the main
 * looper, so tests call runLooper before reading a dialog or a started activity. The dialog
 * helpers always act on the latest alert dialog, so a click hits whichever dialog was shown last.
 */
package com.ralvaro.hoglet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvaro.hoglet.gu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import store.Billing;

@RunWith(RobolectricTestRunner.class)
public class HogletTest {
	/**
	 * Kept so a test can drive later lifecycle steps, such as pause, resume and destroy, on the
	 * same activity.
	 */
	private ActivityController<RalvaroHoglet> controller;
	private RalvaroHoglet game;
	private GameSurface surface;

	@Before
	public void start() {
		// setup runs create, start and resume, so by here onResume has resumed the surface and
		// posted the frame runnable.
		controller = Robolectric.buildActivity(RalvaroHoglet.class).setup();
		game = controller.get();
		surface = game.findViewById(R.id.glview);
		// Drops whatever setup logged, so a test's first engine() call lists only that test's own
		// calls.
		ShadowLog.clear();
	}

	/** What the engine's stand-in logged since the last call. */
	private List<String> engine() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			lines.add(item.msg);
		}
		// Clearing after each read makes successive calls return separate lists, so one call per
		// step checks that step alone.
		ShadowLog.clear();
		return lines;
	}

	private static void runLooper() {
		// Runs the tasks already due on the main looper, such as dialogs and intents posted to the
		// game's handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void draw(GameSurface surface, int frames) {
		for (int i = 0; i < frames; i++) {
			surface.onDrawFrame(null);
		}
	}

	/** Draws frames in all, the last past the one-second window, which it closes. */
	private static void window(GameSurface surface, int frames) throws InterruptedException {
		draw(surface, frames - 1);
		// Sleeping past one second means the frame drawn next closes the old window; that closing
		// frame still renders at the old estimate and is counted in the new window.
		Thread.sleep(1100);
		draw(surface, 1);
	}

	private static AlertDialog click(int button) {
		// Clicking may show a new dialog, so the latest dialog is read again after the looper has
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		runLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private String viewed() {
		// getNextStartedActivity consumes the intent, so successive calls check pages opened in
		// order.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void startShowsTheSurfaceAndInitsTheEngine() {
		assertEquals(surface, shadowOf(game).getContentView());
		// The surface draws only when asked, which is why the activity's frame runnable requests
		// renders.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, surface.getRenderMode());
		assertNotNull(GameSurface.m_soundPool);
		// onResume posted the frame runnable, and it stays queued until onPause removes it.
		assertTrue(RalvaroHoglet.handler.hasCallbacks(game.m_frame));
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, 800, 480);
		assertEquals(Arrays.asList("nativeInit", "nativeResize 800 480"), engine());
	}

	@Test
	public void framesFollowTheEstimateRules() throws InterruptedException {
		// A first window under 10 frames falls back to a best of 0: nothing is drawn.
		window(surface, 3);
		draw(surface, 1);
		assertEquals(Arrays.asList(), engine());
		// Over 30 frames (45, with the one before) is capped at 30.
		window(surface, 44);
		draw(surface, 1);
		assertEquals(Arrays.asList("nativeRender 30.0"), engine());
		// Between 10 and 30 frames is taken as it is.
		window(surface, 19);
		draw(surface, 1);
		assertEquals("nativeRender 20.0", engine().get(19));
		// Under 10 frames falls back to the best so far.
		window(surface, 2);
		draw(surface, 1);
		assertEquals("nativeRender 30.0", engine().get(2));
		// A frame already in progress draws nothing.
		RalvaroHoglet.m_nSync = 1;
		draw(surface, 1);
		// The field is static, so it is reset before any later draw in this or another test.
		RalvaroHoglet.m_nSync = 0;
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void pauseResumeAndClose() throws InterruptedException {
		// Robolectric's media player needs info for a source before it can prepare; every source
		// is given a one-second clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameSurface.mu_sndPlayBackground("BGM_main");
		MediaPlayer music = GameSurface.m_mediaPlayer;
		// This window leaves the estimate that the frame drawn after resume reports as 15.0.
		window(surface, 15);
		// Discards this window's render lines, so the pause check sees only what the pause caused.
		engine();

		controller.pause();
		// nativePause shows up on the first draw after the pause, and that draw renders nothing.
		draw(surface, 1);
		assertEquals(Arrays.asList("nativePause"), engine());
		assertFalse(music.isPlaying());
		assertNull(GameSurface.m_mediaPlayer);
		assertFalse(RalvaroHoglet.handler.hasCallbacks(game.m_frame));

		controller.resume();
		draw(surface, 1);
		assertEquals(Arrays.asList("nativeResume", "nativeRender 15.0"), engine());

		controller.pause().stop().destroy();
		// The pause logs first, so nativeDestroy is the second line.
		assertEquals("nativeDestroy", engine().get(1));
		assertNull(GameSurface.m_soundPool);
	}

	/**
	 * Builds one pointer per x,y pair, with ids from 0; for a pointer down or up, the caller puts
	 * the pointer index into the action.
	 */
	private static MotionEvent fingers(int action, int... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touch() {
		// The pointer index sits in the action's upper bits, so 1 shifted marks the second finger
		// and 2 the third.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int thirdDown = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 20));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 15, 25));
		surface.dispatchTouchEvent(fingers(secondDown, 15, 25, 30, 40));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 16, 26, 31, 41));
		surface.dispatchTouchEvent(fingers(thirdDown, 16, 26, 31, 41, 50, 60));
		surface.dispatchTouchEvent(fingers(secondUp, 17, 27, 32, 42));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 18, 28));
		// The three-finger down is absent from the expected lines: only one- and two-finger events
		// reach the engine here, the latter with both positions.
		assertEquals(Arrays.asList("nativeEvent1 3 10 20", "nativeEvent1 5 15 25", "nativeEvent2 6 15 25 30 40",
				"nativeEvent2 8 16 26 31 41", "nativeEvent2 7 17 27 32 42", "nativeEvent1 4 18 28"), engine());
	}

	@Test
	public void keys() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// The press and release of volume up together raise the music stream one step, from 5 to
		// 6, and volume down takes it back.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The surface leaves keys it does not handle, such as A, unconsumed.
		assertFalse(surface.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Exit ?", message(ShadowAlertDialog.getLatestAlertDialog()));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		// A back release on its own opens the exit dialog again.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void soundEffects() {
		ShadowSoundPool pool = shadowOf(GameSurface.m_soundPool);
		GameSurface.mu_sndPlay("sound_death");
		int loaded = GameSurface.SOUND_Death;
		// Names match regardless of case, and the second play reuses the id loaded by the first.
		GameSurface.mu_sndPlay("SOUND_DEATH");
		assertEquals(loaded, GameSurface.SOUND_Death);
		assertEquals(2, pool.getResourcePlaybacks(R.raw.sound_death).size());

		pool.clearPlayed();
		GameSurface.mu_sndPlay("SOUND_Unknown");
		// The loop relies on the sound resources having consecutive ids between these two.
		for (int sound = R.raw.sound_actmedal_use; sound <= R.raw.sound_warning; sound++) {
			assertFalse(pool.wasResourcePlayed(sound));
		}

		controller.pause().stop().destroy();
		// A new activity builds a new pool, so sounds play again after the old pool was released
		// on destroy.
		Robolectric.buildActivity(RalvaroHoglet.class).setup();
		GameSurface.mu_sndPlay("SOUND_Death");
		assertTrue(shadowOf(GameSurface.m_soundPool).wasResourcePlayed(R.raw.sound_death));
	}

	@Test
	public void backgroundMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameSurface.mu_sndPlayBackground("bgm_main");
		MediaPlayer main = GameSurface.m_mediaPlayer;
		assertTrue(main.isPlaying());
		assertTrue(main.isLooping());
		assertEquals(R.raw.bgm_main, shadowOf(main).getSourceResId());

		GameSurface.mu_sndPlayBackground("BGM_StoryBOSS");
		MediaPlayer boss = GameSurface.m_mediaPlayer;
		// Switching tracks releases the previous player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(main).getState());
		assertEquals(R.raw.bgm_storyboss, shadowOf(boss).getSourceResId());

		GameSurface.mu_sndPlayBackground("BGM_Unknown");
		// An unknown name keeps the current track playing.
		assertEquals(boss, GameSurface.m_mediaPlayer);
		assertTrue(boss.isPlaying());

		GameSurface.mu_sndStopBackground("");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(boss).getState());
		assertNull(GameSurface.m_mediaPlayer);
	}

	@Test
	public void purchaseUnpaidShowsBillingNotSupported() {
		GameSurface.mu_buyItem("3");
		runLooper();
		assertEquals("4.99 $(USD) for 80 Exps \n Continue ?", message(ShadowAlertDialog.getLatestAlertDialog()));
		AlertDialog notSupported = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.billing_not_supported_title), shadowOf(notSupported).getTitle());
		assertEquals(game.getString(R.string.billing_not_supported_message), message(notSupported));
		assertEquals(game.getString(R.string.learn_more), notSupported.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.help_url), viewed());
		// While Billing answers unpaid, nothing reaches the engine.
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void purchasePaidReachesTheEngine() {
		// The paid flag is static, so finally resets it even when an assertion fails.
		Billing.answerPaid(true);
		try {
			GameSurface.mu_buyItem("MEDAL");
			runLooper();
			click(AlertDialog.BUTTON_POSITIVE);
		} finally {
			Billing.answerPaid(false);
		}
		// MEDAL selects hoglet08, and buy passes 8 on to the engine as user event 10000.
		assertEquals(Arrays.asList("nativeUserEvent 10000 8 0"), engine());
	}

	@Test
	public void purchaseKeysAndNo() {
		// Each key sets PID at once, before the looper runs; the table pairs each key with the
		// product it selects.
		String[][] keys = { { "0", "hoglet01" }, { "5", "hoglet06" }, { "medal", "hoglet08" }, { "7", "hoglet07" } };
		for (String[] key : keys) {
			GameSurface.mu_buyItem(key[0]);
			assertEquals(key[1], game.PID);
		}
		runLooper();
		// The latest dialog belongs to the last key, because each call captured its own product
		// and message when it posted.
		assertEquals("0.99 $(USD) for Revive \n Continue ?", message(ShadowAlertDialog.getLatestAlertDialog()));
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		click(AlertDialog.BUTTON_NEGATIVE);
		// Answering No closes the dialog without opening another.
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(Arrays.asList(), engine());
	}

	@Test
	public void storePagesAndFacebook() {
		GameSurface.mu_go_tstore("");
		runLooper();
		assertEquals("market://details?id=com.ralvaro.hoglet.gu", viewed());
		GameSurface.mu_go_more("");
		runLooper();
		assertEquals("market://search?q=pub:example", viewed());
		GameSurface.PORT_linkFaceBook();
		runLooper();
		assertEquals("http://www.facebook.com/example", viewed());
	}

	@Test
	public void alertsShowTheirOwnMessages() {
		// Two alerts in a row each keep their own text, since each post carries its own message.
		GameSurface.PORT_sysAlertMsg("first");
		GameSurface.PORT_sysAlertMsg("second");
		runLooper();
		List<Dialog> alerts = ShadowAlertDialog.getShownDialogs();
		assertEquals("!", shadowOf(alerts.get(0)).getTitle());
		assertEquals("first", message((AlertDialog) alerts.get(0)));
		assertEquals("second", message((AlertDialog) alerts.get(1)));
	}

	@Test
	public void clockAndBanner() {
		long before = System.currentTimeMillis();
		// The clock reads wall time in milliseconds.
		double now = GameSurface.mu_GetCurrentTime("");
		assertTrue(before <= now && now <= System.currentTimeMillis());
		GameSurface.mu_ShowBanner(1);
		// The banner call is only logged, under the tag CHI.
		assertEquals("mu_ShowBanner:1", ShadowLog.getLogsForTag("CHI").get(0).msg);
	}
}
