/*
 * Plays generated WAV files through AudioPlayer and drives GNBlueToothPrinter against
 * Robolectric's audio and Bluetooth shadows. The WAV test builds a 44-byte header in memory and
 * writes it to a temporary file. It then checks the result codes, the logged header fields and the
 * AudioTrack each play creates. The printer test connects, writes a line and reads the bytes back
 * from the shadowed socket. It then makes a second connection fail.
 */
package com.lanlero.Utils;

import static aldaza.rdp.aldaza.esl.TestSupport.freshLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.media.AudioTrack;

import com.lanlero.model.GNBlueToothPrinter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Playing a short WAV file, and the Bluetooth printer's states. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * An address in the Bluetooth MAC format, used both by the printer under test and by the test
	 * to look up the same remote device's socket.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void openLog() {
		freshLog();
	}

	@Test
	public void playsAShortWavAndRefusesEmptyOrLargeFiles() throws Exception {
		// The header is 44 bytes and is followed by 4096 zero bytes of samples. The RIFF size is
		// 36 + 4096, the file length minus 8. The byte rate is 88200, which is 44100 frames times
		// 2 bytes for mono 16-bit, and the block align is 2.
		ByteBuffer wav = ByteBuffer.allocate(44 + 4096).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 4096).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(4096);
		File sound = folder.newFile("beep.wav");
		Files.write(sound.toPath(), wav.array());
		List<AudioTrack> tracks = new ArrayList<>();
		// Collects every AudioTrack that receives data, in play order, so the second play's track
		// is at index 1.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		AudioPlayer player = new AudioPlayer();
		assertEquals(GNErrorCode.GNVCRPC.RFT_SUCCESS, player.PlayTinyWav(sound.getPath()));
		// The log line shows the header was parsed: a 4096-byte data chunk, one channel, 16 bits.
		assertTrue(new String(Files.readAllBytes(new File(GNFileLog.path).toPath())).contains("pcmlen=4096,channel=1,bits=16"));
		// a stereo file plays as two channels at 44.1 kHz
		wav.putShort(22, (short) 2);
		// Offset 22 is the channel-count field. Byte rate and block align keep their mono values,
		// and only the channel count is checked.
		Files.write(sound.toPath(), wav.array());
		assertEquals(GNErrorCode.GNVCRPC.RFT_SUCCESS, player.PlayTinyWav(sound.getPath()));
		assertEquals(2, tracks.get(1).getChannelCount());
		assertEquals(44100, tracks.get(1).getSampleRate());

		// An empty file gets the same too-large code as an oversized one.
		assertEquals(GNErrorCode.GNVCRPC.RFT_FILE_MORE_LARGE, player.PlayTinyWav(folder.newFile("empty.wav").getPath()));
		try (RandomAccessFile large = new RandomAccessFile(folder.newFile("large.wav"), "rw")) {
			// 8 * 1024 * 1024 + 1 = 8388609 bytes, one byte past 8 MiB.
			large.setLength(8 * 1024 * 1024 + 1);
		}
		assertEquals(GNErrorCode.GNVCRPC.RFT_FILE_MORE_LARGE, player.PlayTinyWav(folder.getRoot() + "/large.wav"));
		// A missing file and an empty path both give RFT_CALL_API_CLIENT instead of a size code.
		assertEquals(GNErrorCode.GNVCRPC.RFT_CALL_API_CLIENT, player.PlayTinyWav(folder.getRoot() + "/missing.wav"));
		assertEquals(GNErrorCode.GNVCRPC.RFT_CALL_API_CLIENT, player.PlayTinyWav(""));
	}

	@Test
	public void printerStatesOnConnectingAndOnAFailedConnection() throws Exception {
		// The connect permission is granted before the printer connects.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		GNBlueToothPrinter printer = new GNBlueToothPrinter();
		assertEquals(GNBlueToothPrinter.STATE_NULL, printer.GetState());
		assertTrue(printer.ConnectPrinter(PRINTER));
		assertEquals(GNBlueToothPrinter.STATE_CONNECT_OK, printer.GetState());
		// The socket is created for the standard serial port profile UUID, and its shadow is where
		// the test reads what the printer wrote.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		assertTrue(printer.write("ticket"));
		byte[] printed = new byte[8];
		// "ticket" is 6 bytes, and the printer adds two newlines, making 8 bytes in all. They are
		// decoded as GBK.
		assertEquals(8, shadowOf(socket).getOutputStreamSink().read(printed));
		assertEquals("ticket\n\n", new String(printed, "GBK"));
		printer.Finish();

		// The shadow's connect exception makes the next printer's connection attempt fail.
		shadowOf(socket).setConnectException(new IOException("printer is off"));
		GNBlueToothPrinter off = new GNBlueToothPrinter();
		assertFalse(off.ConnectPrinter(PRINTER));
		assertEquals(GNBlueToothPrinter.STATE_CONNECT_FAILED, off.GetState());
	}
}
