/*
 * Lists the applications held by the GNAppUtil singleton for the connection named by the conRef
 * extra. The title comes from the itemName extra. An item click passes the text-view id, which
 * stores device details on the chosen app and, if requestGnrContent accepts it, starts
 * SessionActivity for a result; a canceled result closes this list as well. Calling
 * OnListItemClick with any other id instead runs two handler steps: it deletes the old shortcut,
 * waits 2 s, then builds a link and creates the new shortcut. Background icon loading is stopped
 * whenever the screen is left or destroyed.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnenia.freerdpcore.presentation.SessionActivity;
import com.welnenia.freerdpcore.services.LibWelneNia;
import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.adapter.GNApplicationListAdapter;

import aldaza.rdp.aldaza.esl.R;

public class GNApplicationListActivity extends Activity {
	private static final String TAG = GNApplicationListActivity.class.getSimpleName();
	
	private static final int APP_PRE_CREATE_SHORTCUT = 10002;
	private static final int APP_CREATE_SHORTCUT = 10003;
	
	private GNTitleBar				titleBar;
	private ListView   				listView;
	private GNApplicationListAdapter  	adapter		=	null;
	private GNAppUtil appUtil;
	private String		curRef;
	private ProgressDialog progressDialog;
	private int shortcutindex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int ori = GNSharedPreferences.getOrientation();
        if(ActivityInfo.SCREEN_ORIENTATION_SENSOR != ori) setRequestedOrientation(ori);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.application_list_activity);
        
        titleBar = (GNTitleBar)findViewById(R.id.application_list_titleBar);
        listView = (ListView)findViewById(R.id.application_list_listView);
        
        Intent intent	=	getIntent();
        if(intent ==	null){
        	finish();
        }else{
        	String	titleText	=	intent.getExtras().getString("itemName");
        	curRef = intent.getExtras().getString("conRef");
        	titleBar.setLeftButtonText(R.string.logout);
        	titleBar.setTitleText(titleText);
        	titleBar.setRightButtonGone();
            appUtil = GNAppUtil.getInstance(this);
            // When the first app has no pid and no address is known, there is nothing to open, so
            // icon loading is stopped and the screen closes at once.
            if(appUtil.getObjApps().size()>0
              && appUtil.getObjApps().get(0).getParam("pid").isEmpty()
              && appUtil.getAddress().isEmpty()){
            	appUtil.terminateGetIcons();
            	adapter = null;
            	finish();
            }else{
	            
	            if(adapter == null){
	        		adapter = new GNApplicationListAdapter(this,appUtil.getObjApps());
	            }
	        	listView.setCacheColorHint(50);  
	        	listView.setAdapter(adapter);
	        	if(null!=appUtil
	        			&&appUtil.getObjApps().size()>0	
	        			&&appUtil.getObjApps().get(0).getParam("pid").isEmpty()){
	            	// Icons are fetched in the background only when the first app has no pid;
	            	// Request_Success_Icon refreshes the list when they arrive.
	            	appUtil.getAllIcons(handler);
	        	}
	            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view,
	    					int position, long id) {
	    				OnListItemClick(position,R.id.application_listView_textView);
	    			}
	    		});
	    		
	    		titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {
					@Override
					public void titleOnClick(View v) {
						
					}
	
					@Override
					public void rightOnClick(View v) {
	                    
					}
	
					@Override
					public void leftOnClick(View v) {
		                appUtil.terminateGetIcons();
						GNApplicationListActivity.this.finish();
					}
				});
            }
        }
    }
	
	/**
	 * Created on the main thread while the activity is being built, so icon results and both
	 * shortcut steps run on the UI thread.
	 */
	private Handler	handler	=	new Handler()
			{

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case GNAppUtil.Request_Success_Icon:
						if(null!=adapter)adapter.notifyDataSetChanged();
						break;
					case APP_PRE_CREATE_SHORTCUT:{
						// The file extension is removed before deleting the shortcut: "Calc.exe"
						// becomes "Calc", while a name with no dot, or with its only dot first, is
						// kept whole.
						String sAppName = appUtil.getObjApp(shortcutindex).getAppName();
						int nIndex = sAppName.lastIndexOf('.');
						if(nIndex>0) sAppName=sAppName.substring(0, nIndex);
						appUtil.deleteShortCut(GNApplicationListActivity.this, sAppName);	
						// The create step is posted 2000 ms later; the non-cancelable progress
						// dialog stays up through both steps.
						sendEmptyMessageDelayed(APP_CREATE_SHORTCUT, 2000);
						break;
					}
					case APP_CREATE_SHORTCUT:
					{
						
						String sMobileID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						String sLink =LibWelneNia.getGNLink(appUtil.getObjApp(shortcutindex).getGnrUri(), sMobileID);
						// A shortcut is created only when the link is longer than 32 characters
						// and the app has an icon bitmap; in every case the dialog is dismissed.
						if(sLink.length()>32){
							Bitmap iconBitmap = appUtil.getObjApp(shortcutindex).getBitmap();
							if(iconBitmap!=null){
								
								String sName = appUtil.getObjApp(shortcutindex).getAppName();
								appUtil.createShortCut(GNApplicationListActivity.this, sName,iconBitmap,sLink,curRef);
							}
						}
						progressDialog.dismiss();
						break;
					}
					default:
						break;
					}
				}
				
			};

    @Override
    protected void onDestroy() {
    	// the icons are fetched for this screen only
    	if(appUtil!=null) appUtil.terminateGetIcons();
    	super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Canceling out of the session started from this list closes the list too, returning to
    	// the screen that opened it.
    	if(resultCode == RESULT_CANCELED)
    	{
    		finish();
    	}
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
	}
	
	public void OnListItemClick(int index, int type){
		if(type==R.id.application_listView_textView){
	        appUtil.setCurrentAppIndex(index);
	
	        // These parameters are stored on the app object before requestGnrContent(index) is
	        // called; a false result starts no session.
	        String android_ID=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	        String android_Name=Build.MODEL.replace(" ", "");
	        String android_Version=getResources().getString(R.string.CurrVersion);
	        appUtil.getObjApp(index).setParam("android_id",android_ID);
	        appUtil.getObjApp(index).setParam("android_name",android_Name);
	        appUtil.getObjApp(index).setParam("android_version",android_Version);
			boolean bret = appUtil.requestGnrContent(index);
	
			if(bret)
			{
				Intent intent = new Intent();
				Bundle	bundle	=	new	Bundle();
				bundle.putInt("index", index);
				bundle.putString("conRef", curRef);
				intent.putExtras(bundle);
				intent.setClass(GNApplicationListActivity.this,	SessionActivity.class);
				startActivityForResult(intent, 0);
			}
		}else{
            appUtil.setCurrentAppIndex(index);
            shortcutindex = index;
            // The progress dialog is created once, on first use, and reused for later shortcut
            // requests.
            if(null==progressDialog){
                progressDialog = new ProgressDialog(GNApplicationListActivity.this);  
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getResources().getString(R.string.onprogress));
            }
            progressDialog.show();
            handler.sendEmptyMessage(APP_PRE_CREATE_SHORTCUT);
		}
	}
	
	
	
}
