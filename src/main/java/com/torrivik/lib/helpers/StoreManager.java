/*
 * Downloads a JSON store document from a configured URL, keeps a copy in the app cache directory,
 * and exposes its menu, pro shop and event arrays as three lists of StoreItem. getInstance builds
 * one shared instance, fetching over the network, and rereads the cached copy if the device is
 * offline or the fetch or parse fails. The constructor also clears ImageCache when the document's
 * timestamp is newer than the last one stored. It then starts a background thread that pre-caches
 * each item's thumbnail.
 */
package com.torrivik.lib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torrivik.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManager
{
	/**
	 * SharedPreferences key for the timestamp string of the last document seen.
	 */
	private static final String DATA_LASTUPDATE = "last_update";

	private Context mContext;

	private static final String MENU_KEY = "menuItems";
	private static final String EVENTS_KEY = "upcomingEvents";
	private static final String PROSHOP_KEY = "proShopItems";
	private static final String ID_KEY = "id";
	private static final String DESCRIPTION_KEY = "description";
	private static final String DESCRIPTIONLONG_KEY = "descriptionLong";
	private static final String PRICE_KEY = "price";
	private static final String ITEMNAME_KEY = "itemName";
	private static final String EVENTNAME_KEY = "eventName";
	private static final String DATE_KEY = "date";
	private static final String THUMBIMAGE_KEY = "thumbImage";
	private static final String LASTUPDATED_KEY = "lastUpdated";
	private static final String FULLIMAGE_KEY = "fullImage";

	public static final int STORE_FOOD = 0;
	public static final int STORE_GOLF = 1;
	public static final int STORE_EVENTS = 2;

	private static final String TAG = "StoreManager";

	private static StoreManager mInstance = null;
	/**
	 * Filled by position in the order food, golf, events, matching the STORE_ constants.
	 */
	private ArrayList<List<StoreItem>> mLists;

	private StoreManager(Context c, InputStream is) throws JSONException
	{
		mContext = c;
		String jsonString = convertStreamToString(is);
		JSONObject obj = new JSONObject(jsonString);

		// Runs only after the text has parsed as a JSON object, so text that fails to parse never
		// replaces the cached copy.
		cacheStore(c, jsonString);

		JSONArray lastUpdated = obj.getJSONArray(LASTUPDATED_KEY);
		// Only the first lastUpdated entry is read; an empty or missing array throws JSONException
		// out of the constructor.
		JSONObject updateJSON = lastUpdated.getJSONObject(0);
		String timeStamp = updateJSON.getString("timeStamp");

		SharedPreferences prefs = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String cachedUpdated = prefs.getString(DATA_LASTUPDATE, "0");
		// This is a string comparison, not a numeric one. A stored "0" against "17" flushes, but a
		// stored "9" against "10" does not, because '9' sorts after '1'.
		if (cachedUpdated.compareTo(timeStamp) < 0)
		{
			//Cache is out of date
			Log.d(TAG, "Cache is out of date");
			// Happens before cacheThumbnails starts, so the flush cannot remove thumbnails cached
			// for this document.
			ImageCache.flush(c);
			//Set the last updated in prefs
			prefs.edit().putString(DATA_LASTUPDATE, timeStamp).commit();
		}

		mLists = new ArrayList<List<StoreItem>>(3);
		try
		{
			JSONArray array = obj.getJSONArray(MENU_KEY);
			//For each item in menu
			List<StoreItem> list = new LinkedList<StoreItem>();
			populateList(array, list);
			// add(index, list) works because lists are added in index order 0, 1, 2. If a key or
			// item is bad, the JSONException skips the rest, and mLists holds fewer than three
			// lists.
			mLists.add(STORE_FOOD, list);

			//populate golf items
			array = obj.getJSONArray(PROSHOP_KEY);
			list = new LinkedList<StoreItem>();
			populateList(array, list);
			mLists.add(STORE_GOLF, list);

			//populate events items
			array = obj.getJSONArray(EVENTS_KEY);
			list = new LinkedList<StoreItem>();
			populateList(array, list);
			mLists.add(STORE_EVENTS, list);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		//Cache thumbnails in the background
		cacheThumbnails();
	}

	private static String convertStreamToString(InputStream is)
	{
		// The \\A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream gives "", which JSONObject rejects.
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private void populateList(JSONArray array, List<StoreItem> list) throws JSONException
	{
		int count = array.length();
		for (int i = 0; i < count; i++)
		{
			JSONObject itemObj = array.getJSONObject(i);
			StoreItem item = new StoreItem(itemObj);
			list.add(item);
		}
	}

	private void cacheThumbnails()
	{
		// The constructor returns without waiting for this thread to finish.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				for (List<StoreItem> list : mLists)
				{
					for (StoreItem item : list)
					{
						ImageCache.preCache(mContext, item.thumbImage, false);
					}
				}
			}
		});
		t.start();
	}

	private static synchronized void cacheStore(Context c, String storeJSON)
	{
		// One fixed file in the cache directory; each write replaces it.
		File outputFile = new File(c.getCacheDir().getAbsolutePath() + File.separator + "store.json");

		try
		{
			OutputStream output = new FileOutputStream(outputFile);
			try
			{
				output.write(storeJSON.getBytes());
			}
			finally
			{
				output.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static synchronized InputStream getCachedStore(Context c) throws IOException
	{
		File inputFile = new File(c.getCacheDir().getAbsolutePath() + File.separator + "store.json");
		// Throws FileNotFoundException when no cached copy exists, which the caller logs as no
		// cache.
		return new FileInputStream(inputFile);
	}

	private static synchronized void flushCachedStore(Context c)
	{
		File inputFile = new File(c.getCacheDir().getAbsolutePath() + File.separator + "store.json");
		inputFile.delete();
	}

	public List<StoreItem> getList(final int type)
	{
		return mLists.get(type);
	}

	/*
	 * Returns null when no store URL is configured
	 */
	public static StoreManager getInstance(Context c)
	{
		if ("".equals(c.getString(R.string.store_url)))
		{
			//No URL
			return null;
		}

		return getInstance(c, c.getString(R.string.store_url));
	}

	private static boolean isOnline(Context c)
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	/*
	 * Falls back to the cached store; returns null if neither is available
	 */
	public static synchronized StoreManager getInstance(Context c, String url)
	{
		try
		{
			// Only the first successful call fetches. Later calls return the same instance and
			// ignore the url they pass.
			if (mInstance == null)
			{
				//New store
				if (!isOnline(c))
				{
					// Thrown so that an offline start goes to the cache fallback below.
					throw new IOException("No network connection");
				}

				URL storeUrl = new URL(url);
				HttpURLConnection conn = null;
				try
				{
					conn = (HttpURLConnection) storeUrl.openConnection();
					//Connects online
					mInstance = new StoreManager(c, conn.getInputStream());
				}
				finally
				{
					//Must disconnect
					conn.disconnect();
				}
			}
			return mInstance;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Reached only after a failure above. The cached text builds a new instance, which
			// also writes the same text back to store.json.
			InputStream cachedStore = getCachedStore(c);
			try
			{
				mInstance = new StoreManager(c, cachedStore);
			}
			finally
			{
				cachedStore.close();
			}
			return mInstance;
		}
		catch (IOException e)
		{
			//No cache
			Log.e(TAG, "There is no cache.");
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Bad JSON in cache.");
			e.printStackTrace();
			// Deleting the bad file stops later calls from hitting the same parse error.
			flushCachedStore(c);
		}
		return null;
	}

	public static class StoreItem
	{
		public int id;
		public String description;
		public String descriptionLong;
		public String price;
		public String name;
		public String date;
		public String thumbImage;
		public String fullImage;

		public StoreItem()
		{
		}

		public StoreItem(JSONObject o) throws JSONException
		{
			// id, description and descriptionLong are required; a missing one throws
			// JSONException.
			this.id = o.getInt(ID_KEY);
			this.description = o.getString(DESCRIPTION_KEY);
			this.descriptionLong = o.getString(DESCRIPTIONLONG_KEY);
			if (o.has(PRICE_KEY))
			{
				this.price = o.getString(PRICE_KEY);
			}
			if (o.has(ITEMNAME_KEY))
			{
				this.name = o.getString(ITEMNAME_KEY);
			}
			if (o.has(EVENTNAME_KEY))
			{
				// eventName is read after itemName, so it wins when an object has both.
				this.name = o.getString(EVENTNAME_KEY);
			}
			if (o.has(DATE_KEY))
			{
				this.date = o.getString(DATE_KEY);
			}
			if (o.has(THUMBIMAGE_KEY))
			{
				this.thumbImage = o.getString(THUMBIMAGE_KEY);
			}
			if (o.has(FULLIMAGE_KEY))
			{
				this.fullImage = o.getString(FULLIMAGE_KEY);
			}
		}
	}
}
