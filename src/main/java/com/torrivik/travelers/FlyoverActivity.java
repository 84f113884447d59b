package com.torrivik.travelers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Each onFlyoverN handler is a click target from the layout and opens the player with its own
 * android.resource URI.
 */
public class FlyoverActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flyover);

	}


	public void onFlyover1(View v)
	{
		// The number after the package name chooses which video plays. The handlers use
		// consecutive numbers from onFlyover1 to onFlyover18, so adding a video or reordering them
		// means changing these values.
		String keyName = "android.resource://" + getPackageName() + "/2131034112";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		// FlyoverVideoActivity reads this value under the same "keyName" key, so the two names
		// must match.
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover2(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034113";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover3(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034114";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover4(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034115";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover5(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034116";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover6(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034117";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover7(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034118";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover8(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034119";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover9(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034120";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover10(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034121";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover11(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034122";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover12(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034123";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover13(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034124";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover14(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034125";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover15(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034126";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover16(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034127";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover17(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034128";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	public void onFlyover18(View v)
	{
		String keyName = "android.resource://" + getPackageName() + "/2131034129";

		Intent intentLocation = new Intent(this, FlyoverVideoActivity.class);
		intentLocation.putExtra("keyName", keyName);
		startActivity(intentLocation);
	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void onHome(View v)
	{
		finish();
	}
}
