package com.ralvaro.hoglet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.ralvaro.hoglet.gu.R;

import store.Billing;

public class RalvaroHoglet extends Activity {
	static {
		System.loadLibrary("hoglet");
	}

	/**
	 * The running game, and the handler on its main thread, which the engine's calls post to.
	 */
	static RalvaroHoglet self;
	static Handler handler;
	/**
	 * 1 while GameSurface draws a frame.
	 */
	static int m_nSync = 0;

	String PID;
	String inapp_msg;
	String sys_msg;
	private GameSurface m_surface;

	/**
	 * The surface renders only when asked, so this asks it for a frame about 30 times a second
	 * while the game is in front.
	 */
	final Runnable m_frame = new Runnable() {
		public void run() {
			m_surface.requestRender();
			handler.postDelayed(this, 33);
		}
	};

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		self = this;
		handler = new Handler();
		setContentView(R.layout.main);
		m_surface = (GameSurface) findViewById(R.id.glview);
	}

	@Override
	protected void onResume () {
		super.onResume();
		m_surface.onResume();
		handler.post(m_frame);
	}

	@Override
	protected void onPause () {
		handler.removeCallbacks(m_frame);
		m_surface.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy () {
		m_surface.onDestroy();
		super.onDestroy();
	}

	void exitActivity () {
		finish();
	}

	/**
	 * Asks whether to buy PID for inapp_msg. The engine calls this from its own thread, so the
	 * dialog is shown on the handler, with the product and message taken now.
	 */
	void callPopPurchasingDialog () {
		final String pid = PID;
		final String msg = inapp_msg;
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder d2 = new AlertDialog.Builder(RalvaroHoglet.this);
				d2.setMessage(msg);
				d2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						buy(pid);
					}
				});
				d2.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				d2.show();
			}
		});
	}

	/**
	 * A paid product goes to the engine by its number: hoglet01 gives 1, hoglet08 gives 8.
	 */
	private void buy ( String a_pid ) {
		if ( Billing.purchase(a_pid) ) {
			m_surface.onPurchase(Integer.parseInt(a_pid.substring("hoglet".length())));
			return;
		}
		AlertDialog.Builder d2 = new AlertDialog.Builder(this);
		d2.setTitle(R.string.billing_not_supported_title);
		d2.setMessage(R.string.billing_not_supported_message);
		d2.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				view(getString(R.string.help_url));
			}
		});
		d2.show();
	}

	void goViewPage () {
		view("market://details?id=com.ralvaro.hoglet.gu");
	}

	void goMore () {
		view("market://search?q=pub:example");
	}

	private void view ( final String url ) {
		handler.post(new Runnable() {
			public void run() {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
