/*
 * Shows the saved connection list and turns a chosen connection into a server login that fetches
 * its application list. onResume rebuilds the list adapters from the bookmark gateway each time,
 * and onPause drops them. A tap or the context menu's connect item loads the bookmark and stores
 * its label, host and port in fields. It then asks GNAppUtil for the app list, passing the shared
 * handler, and shows a cancellable progress dialog. The handler either opens the application list
 * screen with those fields or shows an error dialog. The shortcut button runs the same login on a
 * worker thread that creates home-screen shortcuts and reports back through the same handler.
 */
package com.welnenia.freerdpcore.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.domain.ManualBookmark;
import com.welnenia.freerdpcore.services.BookmarkBaseGateway;
import com.welnenia.freerdpcore.services.LibWelneNia;
import com.welnenia.freerdpcore.utils.BookmarkArrayAdapter;
import com.welnenia.freerdpcore.utils.SeparatedListAdapter;
import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNFileLog;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.gif.GifView;
import com.lanlero.presentation.GNApplicationListActivity;
import com.lanlero.presentation.GNSetActivity;
import com.lanlero.presentation.GNAboutActivity;
import com.lanlero.presentation.GNHelpActivity;
import com.zbar.lib.CaptureActivity;

import aldaza.rdp.aldaza.esl.R;

import java.util.Locale;

/**
* @class HomeActivity
* 
* @brief 首页，可以显示添加/编辑/删除连接，进行连接 
*/

