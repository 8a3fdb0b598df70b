/*
 * Records microphone audio into one file per FRecorder. start creates the parent directory,
 * configures a MediaRecorder, and keeps it only if prepare and start both succeed. stop must
 * follow: it stops and releases the recorder, and removes the file if stop failed. getAmplitude
 * polls the peak level only while a recording is active.
 */
package com.op.one.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音 (MediaRecorder), 把麦克风的声音录到指定文件。
 * 文件名以 .amr 结尾时录成 AMR_NB, 其它录成 MPEG_4/AAC。
 */
public class FRecorder {

	private String path;
	private MediaRecorder recorder;
	/**
	 * The recorder field is non-null exactly while this is true. A second start before stop is
	 * ignored.
	 */
	private boolean recording = false;

	/**
	 * @param path 录音文件的完整路径
	 */
	public FRecorder(String path) {
		this.path = path;
	}

	/** 开始录音; 失败时不抛异常, 文件不会生成 */
	public void start() {
		if (recording || path == null) {
			return;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// MediaRecorder does not create directories, so the parent must exist before
			// setOutputFile's path is opened.
			dir.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// start. Setting the encoder before the format throws IllegalStateException.
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			if (path.toLowerCase().endsWith(".amr")) {
				r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			} else {
				r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				// For MPEG_4 output this means 16 kHz mono AAC at 32 kbit/s. The AMR_NB branch
				// keeps the recorder defaults.
				r.setAudioSamplingRate(16000);
				r.setAudioEncodingBitRate(32000);
			}
			r.setOutputFile(path);
			r.prepare();
			r.start();
			recorder = r;
			recording = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Frees the native recorder that was created for the failed attempt.
			r.release();
			recorder = null;
			recording = false;
		}
	}

	/** 停止录音并释放; 录音太短等导致 stop 失败时删除不完整的文件 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		boolean ok = true;
		try {
			// stop throws a RuntimeException when no valid audio was captured, for example on a
			// very short press.
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		recording = false;
		if (!ok) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/** 当前音量 (上次调用以来的最大振幅, 0 - 32767) */
	public double getAmplitude() {
		if (recorder != null && recording) {
			try {
				return recorder.getMaxAmplitude();
			} catch (RuntimeException e) {
				// Reports silence if the recorder throws while being queried.
				return 0;
			}
		}
		return 0;
	}
}
