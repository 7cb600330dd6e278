// STAND-IN (see README): replaces the RDP protocol engine and the RDP server; no protocol, no network.
package rdpengine;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Map;

/**
 * STAND-IN for the RDP protocol engine (the native library's outside part) and the RDP server
 * behind it. No protocol and no network: a session "connects" when its settings name a host,
 * its screen is a plain picture of the requested size, a click is marked where it lands, and
 * closing reports the session disconnected.
 */
public class RdpEngine {

	public interface Listener {
		void onConnectionSuccess(Bitmap screen);

		void onConnectionFailure(String reason);

		/** A region of the screen changed. */
		void onGraphicsUpdate(int x, int y, int width, int height);

		void onDisconnected();
	}

	private static final int SCREEN_COLOR = Color.rgb(0, 90, 160);
	private static final int CLICK_COLOR = Color.YELLOW;
	private static final int CLICK_MARK_SIZE = 9;

	private final Listener listener;
	private Bitmap screen;

	public RdpEngine(Listener listener) {
		this.listener = listener;
	}

	/** settings: the GNR names in lower case, e.g. "full address" = "host:port". */
	public boolean connect(Map<String, String> settings, int width, int height) {
		String address = settings.get("full address");
		if (address == null || address.trim().isEmpty()) {
			listener.onConnectionFailure("The connection settings name no host");
			return false;
		}
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.eraseColor(SCREEN_COLOR);
		listener.onConnectionSuccess(screen);
		return true;
	}

	public void sendClick(int x, int y) {
		if (screen == null)
			return;
		int left = Math.max(0, x - CLICK_MARK_SIZE / 2);
		int top = Math.max(0, y - CLICK_MARK_SIZE / 2);
		int right = Math.min(screen.getWidth(), left + CLICK_MARK_SIZE);
		int bottom = Math.min(screen.getHeight(), top + CLICK_MARK_SIZE);
		for (int px = left; px < right; px++)
			for (int py = top; py < bottom; py++)
				screen.setPixel(px, py, CLICK_COLOR);
		listener.onGraphicsUpdate(left, top, right - left, bottom - top);
	}

	public void close() {
		screen = null;
		listener.onDisconnected();
	}
}
