package com.torrivik.lib.helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the hole points of each course. Every loaded raw file is one course, numbered from 0 in
 * load order. A file has one line a hole: the hole number, then the latitude and longitude of the
 * front, middle and back of its green, separated by white space.
 */
public class HoleManager
{
	/**
	 * Raw ids already loaded, in the same order as mCourses, so index i in both lists is the same
	 * course.
	 */
	private static final List<Integer> mLoaded = new ArrayList<Integer>();
	private static final List<Map<Integer, Hole>> mCourses = new ArrayList<Map<Integer, Hole>>();

	/**
	 * Loads a raw points file as the next course. A file already loaded keeps its course number.
	 */
	public static synchronized void loadHoles(Context c, int rawId) throws IOException
	{
		// A repeated id returns at once and keeps its first course number. All access is
		// synchronized on the class, so loading and reading never interleave.
		if (mLoaded.contains(rawId))
		{
			return;
		}
		Map<Integer, Hole> course = new HashMap<Integer, Hole>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(c.getResources().openRawResource(rawId)));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Trimming first keeps leading white space from producing an empty first field.
				String[] f = line.trim().split("\\s+");
				// Lines with fewer than seven fields, blank ones included, are skipped. Fields
				// past the seventh are ignored.
				if (f.length < 7)
				{
					continue;
				}
				// A repeated hole number keeps the points from its last line.
				course.put(Integer.parseInt(f[0]), new Hole(point(f[1], f[2]), point(f[3], f[4]), point(f[5], f[6])));
			}
		}
		catch (NumberFormatException e)
		{
			// A bad number fails the whole file. Nothing is recorded, so the same file can be
			// loaded again.
			throw new IOException("Bad points file", e);
		}
		finally
		{
			reader.close();
		}
		// Recorded only after a full read, so a failed load takes no course number.
		mLoaded.add(rawId);
		mCourses.add(course);
	}

	private static Hole.Point point(String latitude, String longitude)
	{
		return new Hole.Point(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	/**
	 * @param course the course, from 0 in load order
	 * @param hole the hole number, from 1
	 */
	public static synchronized Hole getHole(int course, int hole)
	{
		// A hole missing from the file gives null. A course number never loaded throws
		// IndexOutOfBoundsException.
		return mCourses.get(course).get(hole);
	}
}
