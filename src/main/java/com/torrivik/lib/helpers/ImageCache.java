package com.torrivik.lib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps downloaded images as files in the cache directory, one file per URL.
 */
public class ImageCache
{
	private static final String TAG = "ImageCache";
	private static final String PREFIX = "image-";

	private static File cacheFile(Context c, String url)
	{
		try
		{
			// URL-encoding turns any URL into one flat file name, and distinct URLs keep distinct
			// names.
			return new File(c.getCacheDir(), PREFIX + URLEncoder.encode(url, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows the image of url in the view: at once when it is cached, else after a download off the
	 * UI thread, posted through the handler. A recycled view that has since been given another URL
	 * is left alone. A null URL only clears the view.
	 */
	public static void setImage(final Context c, final String url, final ImageView iv, final Handler h)
	{
		// The tag records which URL the view now wants. The posted result checks it before setting
		// the bitmap.
		iv.setTag(url);
		// Cleared first so a recycled view does not go on showing its previous image.
		iv.setImageDrawable(null);
		if (url == null)
		{
			return;
		}
		File file = cacheFile(c, url);
		if (file.exists())
		{
			// A cached image is decoded on the calling thread.
			iv.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				preCache(c, url, false);
				// After a failed download there is no file, so decodeFile gives null and the view
				// stays empty.
				final Bitmap bm = BitmapFactory.decodeFile(cacheFile(c, url).getPath());
				h.post(new Runnable()
				{
					public void run()
					{
						if (url.equals(iv.getTag()))
						{
							iv.setImageBitmap(bm);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads the image of url into the cache unless it is there already; force downloads it
	 * again. Blocks, so call it off the UI thread.
	 */
	public static void preCache(Context c, String url, boolean force)
	{
		if (url == null)
		{
			return;
		}
		File file = cacheFile(c, url);
		if (file.exists() && !force)
		{
			return;
		}
		// A part file per thread means two downloads of one URL never write the same file. The
		// cache file only appears, by rename, once complete.
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] data = new byte[4096];
				int read;
				while ((read = in.read(data)) != -1)
				{
					out.write(data, 0, read);
				}
				out.close();
				in.close();
			}
			finally
			{
				conn.disconnect();
			}
			// Renamed after both streams are closed, so the cache name never holds a partly
			// written image.
			part.renameTo(file);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not download " + url, e);
			// A failed download leaves no part file behind.
			part.delete();
		}
	}

	/**
	 * Deletes every cached image.
	 */
	public static void flush(Context c)
	{
		File[] files = c.getCacheDir().listFiles();
		// listFiles gives null when the directory cannot be listed.
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			// Only prefixed files belong to this cache. Other files in the cache directory are
			// kept.
			if (f.getName().startsWith(PREFIX))
			{
				f.delete();
			}
		}
	}
}
