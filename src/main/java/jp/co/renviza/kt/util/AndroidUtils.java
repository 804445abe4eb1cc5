/*
 * Static Android helpers for nested view lookup, flipper animations, a background image scaled
 * down to the screen, status-bar notifications, looping tones and running work on a handler's
 * thread. The two makeTone builders share the 44.1 kHz, mono, 16-bit constants to size static
 * AudioTrack buffers. releaseAudioTrack stops and frees a track built by either of them.
 */
package jp.co.renviza.kt.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public final class AndroidUtils {
	
	private static final int SAMPLERATE = 44100;
	private static final int CHANNEL = 1;
	private static final int BITRATE = 16;
	private static final double AMPLITUDE = 0.5;
	
	/**
	 * Casts to the object's own runtime class, so the cast to T is unchecked. A type mismatch
	 * shows up as a ClassCastException where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T resolve(Object object) {
		Class<T> expectedClass = (Class<T>) object.getClass();
		return expectedClass.cast(object);
	}
	
	/**
	 * Finds rid in the activity, then looks up each id in rids inside the previous match. Returns
	 * null as soon as any lookup fails, and returns the first view itself when no extra ids are
	 * given.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T viewOf(final Activity activity,
											final int rid,
											final int... rids) {
		View view = activity.findViewById(rid);
		if (Utils.isNull(view)) {
			return null;
		} else if (rids.length == 0) {
			return resolve(view);
		} else {
			return (T) AndroidUtils.<View>viewOf(view, rids);
		}
	}
	
	/**
	 * Unlike the Activity overload, an empty id list returns null here, not the starting view.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T viewOf(final View view, final int... rids) {
		if (rids.length == 0) {
			return null;
		}
		
		View current = view;
		for (int id : rids) {
			current = current.findViewById(id);
			if (Utils.isNull(current)) {
				return null;
			}
		}
		return resolve(current);
	}

	private AndroidUtils() {}
	
	public static void setAnimation(ViewFlipper flipper, int in, int out) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(flipper.getContext().getApplicationContext(), in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(flipper.getContext().getApplicationContext(), out));
	}
	
	public static void showBackgroudImg(final Activity activity, final View view, final File imageFile) {
		InputStream inputStream = null;
		if (Utils.isNull(imageFile)) {
			view.setBackgroundDrawable(null);
			return;
		}
		
		// 画像サイズのみを取得する。
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		try {
			inputStream = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(inputStream, null, opt);
			
			inputStream.close();
			inputStream = null;
			
			Display disp =
				((WindowManager) (activity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
			// Each axis gives its integer ratio plus one, and the larger ratio wins. A 3000x2000
			// image on a 1080x1920 display gives 3000/1080+1=3 and 2000/1920+1=2, so the image
			// decodes at sample size 3. The first pass read only the bounds, so the file is opened
			// again for the pixels.
			int scalew = opt.outWidth / disp.getWidth() + 1;
			int scaleh = opt.outHeight / disp.getHeight() + 1;
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = Math.max(scalew, scaleh);
			opt.inPurgeable = true;
			inputStream = new FileInputStream(imageFile);
			Bitmap img = BitmapFactory.decodeStream(inputStream, null, opt);
			Drawable draw = new BitmapDrawable(img);
			view.setBackgroundDrawable(draw);
		} catch (final Exception e) {
			// Any failure, including an unreadable file, clears the background instead of
			// propagating.
			view.setBackgroundDrawable(null);
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(inputStream);
		}
	}

	public static void notification(Context context, int nid, int resid, String ticker, String text, PendingIntent contentIntent) {
		Notification notification = new Notification(resid, ticker, System.currentTimeMillis());
 		
		notification.setLatestEventInfo(context, ticker, text, contentIntent);
 		
 		NotificationManager manager =
 			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 		manager.notify(nid, notification);
 		return;
	}

	public static AudioTrack makeNotificationTone(float noteFreq, int width, int length) {
		return makeTone(AudioManager.STREAM_NOTIFICATION, noteFreq, width, length);
	}
	
	public static AudioTrack makeNotificationTone(float noteFreq, int width) {
		return makeNotificationTone(noteFreq, width, width);
	}
	
	public static AudioTrack makeVoiceCallTone(float noteFreq, int width, int length) {
		return makeTone(AudioManager.STREAM_VOICE_CALL, noteFreq, width, length);
	}
	
	public static AudioTrack makeVoiceCallTone(float noteFreq, int width) {
		return makeVoiceCallTone(noteFreq, width, width);
	}

	/**
	 * The buffer covers width+length milliseconds, but only the first width milliseconds hold the
	 * sine wave. The rest stays zero, so the loop points (count -1) repeat a beep and a silence
	 * indefinitely. Example: width 100 and length 400 give 22050 samples, 4410 of them tone, in a
	 * 44100-byte buffer.
	 */
	public static AudioTrack makeTone(int streamId, float noteFreq, int width, int length) {
		int playTime = length + width;
		int sampleNum = SAMPLERATE * playTime / 1000;
		short sampleBuf[] = new short[sampleNum * CHANNEL];
		int idx = 0;
		for (int i=0, t = SAMPLERATE * width / 1000; i < t; i++) {
			double time = (double) idx / (double) SAMPLERATE;
			sampleBuf[idx++] = (short) (Short.MAX_VALUE * AMPLITUDE * Math.sin(2 * Math.PI * noteFreq * time));
		}
		int bufSize = sampleBuf.length * CHANNEL * BITRATE / 8;
		AudioTrack audioTrack = new AudioTrack(streamId, SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STATIC);
		audioTrack.write(sampleBuf, 0, sampleBuf.length);
		audioTrack.setLoopPoints(0, sampleBuf.length, -1);
		audioTrack.setStereoVolume(0.2f, 0.2f);
		return audioTrack;
	}
	
	public static AudioTrack makeTone(int streamId, AssetManager assetms, String audioPath) throws IOException {
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			inputStream = assetms.open(audioPath);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			byte[] b = new byte[1024];
			int readBytes = bufferedInputStream.read(b);
			while (readBytes != -1) {
				outputStream.write(b, 0, readBytes);
				readBytes = bufferedInputStream.read(b);
			}
			outputStream.flush();
		} catch (IOException ioe) {
			// The exception is rethrown unchanged, and finally still closes both streams.
			throw ioe;
		} finally {
			Utils.closeQuietly(outputStream);
			Utils.closeQuietly(inputStream);
		}
		// The bytes are read as big-endian shorts, the ByteBuffer default. asShortBuffer drops an
		// odd final byte.
		ByteBuffer bb = ByteBuffer.wrap(outputStream.toByteArray());
		
		ShortBuffer sb = bb.asShortBuffer();
		short sampleBuf[] = new short[sb.limit()];
		sb.get(sampleBuf);
		
		int bufSize = sampleBuf.length * CHANNEL * BITRATE / 8;
		AudioTrack audioTrack = new AudioTrack(streamId, SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STATIC);
		audioTrack.write(sampleBuf, 0, sampleBuf.length);
		audioTrack.setLoopPoints(0, sampleBuf.length, -1);
		audioTrack.setStereoVolume(0.2f, 0.2f);
		return audioTrack;
	}
	
	public static void releaseAudioTrack(AudioTrack audioTrack) {
		if (Utils.isNull(audioTrack)) {
			return;
		}
		audioTrack.stop();
		audioTrack.release();
	}

	public static void runOnHandlerThread(final Handler handler, final Runnable command) {
		long id = Thread.currentThread().getId();
		// On the handler's looper thread the command runs at once and finishes before return.
		// Otherwise it is queued to run later.
		if (id == handler.getLooper().getThread().getId()) {
			command.run();
		} else {
			handler.post(command);
		}
	}

}
