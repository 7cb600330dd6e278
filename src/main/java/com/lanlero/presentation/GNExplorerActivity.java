/*
 * Lists the files of the sync folder and lets the user open one or delete a selection. onCreate
 * reads the folder path once into current_path and builds a GNExplorerListAdapter over its
 * children through init. The title bar's right button flips edit mode, which rebuilds the adapter
 * and shows the select-all and delete buttons. onClick then toggles selection on the adapter, or
 * counts the selected rows, asks for confirmation and has the adapter delete them. The adapter
 * field stays null until init succeeds, so the button handlers check it.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.Utils.MIME_TYPE;
import com.lanlero.adapter.GNExplorerListAdapter;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.util.List;

public class GNExplorerActivity extends Activity implements View.OnClickListener
{
	/**
	 * Folder being browsed, set once from the stored sync path; open and the edit toggle both
	 * resolve paths against it.
	 */
	private String current_path = null;
	private ListView list_file;
	private Button button_select_all;
	private Button button_delete;
	private GNTitleBar title_bar;

	/**
	 * True while rows show selection controls; it is passed to the adapter on each rebuild.
	 */
	private boolean edit_enabled = false;
	/**
	 * Mirrors the last select-all toggle and is reset whenever edit mode flips.
	 */
	private boolean edit_select_all = false;
	private Vibrator vibrator;
	GNExplorerListAdapter adapter;

	/**
	 * Starts a viewer for a file in the current folder. It returns without action when the folder
	 * is unset or not a directory, when the name is null, or when the file does not exist.
	 * Otherwise MIME_TYPE.getIntent builds the intent from the joined path; folder /a and name
	 * b.txt give /a/b.txt.
	 */
	public void open(String file_name)
	{
		if(current_path == null)
			return;
		File f = new File(current_path);
		if(false == f.isDirectory())
			return;

		if(file_name == null)
			return;

		f = new File(current_path + "/" + file_name);
		if(!f.exists())
			return ;


		Intent intent = MIME_TYPE.getIntent(current_path + "/" + file_name);
		startActivity(intent);
	}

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
		setContentView(R.layout.explorer_activity);

		current_path = GNSharedPreferences.getSyncFilePath(GNExplorerActivity.this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		button_select_all = (Button)findViewById(R.id.explorer_operation_select_all);
		button_select_all.setOnClickListener(this);

		button_delete = (Button)findViewById(R.id.explorer_operation_delete);
		button_delete.setOnClickListener(this);

		title_bar = (GNTitleBar)findViewById(R.id.explorer_titleBar);
		title_bar.setRightButtonText(R.string.menu_edit);
		title_bar.setTitleText(R.string.set_cache);
		title_bar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener()
		{

			public void titleOnClick(View v)
			{
			}

			// Toggling edit mode rebuilds the adapter, which drops any current selection, so the
			// select-all flag and button label start over too.
			public void rightOnClick(View v)
			{
				edit_enabled = !edit_enabled;
				edit_select_all = false;
				button_select_all.setText(R.string.menu_select_all);
				vibrator.vibrate(20);
				title_bar.setRightButtonText(edit_enabled ? R.string.menu_finish : R.string.menu_edit);
				button_select_all.setVisibility(edit_enabled ? View.VISIBLE : View.INVISIBLE);
				button_delete.setVisibility(edit_enabled ? View.VISIBLE : View.INVISIBLE);
				
				// Rebuilding from the folder also picks up files added or removed since the last
				// listing.
				File f = new File(current_path);
				init(f,edit_enabled);
			}

			public void leftOnClick(View v)
			{
				GNExplorerActivity.this.finish();
			}
		});

		File f = new File(current_path);
		init(f,false);
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case (R.id.explorer_operation_select_all):
			{
				edit_select_all = !edit_select_all;
				if(adapter != null)
					adapter.setSelectAll(edit_select_all);
				button_select_all.setText(edit_select_all ? R.string.menu_select_no : R.string.menu_select_all);
			}break;
			case (R.id.explorer_operation_delete):
			{
				if(adapter == null)
					break;
				// Counts the selected rows first, so an empty selection gets a toast instead of a
				// dialog.
				List<GNExplorerListAdapter.ListData> list = adapter.getListData();
				int num = 0;
				for(int i = 0, len = list.size(); i< len; i++)
				{
					if(list.get(i).mSelected)
						num ++;
				}

				if(num <= 0)
				{
					Toast.makeText(GNExplorerActivity.this, R.string.explorer_delete_no_select, Toast.LENGTH_LONG).show();
					break;
				}
				
				String msg = getResources().getString(R.string.explorer_delete_message);
				// The message resource holds the literal word num as a placeholder; with 3 rows
				// selected, that word becomes 3 in the text.
				msg = msg.replace("num", Integer.toString(num));
				
				Dialog alertDialog = new AlertDialog.Builder(GNExplorerActivity.this).
				setTitle(R.string.explorer_delete_title).
				setMessage(msg).
				setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					// Only the positive button reaches adapter.delete; the negative button has no
					// listener and just closes the dialog.
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
								vibrator.vibrate(20);
								adapter.delete();
								break;
							default:
								break;
						}
					}
				}).setNegativeButton(R.string.no, null).create();
				alertDialog.show();
			}break;
			default:break;
		}
	}

	/**
	 * Replaces the list adapter with one built from the folder's current children. A missing path,
	 * a path that is not a folder, or a null listing shows a toast and leaves the previous adapter
	 * in place.
	 */
	public void init(File path, boolean bEdit)
	{
		if(path.exists() == false || path.isDirectory() == false)
		{
			Toast.makeText(this, R.string.explorer_invalid_folder, Toast.LENGTH_LONG).show();
			return;
		}

		// listFiles gives null when the folder cannot be read; an empty folder yields an empty
		// array and so an empty list.
		File[] children = path.listFiles();
		if (children == null)
		{
			Toast.makeText(this, R.string.explorer_empty_folder, Toast.LENGTH_LONG).show();
			return;
		}

		list_file = (ListView) findViewById(R.id.explorer_listFile);
		adapter = new GNExplorerListAdapter(children, this);
		adapter.setListView(list_file);
		adapter.setEdit(bEdit);
		list_file.setAdapter(adapter);
	}
}
