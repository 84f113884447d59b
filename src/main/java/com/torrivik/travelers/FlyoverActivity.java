/*
 * Shows the flyover screen and, for any of eighteen holes, starts FlyoverVideoActivity with an
 * android.resource URI for that hole's raw video. Each handler builds the URI the same way and
 * passes it as the keyName extra. The handlers differ only in their R.raw entry, and onHome closes
 * the screen.
 */
package com.torrivik.travelers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FlyoverActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flyover);

	}


	/**
	 * Each handler is public, returns void and takes one View, the shape a layout onClick
	 * attribute binds to; renaming it breaks any such binding.
	 */
	public void onFlyover1(View v)
	{
		// The resource id after the package name chooses which video plays.
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole01;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		// "keyName" must match the key FlyoverVideoActivity reads with getStringExtra, or that
		// activity gets a null URI string.
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover2(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole02;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover3(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole03;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover4(View v)
	{
		// Same pattern as every handler, so adding a hole means a new raw resource plus a new
		// handler.
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole04;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover5(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole05;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover6(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole06;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover7(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole07;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover8(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole08;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover9(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole09;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover10(View v)
	{
		// Resource names are zero-padded to two digits through hole09, then continue as hole10 and
		// onward.
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole10;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover11(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole11;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover12(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole12;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover13(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole13;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover14(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole14;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover15(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole15;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover16(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole16;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover17(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole17;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover18(View v)
	{
		// Last handler; no hole beyond 18 has one.
		String keyName = "android.resource://" + getPackageName() + "/" + R.raw.hole18;

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onHome(View v)
	{
		// Returns to whatever activity started this one, with no result set.
		finish();
	}
}
