/*
 * Shows the current resolution and orientation settings and opens the screen that edits each one.
 * Tapping a row starts GNResolutionActivity or GNOrientationActivity for a result. When either
 * returns, onActivityResult requests the stored orientation again and RefreshView reloads both
 * labels from GNSharedPreferences, so the summary tracks whatever the child screen saved. The
 * title bar's left button closes the screen.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

public class GNDisplayActivity extends Activity implements View.OnClickListener
{
    private GNTitleBar titleBar;
    private RelativeLayout mResolution;
    private RelativeLayout mDirection;
    private TextView mResolutionText;
    private TextView mDirectionText;
    private LinearLayout root;

    /**
     * One request code serves both child screens; onActivityResult does not tell them apart,
     * because both only need a refresh.
     */
    private static final int DISPLAY_REQUEST_CODE = 1000;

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
        setContentView(R.layout.dispaly_activity);

        titleBar = (GNTitleBar)findViewById(R.id.display_titleBar);
        titleBar.setRightButtonGone();
        titleBar.setTitleText(R.string.set_display);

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
                GNDisplayActivity.this.finish();
            }
        });



        mResolution = (RelativeLayout)findViewById(R.id.display_resolution);
        mDirection = (RelativeLayout)findViewById(R.id.display_direction);
        mResolution.setOnClickListener(this);
        mDirection.setOnClickListener(this);

        mResolutionText = (TextView)findViewById(R.id.display_resolution_optionText);
        mDirectionText = (TextView)findViewById(R.id.display_direction_optionText);

        // Fills the labels now, so both TextViews must be looked up before this call.
        RefreshView();

        root = (LinearLayout)findViewById(R.id.display_root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The orientation screen may have changed the setting while this one was covered, so it is
        // requested again here. Unlike onCreate, this also passes SCREEN_ORIENTATION_SENSOR
        // through.
        setRequestedOrientation(GNSharedPreferences.getOrientation());
        super.onActivityResult(requestCode, resultCode, data);
        RefreshView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each row opens its editor for a result; the result code and data are ignored, and only the
     * return matters.
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case (R.id.display_resolution):
            {
                Intent intent = new Intent(this, GNResolutionActivity.class);
                startActivityForResult(intent, DISPLAY_REQUEST_CODE);
                break;
            }
            case (R.id.display_direction):
            {
                Intent intent = new Intent(this, GNOrientationActivity.class);
                startActivityForResult(intent, DISPLAY_REQUEST_CODE);
                break;
            }
            default:break;
        }
    }

    private void RefreshView()
    {
        // A stored "auto" in any case is shown as the localized autosize string; any other value,
        // such as a size label, is shown as stored.
        String Resolution = GNSharedPreferences.getResolutionData(this);
        if (Resolution.equalsIgnoreCase("auto"))
            Resolution = getString(R.string.autosize);

        mResolutionText.setText(Resolution);

        String Direction = "";
        // Only landscape and portrait get their own label; every other orientation value, sensor
        // included, shows as auto.
        switch (GNSharedPreferences.getOrientation())
        {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                Direction = getString(R.string.landscape);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                Direction = getString(R.string.portrait);
                break;
            default:
                Direction = getString(R.string.auto);
                break;
        }

        mDirectionText.setText(Direction);
    }

}
