/*
 * Loads three Parse tables (menu, events, promotions) into one in-memory list per store type and
 * hands them out through a shared, lazily built instance. getInstance returns null when either
 * Parse key resource is empty. Otherwise it builds the instance once, running one blocking query
 * per table, and flush clears it so the next call queries again.
 */
package com.torrivik.lib.helpers;

import android.content.Context;

import com.torrivik.lib.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ParseStoreManager
{
	/**
	 * Static and read on every table load, so setting it affects each later load and decides
	 * between network-first and cache-first querying.
	 */
	public static String refresh;
	private static final String MENU_KEY = "Menu";
	private static final String PROSHOP_KEY = "Promotions";
	private static final String EVENTS_KEY = "Events";

	public static final int STORE_FOOD = 0;
	public static final int STORE_GOLF = 1;
	public static final int STORE_EVENTS = 2;

	private static ParseStoreManager mInstance = null;
	private ArrayList<List<ParseStoreItem>> mLists;

	public ParseStoreManager()
	{
		// Exactly three lists, indexed by STORE_FOOD, STORE_GOLF and STORE_EVENTS, so getList
		// accepts only 0 to 2.
		mLists = new ArrayList<List<ParseStoreItem>>(3);
		//Allocate the list of lists
		for (int i = 0; i < 3; i++)
		{
			List<ParseStoreItem> list = new LinkedList<ParseStoreItem>();
			mLists.add(list);
		}
	}

	//Forces a reload from Parse on the next call
	public static void flush()
	{
		// Existing references keep their lists; only the next getInstance call reruns all three
		// queries.
		mInstance = null;
	}

	private void addParseTable(final String key, final int type)
	{
		// Rows are appended to the list already in place, so loading one type twice would
		// duplicate its items.
		List<ParseStoreItem> typeList = mLists.get(type);
		//Query and load the parse table
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(key);
		// At most 500 rows per table are loaded.
		query.setLimit(500);
		if(refresh == "youbet")
		{
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		}
		else
		{
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		}
		// The list keeps the query's ascending Order-column sort.
		query.orderByAscending("Order");
		try
		{
			// find blocks until results arrive; on ParseException the list for this type stays
			// empty and the error is only printed.
			List<ParseObject> list = query.find();
			for (ParseObject o : list)
			{
				typeList.add(new ParseStoreItem(o));
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	public List<ParseStoreItem> getList(final int type)
	{
		return mLists.get(type);
	}

	private static ParseStoreManager load()
	{
		ParseStoreManager manager = new ParseStoreManager();

		// The tables load one after another, and a failed one does not stop the rest.
		manager.addParseTable(MENU_KEY, STORE_FOOD);
		manager.addParseTable(EVENTS_KEY, STORE_EVENTS);
		manager.addParseTable(PROSHOP_KEY, STORE_GOLF);

		return manager;
	}

	public static synchronized ParseStoreManager getInstance(Context c)
	{
		if ("".equals(c.getString(R.string.parse_app_id)) || "".equals(c.getString(R.string.parse_client_id)))
		{
			//No parse info
			return null;
		}

		if (mInstance == null)
		{
			mInstance = load();
		}
		return mInstance;
	}


	public class ParseStoreItem
	{
		public String id;
		public String description;
		public String price;

		public String title;
		public ParseFile image;
		public String date;
		public String noimage;

		public ParseStoreItem()
		{
		}
		
		public ParseStoreItem(ParseObject o )
		{
			this.id				= o.getObjectId();
			this.description	= o.getString("Description");
			this.title			= o.getString("Title");
			// Tildes become line breaks, e.g. "Fish~Chips" displays on two lines.
			this.title			= this.title.replaceAll("~", "\n");
			// Image, Price and Date are optional columns; an absent one leaves its field null.
			if( o.has("Image") )
			{
				this.image			= o.getParseFile("Image");
			}
			if( o.has("Price") )
			{
				this.price			= o.getString("Price");
			}
			if( o.has("Date") )
			{
				this.date			= o.getString("Date");
				this.date = this.date.replaceAll("~", "\n");
			}
		}
	}
}
