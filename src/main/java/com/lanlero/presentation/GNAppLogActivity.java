/*
 * Log-management screen that summarises the log folder and lets the user browse monthly routine
 * logs. onRefreshInfo counts files in the logcat and routine subfolders and .zip files in the
 * folder root, then adds the stored UUID. The month arrows step mYear/mMonth only onto months
 * whose yyyyMM.log file exists, and tapping the date opens that file. Upload runs the
 * application's crash handler on a new thread while a blocking dialog is shown; a message to the
 * static EHandler hides the dialog, shows any text it carries and refreshes the summary.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.Utils.MIME_TYPE;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GNAppLogActivity  extends Activity implements View.OnClickListener{
	private Toast mtoast;
    private GNTitleBar title_bar;
    private RelativeLayout mUpload;
    private RelativeLayout mLogLevel;
    private TextView mLogInfo;
    private TextView mDataText;
    private TextView mDataAdd;
    private TextView mDataMinus;
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Log levels 0 to 3; a spinner position is used directly as the stored level.
	 */
	private List<String> list = new ArrayList<String>();
	private String mLogPath;
	/**
	 * Year and month (1 to 12) whose routine log is currently selected.
	 */
	private int mYear;
	private int mMonth;

    private ProgressDialog mDialog;
    /**
     * Static so upload code outside this activity can post results; each screen makes its own on
     * the main looper, since the handler shows the result on the screen that made it.
     */
    public static EHandler mHandler;
    /**
     * msg.obj is cast to String, so a sender must post a String or null; null or empty text gives
     * no toast, but the dialog is still hidden and the summary refreshed.
     */
    public class EHandler extends Handler{
    	private EHandler(Looper l){
    		super(l);
    	}
    	@Override
    	public void  handleMessage(Message msg){
    		// hide rather than dismiss keeps the same dialog usable for the next upload.
    		mDialog.hide();
    		String sMsg = (String)msg.obj;
    		if(sMsg != null && !sMsg.isEmpty()){
    			Toast.makeText(GNAppLogActivity.this, sMsg, Toast.LENGTH_SHORT).show();
    		}
    		
    		onRefreshInfo();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int ori = GNSharedPreferences.getOrientation();
        if(ActivityInfo.SCREEN_ORIENTATION_SENSOR != ori) setRequestedOrientation(ori);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_log_activity);
        
        mUpload = (RelativeLayout)findViewById(R.id.log_upload);
        mLogLevel = (RelativeLayout)findViewById(R.id.log_level);
        mLogInfo =(TextView)findViewById(R.id.log_information);
        title_bar = (GNTitleBar)findViewById(R.id.app_log_titleBar);
        mySpinner=(Spinner)findViewById(R.id.log_level_value);
        mDataAdd = (TextView)findViewById(R.id.log_data_add);
        mDataText = (TextView)findViewById(R.id.log_data_text);
        mDataMinus = (TextView)findViewById(R.id.log_data_minus);
        title_bar.setRightButtonText(R.string.title_rmenu_refresh);
        title_bar.setTitleText(R.string.set_app_log);
        title_bar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() {
            @Override
            public void titleOnClick(View v) {
            	testCrashReport();
            }

            @Override
            public void rightOnClick(View v) {
                onRefreshInfo();
            }

            @Override
            public void leftOnClick(View v) {
            	GNAppLogActivity.this.finish();
            }
        });		
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        
        adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);  
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mySpinner.setAdapter(adapter);
        mySpinner.setSelection(GNSharedPreferences.getGNLogLevel(this));
        //bind listener 
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        @Override 
        public void  onItemSelected(AdapterView<?> parent, View view, int position, long id){ 
                	 GNSharedPreferences.setGNLogLevel(GNAppLogActivity.this, position);
                } 
        @Override 
        public void onNothingSelected(AdapterView<?> parent) { 

                }
        }); 

        // The log-level row is hidden, so the spinner set up above cannot be reached on this
        // screen.
        mLogLevel.setVisibility(View.GONE);
        mLogPath = GNSharedPreferences.getLogFilePath(this);
        Time t= new Time();
        t.setToNow(); // 取得系统时间。
        mYear= t.year;
        // Time.month counts from 0, so 1 is added to match the 1-to-12 months used in the file
        // names.
        mMonth = t.month+1;
        String sData = getDataString(mYear,mMonth);
        // If the current month has no log file, the label is blank, but mYear/mMonth still point
        // at the current month.
        if(sData==null)sData = "";
        mDataText.setText(sData);
        mUpload .setOnClickListener(this);
        mDataAdd .setOnClickListener(this);
        mDataMinus .setOnClickListener(this);
        mDataText .setOnClickListener(this);
        mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(getResources().getString(R.string.log_upload_wait));
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
        // Each new screen replaces the static handler, so upload results go to the screen created
        // most recently.
        mHandler = new EHandler(Looper.getMainLooper());
        
        onRefreshInfo();
    }

    public void onDestroy(){
    	super.onDestroy();
    	
    	if(null!=mDialog){
    		if(mDialog.isShowing()){
    			mDialog.cancel();
    		}
    		mDialog.dismiss();
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
   		case R.id.log_upload:{
    		if(null!=mDialog)mDialog.show();
	   		// The crash handler runs as a Runnable on a worker thread; the non-cancelable dialog
	   		// stays up until mHandler receives a message.
	   		Thread t = new Thread(GlobalApp.getCrashHander());
			t.start();

    		break;
   		}
   		case R.id.log_data_minus:{
   			// Working on copies means mYear/mMonth change only when the target month's file
   			// exists. Because of this, a month with no file stops browsing at that point and
   			// cannot be stepped past.
   			int nYear=mYear;
   			int nMonth =mMonth;
   			
   			// Month 1 of year Y steps back to month 12 of year Y-1.
   			if(--nMonth<1){
   				nMonth = 12;
   				nYear--;
   			}
   			String sData = getDataString(nYear,nMonth);
   			if(sData!=null){
   				mDataText.setText(sData);
   				mYear = nYear;
   				mMonth = nMonth;
   			}else{
   				Toast.makeText(this, R.string.log_data_invalid, Toast.LENGTH_SHORT).show();
   			}
    		break;
   		}
   		case R.id.log_data_add:{
   			int nYear=mYear;
   			int nMonth =mMonth;
   			
   			// Month 12 of year Y steps forward to month 1 of year Y+1.
   			if(++nMonth>12){
   				nMonth = 1;
   				nYear++;
   			}
   			
   			String sData = getDataString(nYear,nMonth);
   			if(sData!=null){
   				mDataText.setText(sData);
   				mYear = nYear;
   				mMonth = nMonth;
   			}else{
   				Toast.makeText(this, R.string.log_data_invalid, Toast.LENGTH_SHORT).show();
   			}
    		break;
   		}
   		case R.id.log_data_text:{
   			open(null);
   			break;
   		}
        default:
    		break;
   		}
	}
	
	public void onRefreshInfo(){
		int nAmount=0;
		String sInfo ="\n";
        // listFiles returns null when the folder does not exist, and the count then stays 0.
        File crashDir = new File(mLogPath+File.separator+"logcat");
        File[] files = crashDir.listFiles();
        if(files!= null) nAmount =files.length;
        sInfo +=getResources().getString(R.string.log_crash_files);
        sInfo +=Integer.toString(nAmount);
        sInfo +="\n";
        
        File routineDir = new File(mLogPath+File.separator+"routine");
        files = routineDir.listFiles();
        if(files!= null) nAmount =files.length;
        else nAmount = 0;
        sInfo +=getResources().getString(R.string.log_routine_files);
        sInfo +=Integer.toString(nAmount);
        sInfo +="\n";
        
        File logDir = new File(mLogPath);
        files = logDir.listFiles();
        if(files!= null){
        	nAmount=0;
            for (File f : files)
            { 
                if(f.exists() && false == f.isDirectory())
                {
                    // A name counts as a zip when ".zip" appears after its first character:
                    // "a.zip" matches at index 1, but a name that starts with ".zip" gives 0 and
                    // is not counted.
                    if(f.getName().lastIndexOf(".zip")>0){
                    	nAmount++;
                    }
                }  
            } 
        }
        
        sInfo +=getResources().getString(R.string.log_not_upload_files);
        sInfo +=Integer.toString(nAmount);
        sInfo +="\n";
        
        String sUUID = GNSharedPreferences.getGNLogUUID(this);
        sInfo +=getResources().getString(R.string.log_uuid_info);
        sInfo +=sUUID;
        sInfo +="\n";
        mLogInfo.setText(sInfo);
	}
	
	public void  open(String sFilePath){
		// A null path means the routine log of the selected month; a file that does not exist
		// gives a toast instead of starting an activity.
		if(sFilePath==null){
			sFilePath = mLogPath+File.separator+"routine"+File.separator+String.format("%04d%02d.log", mYear, mMonth);
		}
		File file = new File(sFilePath);
	    if(file!=null && file.exists()){
	    	Intent intent = MIME_TYPE.getIntent(sFilePath);
	    	startActivity(intent);
	    }else{
				Toast.makeText(this, R.string.log_data_invalid, Toast.LENGTH_SHORT).show();
	    }
	}
	
	public String getDataString(int year,int month){
		String sData=null;
			// %04d%02d zero-pads the month, so month 3 is looked up as …03.log and shown with the
			// label ….03.
			String sLogFile = mLogPath+File.separator+"routine"+File.separator+String.format("%04d%02d.log", year, month);
		    File file = new File(sLogFile);
		    if(file!= null && file.exists()){
				sData = String.format("%04d.%02d", year, month);
		    }
		
		return sData;
	}
	private  int nCount = 0;
	public void testCrashReport(){
    	// The first five calls show a toast with the count 1 to 5. The single Toast is reused, so
    	// fast taps update its text instead of stacking new toasts.
    	if (nCount<5) {  
    		nCount++;
    		String strMsg = "Test and simulate a crash (" + String.valueOf(nCount) + ")...";
    		if (mtoast != null) {  
    			mtoast.setText(strMsg);  
    		} else {  
    			mtoast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);  
    		}  
    		mtoast.show(); 	
    	} else {  
    		nCount = 0;  
    		// deliberately throws a NullPointerException to test crash reporting
    		String TestNullString = null;  
    		String.valueOf(TestNullString.length());  
    	} 		
	}
}
