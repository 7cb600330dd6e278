// STAND-IN (see README): replaces the third-party camera QR-code scanner; no camera, no scanning.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the third-party camera QR-code scanner, which no registry serves; there is no
 * camera here. The screen closes at once without a result. The scanner's real result, handed back
 * to the caller of startActivityForResult, carries the extras server, port, user, pwd and
 * CustomLabel.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
