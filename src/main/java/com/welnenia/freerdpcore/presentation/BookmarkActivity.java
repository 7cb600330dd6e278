/*
 * A form screen that loads a manual bookmark when the conRef extra names a saved one, fills the
 * five fields from it, and, when the title bar's right button is pressed, validates the input and
 * writes it back through the shared gateway. An unmatched or absent reference leaves a fresh
 * ManualBookmark with the default port, which save() inserts. A loaded bookmark keeps its positive
 * id and is updated instead. The left button closes the screen without saving.
 */
package com.welnenia.freerdpcore.presentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.presentation.GNTitleBar;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.domain.ManualBookmark;
import com.welnenia.freerdpcore.services.BookmarkBaseGateway;

import aldaza.rdp.aldaza.esl.R;

/**
 * The server editor: a "conRef" of a saved bookmark edits it, anything else adds a new one.
 */
public class BookmarkActivity extends Activity {
	private EditText accountName;
	private EditText accountServer;
	private EditText accountPort;
	private EditText userName;
	private EditText userPassword;
	private BookmarkBase bookmark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any stored value other than SCREEN_ORIENTATION_SENSOR pins the screen to that
		// orientation; the sensor value leaves rotation as it is.
		int orientation = GNSharedPreferences.getOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != orientation) {
			setRequestedOrientation(orientation);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_activity);

		GNTitleBar titleBar = (GNTitleBar) findViewById(R.id.add_user_titleBar);
		accountName = (EditText) findViewById(R.id.account_name);
		accountServer = (EditText) findViewById(R.id.account_server);
		accountPort = (EditText) findViewById(R.id.account_port);
		userName = (EditText) findViewById(R.id.user_name);
		userPassword = (EditText) findViewById(R.id.user_passWord);

		String refStr = getIntent().getStringExtra("conRef");
		if (ConnectionReference.isManualBookmarkReference(refStr)) {
			bookmark = GlobalApp.getManualBookmarkGateway().findById(
					ConnectionReference.getManualBookmarkId(refStr));
		}
		// This branch also covers a reference whose bookmark has since been deleted, because
		// findById then returns null.
		if (bookmark == null) {
			bookmark = new ManualBookmark();
			accountPort.setText(R.string.default_port);
		} else {
			accountName.setText(bookmark.getLabel());
			accountServer.setText(((ManualBookmark) bookmark.get()).getHostname());
			accountPort.setText(String.valueOf(((ManualBookmark) bookmark.get()).getPort()));
			userName.setText(bookmark.getUsername());
			userPassword.setText(bookmark.getPassword());
		}

		titleBar.setTitleText(R.string.add_user);
		titleBar.setRightButtonText(R.string.save);
		titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {
			@Override
			public void titleOnClick(View v) {
			}

			@Override
			public void leftOnClick(View v) {
				finish();
			}

			@Override
			public void rightOnClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String label = accountName.getText().toString().trim();
		String hostname = accountServer.getText().toString().trim();
		String port = accountPort.getText().toString().trim();
		String username = userName.getText().toString().trim();
		// The password is not trimmed, so its spaces are kept, and a password made only of spaces
		// passes the empty check.
		String password = userPassword.getText().toString();
		// Zero means no field is empty. The checks run in form order, so only the first empty
		// field is reported; for example, a blank label hides a blank host.
		int emptyMessage = 0;
		if (label.isEmpty())
			emptyMessage = R.string.servername_empty;
		else if (hostname.isEmpty())
			emptyMessage = R.string.serveraddress_empty;
		else if (port.isEmpty())
			emptyMessage = R.string.serverport_empty;
		else if (username.isEmpty())
			emptyMessage = R.string.account_empty;
		else if (password.isEmpty())
			emptyMessage = R.string.password_empty;
		if (emptyMessage != 0) {
			Toast.makeText(this, emptyMessage, Toast.LENGTH_SHORT).show();
			return;
		}

		bookmark.setLabel(label);
		((ManualBookmark) bookmark.get()).setHostname(hostname);
		((ManualBookmark) bookmark.get()).setPort(Integer.parseInt(port));
		bookmark.setUsername(username);
		bookmark.setPassword(password);

		BookmarkBaseGateway gateway = GlobalApp.getManualBookmarkGateway();
		// Database ids start at 1, so a positive id means the bookmark came from findById or from
		// an earlier insert, which stores the new id.
		if (bookmark.getId() > 0)
			gateway.update(bookmark);
		else
			gateway.insert(bookmark);
		finish();
	}
}
