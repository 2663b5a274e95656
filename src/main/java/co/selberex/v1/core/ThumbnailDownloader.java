/*
 * Loads image bitmaps from URLs on a background looper thread and hands them to a listener on the
 * response handler's thread. Callers queue a handle with its URL; the worker fetches and decodes
 * the bytes, then posts the result back. requestMap is shared by both threads and holds each
 * handle's latest URL. The thread must be started and its looper prepared before queueThumbnail,
 * since mHandler is only created in onLooperPrepared.
 */
package co.selberex.v1.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import co.selberex.v1.discover.LoadBrandItems;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailDownloader<Handle> extends HandlerThread {
	private static final String TAG = "ThumbnailDownloader";
	private static final int MESSAGE_DOWNLOAD = 0;

	Handler mHandler;
	/**
	 * A later queueThumbnail call for the same handle replaces its URL, so earlier downloads for
	 * that handle are dropped when they finish.
	 */
	Map<Handle, String> requestMap = Collections
			.synchronizedMap(new HashMap<Handle, String>());
	Handler mResponseHandler;
	Listener<Handle> mListener;

	public interface Listener<Handle> {
		void onThumbnailDownloaded(Handle handle, Bitmap thumbnail, String url);
	}

	public void setListener(Listener<Handle> listener) {
		mListener = listener;
	}

	public ThumbnailDownloader(Handler responseHandler) {
		super(TAG);
		mResponseHandler = responseHandler;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onLooperPrepared() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_DOWNLOAD) {
					Handle handle = (Handle) msg.obj;
					handleRequest(handle);
				}
			}
		};
	}

	private void handleRequest(final Handle handle) {
		try {
			final String url = requestMap.get(handle);

			if (url == null)
				return;

			byte[] bitmapBytes = new LoadBrandItems().getUrlBytes(url);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
					bitmapBytes.length);

			mResponseHandler.post(new Runnable() {
				public void run() {
					// Compares by reference, so the result is dropped unless the map still holds
					// this exact URL string, e.g. after a re-queue or clearQueue.
					if (requestMap.get(handle) != url) {
						return;
					}
					requestMap.remove(handle);
					mListener.onThumbnailDownloaded(handle, bitmap, url);
				}
			});
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void queueThumbnail(Handle handle, String url) {
		requestMap.put(handle, url);
		mHandler.obtainMessage(MESSAGE_DOWNLOAD, handle).sendToTarget();

	}

	/**
	 * Downloads already running still finish, but their results are skipped at the null-URL or
	 * reference checks.
	 */
	public void clearQueue() {
		mHandler.removeMessages(MESSAGE_DOWNLOAD);
		requestMap.clear();
	}

}
