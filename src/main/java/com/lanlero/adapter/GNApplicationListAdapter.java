/*
 * Fills a list of application rows, each with a WebView icon, a name label and, for some rows, a
 * shortcut button. Rows whose "pid" parameter is empty get the plain layout, an icon loaded from a
 * local PNG cache, and a shortcut button. Other rows get the other layout, with the icon URI shown
 * as a CSS background in inline HTML, and their link navigations are routed through LoadUrlThread.
 * Clicks go to one shared ItemClickListener. It decodes the row position from the view id offset
 * by APPLISTBASE or SHORTCUTLISTBASE and reports it to the activity.
 */
package com.lanlero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.lanlero.Utils.GNAdjustSetView;
import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.Utils.MD5;
import com.lanlero.presentation.GNApplicationListActivity;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.util.List;

public class GNApplicationListAdapter extends BaseAdapter {
	/**
	 * View ids are position plus one of these bases, so a row's label and its shortcut button get
	 * distinct ids that can be decoded back. For example, row 3 gives 10003 and 20003.
	 */
	public static final int APPLISTBASE = 10000;
	public static final int SHORTCUTLISTBASE = 20000;
	/**
	 * Rounds dp times density to the nearest pixel. For example, 40 dp at density 1.5 gives 60.5,
	 * which truncates to 60.
	 */
	public static int DipToPixels(Context context, int dip) { 
		float SCALE = context.getResources().getDisplayMetrics().density;
		return (int) (dip * SCALE + 0.5f);
	} 
	
