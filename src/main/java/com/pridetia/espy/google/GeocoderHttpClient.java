/*
 * Builds Google Geocoding reverse-lookup URLs, fetches them with one shared SyncHttpClient and
 * hands the reply to a RequestListener as a JSONObject. The client is created only in the private
 * constructor, so getInstance must have run before the static getAddress is called; AsyncWrapper
 * does this by calling getInstance().getAddress. Because the client is synchronous, getAddress
 * returns only after the listener has run. On an HTTP failure the listener is never called.
 */
package com.pridetia.espy.google;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderHttpClient {

    /**
     * The base can be replaced through the espy.geocoder.url system property; it must end with a
     * slash because the path is appended directly.
     */
    private static final String BASE_URL = System.getProperty("espy.geocoder.url", "https://maps.googleapis.com/maps/api/geocode/");
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    private static GeocoderHttpClient instance = null;
    private static SyncHttpClient client;

    //optional  parameters
    private static String oe = "utf8";
    private static String output = "json";
    private static boolean sensor = false;


    public static GeocoderHttpClient getInstance() {
        if (instance == null)
            instance = new GeocoderHttpClient();
        return instance;
    }

    /**
     * Assigns the static field, so every later getAddress call uses this one client.
     */
    private GeocoderHttpClient() {
        this.client = new SyncHttpClient();
    }


    public static void getAddress(LatLng item, Locale locale, final RequestListener listener) {

        client.get(getAbsoluteUrl(item, locale), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Stays null when the reply is not valid JSON, and the listener is still called
                // with that null.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(statusCode, headers, jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Only a console line is written; the listener gets nothing, so its caller keeps
                // whatever default it had.
                System.out.println("Failure");
            }
        });
    }

    /**
     * Example: latitude 45.5, longitude 13.8 and an Italian locale give BASE_URL +
     * "json?latlng=45.5,13.8&oe=utf8&language=it&sensor=false&key=" followed by the key, with the
     * coordinates written as Java prints doubles.
     */
    private static String getAbsoluteUrl(LatLng item, Locale locale) {

        StringBuilder url = new StringBuilder();
        url.append(BASE_URL);

        //path
        url.append(output + "?");

        //required parameters
        url.append("latlng=" + item.latitude + "," + item.longitude);

        //optional  parameters
        url.append("&oe=" + oe);
        url.append("&language=" + locale.getLanguage());
        url.append("&sensor=" + (sensor ? "true" : "false"));
        url.append("&key=" + GOOGLE_API_KEY);

        // The key is masked only in the logged copy; the returned URL still carries it.
        Log.e("getAbsoluteUrl", url.toString().replace(GOOGLE_API_KEY, "***"));
        return url.toString();
    }

    /**
     * Has only a success callback, whose body may be null when the reply was not JSON.
     */
    public interface RequestListener {

        void onSuccess(int statusCode, Header[] headers, JSONObject body);
    }

}
