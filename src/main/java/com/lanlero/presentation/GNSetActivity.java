/*
 * Settings screen whose rows (display, conversation, cache, log, help, about) each open their own
 * activity through one shared click handler. onCreate applies the saved orientation, wires the
 * rows and the title bar, then fills the cache-path label through RefreshView. Only the display
 * row is started for a result, and onActivityResult then re-reads orientation and path so changes
 * show on return.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNSetActivity extends Activity {

	private GNTitleBar titleBar;
	private RelativeLayout layout_display;
	private RelativeLayout layout_conversation;
	private RelativeLayout layout_cache;
	private RelativeLayout layout_log;
	private RelativeLayout layout_about;
	private TextView textview_path_value;
	private RelativeLayout layout_help;
	private LinearLayout root;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The saved orientation is requested before super.onCreate and setContentView, so the
		// window starts in it; SCREEN_ORIENTATION_SENSOR is skipped here and the activity keeps
		// its current setting.
		int value = GNSharedPreferences.getOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != value)
		{
			
			setRequestedOrientation(value);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		titleBar = (GNTitleBar) findViewById(R.id.set_titleBar);
		layout_display = (RelativeLayout) findViewById(R.id.set_display);
		layout_conversation = (RelativeLayout) findViewById(R.id.set_conversation);
		layout_cache = (RelativeLayout) findViewById(R.id.set_cache);
		layout_log = (RelativeLayout) findViewById(R.id.set_app_log);
		layout_help = (RelativeLayout) findViewById(R.id.set_help);
		textview_path_value = (TextView) findViewById(R.id.cache_value_textview);
		
		String _enableThirdPartyAuth = getResources().getString(R.string.enablethirdpartyauth);
		
		// Both flags are string resources compared as exact text: help is hidden when enabledemo
		// is "false" or enablethirdpartyauth is "true", so a value like "False" counts as neither.
		// The separator is hidden too, leaving no stray divider.
		if (getResources().getString(R.string.enabledemo).equals("false") || _enableThirdPartyAuth.equals("true"))
		{
			layout_help.setVisibility(View.GONE);
			
			TextView layout_help_seg = (TextView)findViewById(R.id.set_help_seg);
			layout_help_seg.setVisibility(View.GONE);
		}
		
		layout_about = (RelativeLayout) findViewById(R.id.set_about);
		
		// One listener serves all six rows and dispatches on the clicked view's id, so each row
		// must keep an id matched in ListClickListener.
		ListClickListener listener = new ListClickListener();
		layout_display.setOnClickListener(listener);
		layout_conversation.setOnClickListener(listener);
		layout_cache.setOnClickListener(listener);
		layout_log.setOnClickListener(listener);
		layout_help.setOnClickListener(listener);
		layout_about.setOnClickListener(listener);
		
		
		
		// Only the left button acts, closing the screen; title and right clicks do nothing.
		titleBar.setRightButtonGone();
		titleBar.setTitleText(R.string.set);
		titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {

			@Override
			public void titleOnClick(View view) {
			}

			@Override
			public void rightOnClick(View view) {
			}

			@Override
			public void leftOnClick(View view) {
				finish();
			}
		});
		
		// Must follow the lookup of textview_path_value above, since it writes straight into that
		// view.
		RefreshView();
		
		root = (LinearLayout)findViewById(R.id.set_root);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code and, unlike onCreate, also applies SCREEN_ORIENTATION_SENSOR.
		setRequestedOrientation(GNSharedPreferences.getOrientation());
		RefreshView();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void RefreshView()
	{
		// The stored path goes through getGNESLPathAlias first, so the label shows that mapping's
		// result, not the raw value.
		String relativePath = GNSharedPreferences.getSyncFilePath(this);
		relativePath = GNSharedPreferences.getGNESLPathAlias(this, relativePath);
		textview_path_value.setText(relativePath);
	}
	
	class ListClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.set_display:
				intent.setClass(GNSetActivity.this, GNDisplayActivity.class);
				// Request code 100 routes the return into onActivityResult; rows started with
				// plain startActivity get no refresh.
				startActivityForResult(intent, 100);
				break;
			case R.id.set_conversation:
				intent.setClass(GNSetActivity.this, GNConversationActivity.class);
				startActivity(intent);
				break;
			case R.id.set_cache:
				intent.setClass(GNSetActivity.this, GNExplorerActivity.class);
				startActivity(intent);
				break;
			case R.id.set_app_log:
				intent.setClass(GNSetActivity.this, GNAppLogActivity.class);
				startActivity(intent);
				break;
			case R.id.set_help:
				intent.setClass(GNSetActivity.this, GNHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.set_about:
				intent.setClass(GNSetActivity.this, GNAboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}
	
}
