/*
 * Holds one application entry: a name, icon and Gnr URIs, Gnr content, an optional bitmap, and a
 * map of extra string properties written by setParam and read by getParam.
 */
package com.lanlero.Utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class GNAppObj {
	
	private String IconUri ="";
	private String AppName="";
	private String GnrUri ="";
	/**
	 * Unlike the other strings, GnrContent starts as null, so getGnrContent returns null until it
	 * is set.
	 */
	private String GnrContent;
	Map<String ,String> m_params = new HashMap<String , String>();
	
	private Bitmap bitmap=null;
	
	//属性，每当有属性的时候就通过setParams函数加入到哈希表里；
	public void setParam( String sKey ,  String sValue )
	{
		if ( m_params != null )
		{
			m_params.put( sKey , sValue );
		}
	}
	
	//获取属性内容。
	public String getParam( String sKey )
	{
		// A key that was never set gives an empty string, while a key stored with a null value
		// gives null.
		if ( m_params != null && m_params.containsKey(sKey) )
		{
			return m_params.get( sKey );
		}
		else
		{
			return "";
		}
	}

	public String getIconUri() {
		return IconUri;
	}
	public void setIconUri(String iconUri) {
		IconUri = iconUri;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getGnrUri() {
		return GnrUri;
	}

	public void setGnrUri(String GnrUri) {
		this.GnrUri = GnrUri;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getGnrContent() {
		return GnrContent;
	}

	public void setGnrContent(String gnrContent) {
		GnrContent = gnrContent;
	}

	
}
