/*
 * Lets the user choose auto, landscape or portrait orientation. The three choices are stored as
 * separate boolean flags through GNSharedPreferences. The radio group listener clears all three,
 * sets the one picked, then requests the orientation held in GNSharedPreferences.cfgOrientation so
 * this screen turns at once. The listener is attached before the saved flags are loaded into the
 * buttons, so restoring a checked button also runs it and writes the same choice back.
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

import java.util.Map;

public class GNOrientationActivity extends Activity
{
    private GNTitleBar titleBar;
    private RadioButton btn_auto;
    private RadioButton btn_horizontal;
    private RadioButton btn_vertical;
    private RadioGroup optin_group;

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
        setContentView(R.layout.orientation_activity);

        titleBar = (GNTitleBar)findViewById(R.id.orientation_titleBar);
        btn_auto = (RadioButton)findViewById(R.id.orientation_radioBtn_auto);
        btn_horizontal = (RadioButton)findViewById(R.id.orientation_radioBtn_horizontal);
        btn_vertical = (RadioButton)findViewById(R.id.orientation_radioBtn_vertical);
        optin_group = (RadioGroup)findViewById(R.id.orientation_option_group);

        optin_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Clearing every flag first leaves at most one set; an id not matched below leaves
                // all three false.
                GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "auto", false);
                GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "landscape", false);
                GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "portrait", false);

                switch(checkedId)
                {
                    case (R.id.orientation_radioBtn_auto):
                        GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "auto", true);
                        // Requests the value in GNSharedPreferences.cfgOrientation right after the
                        // flag is written; GNDisplayActivity also requests the stored orientation
                        // again when this screen returns.
                        GNOrientationActivity.this.setRequestedOrientation(GNSharedPreferences.cfgOrientation);
                        break;
                    case (R.id.orientation_radioBtn_horizontal):
                        GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "landscape", true);
                        GNOrientationActivity.this.setRequestedOrientation(GNSharedPreferences.cfgOrientation);
                        break;
                    case (R.id.orientation_radioBtn_vertical):
                        GNSharedPreferences.setOrientationData(GNOrientationActivity.this, "portrait", true);
                        GNOrientationActivity.this.setRequestedOrientation(GNSharedPreferences.cfgOrientation);
                        break;
                    default: break;
                }
            }
        });

        // Labels use the same strings that GNDisplayActivity uses for its summary, so both screens
        // name the choices alike.
        btn_auto.setText(getResources().getString(R.string.auto));
        btn_horizontal.setText(getResources().getString(R.string.landscape));
        btn_vertical.setText(getResources().getString(R.string.portrait));

        // Each map value is unboxed to a boolean for setChecked.
        Map<String, Boolean> map = GNSharedPreferences.getOrientationData(GNOrientationActivity.this);
        btn_auto.setChecked(map.get("auto"));
        btn_horizontal.setChecked(map.get("landscape"));
        btn_vertical.setChecked(map.get("portrait"));

        titleBar.setRightButtonGone();
        titleBar.setTitleText(R.string.direction);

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
                GNOrientationActivity.this.finish();
            }
        });
    }
}
