/*
 * Help screen with two rows that open web pages, the home page and a feedback page. Both URLs come
 * from string resources and go into ACTION_VIEW intents, so a browser or other viewer handles
 * them. The feedback row is hidden when the enabledemo and enablethirdpartyauth resources both
 * read "false". The title bar's left button closes the screen.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNHelpActivity extends Activity implements View.OnClickListener
{
    private RelativeLayout mWebsite;
    private RelativeLayout mFeedback;
    private LinearLayout root;
    private GNTitleBar titleBar;

    protected void onCreate(Bundle savedInstanceState)
    {
        // A fixed orientation from the settings is requested before super.onCreate;
        // SCREEN_ORIENTATION_SENSOR is not requested.
        int cfgOrientation = GNSharedPreferences.getOrientation();
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != cfgOrientation)
        {
            this.setRequestedOrientation(cfgOrientation);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        titleBar = (GNTitleBar)findViewById(R.id.help_titleBar);
        mWebsite = (RelativeLayout)findViewById(R.id.help_website);
        mFeedback = (RelativeLayout)findViewById(R.id.help_feedback);
        
        String  sEnableDemo = getResources().getString(R.string.enabledemo);
        String  sEnableThird = getResources().getString(R.string.enablethirdpartyauth);
        
        // This is an exact, case-sensitive match: the row stays visible if either string is
        // anything other than "false".
        if(sEnableDemo.equals("false") && sEnableThird.equals("false"))
        	mFeedback.setVisibility(View.GONE);

        titleBar.setRightButtonGone();
        titleBar.setTitleText(R.string.set_help);

        titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener()
        {

            public void titleOnClick(View v)
            {
            }

            public void rightOnClick(View v)
            {
            }

            public void leftOnClick(View v)
            {
            	GNHelpActivity.this.finish();
            }
        });

        mWebsite.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        root = (LinearLayout)findViewById(R.id.help_root);
    }

    /**
     * Each row builds a fresh ACTION_VIEW intent from a resource URL; any other view id does
     * nothing.
     */
    public void onClick(View v)
    {
        Intent intent;
        switch(v.getId())
        {
            case (R.id.help_website):
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.homepage)));
                startActivity(intent);
            break;
            case (R.id.help_feedback):
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.opinionpage)));
                startActivity(intent);
            break;
        }
    }

}
