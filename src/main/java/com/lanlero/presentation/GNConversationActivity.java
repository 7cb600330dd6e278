/*
 * Shows and edits the session options, six on/off switches and a zoom rate from 2 to 5, all kept
 * as strings in GNSharedPreferences. onCreate reads the stored map into the check boxes and radio
 * buttons. saveChange turns the widgets back into "true"/"false" and "2" to "5" strings and writes
 * each key. Changes stay only in the widgets until the title bar's left button or the back key
 * calls saveChange, since nothing else here writes them. The scale check box also shows or hides
 * the rate row.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lanlero.Utils.GNSharedPreferences;

import aldaza.rdp.aldaza.esl.R;

import java.util.Map;

public class GNConversationActivity extends Activity
{
    private CheckBox con_checkBox_exit;
    private CheckBox con_checkBox_reconn_session;
    private CheckBox con_checkBox_keyboard;
    private CheckBox con_checkBox_scan;
    private CheckBox con_checkBox_virtual_mouse;
    private CheckBox con_checkBox_scale;
    /**
     * Row holding the four rate radio buttons; it is visible only while con_checkBox_scale is
     * checked.
     */
    private RelativeLayout scalerate;
    private RadioButton rate_two;
    private RadioButton rate_three;
    private RadioButton rate_four;
    private RadioButton rate_five;
    private GNTitleBar titleBar;
    private LinearLayout root;

    protected void onCreate(Bundle savedInstanceState)
    {
        // A fixed orientation from the settings is requested before super.onCreate so the window
        // starts in it; SCREEN_ORIENTATION_SENSOR is not requested, so the activity keeps its
        // default.
        int cfgOrientation = GNSharedPreferences.getOrientation();
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != cfgOrientation)
        {
            this.setRequestedOrientation(cfgOrientation);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);

        root = (LinearLayout)findViewById(R.id.con_root);
        con_checkBox_exit = (CheckBox)findViewById(R.id.con_checkBox_exit);
        con_checkBox_reconn_session = (CheckBox)findViewById(R.id.con_checkBox_reconn_session);
        con_checkBox_keyboard = (CheckBox)findViewById(R.id.con_checkBox_keybaord);
        con_checkBox_scan = (CheckBox)findViewById(R.id.con_checkBox_scan);
        con_checkBox_virtual_mouse = (CheckBox)findViewById(R.id.con_checkBox_virtual_mouse);
        con_checkBox_scale = (CheckBox)findViewById(R.id.con_checkBox_Dclickscale);
        scalerate = (RelativeLayout) findViewById(R.id.con_scalerate);
        rate_two = (RadioButton)findViewById(R.id.con_scalerate_two);
        rate_three = (RadioButton)findViewById(R.id.con_scalerate_three);
        rate_four = (RadioButton)findViewById(R.id.con_scalerate_four);
        rate_five = (RadioButton)findViewById(R.id.con_scalerate_five);

        titleBar = (GNTitleBar)findViewById(R.id.con_titleBar);
        titleBar.setRightButtonGone();
        titleBar.setTitleText(R.string.set_conversation);

        // Each value is a string compared case-insensitively with "true", so "TRUE" also checks
        // the box and any other text leaves it unchecked.
        Map<String, String> map = GNSharedPreferences.getConversationStatus(this);
        con_checkBox_exit.setChecked(map.get("exit_before").compareToIgnoreCase("true") == 0);
        con_checkBox_reconn_session.setChecked(map.get("reconn_session").compareToIgnoreCase("true") == 0);
        con_checkBox_keyboard.setChecked(map.get("auto_keyboard").compareToIgnoreCase("true") == 0);
        con_checkBox_scan.setChecked(map.get("repeat_scan").compareToIgnoreCase("true") == 0);
        con_checkBox_virtual_mouse.setChecked(map.get("virtual_mouse").compareToIgnoreCase("true") == 0);
        con_checkBox_scale.setChecked(map.get("clickscale").compareToIgnoreCase("true") == 0);
        // Only "5", "4" and "3" are matched exactly; every other stored value, "2" included,
        // selects rate_two, so a stored "7" shows as 2.
        String sRate = map.get("scalerate");
        if(sRate.compareTo("5") == 0){
        	rate_five.setChecked(true);
        }else if(sRate.compareTo("4") == 0){
        	rate_four.setChecked(true);
        }else if(sRate.compareTo("3") == 0){
        	rate_three.setChecked(true);
        }else{
        	rate_two.setChecked(true);
        }
        
        // The listener below is attached after the initial setChecked, so the row's first
        // visibility has to be set by hand here.
        if(con_checkBox_scale.isChecked()){
        	scalerate.setVisibility(View.VISIBLE);
        }else{
        	scalerate.setVisibility(View.GONE);
        }
        
        con_checkBox_scale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					scalerate.setVisibility(View.VISIBLE);					
				}
				else
				{
					scalerate.setVisibility(View.GONE);					
				}
				root.invalidate();
			}
		});

        titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {

            public void titleOnClick(View v) {
            }

            public void rightOnClick(View v) {
            }

            // The title bar's back arrow saves the same way the back key does, then closes the
            // screen.
            public void leftOnClick(View v) {
                saveChange();
                finish();
            }
        });
    }

    /**
     * Saves on the back key and then hands the key to the base class, which closes the screen;
     * other keys pass through unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            saveChange();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts each widget to its stored string and writes one key at a time. The keys must match
     * those read in onCreate, so a key renamed here must also be renamed there.
     */
    private void saveChange()
    {
        String exit,reconnsession,autokeyboard,repeatscan,virtualmouse, clickscale, rate;
        if(con_checkBox_exit.isChecked())
            exit = "true";
        else
            exit = "false";

        if(con_checkBox_reconn_session.isChecked())
            reconnsession = "true";
        else
            reconnsession = "false";

        if(con_checkBox_keyboard.isChecked())
            autokeyboard = "true";
        else
            autokeyboard = "false";

        if(con_checkBox_scan.isChecked())
            repeatscan = "true";
        else
            repeatscan = "false";

        if(con_checkBox_virtual_mouse.isChecked())
            virtualmouse = "true";
        else
            virtualmouse = "false";
        
        if(con_checkBox_scale.isChecked())
            clickscale = "true";
        else
            clickscale = "false";

        // Mirrors the load order: when no rate button is checked, the rate falls back to "2".
        if(rate_five.isChecked()){
        	rate = "5";
        }else if(rate_four.isChecked()){
        	rate = "4";
        }else if(rate_three.isChecked()){
        	rate = "3";
        }else{
        	rate = "2";
        }
        
        GNSharedPreferences.setConversationStatus(this, "exit_before", exit);
        GNSharedPreferences.setConversationStatus(this, "reconn_session", reconnsession);
        GNSharedPreferences.setConversationStatus(this, "auto_keyboard", autokeyboard);
        GNSharedPreferences.setConversationStatus(this, "repeat_scan", repeatscan);
        GNSharedPreferences.setConversationStatus(this, "virtual_mouse", virtualmouse);
        GNSharedPreferences.setConversationStatus(this, "clickscale", clickscale);
        GNSharedPreferences.setConversationStatus(this,"scalerate", rate);
    }
}
