package com.lanlero.Utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;

public class AudioPlayer {
	private static final  String TAG="AudioPlayer";
	private static final int TINY_FILE_SIZE_8MB = 8*1024*1024;
	private  byte[] buffer=null;
	private  AudioTrack at=null;
	//get wave file content and play it
 	public int PlayTinyWav(String filepath){
		int result=GNErrorCode.GNVCRPC.RFT_SUCCESS;
		if((filepath!=null) && (filepath.length()!=0)){
			FileInputStream fis=null;
			try{
				fis=new FileInputStream(filepath);
				int len=fis.available();
				// Files of zero bytes or over 8 MB are refused with RFT_FILE_MORE_LARGE;
				// available() is taken as the whole file length.
				if((len>0)&&(len<=TINY_FILE_SIZE_8MB)){
				   buffer=new byte[len];
				   fis.read(buffer);
				 //PCM data length (little-endian, unsigned bytes)
				   int pcmlen=0;
				   // Reads bytes 40..43 of the canonical 44-byte WAV header as a little-endian
				   // length; bytes 40..43 = 00 10 00 00 give 4096.
				   pcmlen=(((pcmlen+(buffer[43]&0xFF))*256 +(buffer[42]&0xFF))*256 + (buffer[41]&0xFF))*256 + (buffer[40]&0xFF);
				   // a data length past the end of the file is cut to the bytes present
				   pcmlen=Math.min(pcmlen, len-44);
				   
				 //channel, 1 or 2
				   int channel=buffer[23];
				   // Bytes 22..23 are read signed, so this only holds for small values such as 1
				   // or 2.
				   channel=channel*256+buffer[22];
				   
				 //bits,8 or 16
				   int bits=buffer[35];
				   bits=bits*256+buffer[34];
				   GNFileLog.log(TAG,"pcmlen="+pcmlen+",channel="+channel+",bits="+bits);
				   //play music
				 //STREAM_MUSIC means playing media,MODE_STATIC means data is stored in memory before playing.
				   //NOTE: play only 44K per second now.
				   if(at!=null)
					   at.release();
				   at=new AudioTrack(AudioManager.STREAM_MUSIC,44100,channel==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,pcmlen,AudioTrack.MODE_STATIC);				  
				   // Sample data starts right after the 44-byte header, so pcmlen must not exceed
				   // the file length minus 44.
				   at.write(buffer,44,pcmlen);
				   at.play();
				}
				else{
				   GNFileLog.log(TAG,"Get data length from FileInputStream is wrong(size:"+String.valueOf(len)+"). file:"+filepath);
				   result=GNErrorCode.GNVCRPC.RFT_FILE_MORE_LARGE;
				}

			}catch(Exception e){
				GNFileLog.log(TAG,e);
				result=GNErrorCode.GNVCRPC.RFT_CALL_API_CLIENT;
			}
			// Closed outside the try so the stream is released even after an exception; a close
			// failure overrides an earlier result.
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception e){
					GNFileLog.log(TAG,e);
					result=GNErrorCode.GNVCRPC.RFT_CALL_API_CLIENT;
				}
			}
		}
		else{
			GNFileLog.log(TAG,"Paramter is wrong!");
			result=GNErrorCode.GNVCRPC.RFT_CALL_API_CLIENT;
		}
	    return result;
	}
}
