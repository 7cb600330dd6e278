/*
 * Catches uncaught exceptions app-wide, records a logcat dump and a description of the device, and
 * later zips and uploads the collected logs. Init must run before any crash can be handled: it
 * creates the crash log and installs this object as the default handler, remembering the previous
 * one. uncaughtException forwards each crash to that saved handler after logging, and Reset puts
 * it back. run calls ReportCrashLog and posts the resulting message to GNAppLogActivity's handler.
 */
package com.lanlero.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanlero.presentation.GNAppLogActivity;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class GNCrashHandler implements Thread.UncaughtExceptionHandler,Runnable {
	public static final String TAG = GNCrashHandler.class.getSimpleName();
	public static final String CRASH_REPORT_KEY = "CrashDump";
	private GNFileLog mCrashLog;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public GNCrashHandler(Context context){
		mContext = context;
	}
	public void Init(){
        mCrashLog = new GNFileLog(GNCrashHandler.CRASH_REPORT_KEY);
		// The saved handler lets uncaughtException pass the crash on after logging, so the earlier
		// handling still takes place.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}  

    public void Reset(Context ctx) 
    {  
        mContext = ctx; 
        // After Reset, crashes no longer reach this object, but mContext is still replaced with
        // ctx.
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }  
    
	//uncaughtException() is invoked when thread terminated for uncaught exception
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The logcat dump is taken before the display metrics are read or the device text is
		// built.
		GNFileLog.logcatDump(CRASH_REPORT_KEY);
		DisplayMetrics metric=mContext.getResources().getDisplayMetrics();
		GNFileLog.log("\nuncaughtException:ThreadID="+thread.getId()+",Name="+thread.getName(),ex);
		StringBuffer sBuffer = new StringBuffer(256);
		//Device information 
		sBuffer.append("\nException Device Info:");
		sBuffer.append("\nSDK Version:"+Build.VERSION.SDK_INT+" "+Build.VERSION.RELEASE);
		sBuffer.append("\nProduct:"+Build.PRODUCT);
		sBuffer.append("\nMODEL:"+Build.MODEL);
		sBuffer.append("\nCPU_ABI:"+Build.CPU_ABI);
		sBuffer.append("\nDisplay:"+Build.DISPLAY);
		sBuffer.append("\nDevice:"+Build.DEVICE);
		sBuffer.append("\nHardware:"+Build.HARDWARE);
		sBuffer.append("\nManufacturer"+Build.MANUFACTURER);
		sBuffer.append("\nBrand:"+Build.BRAND);
		sBuffer.append("\nTags:"+Build.TAGS);
		sBuffer.append("\nUser:"+Build.USER);
		sBuffer.append("\n");
		sBuffer.append("\nWidth:"+metric.widthPixels+";Height:"+metric.heightPixels);
		sBuffer.append("\nDensity:"+metric.density+";DPI:"+metric.densityDpi);
		sBuffer.append("\n\n");
		String sDeviceInfo = sBuffer.toString();
		mCrashLog.log(sDeviceInfo);		
		mDefaultHandler.uncaughtException(thread, ex);		
	}
	
	public String ReportCrashLog(){
		String errMsg = mContext.getResources().getString(R.string.Crash_Success);
		int ii;
		
		String logPath = GNSharedPreferences.getLogFilePath(mContext);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		// The name joins CrashDump_, the current time as yyyyMMdd_HHmmss, the log UUID and .zip,
		// and the file goes in the log folder.
		String zipName = "CrashDump_"+sdf.format(new Date(System.currentTimeMillis())) + GNSharedPreferences.getGNLogUUID(mContext) + ".zip";
		String zipPath = logPath + File.separator + zipName;
		//compress logcat
		File srcDir = new File(logPath + File.separator + "logcat");
		File [] zipFiles = srcDir.listFiles();
		if(zipFiles!=null && zipFiles.length>0){
			try{
				// The logcat folder is zipped only if it has at least one entry; on failure the
				// partial zip is deleted and the method returns without uploading anything.
				boolean bSuccess = GNFileLog.zipFolder(srcDir.getPath(), zipPath);
				if(!bSuccess){
					//Delete the incomplete zip
					File fpath = new File(zipPath);
					if(fpath!=null){
						fpath.delete();
					}
					errMsg = mContext.getResources().getString(R.string.Crash_Compress_Failed);
					Log.i("ReportCrashLog",errMsg);
					return errMsg;
	
				}				
				// Once the zip succeeds, plain files in logcat are deleted so the next report
				// doesn't pack them again; subfolders are kept.
				for(ii=0; ii<zipFiles.length; ii++){
					File ff = zipFiles[ii];
					if(ff.exists() && !ff.isDirectory()){
						ff.delete();
					}
				}
			}catch(Exception e1){
				//catch logcat compress issue
				mCrashLog.log(Log.getStackTraceString(e1));
				mCrashLog.log(e1.getMessage());
			}
		}
		
		File rootDir = new File(logPath);
		zipFiles = rootDir.listFiles();
		// Uploads run only when the log folder holds more than two entries; otherwise the message
		// reports that there is no file.
		if(zipFiles!=null && zipFiles.length>2){
			int nZips = 0;
			for(ii=0; ii<zipFiles.length; ii++){
				File ff = zipFiles[ii];
				if(ff.exists() && !ff.isDirectory()){
					// Any plain file with .zip in its name after the first character counts; an
					// empty zip is deleted without being uploaded.
					if(ff.getName().lastIndexOf(".zip")>0){
						if(ff.length()>0){
							nZips++;
							HttpClient httpClient = new DefaultHttpClient();
							try{
								// The server address comes from the LogServerUrl preference, with
								// a built-in default.
								String sUrl = mContext.getSharedPreferences(GNSharedPreferences.GNLogSetting, GNSharedPreferences.MODEL).getString("LogServerUrl", "https://203.0.113.10/put_logfile.php");
								HttpPost postMethod = new HttpPost(sUrl);
								MultipartEntity mutiEntity = new MultipartEntity();
								mutiEntity.addPart("version", new StringBody(mContext.getString(R.string.version)));
								mutiEntity.addPart("productName", new StringBody("CrashReport(GNESL Android)"));
								mutiEntity.addPart("logfileName", new FileBody(ff));
								postMethod.setEntity(mutiEntity);
								httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
								
								HttpResponse response = httpClient.execute(postMethod);
								int statusCode = response.getStatusLine().getStatusCode();
								String httpMsg = EntityUtils.toString(response.getEntity(), "UTF-8");
								// The zip is deleted once the server has stored it; an error
								// status counts as a failed upload.
								if(statusCode!=200)
									throw new IOException("HTTP " + statusCode + ": " + httpMsg);
								ff.delete();
							}catch(Exception e){
								String httpMsg = Log.getStackTraceString(e);
								GNFileLog.log("ReportCrashLog", httpMsg);
								// A failed upload is not counted and ends the loop, so that zip
								// and the remaining ones stay on disk for a later report.
								nZips--;
								break;
							}finally{
								httpClient.getConnectionManager().shutdown();
							}

						}
						else{
							ff.delete();
						}
					}
				}
			}
			// When no upload succeeded, the no-report text is added on a new line.
			if(nZips<=0){
				errMsg = errMsg + "\n";
				errMsg = errMsg + mContext.getResources().getString(R.string.Crash_Report_No);
			}
			GNFileLog.log("ReportCrashLog", errMsg);
			return errMsg;		
				
		}
		else{
			errMsg = mContext.getResources().getString(R.string.Crash_No_File);
			GNFileLog.log("ReportCrashLog", errMsg);
			return errMsg;

		}
		
	}
	@Override
	public void run() {
		String sRep = ReportCrashLog();	
		// Pending what=0 messages are cleared, then a what=1 message with both arguments set to 1
		// carries the report string as its obj.
		GNAppLogActivity.mHandler.removeMessages(0);
		Message m = GNAppLogActivity.mHandler.obtainMessage(1,1, 1,sRep);
		GNAppLogActivity.mHandler.sendMessage(m);		
	}
}
