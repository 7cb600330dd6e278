/*
 * The remote-session screen. A background thread obtains GNR content, either fetched from a
 * shortcut's link or by polling a download, and hands it to openSession on the UI thread, which
 * sizes the screen and opens a session through LibWelneNia. The returned instance is kept in
 * session, where -1 means none, and it controls clicks, back handling and cleanup in onDestroy.
 * Engine callbacks show the remote bitmap, redraw it, report a failure in a dialog that finishes
 * the activity, or finish the activity on disconnect.
 */
package com.welnenia.freerdpcore.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNSharedPreferences;
import com.welnenia.freerdpcore.services.LibWelneNia;

import aldaza.rdp.aldaza.esl.R;
import rdpengine.RdpEngine;

/**
 * The remote session of one application: its GNR content comes from the application list's
 * download or, when started from a shortcut, from the shortcut's link.
 */
public class SessionActivity extends Activity implements RdpEngine.Listener {
	/**
	 * Together the two poll limits give 300 checks spaced 100 ms apart, about 30 seconds in total,
	 * before waitForGnrContent gives up.
	 */
	private static final int GNR_POLL_MS = 100;
	private static final int GNR_POLL_TIMES = 300;

	private GNAppUtil appUtil;
	private ImageView sessionView;
	private long session = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int orientation = GNSharedPreferences.getOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != orientation) {
			setRequestedOrientation(orientation);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);

		sessionView = (ImageView) findViewById(R.id.sessionView);
		// With zoom enabled, the gesture detector separates single taps from double taps and
		// delays a click until a second tap is ruled out. Otherwise every finger lift clicks at
		// once.
		final boolean zoomOnDoubleTap = "true".equals(GNSharedPreferences.getConversationStatusByKey(this, "clickscale"));
		final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				click(event);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				toggleZoom(event.getX(), event.getY());
				return true;
			}
		});
		sessionView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (zoomOnDoubleTap)
					taps.onTouchEvent(event);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					click(event);
				// Consuming every event, including ACTION_DOWN, keeps the view receiving the rest
				// of each gesture.
				return true;
			}
		});

		appUtil = GNAppUtil.getInstance(this);
		final Intent intent = getIntent();
		final boolean bQuickLink = GNAppUtil.ShortCut_Action.equals(intent.getAction());
		appUtil.setQuickLink(bQuickLink);
		// Fetching and polling block, so they run off the UI thread; only the call to openSession,
		// which touches views, is posted back to the UI thread.
		new Thread() {
			@Override
			public void run() {
				final String content = bQuickLink
						? appUtil.getGnrFromUrl(intent.getStringExtra(GNAppUtil.ShortCut_GNLink))
						: waitForGnrContent();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openSession(content);
					}
				});
			}
		}.start();
	}

	/** Waits for the download that the application list started. */
	private String waitForGnrContent() {
		for (int i = 0; i < GNR_POLL_TIMES; i++) {
			String content = appUtil.getGnrContent();
			// Content longer than 32 characters counts as ready. A non-empty error ends the wait
			// early and returns whatever content is current, even null.
			if ((content != null && content.length() > 32) || !appUtil.getErrorInfo().isEmpty())
				return content;
			try {
				Thread.sleep(GNR_POLL_MS);
			} catch (InterruptedException e) {
				// An interruption is treated like a timeout: null leads openSession to show the
				// failure message.
				return null;
			}
		}
		return null;
	}

	/** Clicks at the remote point under the finger, whether the view fits or zooms the picture. */
	private void click(MotionEvent event) {
		if (session < 0)
			return;
		Matrix inverse = new Matrix();
		// The image matrix maps bitmap pixels to view coordinates, so its inverse takes the touch
		// back to the remote picture. For example, with a fit scale of 0.5 and no offset, a tap at
		// (100, 40) clicks the remote point (200, 80).
		sessionView.getImageMatrix().invert(inverse);
		float[] point = { event.getX(), event.getY() };
		inverse.mapPoints(point);
		LibWelneNia.sendClick(session, (int) point[0], (int) point[1]);
	}

	/** Zooms the picture by the stored rate around the point, or shows the whole picture again. */
	private void toggleZoom(float x, float y) {
		// The MATRIX scale type marks the zoomed state, so a second double tap returns the view to
		// FIT_CENTER.
		if (sessionView.getScaleType() == ImageView.ScaleType.MATRIX) {
			sessionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return;
		}
		float rate = Float.parseFloat(GNSharedPreferences.getConversationStatusByKey(this, "scalerate"));
		// Starting from the current fitted matrix and scaling about the tap point keeps that point
		// fixed on screen. With rate 2, a tap at (300, 200) stays at (300, 200) while the rest of
		// the picture spreads out from it.
		Matrix zoomed = new Matrix(sessionView.getImageMatrix());
		zoomed.postScale(rate, rate, x, y);
		sessionView.setScaleType(ImageView.ScaleType.MATRIX);
		sessionView.setImageMatrix(zoomed);
	}

	private void openSession(String content) {
		// The background result can arrive after the user has left, and no session is opened in
		// that case.
		if (isFinishing())
			return;
		String error = appUtil.getErrorInfo();
		// Content equal to the error text is treated as a failure too, along with missing content
		// and content of 32 characters or fewer.
		if (content == null || content.length() <= 32 || content.equals(error)) {
			// An empty error text falls back to the generic connection-failure message.
			showError(error.isEmpty() ? getString(R.string.error_connection_failure) : error);
			return;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		String resolution = GNSharedPreferences.getResolutionData(this);
		// A stored resolution such as 1280x720 overrides the display size: splitting on x gives
		// width 1280 and height 720. The value auto, in any letter case, keeps the display's pixel
		// size.
		if (!resolution.equalsIgnoreCase("auto")) {
			String[] size = resolution.split("x");
			width = Integer.parseInt(size[0]);
			height = Integer.parseInt(size[1]);
		}
		// newSession returns -1 when the engine cannot connect, which leaves session at its "no
		// session" value.
		session = LibWelneNia.newSession(content, width, height, this);
	}

	private void showError(String message) {
		// The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	public void onConnectionSuccess(Bitmap screen) {
		sessionView.setImageBitmap(screen);
	}

	@Override
	public void onConnectionFailure(String reason) {
		showError(getString(R.string.error_connection_failure) + "\n" + reason);
	}

	@Override
	public void onGraphicsUpdate(int x, int y, int width, int height) {
		// The whole view is redrawn; the changed rectangle is not used.
		sessionView.invalidate();
	}

	@Override
	public void onDisconnected() {
		// Resetting session before finishing keeps onDestroy from closing an instance that has
		// already ended.
		session = -1;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Without a session, back leaves the screen normally. With a session, back closes it,
		// after a confirmation when the exit_before preference is true, and does not finish the
		// activity itself.
		if (session < 0)
			super.onBackPressed();
		else if ("true".equals(GNSharedPreferences.getConversationStatusByKey(this, "exit_before")))
			new AlertDialog.Builder(this).setTitle(R.string.information).setIcon(R.drawable.icon)
					.setMessage(R.string.dlg_msg_exit)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LibWelneNia.closeSession(session);
						}
					}).setNegativeButton(R.string.no, null).show();
		else
			LibWelneNia.closeSession(session);
	}

	@Override
	protected void onDestroy() {
		// Closes a session that is still open, whatever route the activity takes to being
		// destroyed.
		if (session >= 0)
			LibWelneNia.closeSession(session);
		super.onDestroy();
	}
}