public class HomeActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "HomeActivity";
	
	
	/**
	 * Placeholder name inside a connection reference; a list row whose reference carries it opens
	 * an empty BookmarkActivity.
	 */
	private static final String ADD_BOOKMARK_PLACEHOLDER = "add_bookmark";

	private static final String PARAM_SUPERBAR_TEXT = "superbar_text";

	/**
	 * Message code that, like a successful request, produces no error dialog in the handler.
	 */
	private final int NET_INACTIVE = 1001;
	private final int BLUETOOTH_CHECK = 1002;
	/**
	 * Request code for the settings screen; onActivityResult has no case for it beyond reapplying
	 * the saved orientation.
	 */
	private final int SET_REQUEST_CODE = 1003;
	/**
	 * Sent by the shortcut thread with arg1 holding the shortcuts created and arg2 the number of
	 * apps listed.
	 */
	private final int SHORTCUT_FINISH = 1011;
	private final int SHORTCUT_FAIL = 1012;
	/**
	 * Request code for the QR scanner, whose result is turned into a saved bookmark.
	 */
	private final int SCAN_HOME_RESULT = 10201;	
	private Button addServerButton;

	private ListView listViewBookmarks;
	/**
	 * Both adapters exist only between onResume and onPause; the delete callbacks use them to
	 * update the list in place.
	 */
	private SeparatedListAdapter separatedListAdapter;
	private BookmarkArrayAdapter manualBookmarkAdapter;
	private ImageView mScan;
	private String sectionLabelBookmarks;

	private View mDropDownView;
	private EditText superBarEditText;
	private Button clearTextButton;

	private String uriAPI = "";
	
	/**
	 * Reference of the bookmark being logged into; the handler passes it on as "conRef" when a
	 * login succeeds.
	 */
	private String curRefStr;
	/**
	 * Kept in a field because the delete confirmation callback reads it after this method has
	 * returned.
	 */
	private String delRefStr;

	/**
	 * Written before each login and read by the handler on success, so the handler uses whatever
	 * the most recent login stored.
	 */
	private String serverName;
	private String address;
	private String port;
	
	private GNAppUtil aldazaAppUtil;
	/**
	 * Null when no login is waiting or the wait was cancelled; the handler checks this before
	 * opening the application list.
	 */
	private Dialog progressDialog;
	private AlertDialog.Builder dlg;

	private ImageView mSetting;
	/**
	 * Last non-empty tag of a clicked view; the edit, delete and shortcut buttons act on it.
	 */
	private String mSelectBookmark;
	/**
	 * Text shown by the handler's error dialog, set per message code.
	 */
	private String errStr;

	private WebView webViewGetStarted;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is applied before the layout is inflated; the sensor value is left alone so
		// the system default applies.
		int orientation = GNSharedPreferences.getOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_SENSOR != orientation) {
			setRequestedOrientation(orientation);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		long maxHeap = Runtime.getRuntime().maxMemory();
		Log.i("HomeActivity", "Max HeapSize: " + maxHeap);
		Log.i("HomeActivity", "App data folder: " + getFilesDir().toString());

		aldazaAppUtil = GNAppUtil.getInstance(this);
		
		sectionLabelBookmarks = getResources()
		.getString(R.string.section_bookmarks);

		Intent intent = getIntent();
		Uri data = intent.getData();
		// A VIEW intent with data opens BookmarkActivity for that file's reference on top of this
		// screen, while the home screen still builds below it.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && (data != null)) {
			Log.v(TAG, "Intent.ACTION_VIEW.equals");

			String refStr = ConnectionReference.getFileReference(data.getPath());
			Bundle bundle = new Bundle();
			bundle.putString("conRef", refStr);

			Intent newintent = new Intent(getApplicationContext(),
					BookmarkActivity.class);
			newintent.putExtras(bundle);
			startActivity(newintent);
		}

		addServerButton = (Button) findViewById(R.id.serverList_add_button);

		listViewBookmarks = (ListView) findViewById(R.id.listViewBookmarks);
		registerForContextMenu(listViewBookmarks);
		
		mScan = (ImageView) findViewById(R.id.scan);
		// The scan icon is hidden when this resource string is exactly "true".
		if (getResources().getString(R.string.enablethirdpartyauth).equals("true")) {
			mScan.setVisibility(View.GONE);
		}
		mScan.setOnClickListener(this);
		mSetting = (ImageView) findViewById(R.id.setting);
		mSetting.setOnClickListener(this);

		int deviceScreenLayoutSize = getResources().getConfiguration().screenLayout
		& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (deviceScreenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
		}

		listViewBookmarks
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final String curSection = separatedListAdapter
								.getSectionForPosition(position);

						Log.v(TAG, "Clicked on item id "
								+ separatedListAdapter.getItemId(position)
								+ " in section " + curSection);

						// Only rows of the bookmarks section are handled; each row's tag holds its
						// connection reference string.
						if (curSection == sectionLabelBookmarks) {
							final String refStr = view.getTag().toString();
							
							if ((ConnectionReference.isManualBookmarkReference(refStr))
									|| (ConnectionReference
											.isHostnameReference(refStr))) {
								Log.v(TAG, "Clicked on item id ref:" + refStr);
								BookmarkBase bookmark = null;
								// Only bookmark references load a bookmark here; for any other
								// reference bookmark stays null and the tap ends without a login.
								if (ConnectionReference
										.isBookmarkReference(refStr)) {
									Log.v(TAG,
											"homeActivity isBookmarkReference:"
													+ refStr);
									if (ConnectionReference
											.isManualBookmarkReference(refStr)) {
										bookmark = GlobalApp
												.getManualBookmarkGateway()
												.findById(
														ConnectionReference
																.getManualBookmarkId(refStr));
									} else {
										assert false;
									}
								}
								
								if (bookmark != null) {
								curRefStr = refStr;
								serverName = bookmark.getLabel();
								address = ((ManualBookmark) bookmark.get())
										.getHostname();
								int portNumber = ((ManualBookmark) bookmark.get())
										.getPort();				
								port = String.valueOf(portNumber);
								uriAPI = (address.indexOf("://") < 0 ? "http://" : "") + address + ":" + port;
								
								getResources().getString(R.string.enablethirdpartyauth);  
								// The outcome arrives as a message on handler, which reads
								// serverName, address, port and curRefStr set just above.
								aldazaAppUtil.requestApplist(uriAPI, bookmark.getUsername(), bookmark.getPassword(),handler);
									
								// Show Gif progress dialog
								LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
								progressDialog = new Dialog(HomeActivity.this, R.style.dialog);
								View v = inflater.inflate(R.layout.alert_dialog, null);
								GifView gifView = (GifView) v.findViewById(R.id.gifLogin);
								gifView.setGifImage(R.drawable.loading);
								TextView txtMsg = (TextView) v.findViewById(R.id.alert_message);
								txtMsg.setText("");
								TextView btnCancel = (TextView) v.findViewById(R.id.negativeButton);
								// Cancelling stops the icon download and nulls progressDialog, so
								// a late Request_Success finds it null and opens nothing.
								btnCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										aldazaAppUtil.terminateGetIcons();
										progressDialog.dismiss();
										progressDialog = null;
									}
								});
								progressDialog.setContentView(v);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								}
							} else if (ConnectionReference
									.isPlaceholderReference(refStr)) {
								Log
										.v(TAG,
												"Clicked on item id isPlaceholderReference ref:"
														+ refStr);
								final String placeholder = ConnectionReference
										.getPlaceholder(refStr);

								// The add-bookmark placeholder row opens an empty BookmarkActivity
								// for a new connection.
								if (placeholder.equals(ADD_BOOKMARK_PLACEHOLDER)) {
									Intent intent = new Intent(view
											.getContext(), BookmarkActivity.class);
									startActivity(intent);
								} 
							}
						}

					}

				});

		// Opens BookmarkActivity without a "conRef" extra, the same way as the add placeholder row
		// and the newBookmark menu item.
		addServerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectionReference
						.getPlaceholderReference(ADD_BOOKMARK_PLACEHOLDER);
				Intent intent = new Intent(HomeActivity.this,
						BookmarkActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reapplied for every returning screen, whatever its request code or result.
		setRequestedOrientation(GNSharedPreferences.getOrientation());
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case SCAN_HOME_RESULT:
				// 扫描二维码的返回结果
				super.onActivityResult(requestCode, resultCode, intent);
				Bundle bundle = intent.getExtras();
				String server = bundle.getString("server");
				String port = bundle.getString("port");
				String user = bundle.getString("user");
				String pwd = bundle.getString("pwd");
				String scanLabel = bundle.getString("CustomLabel");

				// All six extras are required and the port must be one to five digits: "3389"
				// passes, while "", "80a" and "123456" show the invalid-code toast.
				if(server == null||port == null||!port.matches("\\d{1,5}")|| user == null||pwd == null||scanLabel == null){
					Toast.makeText(getApplicationContext(), R.string.scan_QR_invalid, Toast.LENGTH_SHORT).show();
				}
				else{
					String addrTst = server;					
					BookmarkBase bookmark = new ManualBookmark();					
					bookmark.setLabel(scanLabel);
					bookmark.setPassword(pwd);
					bookmark.setUsername(user);
					((ManualBookmark) bookmark.get()).setHostname(addrTst);
					// The regex has already guaranteed digits only, and the largest allowed value
					// is 99999, so this parse cannot throw.
					int newport = Integer.valueOf(port);
					((ManualBookmark) bookmark.get()).setPort(newport);
						
					if (bookmark.getType() == BookmarkBase.TYPE_MANUAL) {
							BookmarkBaseGateway bookmarkGateway = GlobalApp
								.getManualBookmarkGateway();
	
							// Any quick-connect history entry for this host is removed before the
							// bookmark is saved.
							GlobalApp.getQuickConnectHistoryGateway()
								.removeHistoryItem(
										((ManualBookmark) bookmark.get())
											.getHostname());
	
							// A positive id means the bookmark is already stored and gets updated;
							// otherwise it is inserted as a new row.
							if (bookmark.getId() > 0) {
								bookmarkGateway.update(bookmark);
							} else {
								bookmarkGateway.insert(bookmark);
							}								
					}
					
				}	
				break;
			}
		}
		else{ 
			// Results other than RESULT_OK go to the superclass; RESULT_OK results for other
			// request codes are dropped after the orientation reset.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	/**
	 * Acts on scanned text. Web, tel, sms and mailto contents open in a matching app when one
	 * exists; any other text, or a scheme no app handles, is copied to the clipboard and shown in
	 * a toast. Null or empty input only shows the scan-failed toast.
	 */
	private void paraseBarcodeContent(String sContents){
		if ((sContents == null) || sContents.isEmpty()) {
			Toast.makeText(this, getString(R.string.scan_fail), Toast.LENGTH_LONG).show();
			return;
		}
		
		String sTemp;
		boolean bParase = false;
		Intent intent = new Intent();
		
		sTemp = sContents.toLowerCase(Locale.getDefault());
		PackageManager pm = getPackageManager();
		
		if(sTemp.startsWith("http://")||sTemp.startsWith("https://")||sTemp.startsWith("ftp://")){
			//判断是网址
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(sContents));
			// Launching is allowed only when at least one activity resolves the intent, so
			// startActivity is not called for an intent nothing can handle.
			if(pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0){
				bParase = true;		
			}
		}
		else if(sTemp.startsWith("tel:")) {
			//判断是电话号码
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse(sContents));	
			if(pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0){
				bParase = true;
			}
		}
		else if(sTemp.startsWith("sms:")) {
			//判断是短信
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(sContents));
			if(pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0){
				bParase = true;
			}
		}
		else if(sTemp.startsWith("mailto:")) {
			//判断是邮箱
			intent.setAction("android.intent.action.SEND");
			intent.setData(Uri.parse(sContents));
			if(pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0){
				bParase = true;
			}
		}
		// Can be parased
		if(bParase){
			startActivity(intent);
		} else {// Cannot be parased, copied to the clipboard
			ClipboardManager clipboard = (ClipboardManager) 
		            getSystemService(CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("Barcode", sContents);
			clipboard.setPrimaryClip(clip);
			
			sTemp = getString(R.string.unknown_format_barcode);
			sTemp += "\n";
			sTemp += sContents;
			Toast.makeText(this, sTemp, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Returns a new, unsaved ManualBookmark holding only the host for hostname references, the
	 * stored bookmark for manual bookmark references, and null for anything else.
	 */
	private BookmarkBase GetBookmark(String refStr) {
		BookmarkBase bookmark = null;
		if (ConnectionReference.isHostnameReference(refStr)) {
			Log.v(TAG, "GetBookmark isHostnameReference:" + refStr);
			bookmark = new ManualBookmark();
			((ManualBookmark) bookmark.get())
					.setHostname(ConnectionReference
							.getHostname(refStr));
		} else if (ConnectionReference.isBookmarkReference(refStr)) {
			Log.v(TAG, "GetBookmark isBookmarkReference:" + refStr);
			if (ConnectionReference
					.isManualBookmarkReference(refStr)) {
				bookmark = GlobalApp
						.getManualBookmarkGateway()
						.findById(
								ConnectionReference
										.getManualBookmarkId(refStr));
			} else {
				assert false;
			}
		}

		return bookmark;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.bookmark_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// The context menu is registered on the bookmark list, so its info is the adapter variant,
		// and the row tag holds the reference as in a tap.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();
		String refStr = info.targetView.getTag().toString();

		final int itemId = aItem.getItemId();
		Log.v(TAG, "HomeActivity.onContextItemSelected :" + itemId);

		switch (itemId) {
		case R.id.bookmark_connect:
			Log.v(TAG, "HomeActivity.onContextItemSelected conref:" + refStr);
			BookmarkBase bookmark = null;
			if (ConnectionReference.isBookmarkReference(refStr)) {
				Log.v(TAG, "homeActivity isBookmarkReference:" + refStr);
				if (ConnectionReference
						.isManualBookmarkReference(refStr)) {
					bookmark = GlobalApp
							.getManualBookmarkGateway()
							.findById(
									ConnectionReference
											.getManualBookmarkId(refStr));
				} else {
					assert false;
				}
			}
			
			// Same login flow as a tap on the row, except that this dialog's cancel button only
			// dismisses it and does not stop the icon download.
			if (bookmark != null) {
			curRefStr = refStr;
			serverName = bookmark.getLabel();
			address = ((ManualBookmark) bookmark.get())
					.getHostname();
			int portNumber = ((ManualBookmark) bookmark.get())
					.getPort();				
			port = String.valueOf(portNumber);
			uriAPI = (address.indexOf("://") < 0 ? "http://" : "") + address + ":" + port;
			
			getResources().getString(R.string.enablethirdpartyauth);  
			aldazaAppUtil.requestApplist(uriAPI, bookmark.getUsername(), bookmark.getPassword(),handler);

			// Show Gif progress dialog
			LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
			progressDialog = new Dialog(HomeActivity.this, R.style.dialog);
			View v = inflater.inflate(R.layout.alert_dialog, null);
			GifView gifView = (GifView) v.findViewById(R.id.gifLogin);
			gifView.setGifImage(R.drawable.loading);
			TextView txtMsg = (TextView) v.findViewById(R.id.alert_message);
			txtMsg.setText("");
			TextView btnCancel = (TextView) v.findViewById(R.id.negativeButton);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
			progressDialog.setContentView(v);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			}
			// Returning false when no bookmark was found lets the menu event continue to other
			// handlers.
			return bookmark != null;
		case R.id.bookmark_edit:
			Bundle bundle = new Bundle();
			bundle.putString("conRef", refStr);

			Intent intent = new Intent(getApplicationContext(),
					BookmarkActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
			return true;
		case R.id.bookmark_delete:
			// The field keeps the reference for the confirmation callback, which runs later.
			delRefStr = refStr;
			if (ConnectionReference
					.isManualBookmarkReference(delRefStr)) {
				BookmarkBase bm = GlobalApp
						.getManualBookmarkGateway()
						.findById(
								ConnectionReference
										.getManualBookmarkId(delRefStr));

				AlertDialog.Builder infodlg = new AlertDialog.Builder(
						this);
				infodlg.setTitle(R.string.information);
				infodlg.setIcon(R.drawable.icon);
				infodlg.setMessage(getString(R.string.confirmdelcon)
						+ " " + bm.getLabel() + " ?");
				infodlg.setPositiveButton(R.string.okbutton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The row is deleted from storage, then from the live adapter, and
								// the section adapter is notified so the list updates without a
								// reload.
								long id = ConnectionReference
										.getManualBookmarkId(delRefStr);
								GlobalApp
										.getManualBookmarkGateway()
										.delete(id);

								manualBookmarkAdapter
										.remove(id);
								separatedListAdapter
										.notifyDataSetChanged();
							}
						});
				infodlg.setNegativeButton(R.string.cancel, null);
				infodlg.show();

			} else {
				assert false;
			}
			// Runs as soon as the dialog is shown, not after the user confirms.
			showWelcomeScreenOrBookmarkList();

			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "HomeActivity.onResume");


		// Fresh adapters are built from findAll on every resume, so bookmarks added or edited in
		// BookmarkActivity show up on return.
		manualBookmarkAdapter = new BookmarkArrayAdapter(this,
				R.layout.bookmark_list_item, GlobalApp
						.getManualBookmarkGateway().findAll());

		separatedListAdapter = new SeparatedListAdapter(this);
		separatedListAdapter.addSection(sectionLabelBookmarks,
				manualBookmarkAdapter);

		listViewBookmarks.setAdapter(separatedListAdapter);

		showWelcomeScreenOrBookmarkList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "HomeActivity.onPause");

		// Detaching and dropping the adapters here means they are rebuilt in the next onResume.
		listViewBookmarks.setAdapter(null);
		separatedListAdapter = null;
		manualBookmarkAdapter = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		final int itemId = aItem.getItemId();
		Log.v(TAG, "HomeActivity.onOptionsItemSelected:" + itemId);

		switch (itemId) {
		case R.id.newBookmark: {
					Intent intent = new Intent(this, BookmarkActivity.class);
					startActivity(intent);
				}
			break;
		case R.id.appSettings:
			Intent intent = new Intent(this, GNSetActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			Intent helpintent = new Intent(this, GNHelpActivity.class);
			startActivity(helpintent);
			break;
		case R.id.exit:
			finish();
			break;			
		case R.id.about:
			Intent aboutintent = new Intent(this, GNAboutActivity.class);
			startActivity(aboutintent);
			break;
		default:
			break;
		}

		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	/**
	 * Only makes the bookmark list visible.
	 */
	private void showWelcomeScreenOrBookmarkList() {

		listViewBookmarks.setVisibility(View.VISIBLE);
	}


	/**
	 * Handles the row buttons as well as the scan and settings icons. A view with a non-empty tag
	 * updates mSelectBookmark first, so edit, delete and shortcut act on the most recently clicked
	 * tagged view.
	 */
	public void onClick(View v) {
		String sTag = (String) v.getTag();
		if ((sTag != null) && (!sTag.isEmpty()))
		{
			mSelectBookmark = sTag;
		}
		switch (v.getId()) {
		case R.id.edit: {
			Intent intent = new Intent(this, BookmarkActivity.class);
			intent.putExtra("conRef", mSelectBookmark);
			startActivity(intent);
		}
			break;
		case R.id.delete:
			if (ConnectionReference.isManualBookmarkReference(mSelectBookmark)) {
				BookmarkBase bm = GlobalApp.getManualBookmarkGateway()
						.findById(ConnectionReference
										.getManualBookmarkId(mSelectBookmark));

				AlertDialog.Builder infodlg = new AlertDialog.Builder(this);
				infodlg.setTitle(R.string.information);
				infodlg.setIcon(R.drawable.icon);
				infodlg.setMessage(getString(R.string.confirmdelcon) + " "
						+ bm.getLabel() + " ?");
				infodlg.setPositiveButton(R.string.okbutton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The reference is read from the field when the user confirms, not
								// when the dialog was built.
								long id = ConnectionReference
										.getManualBookmarkId(mSelectBookmark);
								GlobalApp.getManualBookmarkGateway().delete(id);

								manualBookmarkAdapter.remove(id);
								separatedListAdapter.notifyDataSetChanged();
							}
						});
				infodlg.setNegativeButton(R.string.cancel, null);
				infodlg.show();

			} else {
				assert false;
			}
			break;
		case R.id.shortcut:
			if ((ConnectionReference.isManualBookmarkReference(mSelectBookmark)) 
					|| (ConnectionReference.isHostnameReference(mSelectBookmark)))
			{
				BookmarkBase bookmark = null;
				if (ConnectionReference.isBookmarkReference(mSelectBookmark)) {
					if (ConnectionReference.isManualBookmarkReference(mSelectBookmark)) {
						bookmark = GlobalApp.getManualBookmarkGateway()
							.findById(ConnectionReference.getManualBookmarkId(mSelectBookmark));
					} else {
						assert false;
					}
				}
				if (bookmark != null) {
					this.serverName = bookmark.getLabel();
					this.address = ((ManualBookmark) bookmark.get()).getHostname();
					int portNumber = ((ManualBookmark) bookmark.get()).getPort();
					this.port = String.valueOf(portNumber);
					if (this.address.indexOf("://") < 0) {
						this.uriAPI = "http://" + this.address;
					} else {
						this.uriAPI = this.address;
					}
					this.uriAPI += ":" + this.port;
					
					// The thread is created before the dialog so the cancel button can stop it,
					// and it is started only after the dialog is showing.
					final GNCreateShortCutThread shortCutThread = new GNCreateShortCutThread(
							bookmark, this.uriAPI, handler);
					// Show Gif progress dialog
					LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
					progressDialog = new Dialog(HomeActivity.this, R.style.dialog);
					View layout = inflater.inflate(R.layout.alert_dialog, null);
					GifView gifView = (GifView) layout.findViewById(R.id.gifLogin);
					gifView.setGifImage(R.drawable.loading);
					TextView txtMsg = (TextView) layout.findViewById(R.id.alert_message);
					txtMsg.setText("");
					TextView btnCancel = (TextView) layout.findViewById(R.id.negativeButton);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// StopRunning also clears the thread's handler, so a cancelled run
							// sends no result.
							shortCutThread.StopRunning();
							progressDialog.dismiss();
							progressDialog = null;
						}
					});
					progressDialog.setContentView(layout);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					shortCutThread.start();
				}
			}

			break;
		case R.id.scan:
			Intent intent= new Intent();
			intent.setClass(HomeActivity.this, CaptureActivity.class);
			startActivityForResult(intent, SCAN_HOME_RESULT);
			break;
		case R.id.setting:
			Intent setIntent= new Intent();
			setIntent.setClass(HomeActivity.this, GNSetActivity.class);
			startActivityForResult(setIntent, SET_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main looper and can touch views. It serves both the tap or menu logins and the
	 * shortcut thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case GNAppUtil.Request_Success:
				// a login whose progress dialog was cancelled opens nothing
				if(progressDialog == null)
					break;
				progressDialog.dismiss();
				progressDialog = null;
				
				// The application list screen gets the label, host, port and reference that the
				// latest login stored in fields.
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("itemName", serverName);
				bundle.putString("address", address);
				bundle.putString("port", port);
				bundle.putString("conRef", curRefStr);
				intent.putExtras(bundle);
				intent.setClass(HomeActivity.this, GNApplicationListActivity.class);
				startActivity(intent);
				break;
			case GNAppUtil.Request_Network_Fail:
				errStr = getString(R.string.NetworkFail);
				break;
			case GNAppUtil.Request_Connect_Fail:
				errStr = getString(R.string.ConnectSererFail);
				break;
			case GNAppUtil.Request_Invalid_Password:
				errStr = getString(R.string.InvalidPassword);
				GNFileLog.log(TAG,errStr);
				break;
			case GNAppUtil.Request_Alert_Error:
				errStr = (String)msg.obj;
				// Rebuilds a script-alert error page as plain text: text before "<SCRIPT", then
				// the alert argument, then everything from "</font>". The argument starts 7
				// characters after "alert", past alert(", and ends 2 before the first ";",
				// dropping "). For alert("Bad user"); that yields Bad user.
				if (errStr.indexOf("alert") > 0 && errStr.indexOf("<SCRIPT") > 0 && errStr.indexOf("</font>") > 0) {
					errStr.replace("<SCRIPT LANGUAGE=JavaScript>alert(\"", " ");
					errStr.replace("\");history.back(-1);</SCRIPT>", " ");
					String sTmp = errStr.substring(0, errStr.indexOf("<SCRIPT"));
					String sTmp2 = errStr.substring(errStr.indexOf("alert") + 7, errStr.indexOf(";") - 2);
					String sTmp3 = errStr.substring(errStr.indexOf("</font>"));
					errStr = sTmp + sTmp2 + sTmp3;
				}
				// This fixed server phrase is replaced by a short fixed message.
				if (errStr.indexOf("动态域名主机不能正常访问") > 0) {
					errStr="域名错误";
				} else {
					// Keeps only the text inside the first font tag: "x<font color=red>Bad
					// login</font>" gives "Bad login". A tag at index 0 is skipped because the
					// test is > 0.
					if (errStr.indexOf("<font color") > 0 && errStr.indexOf("</font>") > 0) {
					String sTmp = errStr.substring(errStr.indexOf("<font color"), errStr.indexOf("</font>"));
					errStr = sTmp.substring(sTmp.indexOf(">") + 1);
					}
				}
				break;
			case GNAppUtil.Request_Connect_Timeout:
				errStr = getString(R.string.ConnectTimeOut);
				break;	
			case GNAppUtil.Request_Cloud_Invalid_User:
				errStr = getString(R.string.cloudusernotfound);
				break;
			case GNAppUtil.Request_Invalid_Server:
				errStr = getString(R.string.involidserver);
				break;
			case SHORTCUT_FINISH:
				// arg1 is the shortcuts created and arg2 the apps listed: 5 of 5 gives the success
				// text, while 3 of 5 formats both numbers into the finish text.
				if(msg.arg1 == msg.arg2) {
					errStr = HomeActivity.this.getString(R.string.create_shortcut_success);		
				}else{
					String strFormat = HomeActivity.this.getString(R.string.create_shortcut_finish);
					errStr = String.format(strFormat, msg.arg1, msg.arg2);
				}
				break;
			
			case SHORTCUT_FAIL:
				errStr = HomeActivity.this.getString(R.string.create_shortcut_fail);
				break;
			}
			
			// Every message other than NET_INACTIVE and Request_Success shows the error dialog,
			// and closing it also stops any icon download.
			if(msg.what != NET_INACTIVE && msg.what != GNAppUtil.Request_Success)
			{
				final LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
				final Dialog errorDialog = new Dialog(HomeActivity.this, R.style.dialog);
				View v = inflater.inflate(R.layout.alert_dialog, null);
				
				TextView alertTitle = (TextView)v.findViewById(R.id.alert_message);
				
				alertTitle.setText(errStr);
				
				TextView btn = (TextView)v.findViewById(R.id.negativeButton);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aldazaAppUtil.terminateGetIcons();
						errorDialog.dismiss();
					}
				});
				
				errorDialog.setContentView(v);
				errorDialog.setCanceledOnTouchOutside(false);
				errorDialog.show();
			}

			// After any message the progress dialog is closed and cleared, so no spinner is left
			// behind after a failure.
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			super.handleMessage(msg);
		}		
	};
	
	/**
	 * Worker thread behind the shortcut button. It logs in with the bookmark's credentials, then
	 * downloads each app's icon and creates a home-screen shortcut, reporting SHORTCUT_FAIL or
	 * SHORTCUT_FINISH to the handler unless stopped first.
	 */
	private class GNCreateShortCutThread extends Thread {
	
		private BookmarkBase mBookmark;
		private Handler mHandler;
		private String mHostUrl;
		/**
		 * Volatile because StopRunning writes it from the main thread while run reads it in its
		 * loop.
		 */
		private volatile boolean mbRunning;
		
		public GNCreateShortCutThread(BookmarkBase bookmark, String sUrl, Handler handler){
			mBookmark = bookmark;
			mHostUrl = sUrl;
			mHandler = handler;
			mbRunning = false;
		}
		
		/**
		 * Takes effect between steps: the login or icon download in progress finishes, and the
		 * loop stops before the next app.
		 */
		public void StopRunning()
		{
			mbRunning = false;
			mHandler = null;
		}
		
		@Override
		public void run() {
			// A handler cleared before start means the run was already stopped, and it ends after
			// the login without reporting.
			mbRunning = (mHandler != null);
			// This overload blocks and returns whether the login succeeded, so it can run off the
			// main thread.
			boolean bLogin = aldazaAppUtil.requestApplist(mHostUrl, mBookmark.getUsername(), mBookmark.getPassword());
			// A local copy is used because StopRunning can null mHandler from the main thread
			// between checks.
			Handler handler = mHandler;
			if (!mbRunning || handler == null) {
				return;
			}
			if (!bLogin) {
				handler.sendEmptyMessage(SHORTCUT_FAIL);
				return;
			}
			// The device's ANDROID_ID is passed into every app link built below.
			String sMobileID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String sServerRef = ConnectionReference.getManualBookmarkReference(mBookmark.getId());
			int nApps = aldazaAppUtil.getListCount();
			int nShortcuts = 0;
			for (int i = 0; i < nApps && mbRunning; i++) {
				GNAppObj app = aldazaAppUtil.getObjApp(i);
				aldazaAppUtil.getBitmapFromUrl(app.getIconUri(), i);
				String sLink = LibWelneNia.getGNLink(app.getGnrUri(), sMobileID);
				// A shortcut is made only when the link is longer than 32 characters and the icon
				// downloaded; 5 apps with 2 missing icons give 3 shortcuts.
				if (sLink.length() > 32 && app.getBitmap() != null) {
					aldazaAppUtil.createShortCut(HomeActivity.this, app.getAppName(), app.getBitmap(), sLink, sServerRef);
					nShortcuts++;
				}
			}
			handler = mHandler;
			if (mbRunning && handler != null) {
				// arg1 is the shortcuts created and arg2 the number of apps, which the handler
				// compares to pick its message.
				handler.sendMessage(handler.obtainMessage(SHORTCUT_FINISH, nShortcuts, nApps));
			}
		}
	};
	
}
