/*
 * Splash screen that applies the saved orientation, plays one animation on the description and
 * logo, and when it ends opens HomeActivity and finishes itself.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welnenia.freerdpcore.presentation.HomeActivity;
import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNStartActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Called with this context before getOrientation is read; SENSOR is left unrequested, as
		// in the settings screen.
		GNSharedPreferences.getOrientationData(this);
		int value = GNSharedPreferences.getOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != value)
		{
			
			setRequestedOrientation(value);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		
		// One Animation object is attached to both views, so they run in step and its listener
		// drives the hand-off.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// splash finished: open the home screen
				Intent intent = new Intent(GNStartActivity.this, HomeActivity.class);
				startActivity(intent);
				// Finishing drops the splash from the back stack, so back from the home screen
				// does not return here.
				finish();
			}
		});
		View desc = findViewById(R.id.start_desc);
		View logo = findViewById(R.id.start_logo);
		desc.setAnimation(anim);
		logo.setAnimation(anim);
	}
	
}
