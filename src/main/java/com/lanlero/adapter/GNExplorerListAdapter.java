package com.lanlero.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlero.Utils.MIME_TYPE;
import com.lanlero.presentation.GNExplorerActivity;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a directory listing as rows of icon, name, size and date, each backed by a ListData that
 * pairs a File with a selection flag. In edit mode a row click toggles that flag and redraws the
 * row. Otherwise the click asks the activity to open the file by name. setSelectAll and delete act
 * on the flags, and delete also removes the selected files from disk. The icon comes from the
 * explorer drawable chosen by MIME_TYPE's icon category.
 */
public class GNExplorerListAdapter extends BaseAdapter {

	private List<ListData> list;
	private GNExplorerActivity activity;
	private ListView		listView			= null;
	private boolean 		bEdit=false;
	/**
	 * nID is rewritten on every bind, so a recycled row's click always refers to its current
	 * position.
	 */
	static class ViewHolder 
	{   
		public ImageView fileItemImage;   
		public ImageView fileItemSelected;
		public TextView  fileItemName;
		public TextView  fileItemInfo;
		public int nID;
	}
	
	public GNExplorerListAdapter(File[] files,GNExplorerActivity activity)
	{
		list = new ArrayList<ListData>();
		for(int i = 0;i < files.length;i++)
		{
			list.add(new ListData(files[i],false));
		}
		this.activity = activity;
	}
	
	public void setListView(ListView lv)
	{
		listView = lv;
	}
	public void setEdit(boolean edit)
	{
		bEdit = edit;
	}
	
	/**
	 * Writes the flag on every entry, then refreshes the whole list.
	 */
	public void setSelectAll(boolean bSelect)
	{
		int size = list.size();
		for(int i = 0;i < size;i++)
		{
			ListData item=list.get(i);
			item.mSelected = bSelect;
			list.set(i, item);
		}
		notifyDataSetChanged();
	}
	
	public List<ListData> getListData()
	{
		return list;
	}
	
	/**
	 * After a removal the next entry shifts into index i, so i advances only when the current
	 * entry is kept.
	 */
	public void delete()
	{
		int i = 0;
		while(i < list.size())
		{
			if(list.get(i).mSelected)
			{
				list.get(i).mFile.delete();
				list.remove(i);
				continue;
			}
			i++;
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the selection flag as a Boolean, not the file.
		return list.get(position).mSelected;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		if (convertView == null )
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.file_item_layout, null);
			convertView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View vv){
	                ViewHolder holder=(ViewHolder)vv.getTag();
	                if(bEdit)
	                {
	                	list.get(holder.nID).mSelected = !list.get(holder.nID).mSelected;
	                	// Rebinds the clicked row in place so its checkmark updates without
	                	// refreshing the whole list. It uses the ListView set through setListView
	                	// as the parent.
	                	getView(holder.nID,vv,listView);
	                }
	                else
	                {
	                	String filename = (String) holder.fileItemName.getText();
	                	activity.open(filename);
	                }
	            }
			});
			viewHolder = new ViewHolder();
			viewHolder.fileItemImage = (ImageView) convertView.findViewById(R.id.file_item_image);
			viewHolder.fileItemSelected = (ImageView) convertView.findViewById(R.id.file_item_selected);
			viewHolder.fileItemName = (TextView) convertView.findViewById(R.id.file_item_txtview);
			viewHolder.fileItemInfo = (TextView) convertView.findViewById(R.id.file_item_info);
  
		    convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.nID = position;
		File file = list.get(position).mFile; 
		boolean bSelected = list.get(position).mSelected;
		
        String szImagePath = MIME_TYPE.getIconTypeByFileType("."+MIME_TYPE.getExt(file));
		//实例化图片
        int resImageID = activity.getResources().getIdentifier("explorer_"+szImagePath, "drawable", "aldaza.rdp.aldaza.esl");
        viewHolder.fileItemImage.setImageResource(resImageID);
        
        // The selection image is updated only in edit mode.
        if(bEdit == true)
        {
        	viewHolder.fileItemSelected.setImageResource((bSelected)?R.drawable.checked_yes:R.drawable.checked_no);
        }
       
        viewHolder.fileItemName.setText(file.getName());
        
        Date dt = new Date(file.lastModified());
        String szText;
        
        // The size is divided as a long and then turned into a float, so 5000 bytes shows "4.0KB".
        // Exactly 1024 bytes shows "1024B".
        if(file.length() > 1024 )
        	szText = Float.toString(file.length()/1024) + "KB";
        else
        	szText = Long.toString(file.length()) + "B";
        
        szText += "  ";
        // The date uses the default locale's date format, without the time.
        szText += DateFormat.getDateInstance().format(dt); 
        viewHolder.fileItemInfo.setText(szText);
		return convertView;
	}		
	
	public class ListData
	{
		public File mFile;
		public boolean mSelected;
		public ListData(File file,boolean bSelected)
		{
			mFile = file;
			mSelected = bSelected;
		}
	}	
}
