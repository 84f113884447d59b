/*
 * Shows a contact screen whose buttons open outside apps for email, phone, web, maps, Twitter and
 * Facebook, each built from a string resource, plus buttons that open the course info screen or
 * close this one. onCreate records an analytics event each time the screen is created, then hides
 * or reveals button frames depending on whether the matching string resource is empty. Each
 * handler takes a View, the signature Android uses for click handlers.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.parse.ParseAnalytics;

public class ContactActivity extends Activity {
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ParseAnalytics.trackEvent("Android Tab Opened: Contact");
        
        // Hide the email button if they don't have an email address in
        // resources.
        if ("".equals(getString(R.string.contact_email))) {
            // INVISIBLE rather than GONE, so the frame keeps its space and the other buttons do
            // not move.
            findViewById(R.id.email_frame).setVisibility(View.INVISIBLE);
        }

        if (!"".equals(getString(R.string.facebook_url))) {
            View facebookFrame = findViewById(R.id.facebook_frame);
            // The Facebook and Twitter frames are only ever made visible here, so an empty URL
            // leaves them at whatever visibility the layout gives them.
            facebookFrame.setVisibility(View.VISIBLE);
        }
        
        if (!"".equals(getString(R.string.twitter_url))) {
            View twitterFrame = findViewById(R.id.twitter_frame);
            twitterFrame.setVisibility(View.VISIBLE);
        }
    }
    
    /*
     * Send new email
     */
    public void onEmail(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses; only the one configured recipient is passed,
        // with no subject or body.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.contact_email) });
        startActivity(i);
    }
    
    /*
     * Make a phone call
     */
    public void onPhone(View v) {
        // Builds a tel: URI, so a phone string 5551234 becomes tel:5551234, and ACTION_VIEW hands
        // it to whatever app handles that scheme.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", getResources().getString(R.string.contact_phone))));
        startActivity(i);
    }
    
    /*
     * Open the Web page
     */
    public void onWebsite(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_website)));
        startActivity(i);
    }
    
    /*
     * Open a mapping app with the location
     */
    public void onLocation(View v) {
        
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query)));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Without this catch, a device with no app for the maps query would throw
            // ActivityNotFoundException from startActivity.
            Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
        }
    }
    
    /*
     * Open the Twitter page
     */
    public void onTwitter(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url)));
        startActivity(i);
    }
    
    /*
     * Open the Facebook page
     */
    public void onFacebook(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
        startActivity(i);
    }
    
    public void onCourseInfo(View v) {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }
    
    public void onHome(View v) {
        // Finishing returns to the activity below this one in the back stack.
        finish();
    }
}
