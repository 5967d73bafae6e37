package com.zennoza.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennoza.net.CLNonUIHttpConnection;
import com.zennoza.net.IBinaryResponseListener;
import com.zennoza.net.exception.CLHttpException;
import com.zennoza.util.CLLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-memory cache of server images. A miss starts a POST on one of a few worker threads; the
 * response listener (CLFocusController) parses the reply and calls onSuccess or handleFailure
 * back here, and the image's own listener is told on that worker thread.
 */
public class CLRemoteImageCache
{
	private int							iThreads;
	private ExecutorService				clExecutor			= null;
	private IBinaryResponseListener		clResponseListener	= null;
	private final Map<String, Bitmap>	clCache;

	/**
	 * @param context		not used; may be null (the first use can come from the notification service)
	 * @param iThreads		worker threads for the downloads
	 * @param iMaxImages	images kept, the least recently used is dropped first
	 */
	public CLRemoteImageCache(Context context, int iThreads, final int iMaxImages)
	{
		// Zero or negative thread counts become one worker.
		this.iThreads	= Math.max(1, iThreads);
		// With access order true, get moves an entry to the end, so the eldest is the least
		// recently used. For example, with iMaxImages 3 the fourth put drops the image read
		// longest ago. A limit below 1 keeps one image.
		this.clCache	= new LinkedHashMap<String, Bitmap>(16, 0.75f, true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
			{
				return size() > Math.max(1, iMaxImages);
			}
		};
	}

	public void setResponseListener(IBinaryResponseListener clResponseListener)
	{
		this.clResponseListener = clResponseListener;
	}

