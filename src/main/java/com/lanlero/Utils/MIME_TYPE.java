/*
 * Maps file extensions to MIME types and icon categories, and builds ACTION_VIEW intents that hand
 * a file to another app. getIntent takes a path or a File, gets its lowercase extension with
 * getExt, looks up the MIME type in the mime_type table through getAdapterByFileType, and wraps
 * the result in getCommonIntent. getIconTypeByFileType reads the icon column of the same table for
 * the explorer list. The other builders set a fixed type for HTML, text, audio or video and do not
 * read the table.
 */
package com.lanlero.Utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MIME_TYPE {
	public static final String mime_type[][] = {
		{".","folder","*","*"},
		{".3gp","video","video","3gpp"},
		{".apk","unknown","application","vnd.android.package-archive"},
		{".asf","video","video","x-ms-asf"},
		{".avi","video","video","x-msvideo"},
		{".bin","unknown","application","octet-stream"},
		{".bmp","image","image","bmp"},
		{".c","txt","text","plain"},
		{".class","unknown","application","octet-stream"},
		{".conf","txt","text","plain"},
		{".cpp","txt","text","plain"},
		{".chm","unknown","application","x-chm"},
		{".doc","docx","application","msword"},
		{".docx","docx","application","msword"},
		{".xls","xlsx","application","vnd.ms-excel"},
		{".xlsx","xlsx","application","vnd.ms-excel"},
		{".exe","unknown","application","octet-stream"},
		{".gif","image","image","gif"},
		{".gtar","archive","application","x-gtar"},
		{".gz","archive","application","x-gzip"},
		{".h","txt","text","plain"},
		{".htm","web","text","html"},
		{".html","web","text","html"},
		{".css","web","text","css"},
		{".jar","archive","application","java-archive"},
		{".java","txt","text","plain"},
		{".jpeg","image","image","jpeg"},
		{".jpg","image","image","jpeg"},
		{".js","txt","application","x-javascript"},
		{".log","txt","text","plain"},
		{".m3u","audio","audio","x-mpegurl"},
		{".m4a","audio","audio","mp4a-latm"},
		{".m4b","audio","audio","mp4a-latm"},
		{".m4p","audio","audio","mp4a-latm"},
		{".m4u","video","video","vnd.mpegurl"},
		{".m4v","video","video","x-m4v"},
		{".mov","video","video","quicktime"},
		{".mp2","audio","audio","x-mpeg"},
		{".mp3","audio","audio","x-mpeg"},
		{".mp4","video","video","mp4"},
		{".mpc","audio","application","vnd.mpohun.certificate"},
		{".mpe","video","video","mpeg"},
		{".mpeg","video","video","mpeg"},
		{".mpg","video","video","mpeg"},
		{".mpg4","video","video","mp4"},
		{".mpga","audio","audio","mpeg"},
		{".msg","unknown","application","vnd.ms-outlook"},
		{".ogg","audio","audio","ogg"},
		{".pdf","pdf","application","pdf"},
		{".png","image","image","png"},
		{".pps","unknown","application","vnd.ms-powerpoint"},
		{".ppt","pptx","application","vnd.ms-powerpoint"},
		{".prop","txt","text","plain"},
		{".rar","archive","application","x-rar-compressed"},
		{".rc","txt","text","plain"},
		{".rmvb","video","video","x-pn-realvideo"},
		{".rtf","txt","application","rtf"},
		{".sh","txt","text","plain"},
		{".tar","archive","application","x-tar"},
		{".tgz","archive","application","x-compressed"},
		{".txt","txt","text","plain"},
		{".wav","audio","audio","x-wav"},
		{".wma","audio","audio","x-ms-wma"},
		{".wmv","video","video","x-ms-wmv"},
		{".wps","docx","application","vnd.ms-works"},
		{".xml","web","text","plain"},
		{".z","archive","application","x-compress"},
		{".zip","archive","application","zip"},
		{"","unknown","*","*"},
	};
	
	public static String getAdapterByFileType(String ext){
		int i = 0;
		while (mime_type[i][0].length() != 0)
		{
			if (mime_type[i][0].compareToIgnoreCase(ext) == 0)
				break;
			
			i++;
		}
		
		return mime_type[i][2]+"/"+mime_type[i][3];
	}
	
	/**
	 * Uses the same scan as getAdapterByFileType but returns column 1. For example ".pdf" gives
	 * "pdf" and any unlisted extension gives "unknown".
	 */
	public static String getIconTypeByFileType(String ext){
		int i = 0;
		while (mime_type[i][0].length() != 0)
		{
			if (mime_type[i][0].compareToIgnoreCase(ext) == 0)
				break;
			
			i++;
		}
		
		return mime_type[i][1];
	}
	
	public static Intent getIntent(String strPath){
		// A null or empty path returns null before any File is made.
		if(strPath == null ||  strPath.length() <= 0)
			return null;
		
		File file = new File(strPath);
		return getIntent(file);
	}
	
	public static Intent getIntent(File filePath) 
	{
		// A file that does not exist returns null, so callers must check for null before starting
		// the intent.
		if(!filePath.exists())
			return null;

		// getExt returns the extension without its dot, so a dot is prepended to match the table
		// keys, for example "a.txt" becomes ".txt" and then "text/plain".
		String ext = "." + getExt(filePath);
		String strHead = getAdapterByFileType(ext);
		return getCommonIntent(filePath,strHead);
	}
	
	public static String getExt(String szfile)
	{
		File file = new File(szfile);
		return getExt(file);
	}
	
	/**
	 * A directory gives "". Otherwise the text after the last dot is lowercased. With no dot,
	 * lastIndexOf gives -1 and +1 makes the start 0, so "README" becomes "readme", which matches
	 * no row.
	 */
	public static String getExt(File file)
	{
		String strEnd = "";
		if(file.isDirectory())
		{	
			strEnd = "";
		}
		else
		{
			/* 取出后缀名 */
			strEnd = file.getName().substring(file.getName().lastIndexOf(".") + 1,file.getName().length()).toLowerCase();
		}
		return strEnd;
	}
	
	public static Intent getCommonIntent(File file,String MIMEtype){
		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		 intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 Uri uri= Uri.fromFile(file);
			 intent.setDataAndType(uri, MIMEtype);
		 return intent;
		 }
	
	public static Intent getHtmlFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Keeps the parsed path, forces the content scheme and that provider authority, and sets
		// the path to the raw path. Unlike getCommonIntent, it adds no category or flags.
		Uri uri = Uri.parse(path).buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(path).build();
		intent.setDataAndType(uri, "text/html");
		return intent;
	 }

	public static Intent getTextFileIntent(File file ,boolean bNameOnly) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (bNameOnly) {
			Uri uri1 = Uri.parse(file.getName());
			intent.setDataAndType(uri1, "text/plain");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "text/plain");
		}
		return intent;
	 }
	
	public static Intent getAudioFileIntent(File file ) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "audio/*");
		return intent;
	 }
	
	public static Intent getVideoFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "video/*");
		return intent;
	}
}
