/*
 * Serves bitmaps by URL from three layers: an in-memory LRU cache, files in the app's private
 * storage, and finally a download through ImageDownloader. A memory hit is handed to the callback
 * at once on the caller's thread. A miss starts a thread that reads the stored file. If there is
 * no file, the callback is parked in pendingRequests and the download begins. When the data
 * arrives, onDataReceived decodes it to thumbnail size, writes the file, fills the memory cache
 * and hands the bitmap to the parked callback.
 */
package com.dorrevo.bikerace.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.engine.graphics.BitmapDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class BitmapCache implements ImageDownloader.DownloadListener
{	
	public static interface BitmapCallback
	{
		void onBitmapLoaded(Bitmap bitmap);
	}
	
	private LruCache<String, Bitmap> memoryCache = null;
	private HashMap<String, BitmapCallback> pendingRequests = new HashMap<String, BitmapCallback>();
	private Context context = null;
	
	private int thumbWidth = -1;
	private int thumbHeight = -1;
	
	public BitmapCache(Context context)
	{	
	    final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	    // The budget is one eighth of the app's memory class, in bytes. For example, a memory
	    // class of 64 gives 1024*1024*64/8 = 8,388,608 bytes.
	    final int cacheSize = 1024 * 1024 * memClass / 8;
	    memoryCache = new LruCache<String, Bitmap>(cacheSize)
	    {	    	
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Counts entries in bytes so they match the byte budget above, rather than the
				// default of one per entry.
				return bitmapSize(key, bitmap);
			}

			protected int bitmapSize(String key, Bitmap bitmap)
			{
		        // A 100x50 ARGB_8888 bitmap has 400 row bytes, so it counts as 400*50 = 20,000.
		        return bitmap.getRowBytes() * bitmap.getHeight();
		    }
		};
		
		// The application context is kept because the file reads and writes use it later from
		// background threads.
		this.context = context.getApplicationContext();		

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String thumbnailWidth = this.context.getString(R.dimen.UserLevelsItemView_ThumbnailWidth);
		String thumbnailHeight = this.context.getString(R.dimen.UserLevelsItemView_ThumbnailHeight);
		
		// Cuts the last five characters off the dimension's string form, so "120.0dip" becomes
		// "120". parseInt throws if what is left is not a plain integer.
		thumbWidth = Integer.parseInt(thumbnailWidth.substring(0, thumbnailWidth.length() - 5));
		// Converts dp to pixels, rounded to nearest: 120 at density 1.5 gives 180.5, which becomes
		// 180.
		thumbWidth = (int)((thumbWidth * metrics.density) + 0.5);
		thumbHeight = Integer.parseInt(thumbnailHeight.substring(0, thumbnailHeight.length() - 5));
		thumbHeight = (int)((thumbHeight * metrics.density) + 0.5);
	}
	
	/**
	 * A null request is ignored. A memory hit calls back synchronously, while a miss returns at
	 * once and calls back later from another thread.
	 */
	public void loadRequest(ImageRequest request, BitmapCallback callback)
	{
		if(request != null)
		{			
			Bitmap cached = getFromMemory(request.getUrl());
			if(cached == null)
			{
				loadInBackground(request, callback, loadCallback);
			}
			else
			{
				if(callback != null)
				{
					callback.onBitmapLoaded(cached);
				}
			}
		}
	}
	
	// by help of the DownloadListener and the BitmapCallback the given url is bind to the callback.
	public void loadUrl(final String _url, BitmapCallback callback)
	{
		if(_url != null)
		{
			ImageRequest request = new ImageRequest(_url, ImageDownloader.getCacheKey(_url, false));
			loadRequest(request, callback);			
		}
	}
	
	/**
	 * Only the download path consults the map, so a file read that is already running still calls
	 * its callback.
	 */
	public void cancel(final String url)
	{
		if(url != null)
		{
			synchronized (pendingRequests)
			{
				pendingRequests.remove(url);
			}
		}
	}
	
	private Bitmap getFromMemory(final String url)
	{		
		Bitmap cached = null;

		cached = memoryCache.get(url);

		return cached;
	}

	
	// expect either a loaded bitmap or register to get the image
	private void loadInBackground(final ImageRequest request, final BitmapCallback callback, final LoadCallback loadCallback)
	{
		final BitmapCache cache = this;
		Thread loadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = loadFromFile(request.getUrl());
				if(bitmap == null)
				{	
					loadCallback.deliver(request, callback, cache);
				}
				else if(callback != null)
				{
					callback.onBitmapLoaded(bitmap);
				}
			}
		});
		
		loadThread.start();
	}
	
	public void clearPending()
	{
		synchronized (pendingRequests)
		{
			pendingRequests.clear();
		}
	}
	
	/**
	 * The callback is registered before the download starts so that onDataReceived can find it. A
	 * second request for the same URL replaces the earlier callback, which is then never called.
	 */
	private LoadCallback loadCallback = new LoadCallback()
	{	
		@Override
		public void deliver(ImageRequest request, BitmapCallback callback, ImageDownloader.DownloadListener listener)
		{
			synchronized (pendingRequests)
			{
				pendingRequests.put(request.getUrl(), callback);
			}
			
			ImageDownloader.download(request, listener);
		}
	};
	
	private interface LoadCallback
	{
		public void deliver(ImageRequest request, BitmapCallback callback, ImageDownloader.DownloadListener listener);
	}
	
	// decodes and stores the downloaded data, then hands the result (possibly null) to the pending callback
	@Override
	public void onDataReceived(String url, byte[] bytes)
	{
		Bitmap bitmap = null;
		if(bytes != null && url != null)
		{
			bitmap = decode(bytes);
			
			// always save the file
			saveToFile(url, bytes);

			if(bitmap != null)
			{		
				memoryCache.put(url, bitmap);			
			}
		}
		
		BitmapCallback callback = null;
		synchronized (pendingRequests)
		{
			callback = pendingRequests.remove(url);
		}
		
		if(callback != null)
		{
			callback.onBitmapLoaded(bitmap);
		}
	}
	
	/**
	 * Writes on its own thread under the URL-encoded name that loadFromFile reads. Failures are
	 * printed only in debug builds.
	 */
	private void saveToFile(final String name, final byte[] bytes)
	{			
		Thread thread = new Thread(new Runnable()
		{				
			@Override
			public void run()
			{
				if(context != null && name != null && bytes != null)
				{		
					FileOutputStream out = null;
					try
					{
						out = context.openFileOutput(fileName(name), Context.MODE_PRIVATE);
					    out.write(bytes);						    
					}

					catch(FileNotFoundException e)
					{
						if (GameConfig.isDebug())
						{
							e.printStackTrace();
						}
					}
					catch(IOException e)
					{
						if (GameConfig.isDebug())
						{
							e.printStackTrace();
						}
					}
					finally
					{
						if(out != null)
						{
							try
							{
								out.close();
							}
							catch(IOException e)
							{
				
							}
						}
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Reads the whole file in 4 KB chunks and decodes it. A missing file yields null data and a
	 * null bitmap, which sends the caller to the download path.
	 */
	private Bitmap loadFromFile(final String name)
	{
		if(context != null && name != null)
		{
			FileInputStream in = null;
			ByteArrayOutputStream byteOut = null;
			DataOutputStream dataOut = null;	
			byte[] data = null;
			
			try
			{
				in = context.openFileInput(fileName(name));
				byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				
				byte[] buffer = new byte[4096];
				int nRead = in.read(buffer);
				while(nRead != -1)
				{
					dataOut.write(buffer, 0, nRead);
					nRead = in.read(buffer);
				}				
			}
			catch(FileNotFoundException e)
			{
				// no cached file yet
			}
			catch(IOException e)
			{
				if(GameConfig.isDebug())
				{
					e.printStackTrace();
				}				
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(IOException e)
					{
		
					}					
				}
				
				if(byteOut != null)
				{
					try
					{
						data = byteOut.toByteArray();
						byteOut.close();
					}
					catch(IOException e)
					{
		
					}
				}
				
				if(dataOut != null)
				{
					try
					{
						dataOut.close();
					}
					catch(IOException e)
					{
						
					}
				}
			}
			
			return decode(data);
		}
		
		return null;
	}
	
	private Bitmap decode(byte[] bytes)
	{
		if(bytes == null)
		{
			return null;
		}
		
		// Decodes against the thumbnail pixel size computed in the constructor.
		return BitmapDecoder.decode(bytes, thumbWidth, thumbHeight);
	}
	
	/**
	 * URL-encoding turns characters such as '/' and ':' into escapes, so the result is a single
	 * file name. If UTF-8 were unsupported, the raw URL would be used instead.
	 */
	private static String fileName(final String url)
	{
		try
		{
			return URLEncoder.encode(url, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return url;
		}
	}
}
