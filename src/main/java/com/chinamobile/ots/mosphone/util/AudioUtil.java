/*
 * Records one call into a WAV file. startRecord opens the recorder and the file, reserves 44 zero
 * bytes for the header, and starts a thread that copies PCM data until the volatile flag drops,
 * then fills in the header and closes the file. stopRecord clears the flag, waits for that thread,
 * and only then stops and releases the recorder. One object holds one recording at a time in its
 * fields, and the audio source is fixed by the constructor.
 */
package com.chinamobile.ots.mosphone.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records a call as a WAV file: 16 kHz mono 16-bit PCM behind a 44-byte header.
 */
public class AudioUtil {
	private static final int SAMPLE_RATE = 16000;
	private final int source;
	private AudioRecord record;
	private Thread writer;
	private volatile boolean recording;

	/** recordType "1" records the call's both sides, "2" the downlink, "3" the uplink, anything else the microphone. */
	public AudioUtil(String recordType) {
		if ("1".equals(recordType)) {
			source = MediaRecorder.AudioSource.VOICE_CALL;
		} else if ("2".equals(recordType)) {
			source = MediaRecorder.AudioSource.VOICE_DOWNLINK;
		} else if ("3".equals(recordType)) {
			source = MediaRecorder.AudioSource.VOICE_UPLINK;
		} else {
			source = MediaRecorder.AudioSource.MIC;
		}
	}

	/** Starts writing the recording to path; false when the recorder cannot start. */
	@SuppressWarnings("MissingPermission")
	public boolean startRecord(final String path) {
		try {
			// At least 3200 bytes, which at 16000 samples of 2 bytes a second is 100 ms of audio.
			int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 3200);
			record = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			final RandomAccessFile out = new RandomAccessFile(path, "rw");
			// Truncating an existing file matters because the data length is later taken from the
			// file's length.
			out.setLength(0);
			// 44 zero bytes hold the header's place until its lengths are known.
			out.write(new byte[44]);
			record.startRecording();
			// Set before the thread starts, or its loop would end at once.
			recording = true;
			final byte[] buf = new byte[size];
			writer = new Thread() {
				public void run() {
					try {
						while (recording) {
							int n = record.read(buf, 0, buf.length);
							if (n > 0) {
								out.write(buf, 0, n);
							}
						}
						// The data length is the file size minus the header; one second of audio
						// is 32000 bytes, giving a RIFF size of 36 + 32000 = 32036.
						writeHeader(out, (int) out.length() - 44);
						out.close();
					} catch (IOException e) {
						OTSLog.e("AudioUtil", "recording: " + e.getMessage());
					}
				}
			};
			writer.start();
			return true;
		} catch (Exception e) {
			OTSLog.e("AudioUtil", "startRecord: " + e.getMessage());
			return false;
		}
	}

	public void stopRecord() {
		// The writer thread sees the cleared flag because it is volatile, and leaves its loop
		// after its current read.
		recording = false;
		try {
			if (writer != null) {
				// Joining first means the recorder is not stopped or released while the writer may
				// still be reading from it.
				writer.join();
			}
			if (record != null) {
				record.stop();
				record.release();
			}
		} catch (Exception e) {
			OTSLog.e("AudioUtil", "stopRecord: " + e.getMessage());
		}
	}

	private static void writeHeader(RandomAccessFile out, int dataLength) throws IOException {
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// All fields are little-endian: PCM format 1, one channel, 16000 samples a second, 32000
		// bytes a second, 2-byte frames, 16 bits a sample.
		h.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
		out.seek(0);
		out.write(h.array());
	}

	/**
	 * Failures are only logged, and a partly copied file can remain.
	 */
	public static void copyFile(String from, String to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			OTSLog.e("AudioUtil", "copyFile: " + e.getMessage());
		}
	}
}