	private List<GNAppObj> list;
	private GNApplicationListActivity activity;
	private GNAdjustSetView adjust;
	private ItemClickListener clickListener;
	public GNApplicationListAdapter(GNApplicationListActivity activity,List<GNAppObj> list)
	{
		this.list = list;
		this.activity = activity;
		this.adjust = new GNAdjustSetView(activity);
		clickListener = new ItemClickListener();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GNAppObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		// A new view is inflated on every call and convertView is never reused. The layout depends
		// on whether the row has a "pid".
		if(!list.get(position).getParam("pid").isEmpty())
			view = LayoutInflater.from(activity).inflate(R.layout.application_qm_list_view_adapter, null);
		else
			view = LayoutInflater.from(activity).inflate(R.layout.application_list_view_adapter, null);
		TextView openAPP = (TextView)view.findViewById(R.id.application_listView_textView);
		WebView iv = (WebView)view.findViewById(R.id.application_listView_image);
		if(list.get(position).getParam("pid").isEmpty())
		{
			String iconFilePath = GNSharedPreferences.getGNESLPath(GlobalApp.getContext(), "Icon");
			// The cached icon file is named by the MD5 of the icon URI plus ".png", inside the
			// directory stored under "Icon". If that file is missing, the WebView is left empty.
			iconFilePath = iconFilePath+"/"+MD5.getMD5(list.get(position).getIconUri()) + ".png";
			
			iv.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = iv.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			
			File f = new File(iconFilePath);
			if (f.exists())
			{
				int iHeigh,iWidth;
				// read only the image bounds to scale the icon into a 40dp box
				BitmapFactory.Options options =new BitmapFactory.Options(); 
	            options.inJustDecodeBounds = true; 
	            // With inJustDecodeBounds only outWidth and outHeight are filled in, and no bitmap
	            // is allocated.
	            BitmapFactory.decodeFile(iconFilePath, options); 
	            iconFilePath=("file://" + iconFilePath);
	            iHeigh= options.outHeight;
	            iWidth= options.outWidth;
	            float fParent = iWidth;

	            if( iWidth > iHeigh )
	            	fParent = iWidth;
	            else
	            	fParent = iHeigh;
	            
	            int dips = DipToPixels(iv.getContext(), 40);
	            // The initial scale is a percentage that fits the longer side into 40 dp. For
	            // example, a 120 px tall icon with 80 px for 40 dp gives 80/120*100, which rounds
	            // to 67.
	            int itempsize = Math.round(((float) dips / fParent) * 100);
	            iv.setInitialScale(itempsize);
	            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	            
	            iv.loadUrl(iconFilePath);
			}
		}
		else
		{ 
			// The icon URI goes through toCssUrl before it is placed inside url('...') in the
			// double-quoted style attribute.
			final String sLoadUrl = "<html><body style=\"background-image:url('"+toCssUrl(list.get(position).getIconUri())+"');background-position:center; background-repeat:no-repeate;background-attachment:fixed;background-size:cover;-moz-background-size:cover;-webkit-background-size:cover;with:100%;\"></body></html>";
			
			iv.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = iv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setAppCacheEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			iv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			iv.requestFocusFromTouch();
			iv.requestFocus();
		
			try {
				iv.loadData(sLoadUrl,"text/html","GBK");
				iv.refreshDrawableState();
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv.setWebViewClient(new WebViewClient(){
				private LoadUrlThread loadUrlThread = null;
				public boolean shouldOverrideKeyEvent(WebView view,
					KeyEvent event) {
					// Returning true makes the WebView pass every key event on to the host instead
					// of handling it.
					return true;
				}
	
				public void onUnhandledKeyEvent(WebView view,
					KeyEvent event) {
				}
	
				@SuppressLint("NewApi")
				public void onPageFinished(WebView view, String url) {
					// Clearing the thread reference lets the next link start a new loader.
					loadUrlThread = null;
				}
	
				public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				}
	
				public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
					// Any SSL error cancels the load.
					handler.cancel();
				}
	
				@SuppressLint("NewApi")
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A new loader starts only when there is none or the previous one has
					// finished. Returning true stops the WebView's own navigation, so the URL is
					// loaded only through LoadUrlThread.
					if (loadUrlThread == null) {
						loadUrlThread = new LoadUrlThread(view, url);
						loadUrlThread.start();
					}else if (!loadUrlThread.isAlive()) {
						loadUrlThread = new LoadUrlThread(view, url);
						loadUrlThread.start();
					}
					return true;
				}
			});
		}
		
		openAPP.setText(list.get(position).getAppName());
		openAPP.setId(position+GNApplicationListAdapter.APPLISTBASE);
		openAPP.setTag(R.id.application_listView_textView);
		// The shared listener tells label from shortcut by tag, then subtracts the matching base
		// from the id.
		openAPP.setOnClickListener(clickListener);
		
		if(list.get(position).getParam("pid").isEmpty())
		{
			ImageButton shortcut = (ImageButton)view.findViewById(R.id.application_listView_shortcut);
			// Only rows with no "pid" have a shortcut button.
			shortcut.setId(position+GNApplicationListAdapter.SHORTCUTLISTBASE);
			shortcut.setTag(R.id.application_listView_shortcut);
			shortcut.setOnClickListener(clickListener);
		}
		return view;
	}
	
	private static String toCssUrl(String uri) {
		// Backslashes are escaped first so the backslashes added by later escapes are not doubled.
		// Quotes are escaped for the single-quoted CSS string, and line breaks become CSS hex
		// escapes. HTML encoding comes last for the attribute context. A null URI becomes the text
		// "null".
		String s = String.valueOf(uri)
				.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\a ")
				.replace("\r", "\\d ");
		return TextUtils.htmlEncode(s);
	}
	
	class ItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
			// The tag holds the resource id of the view's kind, set in getView, and unboxes for
			// the comparison.
			Integer type = (Integer) v.getTag();
			if(type == R.id.application_listView_textView)
				activity.OnListItemClick(v.getId()-GNApplicationListAdapter.APPLISTBASE,R.id.application_listView_textView);
			else
				activity.OnListItemClick(v.getId()-GNApplicationListAdapter.SHORTCUTLISTBASE,R.id.application_listView_shortcut);
		}
	}
	
	private class LoadUrlThread extends Thread {
		private WebView iconview;
		private String iconurl;

		public LoadUrlThread(WebView view, String url) {
			this.iconview = view;
			this.iconurl = url;
		}

		public void run() {
			// The thread only posts the load to the WebView's queue. It locks on itself, so
			// nothing else contends for the lock.
			synchronized (this) {
				// a WebView is used on the thread that made it
				iconview.post(new Runnable() {
					public void run() {
						iconview.loadUrl(iconurl);
					}
				});
			}
		}
	};
}
