/*
 * Shows the About screen, applying the stored screen orientation first. The contact section is
 * hidden when the enabledemo string resource is exactly "false". The title bar shows no right
 * button, and only its left button does anything: it closes the screen.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNAboutActivity extends Activity {
    private GNTitleBar mTitleBar;
    private RelativeLayout mContack;
    private ImageView mLogo;
    private ViewGroup mExt;

    /**
     * The sensor orientation is left as it is; any other stored value is applied before the layout
     * is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int ori = GNSharedPreferences.getOrientation();
        if(ActivityInfo.SCREEN_ORIENTATION_SENSOR != ori) setRequestedOrientation(ori);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        mTitleBar = (GNTitleBar)findViewById(R.id.titleBar);
        mContack = (RelativeLayout)findViewById(R.id.about_contack_layout);
        String sEnable = getResources().getString(R.string.enabledemo);
        // The comparison is case-sensitive, so a value such as "False" keeps the contact section
        // visible.
        if(sEnable.equals("false") )
        {
        	mContack.setVisibility(View.GONE); 
        }
        mTitleBar.setRightButtonGone();
        mTitleBar.setTitleText(R.string.set_about);
        // Title and right-button clicks are left empty, so leaving the screen through the title
        // bar happens only through the left button.
        mTitleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {
            @Override
            public void titleOnClick(View v) {
            }

            @Override
            public void rightOnClick(View v) {
            }

            @Override
            public void leftOnClick(View v) {
                GNAboutActivity.this.finish();
            }
        });	
        
        mLogo = (ImageView)findViewById(R.id.about_logo);
        mExt = (ViewGroup)findViewById(R.id.about_ext);
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
}