	/**
	 * Returns the cached image, or null after starting its download; the result then reaches
	 * clImageInfo.listener.
	 */
	public Bitmap getImage(final CLImageInfo clImageInfo)
	{
		String sKey = getKey(clImageInfo);
		// Even get reorders an access-ordered map, so every access takes this lock.
		synchronized(clCache)
		{
			Bitmap clBitmap = clCache.get(sKey);
			if(clBitmap != null)
			{
				return clBitmap;
			}
		}
		// This failure is reported on the caller's thread, while a successful download reports on
		// a worker thread.
		if(clResponseListener == null || clImageInfo.imageUrl == null)
		{
			handleFailure(clImageInfo);
			return null;
		}
		// Misses are not merged, so two misses for one key start two downloads, and the later put
		// replaces the earlier bitmap.
		getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The image info is passed as the request cache, so the listener can hand the
					// reply back with it.
					new CLNonUIHttpConnection().doPost(clImageInfo.imageUrl, clImageInfo.inputData, clResponseListener, new Object[]{clImageInfo});
				}
				catch(CLHttpException ex)
				{
					// onFailure was already called by the connection.
					CLLogger.logErrorEvent("Image fetch failed: " + ex.toString());
				}
				catch(Exception ex)
				{
					CLLogger.logErrorEvent("Image fetch failed: " + ex.toString());
				}
			}
		});
		return null;
	}

	/**
	 * Decodes the image bytes, caches the bitmap and tells the image's listener.
	 */
	public void onSuccess(byte[] byData, CLImageInfo clImageInfo)
	{
		Bitmap clBitmap = null;
		try
		{
			clBitmap = decode(byData, clImageInfo);
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent("Image decode failed: " + ex.toString());
		}
		catch(OutOfMemoryError err)
		{
			CLLogger.logErrorEvent("Image too large: " + err.toString());
		}

		if(clBitmap == null)
		{
			// isValidSize false marks an image whose bytes could not be turned into a bitmap.
			clImageInfo.isValidSize = false;
			handleFailure(clImageInfo);
			return;
		}
		synchronized(clCache)
		{
			clCache.put(getKey(clImageInfo), clBitmap);
		}
		if(clImageInfo.listener != null)
		{
			clImageInfo.listener.onSuccess(clImageInfo, clBitmap);
		}
	}

	/**
	 * The server refused the image or sent none (clImageInfo.byStatus holds its status).
	 */
	public void handleFailure(CLImageInfo clImageInfo)
	{
		if(clImageInfo != null && clImageInfo.listener != null)
		{
			clImageInfo.listener.onFailure(clImageInfo);
		}
	}

	/**
	 * Transport failure: iStatusCode is the HTTP status, or 0 with an exception.
	 */
	public void onFailure(Exception exception, int iStatusCode, CLImageInfo clImageInfo)
	{
		CLLogger.logErrorEvent("Image request failed: " + iStatusCode + (exception != null ? " " + exception.toString() : ""));
		handleFailure(clImageInfo);
	}

	/**
	 * With sample set, width/height (-1 = unset) pick a power-of-two inSampleSize; without it,
	 * the bitmap is scaled to them (keeping the aspect ratio when only one is set).
	 */
	private Bitmap decode(byte[] byData, CLImageInfo clImageInfo)
	{
		int iWidth	= clImageInfo.width;
		int iHeight	= clImageInfo.height;
		BitmapFactory.Options clOptions = new BitmapFactory.Options();
		if(clImageInfo.sample && (iWidth > 0 || iHeight > 0))
		{
			clOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byData, 0, byData.length, clOptions);
			int iSample = 1;
			// Doubles the sample while the halved size still meets every bound that is set. For
			// example, with outWidth 1000 and width 200: 500 ≥ 200 gives 2, 250 ≥ 200 gives 4, 125
			// < 200 stops, so the image decodes 250 wide, never below the request.
			while((iWidth <= 0 || clOptions.outWidth / (iSample * 2) >= iWidth)
					&& (iHeight <= 0 || clOptions.outHeight / (iSample * 2) >= iHeight))
			{
				iSample *= 2;
			}
			// Fresh options switch inJustDecodeBounds off, so the real decode returns a bitmap.
			clOptions = new BitmapFactory.Options();
			clOptions.inSampleSize = iSample;
		}
		Bitmap clBitmap = BitmapFactory.decodeByteArray(byData, 0, byData.length, clOptions);
		if(clBitmap != null && !clImageInfo.sample && (iWidth > 0 || iHeight > 0))
		{
			if(iWidth <= 0)
			{
				// Only the height is set, so the width follows the aspect ratio. For example,
				// 400x300 with height 150 gives 400*150/300 = 200. Integer division truncates, and
				// the result is at least 1.
				iWidth = Math.max(1, clBitmap.getWidth() * iHeight / clBitmap.getHeight());
			}
			else if(iHeight <= 0)
			{
				iHeight = Math.max(1, clBitmap.getHeight() * iWidth / clBitmap.getWidth());
			}
			// Scaling is done only when the size differs, and with filtering.
			if(iWidth != clBitmap.getWidth() || iHeight != clBitmap.getHeight())
			{
				clBitmap = Bitmap.createScaledBitmap(clBitmap, iWidth, iHeight, true);
			}
		}
		return clBitmap;
	}

	private String getKey(CLImageInfo clImageInfo)
	{
		// An id replaces URL plus data as the key, so two images with the same id share one entry.
		// The input data is turned into a string with the platform default charset.
		if(clImageInfo.id != null)
		{
			return clImageInfo.id;
		}
		return clImageInfo.imageUrl + "?" + (clImageInfo.inputData != null ? new String(clImageInfo.inputData) : "");
	}

	/**
	 * Synchronized so that concurrent first calls create one pool. Daemon threads do not keep the
	 * process alive.
	 */
	private synchronized ExecutorService getExecutor()
	{
		if(clExecutor == null)
		{
			clExecutor = Executors.newFixedThreadPool(iThreads, new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable clRunnable)
				{
					Thread clThread = new Thread(clRunnable, "CLRemoteImageCache");
					clThread.setDaemon(true);
					return clThread;
				}
			});
		}
		return clExecutor;
	}
}
