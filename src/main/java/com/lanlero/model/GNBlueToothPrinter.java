/*
 * Opens an RFCOMM Bluetooth connection to a printer by address and sends text or raw bytes over
 * the socket's output stream. ConnectPrinter must succeed before either write, because both writes
 * use the stream it stores. Each connect step that fails records its own STATE_ value, which
 * GetState reports, and then returns false. Finish closes the socket and clears the stored device,
 * stream and buffer so that ConnectPrinter can be called again.
 */
package com.lanlero.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class GNBlueToothPrinter {
	private static final String TAG = GNBlueToothPrinter.class.getSimpleName();
	/**
	 * Fixed service UUID passed to createRfcommSocketToServiceRecord for every connection.
	 */
	private static final UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final static int STATE_NULL = 0;
	public final static int STATE_CONNECT_OK = 1;
	public final static int STATE_SOCKET_FAILED = 2;
	public final static int STATE_CONNECT_FAILED = 3;
	public final static int STATE_OUTPUTSTREAM_ERR = 4;
	public final static int STATE_PRINT_ERR = 5;
	public final static int STATE_PRINT_SUCCESS = 6;
	

	private BluetoothSocket mSocket = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice mBtDevice = null;
	private OutputStream mOutputStream = null;

	byte[] DataGBK = null;
	/**
	 * Result of the last ConnectPrinter call; the writes and Finish leave it unchanged.
	 */
	private int mState = STATE_NULL;

	public GNBlueToothPrinter() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mSocket = null;
		mBtDevice = null;
		mOutputStream = null;
		DataGBK = null;
		mState = STATE_NULL;

	}

	/**
	 * Any earlier socket is closed before a new one is created; if that close fails, the state
	 * goes back to STATE_NULL and no new connection is tried.
	 */
	public Boolean ConnectPrinter(String Address) {
		mBtDevice = mBtAdapter.getRemoteDevice(Address); // 获取远程蓝牙设备
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			mState = STATE_NULL;
			Log.v(TAG, "ConnectPrinter close socket fail:" + e1.toString());
			return false;
		}

		try {
			mSocket = mBtDevice.createRfcommSocketToServiceRecord(mUUID);
		} catch (IOException e) {
			mState = STATE_SOCKET_FAILED;
			Log.v(TAG, "ConnectPrinter create socket fail:" + e.toString());
			return false;
		}

		try {
			mSocket.connect();
		} catch (IOException e) {
			mState = STATE_CONNECT_FAILED;
			Log.v(TAG, "ConnectPrinter connect fail:" + e.toString());
			return false;

		}
		try {
			mOutputStream = mSocket.getOutputStream();
		} catch (IOException e) {
			mState = STATE_OUTPUTSTREAM_ERR;
			Log.v(TAG, "ConnectPrinter create OutputStream fail:" + e.toString());
			return false;
		}
		mState = STATE_CONNECT_OK;
		return true;
	}

	public Boolean write(String Data) {
		try {
			// Text is encoded as GBK with two line feeds added; getBytes can throw
			// UnsupportedEncodingException, an IOException, so the same catch reports it as a
			// failed write.
			DataGBK = (Data + "\n\n").getBytes("GBK");
			mOutputStream.write(DataGBK);
		} catch (IOException e) {
			Log.v(TAG, "write fail:" + e.toString());
			return false;
		}
		return true;
	}

	public Boolean write(byte[] GBKData) {
		try {
			// The bytes are sent unchanged, then four line feeds follow, unlike the two that
			// write(String) adds.
			mOutputStream.write(GBKData);

			byte[] Buf;
			Buf = "\n\n\n\n".getBytes();
			mOutputStream.write(Buf);
			
		} catch (IOException e) {
			Log.v(TAG, "write fail:" + e.toString());
			return false;
		}
		return true;
	}

	
	public int GetState()
	{
		return mState;
	}
	
	public void Finish() throws IOException {

		// The references are cleared only if close does not throw; on an exception the failure is
		// logged and the old fields stay set.
		try {
			if (mSocket != null) {
				mSocket.close();
			}
			mSocket = null;
			mBtDevice = null;
			mOutputStream = null;
			DataGBK = null;
		} catch (Exception e) {
			Log.v(TAG, "Close blue tooth channel fail:" + e.toString());
		}
	}

}
