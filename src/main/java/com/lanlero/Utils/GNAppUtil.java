/*
 * A singleton that logs in to a remote application server, builds the list of published
 * applications, fetches each application's connection text (GNR) and icon, and creates launcher
 * shortcuts for them. requestApplist stores the host and credentials, then getAppList runs either
 * on an AppListThread or on the caller's thread. getAppList may first swap cloud credentials
 * through ConvertCloudToEsoonlink, then tries the JSON login API in getAppListByApi, and otherwise
 * posts the login form and scrapes the returned HTML into GNAppObj entries. Outcomes reach callers
 * as Handler messages whose what is one of the Request_ codes. mAppList, mCookies, mHostUrl and
 * mGNRContent are shared between worker threads and callers, and the GNR and icon fetchers read
 * mAppList by index, so they expect a filled list.
 */
package com.lanlero.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.presentation.SessionActivity;
import com.welnenia.freerdpcore.services.LibWelneNia;

import aldaza.rdp.aldaza.esl.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all login, list and cache state in one instance, reached through getInstance.
 */
public class GNAppUtil {
	
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static GNAppUtil aldazaAppUtil = null;
	/**
	 * Cookies sent with GNR requests: either the store kept after a form login or a single
	 * GNSESSIONID cookie; requestApplist resets it to null.
	 */
	private CookieStore mCookies;
	/**
	 * When true, getGnrContent returns mGNRContent instead of the selected entry's content, and
	 * getGnrFromUrl does not copy content into list entries.
	 */
	private boolean bQuickLink = false;
	/**
	 * Lowercased with the default locale; it is the prefix for the API, login page, icon and GNR
	 * URLs, and ConvertCloudToEsoonlink may replace it.
	 */
	private String mHostUrl;
	/**
	 * Login page path read from resources once; getAppList appends it to mHostUrl for the form
	 * login.
	 */
	private String mExtUrl;
	private String mUserName;
	private String mPassWord;
	private Context mContext;
	/**
	 * Last GNR text longer than 32 characters that getGnrFromUrl fetched.
	 */
	private String mGNRContent = "";
	/**
	 * Last error text; each new GnrContentThread clears it, and getGnrFromUrl sets it on failure
	 * or on an HTML reply.
	 */
	private String mErrMsg = "";
	/**
	 * Text between "(V" and ")" in the login page title, or the title onward from "<title>" when
	 * the page has no "(V".
	 */
	private String mVersion = "";
	/**
	 * Text after the first ':' of the "<!--Server ... -->" comment in the login page;
	 * createShortCut passes it to LibWelneNia.getDemo.
	 */
	private String mServerInfo;
	/**
	 * Charset used to encode form data and to decode most responses; the cloud API path uses UTF-8
	 * instead.
	 */
	private String weblang = "GB2312";
	/**
	 * Platform launcher icon size in pixels; getBitmapFromUrl scales small icons to it.
	 */
	private float mIconSize;
	/**
	 * Index of the selected list entry; -1 means none is selected.
	 */
	private int appindex = -1;
	/**
	 * Filled by the list builders while they lock it; the readers in this class read it without
	 * locking.
	 */
	private List<GNAppObj> mAppList = new ArrayList<GNAppObj>();
	private AppListThread mAppListThread;
	/**
	 * Set by each new RefreshBitmapThread; SaveImgToFile sends Request_Success_Icon to it after
	 * each icon file it writes.
	 */
	private Handler msgAppListHandler = null;
	private RefreshBitmapThread mRefreshBitmapThread;
	/**
	 * Values sent as Message.what to caller handlers; getAppListByApi also returns
	 * Request_Connect_Fail as its "invalid list" result.
	 */
	public static final int Request_Success = 0;
	public static final int Request_Network_Fail = 1;
	public static final int Request_Connect_Fail = 2;
	public static final int Request_Invalid_Password = 3;
	public static final int Request_Alert_Error = 4;
	public static final int Request_Connect_Timeout = 5;
	public static final int Request_Cloud_Invalid_User = 6;
	public static final int Request_Invalid_Server = 11;
	public static final int Request_Success_Icon = 12;
	
	/**
	 * Action and extra keys put on the intent that createShortCut builds.
	 */
	public static final String ShortCut_Action = "android.aldaza.rdp.aldaza.esl.application.link";
	public static final String ShortCut_GNLink = "shortcutgnlink";
	public static final String ShortCut_Link_Name = "linkname";
	public static final String ShortCut_Address = "address";
	public static final String ShortCut_Demo_Service = "demo";
	private static String sResourceInfo = "";
	private static String vsgServerIp = "";
	private static String vsgServerPort = "";
	
	/**
	 * Keeps the application context rather than the caller's, so the singleton does not hold an
	 * Activity; the login path and icon size are read once here.
	 */
	private GNAppUtil(Context context)
	{
		mExtUrl = context.getResources().getString(R.string.loginurl);
		mContext = context.getApplicationContext();
		mIconSize = context.getResources().getDimension(android.R.dimen.app_icon_size);
	}
	
	/**
	 * Only the first call's context is used; later calls ignore their argument and return the same
	 * instance.
	 */
	public static GNAppUtil getInstance(Context context)
	{
		if(aldazaAppUtil==null)
			aldazaAppUtil = new GNAppUtil(context);
		
		return aldazaAppUtil;
	}
	
	public void setCurrentAppIndex(int index)
	{
		appindex = index;
	}
	
	public int getCurrentAppIndex()
	{
		return appindex;
	}
	
	public void setQuickLink(boolean bLink)
	{
		bQuickLink = bLink;
	}
	
	public boolean getQuickLink()
	{
		return bQuickLink;
	}
	
