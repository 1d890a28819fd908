/*
 * Loads bitmaps from URLs on a background thread and keeps the decoded images in a process-wide
 * LRU memory cache. loadImage answers straight from the cache. On a miss it queues the URL with
 * its listener and makes sure a worker thread is running. QueueRunner drains the queue in order,
 * fetches each image with readBitmapFromNetwork, caches it, and posts the listener call through a
 * Handler tied to the thread that built the loader. The Queue list and the running flag are shared
 * by callers and the worker, and every access to them happens under the Queue lock.
 */
package com.bravetor.radio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import androidx.collection.LruCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageThreadLoader {
	 private static final String TAG="ImageThreadLoader";
    private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
    private final Handler handler = new Handler();
    private QueueRunner runner = new QueueRunner();
    private Thread thread = new Thread(runner);
    /** Guarded by Queue: false once a runner has found the queue empty and is exiting. */
    private boolean running = false;
    private static  LruCache<String, Bitmap> mMemoryCache=null;
    
    
    public ImageThreadLoader() {
        // The cache budget is counted in kilobytes and set to one eighth of the heap limit. For
        // example, a 256 MB limit gives 262144 KB, so the cache holds 32768 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        // The cache is static, so only the first instance's size takes effect and every later
        // loader shares that cache.
        if (mMemoryCache==null){
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // size in kilobytes, matching the cache size unit
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
           }
        };
     }
   }

	/**
	 * On a hit, the listener is called synchronously and the cached bitmap is returned. On a miss,
	 * the method returns null and the listener is called later on the handler's thread. A
	 * malformed URL throws before anything is queued.
	 */
	public Bitmap loadImage(final String url, ImageLoadedListener listener)
			throws MalformedURLException {

		Bitmap res = null;

		if (mMemoryCache.get(url) != null) {
			res = mMemoryCache.get(url);
			if (listener != null)
				listener.imageLoaded(res);
		} else {
			QueueItem item = new QueueItem();
			item.url = new URL(url);
			item.listener = listener;
			synchronized (Queue) {
				Queue.add(item);
				// A Thread can be started only once, so a runner that has left is replaced by a
				// new thread.
				if (thread.getState() == Thread.State.NEW)
					thread.start();
				else if (!running) {
					thread = new Thread(runner);
					thread.start();
				}
				// Setting the flag under the same lock keeps later calls from starting a second
				// thread while this one is still draining the queue.
				running = true;
			}
		}
		return res;
	}
	
	
	 /**
	  * Returns null when the connection or read fails, or when BitmapFactory cannot decode the
	  * data. Errors while closing the streams are only logged.
	  */
	 public static Bitmap readBitmapFromNetwork(URL url) {
			URLConnection conn;
			InputStream is = null;
			BufferedInputStream bis = null;
			Bitmap bmp = null;
			try {
				conn = url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				bmp = BitmapFactory.decodeStream(bis);
			} catch (MalformedURLException e) {
				Log.e(TAG, "Bad ad URL", e);
			} catch (IOException e) {
				Log.e(TAG, "Could not get remote ad image", e);
			} finally {
				try {
					if (is != null){
						is.close();
					}
					if (bis != null){
						bis.close();
					}
				} catch (IOException e) {
					Log.w(TAG, "Error closing stream.");
				}
			}
			return bmp;
		}
	

    /**
     * The worker takes the head item under the lock and stops when the queue is empty. It clears
     * running inside that same lock. A concurrent loadImage then either sees running as true, and
     * its item gets picked up by this loop, or sees false and starts a fresh thread.
     */
    private class QueueRunner implements Runnable {
        public void run() {
            
            synchronized (this) {
                while (true) {
                    final QueueItem item;
                    synchronized (Queue) {
                        if (Queue.size() == 0) {
                            running = false;
                            break;
                        }
                        item = (QueueItem) Queue.remove(0);
                    }
                    
                    // The cache is checked again because an earlier queue entry for the same URL
                    // may already have fetched and stored it.
                    if(mMemoryCache.get(item.url.toString())!=null){
                    	handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(item.listener != null)
				            		item.listener.imageLoaded(mMemoryCache.get(item.url.toString()));
								
							}
						});
                    }
                    else{
                    Bitmap bmp = readBitmapFromNetwork(item.url);
                    // When a download fails, nothing is posted, so that listener is never called.
                    if (bmp!=null){
                    mMemoryCache.put(item.url.toString(), bmp);
                    final Bitmap bmpx=bmp;
                    handler.post(new Runnable() {
            			public void run() {
            				
            				if(item.listener != null)
                        		item.listener.imageLoaded(bmpx);
            			}
            		});
                    
                    }
                    }
                }
               
            }
        }
    }

    /**
     * Pairs the URL to fetch with the listener to notify once it is cached.
     */
    private final class QueueItem {
        public ImageLoadedListener listener;
        public URL url;
    }

    
    
    /**
     * Receives the loaded bitmap, either synchronously on a cache hit or on the handler's thread
     * after a download.
     */
    public interface ImageLoadedListener
    {
        public void imageLoaded(Bitmap imageBitmap);
    }

}
