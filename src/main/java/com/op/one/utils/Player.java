/*
 * Plays one audio source at a time on a MediaPlayer and reports progress and completion through
 * the handler. playUrl swaps in a new player under the lock, prepares it outside the lock, then
 * starts it only if no later call or callback has replaced it. releaseCurrent, pause and the
 * completion and error callbacks all act on the same lock-guarded fields. While playing, a daemon
 * Timer calls sendProgress every PROGRESS_PERIOD milliseconds until stopTimer cancels it.
 */
package com.op.one.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音播放器 (MediaPlayer)。
 * 播放进度和结束通过构造时传入的 Handler 通知:
 * what = 129 播放进度, obj = Integer 百分比(1-100);
 * what = 130 播放结束(播完或播放失败)。
 * setIfSendMessage(false) 时不发送任何消息。
 * playUrl 会同步准备音频, 需在子线程调用。
 */
public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** 播放进度 */
	public static final int MSG_PROGRESS = 129;
	/** 播放结束 */
	public static final int MSG_END = 130;

	/** 进度刷新间隔(毫秒) */
	private static final long PROGRESS_PERIOD = 200;

	private Handler handler;
	private MediaPlayer mediaPlayer;
	/** 当前的 mediaPlayer 已开始播放(准备完成并 start) */
	private boolean started = false;
	/** 已暂停 */
	private boolean paused = false;
	/**
	 * Volatile because sendProgress and sendEnd read it on timer and callback threads, outside the
	 * lock.
	 */
	private volatile boolean ifSendMessage = true;
	private Timer timer;

	public Player(Handler handler) {
		this.handler = handler;
	}

	/** 是否把进度/结束消息发给 handler */
	public void setIfSendMessage(boolean ifSendMessage) {
		this.ifSendMessage = ifSendMessage;
	}

	/**
	 * 播放网络地址或本地文件; 正在播放的语音先停掉。
	 * 会阻塞到音频准备好, 请在子线程调用。
	 */
	public void playUrl(String url) {
		MediaPlayer mp;
		synchronized (this) {
			// The current player is dropped before the new one is installed, so a second call made
			// while the first is still preparing leaves the first one no longer current.
			releaseCurrent();
			if (url == null || url.length() == 0) {
				sendEnd();
				return;
			}
			try {
				mp = new MediaPlayer();
			} catch (RuntimeException e) {
				e.printStackTrace();
				sendEnd();
				return;
			}
			mediaPlayer = mp;
		}
		// prepare() blocks, so it runs without the lock; other calls may replace or clear
		// mediaPlayer meanwhile, and the next block checks for that.
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(url);
			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			boolean current;
			synchronized (this) {
				// releaseCurrent skips unstarted players, so nobody else has released this one;
				// MSG_END is sent only if it was still the current player.
				current = mediaPlayer == mp;
				if (current) {
					mediaPlayer = null;
				}
			}
			mp.release();
			if (current) {
				sendEnd();
			}
			return;
		}
		synchronized (this) {
			if (mediaPlayer != mp) {
				// 准备期间又播放了别的语音, 或已被停止
				mp.release();
				return;
			}
			try {
				mp.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mediaPlayer = null;
				mp.release();
				sendEnd();
				return;
			}
			started = true;
			paused = false;
			startTimer();
		}
	}

	/** 是否正在播放 */
	public synchronized boolean isPlaying() {
		if (mediaPlayer == null || !started || paused) {
			return false;
		}
		try {
			return mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** 暂停, 不再发送进度 */
	public synchronized void pause() {
		if (mediaPlayer != null && started && !paused) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			paused = true;
			stopTimer();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (this) {
			if (mp != mediaPlayer) {
				return;
			}
			releaseCurrent();
		}
		sendEnd();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (this) {
			if (mp != mediaPlayer) {
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion for it.
				return true;
			}
			releaseCurrent();
		}
		sendEnd();
		return true;
	}

	/** 停止并释放当前的播放器 (调用方持有锁) */
	private void releaseCurrent() {
		stopTimer();
		if (mediaPlayer != null) {
			MediaPlayer mp = mediaPlayer;
			mediaPlayer = null;
			if (started) {
				// 还在准备中的由 playUrl 自己释放
				try {
					mp.stop();
				} catch (IllegalStateException e) {
					// ignore
				}
				mp.release();
			}
		}
		started = false;
		paused = false;
	}

	private void startTimer() {
		stopTimer();
		// A daemon thread, so the timer never keeps the process alive; the initial delay of 0
		// sends the first progress message at once.
		timer = new Timer("Player-progress", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendProgress();
			}
		}, 0, PROGRESS_PERIOD);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void sendProgress() {
		int percent;
		synchronized (this) {
			if (mediaPlayer == null || !started || paused) {
				return;
			}
			try {
				int duration = mediaPlayer.getDuration();
				int position = mediaPlayer.getCurrentPosition();
				if (duration <= 0) {
					return;
				}
				// The 100L widens to long before multiplying, so long positions cannot overflow
				// int; 1500 ms of 60000 ms gives 150000 / 60000 = 2, truncated.
				percent = (int) (position * 100L / duration);
			} catch (IllegalStateException e) {
				return;
			}
		}
		// 已开始播放时至少为 1, 让界面从加载状态切到进度
		if (percent < 1) {
			percent = 1;
		} else if (percent > 100) {
			percent = 100;
		}
		if (ifSendMessage && handler != null) {
			Message.obtain(handler, MSG_PROGRESS, Integer.valueOf(percent)).sendToTarget();
		}
	}

	private void sendEnd() {
		if (ifSendMessage && handler != null) {
			handler.sendEmptyMessage(MSG_END);
		}
	}
}