	/**
	 * Asynchronous variant: it resets the list and cookies, stores the credentials and starts a
	 * new AppListThread. It always returns true, because the real outcome arrives later as a
	 * Request_ message on the handler.
	 */
	public boolean requestApplist(String sUrl,String sUserName,String sPassWord,Handler handler){
		mAppList.clear();
		mCookies = null;
		mUserName = sUserName;
		mPassWord = sPassWord;
		mHostUrl = sUrl.toLowerCase(Locale.getDefault());

		// Reset only clears the old thread's handler field; the old thread is not stopped and may
		// still fill mAppList.
		if(mAppListThread!=null && mAppListThread.isAlive())
		{
			mAppListThread.Reset();
			mAppListThread = null;
		}
		
		mAppListThread = new AppListThread(handler);
		mAppListThread.start();
		
		return true;
	}
	
	/**
	 * Synchronous variant: getAppList runs on the calling thread with no handler, so the boolean
	 * is the only result, and the caller must be off the main thread because this does network
	 * I/O.
	 */
	public boolean requestApplist(String sUrl,String sUserName,String sPassWord){
		mAppList.clear();
		mCookies = null;
		mUserName = sUserName;
		mPassWord = sPassWord;
		mHostUrl = sUrl.toLowerCase(Locale.getDefault());

		if(mAppListThread!=null && mAppListThread.isAlive())
		{
			mAppListThread.Reset();
			mAppListThread = null;
		}
		
		return getAppList(null);
	}
	
