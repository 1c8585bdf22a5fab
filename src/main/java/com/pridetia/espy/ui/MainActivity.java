/*
 * Shows the list of alarm devices and, while two or more alarm sessions are open, keeps the window
 * awake and shown over the lock screen. onCreate asks for any missing SMS and phone permissions,
 * builds the shared SessionManager, fills the ListView through refreshView and broadcasts a check
 * request to CheckTaskEventReceiver. onResume registers that receiver for both check actions and
 * sends the request again, and onStop unregisters it. Static fields keep the latest context, list
 * view and visibility flags, so other code can call isVisible, isRunning and refreshView without
 * holding an instance.
 */
package com.pridetia.espy.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver;
import com.pridetia.espy.utils.LocaleUtils;

import java.util.ArrayList;

@SuppressWarnings("all")
public class MainActivity extends AppCompatActivity {

	static final boolean DEBUG = false;

	/**
	 * Static so that refreshView and the static accessors can reach them; ctx is replaced with the
	 * current activity in onCreate, onStart and onResume.
	 */
	private static SessionManager sessionManager;
	private static DeviceAdapter deviceAdapter;

	private static Context ctx;
	private static ListView listView;
	private static SharedPreferences prefs;

	/**
	 * isVisible and isRunning always change together: true from onCreate, onStart and onResume,
	 * false after onPause or onStop.
	 */
	public static boolean isVisible() {
		return isVisible;
	}

	public static boolean isRunning() {
		return isRunning;
	}

	private static boolean isVisible;
	private static boolean isRunning;

	/**
	 * The locale is applied in the constructor, before onCreate inflates any layout or reads any
	 * string.
	 */
	public MainActivity(){
		super();
		LocaleUtils.updateConfig(this);
	}

	/**
	 * Created in onCreate, registered in onResume and unregistered in onStop.
	 */
	CheckTaskEventReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		receiver = new CheckTaskEventReceiver();

		// ctx must be set before checkPermissions, which reads the package manager and package
		// name through it.
		ctx=this;

		checkPermissions(this);
		sessionManager = SessionManager.getInstance(ctx);
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		isRunning = true;
		isVisible=true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		setTitle(BuildConfig.APP_NAME);
		listView = (ListView)findViewById(R.id.main_activity_view);
		refreshView();
		sendCheckTaskEventReceiver();
	}

	/**
	 * Does nothing until an activity has set ctx; otherwise it builds a new DeviceAdapter so the
	 * list reloads from current data. listView must already exist, and onCreate sets it before its
	 * first call.
	 */
	public static void refreshView() {
		if(ctx!=null)
		{
			deviceAdapter = new DeviceAdapter(ctx);
			listView.setAdapter(deviceAdapter);
		}
	}

	/**
	 * Only permissions not yet granted to this package are requested, all in one request with code
	 * 123; when all six are granted no dialog appears.
	 */
	public void checkPermissions(AppCompatActivity activityWithUI) {
		String[] permsArray = new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

		ArrayList<String> permsNeeded = new ArrayList<>();
		for (String perm : permsArray) {
			if (ctx.getPackageManager().checkPermission(perm, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED)
				permsNeeded.add(perm);
		}
		if (!permsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(activityWithUI, permsNeeded.toArray(new String[permsNeeded.size()]), 123);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the settings item starts anything; any other item still returns true and rebuilds
		// the menu.
		if (id == R.id.menu_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		invalidateOptionsMenu();
		return true;
	}

	public void sendCheckTaskEventReceiver(){
		Intent intent = new Intent();
		intent.setAction("CheckTaskEventServiceOnly");
		intent.putExtra("ClassSender", this.getClass().getSimpleName());
		// The explicit component sends the broadcast straight to the receiver class, so it arrives
		// whether or not the runtime registration from onResume is active; ClassSender carries the
		// simple name "MainActivity".
		intent.setComponent(new ComponentName(getPackageName(),"com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver"));

		this.sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With two open sessions, getCount() is 2, so the screen is turned on and the keyguard
		// dismissed; with 0 or 1 sessions the same flags are cleared.
		if(sessionManager!=null && sessionManager.getCount()>1)
			addFlags();
		else
			clearFlags();

		ctx=this;
		isVisible=true;
		isRunning=true;

     	// The receiver listens for both actions only while the activity is in the foreground,
     	// matching the unregisterReceiver call in onStop.
     	IntentFilter filters = new IntentFilter();
		filters.addAction("CheckTaskEvent");
		filters.addAction("CheckTaskEventServiceOnly");
		registerReceiver(receiver, filters);

		sendCheckTaskEventReceiver();

		invalidateOptionsMenu();
		refreshView();
	}

	@Override
	public void onStart() {
		super.onStart();

	    invalidateOptionsMenu();

	    ctx = this;
		isVisible = true;
		isRunning = true;
	}

	@Override
    protected void onPause() {
        super.onPause();

        isVisible = false;
        isRunning = false;
    }

	@Override
	public void onStop() {
        super.onStop();

        isVisible = false;
        isRunning = false;

		// Clearing the flags on stop keeps the window from waking the screen or showing over the
		// lock screen after the user leaves.
		clearFlags();

		unregisterReceiver(receiver);
	}

	private void addFlags() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
	}

	private void clearFlags() {
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
	}
}
