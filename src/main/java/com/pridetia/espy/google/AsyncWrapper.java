/*
 * Resolves a map coordinate to a readable address off the main thread. doInBackground reads the
 * device locale and asks GeocoderHttpClient for a reverse-geocoding reply. It copies the first
 * result's "formatted_address" into the address field, which becomes the task result. The callback
 * fills the field before the return because GeocoderHttpClient sends the request through a loopj
 * SyncHttpClient, which runs its handlers on the calling thread.
 */
package com.pridetia.espy.google;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWrapper extends AsyncTask<LatLng, Integer, String> {

    Context context;
    String address;

    public AsyncWrapper(Context context){
        this.context = context;
    }
    @Override
    protected String doInBackground(LatLng... item) {

        // Cleared first so that a failed request, or a reply without results or without the field,
        // returns null.
        address = null;
        // This locale's language goes out as the language parameter, so the address comes back in
        // the device language.
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the first coordinate is used; running the task with no argument fails on item[0].
        GeocoderHttpClient.getInstance().getAddress(item[0], locale, new GeocoderHttpClient.RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject body) {

                try {
                    // A response that is not JSON comes as a null body: address stays null.
                    if (body == null)
                        return;
                    // getJSONArray throws when "results" is missing, which lands in the catch and
                    // leaves address null.
                    JSONArray results = body.getJSONArray("results");
                    if (results != null && results.length() > 0) {
                        JSONObject part = results.getJSONObject(0);
                        if (part.has("formatted_address"))
                            address = part.get("formatted_address").toString();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return address;
    }

}
