package com.torrivik.lib.helpers;

import android.location.Location;

/**
 * The front, middle and back of one hole's green.
 */
public class Hole
{
	private final Point mFront;
	private final Point mMiddle;
	private final Point mBack;

	public Hole(Point front, Point middle, Point back)
	{
		mFront = front;
		mMiddle = middle;
		mBack = back;
	}

	public Point getFront()
	{
		return mFront;
	}

	public Point getMiddle()
	{
		return mMiddle;
	}

	public Point getBack()
	{
		return mBack;
	}

	/**
	 * A latitude and longitude in degrees, as distanceBetween takes them.
	 */
	public static class Point
	{
		private final double mLatitude;
		private final double mLongitude;

		public Point(double latitude, double longitude)
		{
			mLatitude = latitude;
			mLongitude = longitude;
		}

		/**
		 * Distance in metres from this point to the given position.
		 */
		public double distanceTo(double latitude, double longitude)
		{
			// distanceBetween writes the distance into results[0]. A longer array would also
			// receive bearings, which are not needed here.
			float[] results = new float[1];
			Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, results);
			return results[0];
		}
	}
}
