/*
 * Shows a drop-down menu of edit, delete and shortcut actions under a clicked bookmark row, and
 * carries out the chosen action for the bookmark reference it was built with. onClick inflates the
 * menu, wires all three items to one shared inner listener and stores the popup in mPopup. The
 * inner listener dismisses that popup and then acts on the picked item's id, so it relies on
 * onClick having run first.
 */
package com.lanlero.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.presentation.BookmarkActivity;
import com.welnenia.freerdpcore.utils.BookmarkArrayAdapter;

import aldaza.rdp.aldaza.esl.R;

public class GNAppDropDownListener implements View.OnClickListener {

	public Context mContext;
	public GNItemViewClickListener mListener;
	public String mBookmark;
	public BookmarkArrayAdapter mAdapter;
	private PopupWindow mPopup;
	
    public GNAppDropDownListener(Context context,BookmarkArrayAdapter adapter,String sBookmark)
        {
            this.mContext = context;
            mBookmark=sBookmark;
            mAdapter=adapter;
            // One item listener serves every popup this object shows; it reads mPopup, mContext,
            // mBookmark and mAdapter from this instance.
            mListener = new GNItemViewClickListener();
        }   
       
   public void onClick(View v)
        {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.app_dropdown_menu, null);
            View tv = contentView.findViewById(R.id.edit);
            //trigger method while selecting a certain item
            tv.setOnClickListener(mListener);
            
            tv = contentView.findViewById(R.id.delete);
            //trigger method while selecting a certain item
            tv.setOnClickListener(mListener);
            
            tv = contentView.findViewById(R.id.shortcut);
            //trigger method while selecting a certain item
            tv.setOnClickListener(mListener);
            
            PopupWindow popupwindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

           //empty background so the popup can be dismissed by touching outside
            Drawable bgColor = new BitmapDrawable();  
            popupwindow.setBackgroundDrawable(bgColor);  
           
            popupwindow.setFocusable(true);    
            popupwindow.setOutsideTouchable(true);
            // The popup drops 25 pixels below the clicked view, and replacing mPopup means the
            // item listener always dismisses the latest popup.
            popupwindow.showAsDropDown(v, 0,25);
            mPopup = popupwindow;
          
       }
	
class GNItemViewClickListener implements View.OnClickListener {
	
	public void onClick(View v) {
		mPopup.dismiss();
		int cmdID = v.getId();
		switch (cmdID) {
		case R.id.edit:	
			Intent bookmarkIntent = new Intent(mContext, BookmarkActivity.class);
			bookmarkIntent.putExtra("conRef", mBookmark);
			mContext.startActivity(bookmarkIntent);
	    	break;
		case R.id.delete:
			// Only manual bookmark references are handled here; the bookmark is looked up first so
			// its label can appear in the confirmation text.
			if (ConnectionReference.isManualBookmarkReference(mBookmark))
			{
				BookmarkBase bookmark = GlobalApp.getManualBookmarkGateway().findById(ConnectionReference.getManualBookmarkId(mBookmark));
				AlertDialog.Builder infodlg = new AlertDialog.Builder(mContext);
				infodlg.setTitle(R.string.information);
				infodlg.setIcon(R.drawable.icon);
				infodlg.setMessage(mContext.getString(R.string.confirmdelcon) + " " + bookmark.getLabel() + " ?");
				infodlg.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is taken again from mBookmark when the user confirms, removed
						// from both the gateway and the adapter, and then the list is redrawn.
						long id = ConnectionReference.getManualBookmarkId(mBookmark);
						GlobalApp.getManualBookmarkGateway().delete(id);
						mAdapter.remove(id);
						mAdapter.notifyDataSetChanged();
					}
				});
				infodlg.setNegativeButton(R.string.cancel, null);
				infodlg.show();
				
			} else {
				assert(false);
			}
			break;
		case R.id.shortcut:
			// the shortcuts are made by the screen that holds the list, for this row's bookmark
			v.setTag(mBookmark);
			if (mContext instanceof View.OnClickListener)
				((View.OnClickListener) mContext).onClick(v);
			break;
		default:
			break;
		}
		   // Every item, including unmatched ids, ends by showing a toast of its label followed by
		   // the bookmark reference.
		   TextView view = (TextView)v;
		   Toast.makeText(mContext,view.getText().toString()+mBookmark, Toast.LENGTH_LONG).show();
	}
}
}