	/**
	 * An index outside the list returns false and starts nothing; otherwise the entry's GNR URL is
	 * fetched in the background.
	 */
	public boolean requestGnrContent(int index){
		if(index>=0 && index<mAppList.size())
		{
			new GnrContentThread(mAppList.get(index).getGnrUri()).start();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Seeds the cookie store with only a GNSESSIONID cookie scoped to the host of sUri, then
	 * fetches that URI. If sUri is malformed, the cookie is still added, with no domain set.
	 */
	public boolean requestGnrContent(String sUri,String sSessionID){
		if(mCookies==null)
			mCookies = new BasicCookieStore();
		else
			mCookies.clear();
		
		BasicClientCookie tempCookie = new BasicClientCookie("GNSESSIONID", sSessionID);
		
		try {
			URL tempUrl = new URL(sUri);
			tempCookie.setDomain(tempUrl.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		mCookies.addCookie(tempCookie);
		new GnrContentThread(sUri).start();
		
		return true;
	}
	
	/**
	 * Starts a cacheGnrThread to fill in GNR content for list entries in the background.
	 */
	public boolean cacheGnrContent(){
		new cacheGnrThread().start();
		return true;
	}
	
	/**
	 * Returns the quick-link content, or the selected entry's own content; it falls back to
	 * mGNRContent when the list is empty or nothing is selected.
	 */
	public String getGnrContent(){
		if(bQuickLink)
			return mGNRContent;
		else
		{
			if(mAppList==null || mAppList.size()<=0 || getCurrentAppIndex()<0)
				return mGNRContent;
			else
				return mAppList.get(getCurrentAppIndex()).getGnrContent();
		}
	}
	
	public String getErrorInfo(){
		return mErrMsg;
	}
	
	/**
	 * Reuses the stored host and credentials, so a prior requestApplist must have set mHostUrl,
	 * which starts as null.
	 */
	public Boolean refreshAppList(Handler handler)
	{
		if(mHostUrl.isEmpty())
			return false;
		new AppListThread(handler).start();
		return true;
	}
	
	public int getListCount(){
		return mAppList.size();
	}
	
	public GNAppObj getObjApp(int index){
		if(index>=0 && index<mAppList.size())
			return mAppList.get(index);
		else
			return null;
	}
	
	public List<GNAppObj> getObjApps()
	{
		return mAppList;
	}
	
	public String getServinfo(){
		return mServerInfo;
	}
	
	public String getAddress()
	{
		return mHostUrl;
	}
	
	public String getVersion()
	{
		return mVersion;
	}
	
	/**
	 * Returns true at once; msg is sent after the download whether or not it succeeded.
	 */
	public boolean downloadFile(String url, String filename, Handler msghandler, Message msg)
	{
		new downloaderThread(url,filename,msghandler,msg).start();
		
		return true;
	}
	
	/**
	 * Runs downloadToFile and then posts the caller's message to its handler, if a handler was
	 * given.
	 */
	class downloaderThread extends Thread {
		private String mUrl;
		private String mFileName;
		private Handler mHandler;
		private Message mMsg;
		
		public downloaderThread(String sUrl, String fileName, Handler msghandler, Message msg){
			mUrl = sUrl;
			mFileName = fileName;
			mHandler = msghandler;
			mMsg = msg;
		}
		
		public void run(){
			downloadToFile(mUrl,mFileName);
			if(mHandler!=null)
				mHandler.sendMessage(mMsg);
		}
	}
	
	/**
	 * Blocking download. The target file is created before the request, so an empty file remains
	 * when the download fails. The result is true only for HTTP 200 with the body fully copied,
	 * and any exception gives false.
	 */
	public boolean downloadToFile(String url, String filename)
	{
		try {
			File saveFile = new File(filename);
			if(!saveFile.exists()) saveFile.createNewFile();
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Only a 5-second connect timeout is set on this client.
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			
			HttpGet httpget = new HttpGet();
			httpget.setURI(new URI(url));
			httpget.setHeader("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");
			
			HttpResponse httpResponse = httpClient.execute(httpget);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				// try-with-resources closes both streams even when the copy throws.
				try (InputStream is = httpResponse.getEntity().getContent();
				    OutputStream os = new FileOutputStream(saveFile)) {
			    byte[] buff = new byte[1024];
			    while(true)
			    {
			    	int len = is.read(buff);
			    	if(len>-1)
			    		os.write(buff, 0, len);
			    	else
			    		break;
			    }
				}
			    return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return false;
	}
	
	/**
	 * A "gnesl:" URL is first expanded by LibWelneNia.processUrl, and its result must split on
	 * ";;;" into exactly four fields. The first field becomes the GNSESSIONID cookie, and the
	 * third selects https when it is "1", otherwise http. The URL is then fetched with mCookies.
	 * An HTML reply is treated as a server error message.
	 */
	public String getGnrFromUrl(String gnrUrl){
		String content = "";
		if(gnrUrl.indexOf("gnesl:")==0)
		{
			
			String sResult = LibWelneNia.processUrl(gnrUrl);
			String [] vecRet = sResult.split(";;;");
			// Any other field count returns "" before any request is made.
			if(vecRet.length!=4)
				return "";
			
			if(mCookies==null)
				mCookies = new BasicCookieStore();
			else
				mCookies.clear();
			
			BasicClientCookie tempCookie = new BasicClientCookie("GNSESSIONID", vecRet[0]);
			
			try {
				if("1".equals(vecRet[2]))
					gnrUrl = gnrUrl.replaceFirst("gnesl", "https");
				else
					gnrUrl = gnrUrl.replaceFirst("gnesl", "http");
				
				tempCookie.setDomain(new URL(gnrUrl).getHost());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			mCookies.addCookie(tempCookie);
		}
		
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// For URLs other than gnesl, mCookies is whatever an earlier login or
			// requestGnrContent left, possibly null.
			httpClient.setCookieStore(mCookies);
			HttpGet httpget = new HttpGet();

			httpget.setHeader("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");
			
			httpget.setURI(new URI(gnrUrl));
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			
			HttpResponse httpResponse = httpClient.execute(httpget);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				while(true)
				{
					int len = is.read(buff);
					if(len > -1){
						sb.write(buff,0,len);
					}
					else
						break;
				}
				
				content = sb.toString(weblang);
				
				// Example: a body with "<font color=red>Bad</font>" yields "Bad", the text after
				// the font tag's '>' up to the next "</". Without "<font", indexOf returns -1, and
				// the '>' search starts from the beginning.
				if(content.indexOf("<html>") >= 0){
					int len = content.indexOf("<font");
					len = content.indexOf('>', len) + 1;
					content = content.substring(len);
					
					len = content.indexOf("</");
					content = content.substring(0, len);
					
					mErrMsg = content;
					return content;
				}
			}
			else
				mErrMsg = "Get Gnr file fail!";
			
		} catch (ConnectTimeoutException te) {
			mErrMsg = "Connection to server timed out";
			te.printStackTrace();
		} catch (Exception e) {
			mErrMsg = e.toString();
			e.printStackTrace();
		}
		
		// Only content longer than 32 characters is kept, so short or failed replies leave earlier
		// content in place. List entries are matched against gnrUrl after any gnesl rewrite.
		if(content.length()>32){
			mGNRContent = content;
			if(!bQuickLink)
			{
				for(GNAppObj app : mAppList)
					if(gnrUrl.equals(app.getGnrUri()))
						app.setGnrContent(content);
			}
		}
		
		return content;
	}
	
	/**
	 * The cached icon is the MD5 of the image URL plus ".png" in the "Icon" folder; it counts as
	 * fresh when modified less than 24 hours (86,400,000 ms) ago.
	 */
	private boolean CheckImgFileValid(String imgUrl)
	{
		String iconFileName = GNSharedPreferences.getGNESLPath( GlobalApp.getContext(), "Icon" );
		iconFileName = iconFileName + "/" + MD5.getMD5(imgUrl)+".png";
		
		File f = new File(iconFileName);
		if(f.exists())
		{
			long fmFiletime = f.lastModified();
			long curTime   = System.currentTimeMillis();
			long dTime = curTime - fmFiletime;
			long dayTime = 1*24*60*60*1000;
			if(dTime < dayTime)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Replaces the cache file with the raw downloaded bytes, which are not the scaled bitmap. It
	 * returns "" on any failure, and only a successful write notifies msgAppListHandler.
	 */
	private String SaveImgToFile(String imgUrl,byte[] icon){
		String iconFileName = GNSharedPreferences.getGNESLPath( GlobalApp.getContext(), "Icon" );
		iconFileName = iconFileName + "/" + MD5.getMD5(imgUrl)+".png"; 

		File f;
		try {
			f = new File(iconFileName);
			if(f.exists())
				f.delete(); // 删除
			f.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		
		try {
			fOut.write(icon, 0, icon.length);
		} catch (Exception e) {
			e.printStackTrace();
			try { fOut.close(); } catch (IOException e1) {}
			return "";
		}
		
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			try { fOut.close(); } catch (IOException e1) {}
			return "";
		}
		
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		if(msgAppListHandler!=null)
			msgAppListHandler.sendEmptyMessage(Request_Success_Icon);
		
		return iconFileName;
	}
	
	/**
	 * Downloads the whole image into memory, decodes it, scales small icons, stores the bitmap on
	 * the list entry at index, and rewrites the disk cache when it is missing or over a day old.
	 * Every failure is only printed, leaving the entry without a bitmap; this includes an index
	 * that is no longer valid after the list changed.
	 */
	public void getBitmapFromUrl(String imgUrl,int index) {
		try {
			URL url = new URL(imgUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(6000);
			connection.setDoInput(true);
			
			InputStream is = connection.getInputStream();
			// The 204800-byte buffer only batches reads; the whole image is still collected in
			// out.
			BufferedInputStream bis = new BufferedInputStream(is,204800);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] content = new byte[1024];
			while(true)
			{
				int len = bis.read(content);
				if(len==-1)
					break;
				
				out.write(content, 0, len);
			}
			bis.close();
			byte[] icon = out.toByteArray();
			out.close();
			
			// decodeByteArray returns null for undecodable data, so getWidth then throws and the
			// catch below leaves the entry unchanged.
			Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Scales when either side is between 11 and 79 pixels. Each axis is scaled on its own,
			// so 40x60 with mIconSize 96 gets factors 2.4 and 1.6 and becomes 96x96.
			if ((width > 10 && width < 80) || (height > 10 && height < 80)) {
				float scaleWidth = mIconSize / width;
				float scaleHeight = mIconSize / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
			}
			
			mAppList.get(index).setBitmap(bitmap);
			if(!CheckImgFileValid(imgUrl))
				SaveImgToFile(imgUrl, icon);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Form POST through the Apache client. sPost is "a=1&b=2" text: each value is URL-decoded here
	 * and re-encoded by UrlEncodedFormEntity with weblang. sHead uses the same name=value&... form
	 * for headers. It returns the body decoded with weblang on HTTP 200, otherwise "".
	 */
	public String DoHttpPost(String sUrl,String sHead,String sPost,boolean bCookie)
	{
		String content = "";
		try {
			HttpPost httppost = new HttpPost();
			httppost.setURI(new URI(sUrl));
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String [] Params = sPost.split("&");
			for(String sPair : Params)
			{
				// Every pair must contain '='; a pair without one makes substring throw, and the
				// catch below returns "".
				int nPos = sPair.indexOf('=');
				params.add(new BasicNameValuePair(sPair.substring(0, nPos), URLDecoder.decode(sPair.substring(nPos+1), weblang)));
				// Pairs containing "password" are kept out of the file log.
				if(sPair.indexOf("password")== -1)
					GNFileLog.log("DoHttpPost", sPair);
			}
			
			// Headers apply only when sHead has a '&' after its first character; for example
			// "X-A=1&X-B=2" sets both X-A and X-B.
			if(sHead.indexOf('&')>0)
			{
				Params = sHead.split("&");
				for(String sPair : Params)
				{
					int nPos = sPair.indexOf('=');
					httppost.setHeader(sPair.substring(0, nPos), sPair.substring(nPos+1));
				}
			}
			
			httppost.setHeader("Accept", "*/*");
			httppost.setHeader("Accept-Language", "zh-cn");
			httppost.setHeader("Accept-Encoding", "identity");
			httppost.setHeader("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httppost.setEntity(new UrlEncodedFormEntity(params,weblang));
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
			
			// With bCookie false, the client keeps its own empty store, so no saved session is
			// sent.
			if(bCookie)
				httpClient.setCookieStore(mCookies);
			
			HttpResponse httpResponse = httpClient.execute(httppost);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				if(httpResponse!=null)
				{
					InputStream instream = httpResponse.getEntity().getContent();
					
					byte[] buff = new byte[1024];
					ByteArrayOutputStream strbuff = new ByteArrayOutputStream();
					while(true)
					{
						int len = instream.read(buff);
						if(len==-1)
							break;
						
						strbuff.write(buff,0,len);
					}
					instream.close();
					content = strbuff.toString(weblang);
				}
			}
			else {
				GNFileLog.log("dohttppost",httpResponse.getStatusLine().getReasonPhrase());
			}
			// Releases the client's connections; the exception path skips this line.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			
			GNFileLog.log("dohttppost",e.toString());
		}
		
		return content;
	}
	
	/**
	 * POST through HttpURLConnection. sPost is written as is with the platform default charset,
	 * and the reply is decoded with the default charset. It returns "" when anything fails.
	 */
	public String DoHttpBasePost(String sUrl,String sHead,String sPost,boolean bCookie)
	{
		String sResult = "";
		PrintWriter writer = null;
		InputStream reader = null;
		try {
			URL url = new URL(sUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Accept-Language", "zh-cn");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");

			writer = new PrintWriter(urlConnection.getOutputStream());
			writer.print(sPost);
			writer.flush();
			byte [] buff = new byte[1024];
			ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
			reader = urlConnection.getInputStream();
			while(true) {
				int len = reader.read(buff);
				// A read of zero or less ends the loop as well as end of stream.
				if(len<=0)
					break;
				
				stringBuffer.write(buff,0,len);
			}
			sResult = stringBuffer.toString();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(writer!=null) writer.close();
				if(reader != null) reader.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return sResult;
	}
	
	/**
	 * Hand-written HTTP/1.1 POST over a socket; "Connection: close" lets the read loop end when
	 * the server closes. Port 443 is the default for https and 80 otherwise. The body is cut from
	 * the reply using Content-Length, and only the head is returned when that header is absent.
	 */
	public String DoSocketPost(String sUrl,String sPost)
	{
		String sResult = "";
		Socket socket = null;
		BufferedWriter bw = null;
		InputStream is = null;
		try {
			URL url = new URL(sUrl);
			String sHost = url.getHost();
			String sFile = url.getFile();
			int port = url.getPort();
			if(-1 == port)
			{
				String sProtocol = url.getProtocol();
				if(sProtocol.equalsIgnoreCase("https"))
					port = 443;
				else
					port = 80;
			}
			
			InetAddress addr = InetAddress.getByName(sHost);
			socket = new Socket(addr,port);
			if(url.getProtocol().equalsIgnoreCase("https"))
			{
				// TLS over the connection, with the certificate checked against the host name
				SSLSocket sslSocket = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(socket, sHost, port, true);
				socket = sslSocket;
				// From API 24 on, the socket checks the host name itself during the handshake. On
				// older versions getSession completes the handshake, and the session is then
				// checked with the default verifier.
				if(Build.VERSION.SDK_INT >= 24) {
					SSLParameters sslParams = sslSocket.getSSLParameters();
					sslParams.setEndpointIdentificationAlgorithm("HTTPS");
					sslSocket.setSSLParameters(sslParams);
				}
				else if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(sHost, sslSocket.getSession()))
					throw new SSLPeerUnverifiedException(sHost);
			}
			bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),weblang));
			bw.write("POST " + sFile + " HTTP/1.1\r\n");
			bw.write("Host: " + url.getAuthority() + "\r\n");
			bw.write("Accept: */*\r\n");
			bw.write("Connection: close\r\n");
			bw.write("Accept-Language: zh-cn\r\n");
			bw.write("Accept-Encoding: identity\r\n");
			bw.write("Content-Type: application/x-www-form-urlencoded\r\n");
			bw.write("User-Agent: Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)\r\n");
			bw.write("Cache-Control: no-cache\r\n");
			
			// The length counts the bytes of sPost in weblang, the same encoding the writer uses
			// for it.
			bw.write("Content-Length: " + sPost.getBytes(weblang).length + "\r\n");
			bw.write("\r\n");
			bw.write(sPost);
			
			bw.flush();
			byte [] buff = new byte[1024];
			ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
			is = socket.getInputStream();
			while(true) {
				int len = is.read(buff);
				if(len<=0)
					break;
				
				stringBuffer.write(buff,0,len);
			}
			// At this point sResult holds the status line, the headers and the body.
			sResult = stringBuffer.toString(weblang);
			
			Log.e("*****", "Respose=" + sResult);
			String sTemp = sResult.toLowerCase(Locale.getDefault());
			// Searches a lowercased copy so the header name matches in any case; 15 is the length
			// of "content-length:".
			int len = sTemp.indexOf("content-length:");
			if(len >= 0) {
				sTemp = sTemp.substring(len+15);
				len = sTemp.indexOf("\r\n");
				if( len > 0 )
					sTemp = sTemp.substring(0, len).trim();
				else
					sTemp = sTemp.trim();
				
				// A value that is not a number throws here, and the catch leaves sResult as the
				// full reply.
				len = Integer.parseInt(sTemp);
				
				// Content-Length counts bytes; the head is ASCII, so its length in characters is in bytes
				int headEnd = sResult.indexOf("\r\n\r\n");
				// Example: a head whose blank line starts at index 120 makes the body start at
				// byte 124 and take len bytes.
				sResult = new String(stringBuffer.toByteArray(), headEnd + 4, len, weblang);
			}
			else
			{
				// Without Content-Length, only the part before the blank line is kept.
				len = sResult.indexOf("\r\n\r\n");
				if(len > 0)
					sResult = sResult.substring(0, len);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(bw!=null) bw.close();
				if(is != null) is.close();
				if(socket != null) socket.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return sResult;
	}
	
	// Returns 1 when the list was loaded, 2 when the server answered with an invalid list,
	// and 0 when the caller should fall back to the login page.
	private int getAppListByApi(Handler msgHandler) {
		int nResult = 0;
		// API path from resources appended to the host.
		String sApiUrl = mHostUrl + mContext.getResources().getString(R.string.loginapi);
		String sPostData;
		try {
			// Username and password are URL-encoded with weblang, and cur_url is sent unencoded;
			// DoHttpPost later decodes each value again.
			sPostData = "username=" + URLEncoder.encode(mUserName, weblang) + "&password=" + URLEncoder.encode(mPassWord, weblang) + 
				"&ClientStatus=1&UsbKey=&cur_url=" + mHostUrl + "/Web_sc/desktop_login.gn";
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		
		// Each backslash is doubled so that JSON reads it literally; for example the text C:\a
		// parses back as C:\a.
		String sContent = DoHttpPost(sApiUrl,"",sPostData,false).replace("\\", "\\\\");
		if(sContent.isEmpty())
			return 0;
		
		try {
			JSONObject jsonObj = new JSONObject(sContent);
			// A reply with no ProgramList, or one that fails to parse, leaves nResult at 0, and
			// getAppList falls back to the form login.
			if(jsonObj.length()>0 && !jsonObj.isNull("ProgramList"))
			{
				JSONArray programList = jsonObj.getJSONArray("ProgramList");
				// An empty list sends Request_Invalid_Server and returns Request_Connect_Fail,
				// whose value 2 is the "invalid list" result.
				if(programList.length()==0)
				{
					if(msgHandler!=null)
						msgHandler.sendEmptyMessage(Request_Invalid_Server);
					
					return Request_Connect_Fail;
				}
				
				synchronized(mAppList)
				{
					// Entries are added after this clear, so a bad entry found later leaves the
					// earlier ones in the list.
					mAppList.clear();
					for(int i=0;i<programList.length();i++)
					{
						// Each element is re-parsed from its string form, and an empty object is
						// skipped.
						Object objProgram = programList.get(i);
						String programInfo = objProgram.toString();
						JSONObject programObj = new JSONObject(programInfo);
						if(programObj.length()==0)
							continue;
						
						String sProgramUrl,sProgramName,sIconUrl;
						if(programObj.isNull("Url"))
						{
							if(msgHandler!=null)
								msgHandler.sendEmptyMessage(Request_Invalid_Server);
							
							return Request_Connect_Fail;
						}
						else
							sProgramUrl = programObj.getString("Url").trim();
						
						if(programObj.isNull("Name"))
						{
							if(msgHandler!=null)
								msgHandler.sendEmptyMessage(Request_Invalid_Server);
							
							return Request_Connect_Fail;
						}
						else
							sProgramName = programObj.getString("Name").trim();
						
						if(programObj.isNull("Image"))
						{
							if(msgHandler!=null)
								msgHandler.sendEmptyMessage(Request_Invalid_Server);
							
							return Request_Connect_Fail;
						}
						else
							sIconUrl = mHostUrl + programObj.getString("Image").trim();
						
						GNAppObj appObj = new GNAppObj();
						appObj.setAppName(sProgramName);
						appObj.setGnrUri(sProgramUrl);
						appObj.setIconUri(sIconUrl);
						mAppList.add(appObj);
					}
					
					if(msgHandler!=null)
						msgHandler.sendEmptyMessage(Request_Success);
					
					return 1;
				}
			}
		} catch (JSONException e) {}
		
		return nResult;
	}
	
	private boolean getAppList(Handler msgHandler)
	{
		// A null or empty host returns false without any message.
		if(mHostUrl == null || mHostUrl.isEmpty())
			return false;
		
		URL url;
		try {
			url = new URL(mHostUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		}
		
		// A host that resolves to an address of the fixed cloud service first has its host and
		// credentials replaced through ConvertCloudToEsoonlink.
		if(isCloudServer(url.getHost()))
		{
			if(!ConvertCloudToEsoonlink(msgHandler,new StringBuilder(url.getHost()),
									new StringBuilder(mUserName),new StringBuilder(mPassWord)))
				return false;
		}
		
		// Result 1 returns true, 2 returns false, and 0 continues to the form login below.
		int iGetApi = getAppListByApi(msgHandler);
		if(iGetApi>0)
		{
			if(iGetApi==1)
				return true;
			else
				return false;
		}
		
		String content = null;
		try {
			HttpPost httppost = new HttpPost();
			httppost.setURI(new URI(mHostUrl + mExtUrl));
			httppost.setHeader("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cur_url", mHostUrl + "/Web_sc/desktop_login.gn"));
			params.add(new BasicNameValuePair("username", mUserName));
			params.add(new BasicNameValuePair("password", mPassWord));
			params.add(new BasicNameValuePair("ClientStatus", "1"));
			httppost.setEntity(new UrlEncodedFormEntity(params,weblang));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The form login waits up to 120 seconds to connect and 120 seconds between reads.
			httpClient.getParams().setParameter("http.connection.timeout", 120000);
			httpClient.getParams().setParameter("http.socket.timeout", 120000);
			HttpResponse httpResponse = httpClient.execute(httppost);
			if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200)
			{
				InputStream is = httpResponse.getEntity().getContent();
				// Reads into a 100 KB buffer and flushes it to sb when it is full. It stops at end
				// of stream, or once readSize reaches a known Content-Length.
				byte[] buff = new byte[100*1024];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int totalSize = 0;
				int readSize = 0;
				int iBuffIndex = 0;
				while(true)
				{
					int len = is.read(buff,iBuffIndex,100*1024-iBuffIndex);
					if(len==-1)
						break;
					
					// Content-Length is read once, after the first read; -1 for unknown keeps
					// totalSize negative and disables the early stop.
					if(totalSize==0)
						totalSize = (int)httpResponse.getEntity().getContentLength();
					
					readSize += len;
					iBuffIndex += len;
					
					if(iBuffIndex>=100*1024)
					{
						sb.write(buff,0,iBuffIndex);
						iBuffIndex = 0;
					}
					
					if(totalSize>0 && readSize>=totalSize)
						break;
				}
				
				if(iBuffIndex>0)
					sb.write(buff,0,iBuffIndex);
				
				is.close();
				content = sb.toString(weblang);
				
				// A reply without "<body" is not taken for this server's page.
				if(content.indexOf("<body")<0)
				{
					if(msgHandler!=null)
						msgHandler.sendEmptyMessage(Request_Invalid_Server);
					
					return false;
				}
				
				// Example: "<title>Portal (V5.2)</title>" sets mVersion to "5.2".
				if(content.indexOf("<title>")>0)
				{
					mVersion = content.substring(content.indexOf("<title>"));
					if(mVersion.indexOf("(V")>0)
					{
						mVersion = mVersion.substring(mVersion.indexOf("(V")+2);
						mVersion = mVersion.substring(0, mVersion.indexOf(")"));
					}
				}
				
				// A page with no GNRemote link is a notice rather than the desktop; its whole text
				// goes to the handler as Request_Alert_Error.
				if(content.indexOf("/GNRemote.dll?GNFunction=")<0) {
					if(msgHandler!=null) {
						mErrMsg = content;
						Message message = msgHandler.obtainMessage(Request_Alert_Error);
						message.obj = mErrMsg;
						msgHandler.sendMessage(message);
					}
					return false;
				}
				
				// Example: "<!--Server:abc-->" sets mServerInfo to "abc".
				int index = content.indexOf("<!--Server");
				if(index>0)
				{
					mServerInfo = content.substring(index);
					index = mServerInfo.indexOf("-->");
					mServerInfo = mServerInfo.substring(0, index);
					index = mServerInfo.indexOf(":") + 1;
					mServerInfo = mServerInfo.substring(index);
				}
				
				// A page that still links back to a login page means the server refused the
				// credentials.
				if( content.indexOf("href=\"desktop_login.gn\"") >= 0 || 
					content.indexOf("href=\"login.gn\"") >= 0 ) {
					if(msgHandler!=null)
						msgHandler.sendEmptyMessage(Request_Invalid_Password);
					
					return false;
				}
				
				// Scraping starts at the first class="application". For each GetParams link: the
				// "src" value up to the "</a>" gives the icon path, with backslashes turned into
				// slashes. The next GetParams link up to a quote gives the GNR URI, and the text
				// after its '>' up to '<' gives the name.
				synchronized(mAppList)
				{
					mAppList.clear();
					// Keeps the login session cookies; getGnrFromUrl later sends them.
					mCookies = httpClient.getCookieStore();
					index = content.indexOf("class=\"application");
					// Without class="application", indexOf gives -1, substring throws, and the
					// catch sends Request_Network_Fail.
					content = content.substring(index);
					index = content.indexOf("/GNRemote.dll?GNFunction=GetParams");
					while(index>=0)
					{
						content = content.substring(index);
						String sTemp = content.substring(0, content.indexOf("</a>"));
						index = sTemp.indexOf("src=");
						if(index<0)
							break;
						
						GNAppObj obj = new GNAppObj();
						// Skipping 5 characters passes over src=" to the start of the path.
						sTemp = sTemp.substring(index+5);
						char[] chars = sTemp.substring(0, sTemp.indexOf("\"")).toCharArray();
						for (int i = 0; i < chars.length; i++) {
					        if (chars[i] == '\\')
					        	chars[i] = '/';
						}
						
						sTemp = String.valueOf(chars);
						obj.setIconUri(mHostUrl + sTemp);
						// The next GetParams occurrence is the separate link that carries the
						// application's URI and name.
						content = content.substring(content.indexOf("</a>"));
						
						index = content.indexOf("/GNRemote.dll?GNFunction=GetParams");
						content = content.substring(index);
						sTemp = content.substring(0, content.indexOf("\""));
						obj.setGnrUri(mHostUrl + sTemp);
	
						content = content.substring(content.indexOf(">")+1);
						sTemp = content.substring(0, content.indexOf("<"));
						obj.setAppName(sTemp);
	
						mAppList.add(obj);
						
						// The loop ends when no further GetParams link exists, or when a segment
						// has no "src=".
						index = content.indexOf("/GNRemote.dll?GNFunction=GetParams");
					}
				}
				
				if(msgHandler!=null)
					msgHandler.sendEmptyMessage(Request_Success);
			}
			else
			{
				if(msgHandler!=null)
					msgHandler.sendEmptyMessage(Request_Connect_Fail);
				
				return false;
			}
		} catch (ConnectTimeoutException te) {
			if(msgHandler!=null)
				msgHandler.sendEmptyMessage(Request_Connect_Timeout);
			
			return false;
		} catch (Exception e) {
			if(msgHandler!=null)
				msgHandler.sendEmptyMessage(Request_Network_Fail);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Asks the launcher to remove a shortcut with this name whose intent has ShortCut_Action.
	 */
	public void deleteShortCut(Context context, String sName) {
		Intent shortCutIntent = new Intent(context, SessionActivity.class);  
		shortCutIntent.setAction(ShortCut_Action);  
		Intent deleteIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		deleteIntent.putExtra("android.intent.extra.shortcut.NAME", sName);  
		deleteIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);  
		context.sendBroadcast(deleteIntent);
	}
	
	/**
	 * The shortcut intent carries the link, the untrimmed name, the current host, the demo value
	 * and conRef. The label drops everything from the last dot, so "Word.exe" becomes "Word", and
	 * "duplicate" false asks the launcher not to add a second copy.
	 */
	public void createShortCut(Context context, String sName, Bitmap iconBitmap, String sLink, String sServerRef){ 
		Intent shortcutIntent = new Intent(context, SessionActivity.class);  
		shortcutIntent.setAction(ShortCut_Action);  
		shortcutIntent.putExtra(ShortCut_GNLink, sLink);
		shortcutIntent.putExtra(ShortCut_Link_Name, sName);
		shortcutIntent.putExtra(ShortCut_Address, mHostUrl);
		shortcutIntent.putExtra(ShortCut_Demo_Service, LibWelneNia.getDemo(mServerInfo));
		shortcutIntent.putExtra("conRef", sServerRef);
		  
		if(sName.indexOf('.')>0) {
			int nSize = sName.lastIndexOf('.');
			sName = sName.substring(0, nSize);
		}
		
		Intent createIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		createIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, sName);
		createIntent.putExtra("duplicate", false);
		createIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); 
		createIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(createIntent);
	} 
	
	private boolean isIpAddress(String sAddr)
	{
		String sPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
		Pattern pattern = Pattern.compile(sPattern);
		Matcher matcher = pattern.matcher(sAddr);
		return matcher.matches();
	}
	
	/**
	 * Returns an empty list when the name does not resolve.
	 */
	private ArrayList<String> GetHostIpList(String sHost)
	{
		ArrayList<String> ipAddrList = new ArrayList<String>();
		InetAddress [] inetAddrs;
		try {
			inetAddrs = InetAddress.getAllByName(sHost);
			for(InetAddress inetAddr : inetAddrs)
				ipAddrList.add(inetAddr.getHostAddress());
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return ipAddrList;
	}
	
	/**
	 * A literal IPv4 address never counts as cloud. A name counts when any of its resolved
	 * addresses is also an address of the fixed cloud host, and a lookup failure gives false.
	 */
	public boolean isCloudServer(String sAddr)
	{
		if(!isIpAddress(sAddr))
		{
			ArrayList<String> sDestIps = GetHostIpList(sAddr);
			if(!sDestIps.isEmpty())
			{
				ArrayList<String> sCloudServerIps = GetHostIpList("cloud.service.example");
				for(String ip : sDestIps)
				{
					if(sCloudServerIps.indexOf(ip)>=0)
						return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean ConvertCloudToEsoonlink(Handler msgHandler,StringBuilder sUrl,StringBuilder sUserName,StringBuilder sPassword)
	{
		try {
			Random random = new Random();
			HttpPost httppost = new HttpPost();
			httppost.setHeader("User-Agent", "Mozilla/5.0 (Android; AppleWebKit; Safari; AldaZa)");
			// The random Seed gives each request a distinct URL.
			httppost.setURI(new URI("https://cloud.service.example/EslApi/GetEslUserInfo?Seed=" + random.nextLong()));

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// getAppList passes a bare host, which getURLHostName returns unchanged.
			String sDomain = getURLHostName(sUrl.toString());
			params.add(new BasicNameValuePair("domain", sDomain));
			params.add(new BasicNameValuePair("username", sUserName.toString()));
			params.add(new BasicNameValuePair("password", sPassword.toString()));
			
			httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			
			HttpResponse httpResponse = httpClient.execute(httppost);
			if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200)
			{
				InputStream is = httpResponse.getEntity().getContent();
				
				byte[] buff = new byte[1024];
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				while(true)
				{
					int len = is.read(buff);
					if(len==-1)
						break;						
					
					sb.write(buff,0,len);
				}

				String content = sb.toString("UTF8");
				content = content.replace("\\", "\\\\");
				
				JSONObject jsonObj = new JSONObject(content);
				String sResult = jsonObj.getString("ApiResult");
				if(sResult.compareToIgnoreCase("00") == 0) {
					// The replacement host is always plain http.
					mHostUrl = String.format("http://%s:%s", jsonObj.getString("ip"),jsonObj.getString("port"));
					// Only the username is URL-decoded; the password is used as returned.
					mUserName = URLDecoder.decode(jsonObj.getString("username"),"UTF-8");
					mPassWord = jsonObj.getString("password");
					
					sUrl.delete(0, sUrl.length()).append(mHostUrl);
					sUserName.delete(0, sUserName.length()).append(mUserName);
					sPassword.delete(0, sPassword.length()).append(mPassWord);
				}
				else {
					if(sResult.compareToIgnoreCase("01") == 0)
					{
						if(msgHandler!=null)
							msgHandler.sendEmptyMessage(Request_Cloud_Invalid_User);
					}
					return false;
				}
			}
			else
			{
				if(msgHandler!=null)
					msgHandler.sendEmptyMessage(Request_Connect_Fail);
				
				return false;
			}
		} catch (ConnectTimeoutException te) {
			if(msgHandler!=null)
				msgHandler.sendEmptyMessage(Request_Connect_Timeout);
			
			return false;
		} catch (Exception e) {
			if(msgHandler!=null)
				msgHandler.sendEmptyMessage(Request_Network_Fail);
			
			return false;
		}
		
		
		return true;
	}
	
	public static String getURLHostName(String sURL)
	{
		int nIndex = sURL.indexOf("://");
		if(nIndex>0)
			sURL = sURL.substring(nIndex+3);
		
		nIndex = sURL.indexOf(':');
		if(nIndex>0)
			sURL = sURL.substring(0, nIndex);
		
		return sURL;
	}
	
	/**
	 * Runs getAppList with the handler it was given.
	 */
	private class AppListThread extends Thread {
		private Handler msgHandler;
		
		public AppListThread(Handler handler)
		{
			msgHandler = handler;
		}
		
		/**
		 * run passes the field's value to getAppList when it starts, so clearing it only silences
		 * a thread that has not reached that call yet.
		 */
		public void Reset()
		{
			msgHandler = null;
		}
		
		public void run(){
			getAppList(msgHandler);
		}
	}
	
	private class GnrContentThread extends Thread {
		private String gnrUrl;
		
		public GnrContentThread(String url){
			gnrUrl = url;
			// Runs on the caller's thread, so the error text is cleared before the fetch begins.
			mErrMsg = "";
		}
		
		public void run(){
			// Fetches only when nothing is selected, the list is empty, or the selected entry has
			// an empty "pid" parameter.
			int currentIndex = getCurrentAppIndex();
			if(currentIndex<0 || !(mAppList.size()>0) || 
					mAppList.get(currentIndex).getParam("pid").isEmpty())
				getGnrFromUrl(gnrUrl);
		}
	}
	
	/**
	 * Each new thread re-points msgAppListHandler, so icon saves notify the newest handler.
	 */
	private class RefreshBitmapThread extends Thread {
		/**
		 * Volatile so that a flag set by terminateGetIcons on another thread is seen by the loop.
		 */
		private volatile boolean mEnd = false;
		
		public RefreshBitmapThread(Handler handler){
			msgAppListHandler = handler;
		}
		
		public void setState(boolean bEnd)
		{
			mEnd = bEnd;
		}
		
		@Override
		public void run() {
			// The size is rechecked on each pass, and entries that already have a bitmap are
			// skipped.
			for (int i = 0; i < mAppList.size() && !mEnd; i++) {
				if (mAppList.get(i).getBitmap() == null)
					getBitmapFromUrl(mAppList.get(i).getIconUri(),i);
			}
		}
	}
	
	public void getAllIcons(Handler handler)
	{
		// a thread told to end is not waited for: a new screen gets its own
		if( mRefreshBitmapThread == null ||
			! mRefreshBitmapThread.isAlive() || mRefreshBitmapThread.mEnd ) {
			mRefreshBitmapThread = new RefreshBitmapThread(handler);
			mRefreshBitmapThread.start();
		}
	}
	
	/**
	 * Only raises the flag; a download in progress finishes before the loop stops.
	 */
	public void terminateGetIcons() {
		if( mRefreshBitmapThread != null &&
			mRefreshBitmapThread.isAlive() )
			mRefreshBitmapThread.setState(true);
	}
	
	/**
	 * Fetches GNR content for entries whose content is null or shorter than 32 characters, and
	 * stops at the first such entry with a non-empty "pid".
	 */
	class cacheGnrThread extends Thread {
		
		public void run(){
			for(int i=0; i<mAppList.size(); i++ ){
				String content = mAppList.get(i).getGnrContent();
				if((content==null) || (content.length()<32))
				{
					if(mAppList.get(i).getParam("pid").isEmpty())
						getGnrFromUrl(mAppList.get(i).getGnrUri());
					else
						break;
				}
			}
		}
	}
}
