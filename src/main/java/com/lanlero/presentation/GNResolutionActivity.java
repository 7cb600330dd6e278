/*
 * Lets the user pick a resolution from the radio buttons in resolution_group and stores either
 * "auto" or the chosen button's label under the Resolution key. On load, the stored label is
 * matched back against the button text, so each button's text is also its saved value. Because the
 * listener is attached first, checking the saved button on load stores it again.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNResolutionActivity extends Activity
{
    private GNTitleBar titleBar;
    private RadioGroup group;
    private RadioButton autosize;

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
        setContentView(R.layout.resolution_activity);
        titleBar = (GNTitleBar)findViewById(R.id.resolution_titleBar);
        autosize = (RadioButton)findViewById(R.id.autosize);

        group = (RadioGroup)findViewById(R.id.resolution_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // checkedId is -1 when the group is cleared; the lookup then returns null and
                // nothing is saved.
                RadioButton rb = (RadioButton)findViewById(checkedId);
                if(rb != null)
                {
                    if(R.id.autosize == checkedId)
                        GNSharedPreferences.setResolutionData(GNResolutionActivity.this,"Resolution", "auto");
                    else
                        GNSharedPreferences.setResolutionData(GNResolutionActivity.this, "Resolution", rb.getText().toString());
                }
            }});

        // A stored "auto" in any case checks autosize. Otherwise a button is checked only when its
        // label equals the stored text exactly, so a stored 1024x768 matches only a button
        // labelled 1024x768, and no match checks nothing here.
        String Resolution = GNSharedPreferences.getResolutionData(this);
        for(int i=0; i < group.getChildCount(); i++)
        {
        	if(Resolution.compareToIgnoreCase("auto") == 0)
        	{
        		autosize.setChecked(true);
        		continue;
        	}
            Object obj = group.getChildAt(i);
            if(obj instanceof RadioButton)
            {
                RadioButton rb = (RadioButton) obj;
                if (rb.getText().toString().compareTo(Resolution) == 0)
                {
                    rb.setChecked(true);
                }
            }
        }

        titleBar.setRightButtonGone();
        titleBar.setTitleText(R.string.resolution);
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
                GNResolutionActivity.this.finish();
            }
        });
    }
}
