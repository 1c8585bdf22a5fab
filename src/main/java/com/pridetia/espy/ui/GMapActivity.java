/*
 * Shows one device's alarm on a Google map and keeps it updated. onCreate reads the DeviceRecord
 * from the intent, restores the alarm flags from that device's SessionManager session, wires the
 * buttons and requests the map; onMapReady then loads the newest unstopped alarm and its positions
 * from SQLite through jOOQ and draws them as markers. Later events reach the static listener
 * handed out by getListener. Nearly all state (views, flags, map, connection) lives in static
 * fields, so static helpers such as setStopN, setPositionMin, stopAlarm and setUserInteraction
 * work without an instance, but they need an earlier onCreate to have set ctx, prefs,
 * sessionManager and the views.
 */
package com.pridetia.espy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridetia.espy.R;
import com.pridetia.espy.background_service.BackgroundSoundService;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.UpdatableRecordImpl;

public class GMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    static final boolean DEBUG = false;

    /**
     * Reassigned to the activity in onCreate, onStart and onResume. Static helpers use it for
     * resources and services, and showDialogNewAlarm casts it to Activity, so it must hold an
     * activity whenever they run.
     */
    private static Context ctx = null;
    /**
     * Minutes between position reports, shown on btnSendPosEvery. setPositionMin keeps it, and a
     * value of 0 or less disables that button. Being static, it carries over into the next
     * instance's onCreate.
     */
    private static int position_min = 30;
    /**
     * Shown on the button instead of a non-positive position_min, and applied to test alarms whose
     * tag signal is ok.
     */
    private static final int DEFAULT_POSITION_MIN = 30;

    private IntentFilter mIntentFilter;
    private static boolean mIsRegistered = false;
    /**
     * Mirrors the alarm record's MUTED column, where 1 means muted. setAudioToggle flips it, and
     * stopAlarm and setStatusBarOnNormal reset it to false.
     */
    private static boolean is_muted = false;
    /**
     * The views are static so that the static listener and helpers can reach them. They stay null
     * until the first onCreate, and most helpers use them without a null check.
     */
    private static ImageButton btnOtherAlarm;
    private static ImageButton btnMuteAlarm;
    private static TextView statusBar;
    private static TextView badgeOtherAlarm;
    private static Button batteFinderButton;
    private static Button btnSendPosEvery;
    private static Button mapTypeButton;
    private static Button btnStopAlarm;
    private static ConstraintLayout layoutView;
    /**
     * The DialogNewAlarm most recently created by showDialogNewAlarm; the next show dismisses it
     * first.
     */
    private static DialogFragment dialogNewAlarm;
    private static SupportMapFragment supportMapFragment;
    /**
     * A platform (android.app) FragmentManager used for the dialogs, whereas the map fragment is
     * found through the support manager.
     */
    private static FragmentManager fragmentManager; // dialog
    private static SharedPreferences prefs;
    /**
     * False until the user has reacted to the current alarm. While false, a start event or loading
     * the map shows the new-alarm dialog. The value is also kept in the session and in the
     * USER_INTERACTION column.
     */
    private static boolean user_interaction = false;
    /**
     * These three flags are copies of the alarm record's ALARM_TEST, TAG_SIGNAL and GPS_LOW_SIGNAL
     * columns, compared with 1.
     */
    private static boolean is_test_alarm = false;
    private static boolean is_tag_signal_ok = false;
    private static boolean is_gps_low_signal = false;
    /**
     * Running number of markers drawn for the current alarm. Each new marker stores it in its tag,
     * so the first marker gets 1. onCreate and stopAlarm reset it to 0, and onCameraIdle saves no
     * zoom while it is 0.
     */
    private static int countLocation;
    /**
     * Zoom saved for the current alarm. It is used for the first marker and is written back when
     * the camera settles at a new zoom. stopAlarm resets it from the "initialZoomLevel"
     * preference, default 14.
     */
    private static float zoom_level;
    /**
     * Stop count last given to setStopN. A count above 0 enables the stop button, and the value is
     * passed on to the dialogs.
     */
    private static int stop_n;
    /**
     * Key of the current alarm, used for SessionManager calls and for the WHERE clause of each
     * SYSTEM_SMS_ALARM update.
     */
    private static String uuid_alarm;
    /**
     * Guard against a second new-alarm dialog. Callers set it to true before the delayed show.
     * onCreate clears it when the session reports no user interaction.
     */
    public static boolean dialogNewAlarmVisibile = false; // alertdialog
    /**
     * Both flags are set true in onCreate, onStart and onResume, and false in onPause and onStop.
     */
    private static boolean isVisible = false;
    private static boolean isRunning = false;
    /**
     * Null until onMapReady. setMarker, setZoomLevel and the map-type button do nothing while it
     * is null.
     */
    private static GoogleMap googleMap;
    /**
     * Markers in drawing order. The last one is drawn red and the one before it is switched to
     * yellow. The list is cleared together with the map in showDialogNewAlarm.
     */
    private static List<Marker> markerList;
    /**
     * Kept statically so a map type chosen from the dialog is applied again by onMapReady after
     * the activity is recreated.
     */
    private static int googleMapType=GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Shared by onMapReady and the save methods. Each save opens its own connection, replaces both
     * fields, then closes the connection and nulls it. getLastRecord and getLastUnstoppedAlarm
     * query through dsl, so they rely on onMapReady's connection still being open.
     */
    private static DSLContext dsl = null;
    private static Connection connection = null;
    /**
     * Device whose alarm this screen shows, taken from the "device_record" extra. Listener events
     * for other devices only refresh the other-alarm badge.
     */
    private static DeviceRecord deviceRecord;
    private static String current_lang;
    /**
     * activeSession is the session of this device's running alarm, or null. Many branches below
     * choose between the alarm view and the normal view by testing it.
     */
    private static SessionManager sessionManager;
    private static Session activeSession;

    // Realtime events from SessionManager singleton
    private static SessionManager.OnAlarmEvent listener = new SessionManager.OnAlarmEvent() {

        // Takes the session over as the active one, copies its alarm flags into the static fields
        // and updates the buttons and status bar. setStatusBarOnAlert also starts the sound unless
        // the alarm is muted or audio alarms are off.
        @Override
        public void onAlarmStart(Session sess) {
            // deviceRecord is set by onCreate; before any map screen was opened there is none.
            // Events for other devices only refresh the badge below.
            if(deviceRecord != null && deviceRecord.getIdDevice().equals(sess.getAlarmRecord().getIdDevice())){
                activeSession = sess;
                String incSmsTime = activeSession.getAlarmRecord().getIncSmsTime();
                uuid_alarm = activeSession.getAlarmRecord().getUuidAlarm();
                is_test_alarm = activeSession.getAlarmRecord().getAlarmTest() == 1;
                is_tag_signal_ok = activeSession.getAlarmRecord().getTagSignal() == 1;
                is_gps_low_signal = activeSession.getAlarmRecord().getGpsLowSignal() == 1;
                user_interaction = activeSession.getUserInteraction();
                zoom_level = activeSession.getZoomLevel();
                is_muted = activeSession.getAlarmRecord().getMuted() == 1;

                // A test alarm with a good tag signal forces the 30-minute default and enables the
                // interval button.
                if(is_test_alarm && is_tag_signal_ok){
                    setPositionMin(DEFAULT_POSITION_MIN);
                }
                // When StopN is null, stop_n keeps its previous value, and that value is also what
                // the dialog below receives.
                if(activeSession.getAlarmRecord().getStopN() != null){
                    setStopN(activeSession.getAlarmRecord().getStopN(), is_test_alarm);
                }

                setStatusBarOnAlert(is_test_alarm);

                // The guard is set before the delayed show, so a second start event within the 900
                // ms delay does not queue another dialog.
                if (!user_interaction && !dialogNewAlarmVisibile) {
                    dialogNewAlarmVisibile = true;
                    showDialogNewAlarm(incSmsTime, uuid_alarm, deviceRecord, is_test_alarm, is_tag_signal_ok, is_gps_low_signal, stop_n, 900);
                }
            }
            // in any case
            notifyOtherAlarm();
        }

        // rec must be a SystemSmsAlarmPositionRecord, because the next line casts it
        // unconditionally.
        @Override
        public void onAlarmPosition(UpdatableRecordImpl<?> rec) {
            SystemSmsAlarmPositionRecord r = (SystemSmsAlarmPositionRecord) rec;
            if(deviceRecord != null && deviceRecord.getIdDevice().equals(r.getIdDevice())){
                // Incremented before drawing, so numbering starts at 1 after a reset.
                countLocation++;
                setMarker(countLocation, rec);
                setBatt_1(rec);
                // Each position report carries the current stop count and interval, so both
                // buttons follow the newest report.
                setStopN(r.getStopN(), is_test_alarm);
                setPositionMin(rec);
            }
        }

        // Only the badge changes here; this screen's own alarm state is reset by stopAlarm.
        @Override
        public void onAlarmStop(Session sess) {
            notifyOtherAlarm();
        }
    };

    /**
     * Both getters read the flags kept by the lifecycle callbacks and work without a reference to
     * the activity.
     */
    public static boolean isVisible() {
        return isVisible;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public GMapActivity() {
        // Runs LocaleUtils.updateConfig on the new instance before any lifecycle callback.
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned first because the helpers called below use ctx for resources and services.
        ctx = this;
        sessionManager = SessionManager.getInstance(ctx);

        // Try to get external data
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            // Without a non-null "device_record" extra, deviceRecord and activeSession keep the
            // values left by an earlier instance or by the listener.
            if (b != null && b.containsKey("device_record") && b.get("device_record") != null) {
                deviceRecord = (DeviceRecord) b.get("device_record");
                setTitle(Utils.Format.getTitle(deviceRecord, ""));

                // Standard work if there is a saved alert for the arriving device
                activeSession = sessionManager.getSessionByIdDevice(deviceRecord.getIdDevice());
                // With no session, the alarm flags keep their earlier static values, and
                // onMapReady later reloads them from the database if an unstopped alarm exists.
                if (activeSession != null) {
                    // reload values from SessionManager singleton
                    uuid_alarm = activeSession.getAlarmRecord().getUuidAlarm();
                    is_test_alarm = activeSession.getAlarmRecord().getAlarmTest() == 1;
                    is_tag_signal_ok = activeSession.getAlarmRecord().getTagSignal() == 1;
                    is_gps_low_signal = activeSession.getAlarmRecord().getGpsLowSignal() == 1;
                    user_interaction = activeSession.getUserInteraction();
                    // Clearing the guard lets onMapReady show the new-alarm dialog again for this
                    // new screen.
                    if(! user_interaction){
                        dialogNewAlarmVisibile = false;
                    }
                    is_muted = activeSession.getAlarmRecord().getMuted() == 1;
                    zoom_level = activeSession.getZoomLevel();
                }
            }
        }
        isRunning = true;
        isVisible = true;

        fragmentManager = getFragmentManager();
        // A fresh list for each creation, so markers belonging to an earlier map are not changed
        // by setMarker.
        markerList = new ArrayList<>();

        // super.onCreate runs only after the static state is filled, and the views are looked up
        // after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmap);

        // get preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        current_lang = prefs.getString("preferred_lang",  Locale.getDefault().getDisplayLanguage());

        btnMuteAlarm = (ImageButton) findViewById(R.id.mute_alarm);
        btnMuteAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAudioToggle();
            }
        });
        // Chooses among three icons. With audio alarms enabled (the default), an active unmuted
        // alarm starts the sound service and shows sound_on, while a muted alarm or no session
        // stops it and shows sound_off. With audio alarms disabled the icon is sound_disabled and
        // the service is not touched.
        if(prefs != null){
            if(prefs.getBoolean("enable_audio_alarm",true)){
                // normal case, active alert
                if(activeSession != null){
                    if(is_muted){
                        setAudioAlertOff();
                        btnMuteAlarm.setImageResource(R.drawable.sound_off);
                    }else{
                        setAudioAlertOn();
                        // This replaces the icon chosen by setAudioAlertOn, so a test alarm also
                        // shows sound_on here.
                        btnMuteAlarm.setImageResource(R.drawable.sound_on);
                    }
                }else{
                    setAudioAlertOff();
                    btnMuteAlarm.setImageResource(R.drawable.sound_off);
                }
            }else{
                // audio is disabled
                btnMuteAlarm.setImageResource(R.drawable.sound_disabled);
            }
        }

        statusBar = (TextView)findViewById(R.id.status_bar);
        if(activeSession != null){
            // if there is a saved alarm
            setStatusBarOnAlert(is_test_alarm);
        }else{
            // if NO saved alarm
            setStatusBarOnNormal();
        }

        batteFinderButton = (Button)findViewById(R.id.batteFinderButton);
        batteFinderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start show BatteFinder
                DialogBattery.newInstance((UpdatableRecordImpl)v.getTag()).show(fragmentManager, "");
            }
        });

        btnSendPosEvery = (Button)findViewById(R.id.btn_send_pos_every);
        btnSendPosEvery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start set position_min
                showDialogPositionMin();
            }
        });
        // Initial label from the static position_min, e.g. 30 on a first start.
        btnSendPosEvery.setText(String.format(ctx.getResources().getString(R.string.btn_receive_pos_every),String.valueOf(position_min)));
        // A non-test alarm applies the stored interval again, and a test alarm with a good tag
        // forces 30. A test alarm without a good tag leaves the button as set above. With no
        // alarm, 0 is applied, which shows 30 and disables the button.
        if(activeSession != null){
            if(is_test_alarm == false) {
                setPositionMin(position_min);
            }else if(is_test_alarm && is_tag_signal_ok){
                setPositionMin(DEFAULT_POSITION_MIN);
            }
        }else{
            setPositionMin(0);
        }

        btnStopAlarm = (Button)findViewById(R.id.btn_stop_alarm);
        btnStopAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start stop alarm
                showDialogStopAlarm();
            }
        });
        // Strips the literal "(%s)" from the label, so no placeholder shows before setStopN fills
        // in a count.
        btnStopAlarm.setText(getResources().getString(R.string.btn_stop_alarm).replaceAll("\\(%s\\)",""));
        if(activeSession != null){
            // stop_n comes from an earlier instance or from the listener, since onCreate does not
            // read it from the session.
            setStopN(stop_n, is_test_alarm);
        }else{
            setStopN(0, false);
        }

        // Se ci sono altri alert attivi mostra e rendi cliccabile la icona
        btnOtherAlarm = (ImageButton)findViewById(R.id.btn_other_alarm);
        btnOtherAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts sessions of the other devices. The click opens MainActivity only when at
                // least one exists.
                int counter = sessionManager.getCountAlarmOtherThan(deviceRecord.getIdDevice());
                if(counter > 0) {
                    Intent i = new Intent(ctx, MainActivity.class);
                    ((Activity) ctx).startActivity(i);
                }
            }
        });
        badgeOtherAlarm = (TextView)findViewById(R.id.badgeCounterOtherAlarm);
        notifyOtherAlarm();

        mapTypeButton = (Button)findViewById(R.id.mapTypeButton);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // googleMap is null until onMapReady: until then the button does nothing.
                if(googleMap == null){
                    return;
                }
                // The two labels map by index onto MAP_TYPE_VALUES, so the satellite label selects
                // MAP_TYPE_HYBRID.
                final CharSequence[] aItems = {getResources().getString(R.string.map_type_normal), getResources().getString(R.string.map_type_satellite)};
                final int[] MAP_TYPE_VALUES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID};

                String title = ctx.getString(R.string.select_map_type);
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(GMapActivity.this); //Creating dialog
                aBuilder.setTitle(title);
                // Index of the preselected item: 0 for normal, 1 for hybrid.
                int checkedItem = 0;
                // Map types other than normal or hybrid preselect item 0.
                if(googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL){
                    checkedItem = 0;
                }else if(googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID){
                    checkedItem = 1;
                }

                aBuilder.setSingleChoiceItems(aItems, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The default branch can be reached only if MAP_TYPE_VALUES gains another
                        // entry.
                        switch (MAP_TYPE_VALUES[item]){
                            case GoogleMap.MAP_TYPE_NORMAL: {
                                // Stored statically as well, so onMapReady applies the same type
                                // again.
                                googleMapType = GoogleMap.MAP_TYPE_NORMAL;
                                googleMap.setMapType(googleMapType);
                                break;
                            }
                            case GoogleMap.MAP_TYPE_HYBRID: {
                                googleMapType = GoogleMap.MAP_TYPE_HYBRID;
                                googleMap.setMapType(googleMapType);
                                break;
                            }
                            default: {
                                googleMapType = GoogleMap.MAP_TYPE_NORMAL;
                                googleMap.setMapType(googleMapType);
                                break;
                            }
                        }

                        dialog.dismiss();
                    }
                });

                //Alert
                AlertDialog alert = aBuilder.create();
                alert.setCanceledOnTouchOutside(true); //to close pop during touch outside
                alert.show();
            }
        });
        // Reset before the map loads, so onMapReady numbers the stored positions from 1.
        countLocation = 0;

        // The fragment is driven by hand through onCreate and onResume. getMapAsync registers this
        // activity, whose onMapReady then loads the stored data.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview);
        supportMapFragment.onCreate(savedInstanceState);
        supportMapFragment.onResume();
        supportMapFragment.getMapAsync(this);
    }

    /**
     * Back button handler: go back to MainActivity
     */
    @Override
    public void onBackPressed() {
        // Finishes the screen and starts MainActivity in a cleared task. CLEAR_TASK together with
        // NEW_TASK removes the existing task's activities before MainActivity starts.
        finish();
        Intent i = new Intent(ctx, MainActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(i);
    }

    /**
     * No menu is inflated here; the result of the superclass is returned.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Gestore del button UP (freccia su)
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow does the same as Back, then the superclass handles the item as well.
            case android.R.id.home: {
                // app icon in the action bar clicked; goto parent activity.
                finish();
                Intent i = new Intent(ctx, MainActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(i);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One static listener serves every instance, so its callbacks update whatever views and device
     * the latest onCreate assigned.
     */
    public static SessionManager.OnAlarmEvent getListener() {
        return listener;
    }

    /*
     * Show counter and change color
     */
    private static void notifyOtherAlarm(){
        // Runs only once a device is known. A positive count of other alarms shows the number with
        // the bell_r and alarm_r drawables and a blinking button. Zero shows "0" with the dg
        // drawables and stops the blinking.
        if(deviceRecord != null && deviceRecord.getIdDevice() != null){
            int counter = sessionManager.getCountAlarmOtherThan(deviceRecord.getIdDevice());
            if(counter > 0) {
                badgeOtherAlarm.setText(String.valueOf(counter));
                badgeOtherAlarm.setBackground(ctx.getResources().getDrawable(R.drawable.bell_r));
                // Each call starts a new endless blink animation, which replaces any blink already
                // running on the button.
                btnOtherAlarm.startAnimation(getAnimation());
                btnOtherAlarm.setImageResource(R.drawable.alarm_r);
            }else{
                badgeOtherAlarm.setText(String.valueOf(0));
                badgeOtherAlarm.setBackground(ctx.getResources().getDrawable(R.drawable.bell_dg));
                btnOtherAlarm.clearAnimation();
                btnOtherAlarm.setImageResource(R.drawable.alarm_dg);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map can now be used, so the chosen type and the UI settings are applied before any
        // marker is drawn.
        googleMap = map;

        // set default map type
        googleMap.setMapType(googleMapType);

        // disable open maps app toolbar
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // add zoom ctrl
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // compass on
        googleMap.getUiSettings().setCompassEnabled(true);

        // Listener so as to show the dialog detail marker
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the {number, record} array set by setMarker. Returning false keeps
                // the map's default behaviour, which centres the marker and opens its info window.
                Object[] o = (Object[])marker.getTag();
                if( o != null){
                    showDialogMarkerDetail(o);
                }
                return false;
            }
        });

        // Listener so as to save the zoom level
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The zoom is saved only during an alarm, after at least one marker is drawn, and
                // only when it differs from the last saved value. It is written to the session and
                // to SYSTEM_SMS_ALARM.ZOOM_LEVEL.
                if(activeSession != null){
                    // get current zoom level
                    float newZoomLevel = googleMap.getCameraPosition().zoom;

                    // if there is already some marker and the zoom value changed since last time
                    if(countLocation > 0 && newZoomLevel != zoom_level){
                        // save it
                        zoom_level = newZoomLevel;
                        sessionManager.setAlarmZoom(uuid_alarm, zoom_level);
                        saveZoomLevel(uuid_alarm, zoom_level);
                    }
                }
            }
        });

        // Falls back to the application context when no activity was stored.
        if (ctx == null) {
            ctx = this.getApplicationContext();
        }

        // References for db data
        List<SystemSmsAlarmPositionRecord> positionList = null;
        SystemSmsAlarmRecord alarmRecord = null;
        SystemSmsAlarmPositionRecord lastPositionRecord = null;

        try {

            // The connection stays open through all loads below, including getLastRecord, and is
            // closed at the end or in finally.
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            // Loading all saved markers
            alarmRecord = getLastUnstoppedAlarm(deviceRecord.getIdDevice());
            if (alarmRecord != null) {
                // Positions are sorted by ascending id, so the last element is the newest report.
                positionList = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM_POSITION)
                        .where(Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.eq(alarmRecord.getUuidAlarm()))
                        .orderBy(Tables.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION)
                        .fetch();
            }

            // Unstopped alarm without any position yet
            if (alarmRecord != null && (positionList == null || positionList.size() == 0)) {
                // update session values
                uuid_alarm = alarmRecord.getUuidAlarm();
                // Reloads the flags from the alarm row, replacing whatever onCreate took from the
                // session.
                is_test_alarm = alarmRecord.getAlarmTest() == 1;
                is_tag_signal_ok = alarmRecord.getTagSignal() == 1;
                is_gps_low_signal = alarmRecord.getGpsLowSignal() == 1;
                // The USER_INTERACTION column holds 1 for true.
                user_interaction = alarmRecord.getUserInteraction() == 1 ? true : false;
                zoom_level = alarmRecord.getZoomLevel();
                // With no position yet, the battery comes from the alarm record itself.
                setBatt_1(alarmRecord);

                // Stop Points
                Integer stopN = alarmRecord.getStopN();
                if (stopN != null) {
                    setStopN(stopN, is_test_alarm);
                }

                // Si attiva solo se l'utente non ha interagito
                if (user_interaction == false && !dialogNewAlarmVisibile) {
                    dialogNewAlarmVisibile = true;
                    // Receives the static stop_n, which setStopN has just updated when StopN is
                    // not null.
                    showDialogNewAlarm(alarmRecord.getIncSmsTime(), uuid_alarm, deviceRecord, is_test_alarm, is_tag_signal_ok, is_gps_low_signal, stop_n, 900);
                }
            }

            if (positionList != null && positionList.size() > 0) {

                // get last position
                lastPositionRecord = positionList.get(positionList.size() - 1);

                // update session values
                uuid_alarm = lastPositionRecord.getUuidAlarm();
                // The flags come from alarmRecord and the key from the newest position; both
                // belong to the same alarm, because the positions were filtered by its UUID.
                is_test_alarm = alarmRecord.getAlarmTest() == 1;
                is_tag_signal_ok = alarmRecord.getTagSignal() == 1;
                is_gps_low_signal = alarmRecord.getGpsLowSignal() == 1;
                user_interaction = alarmRecord.getUserInteraction() == 1 ? true : false;
                zoom_level = alarmRecord.getZoomLevel();
                // The battery comes from the newest position.
                setBatt_1(lastPositionRecord);

                // Stop Points
                Integer stopN = lastPositionRecord.getStopN();
                if (stopN != null) {
                    setStopN(stopN, is_test_alarm);
                }

                // Si attiva solo se l'utente non ha interagito
                if (user_interaction == false && !dialogNewAlarmVisibile) {
                    dialogNewAlarmVisibile = true; // il dialog si attiva tramite un handler di GMapActivity
                    showDialogNewAlarm(lastPositionRecord.getIncSmsTime(), uuid_alarm, deviceRecord, is_test_alarm, is_tag_signal_ok, is_gps_low_signal, stop_n, 900);
                }

                // Each setMarker call also moves the camera, and setZoomLevel below then fixes the
                // final view on the last position. They are drawn after showDialogNewAlarm, which
                // clears the map.
                for (SystemSmsAlarmPositionRecord p : positionList) {
                    // Replaying the positions numbers them 1..n in id order, so the newest ends up
                    // as the red marker.
                    countLocation++;
                    setMarker(countLocation, p);
                }

                // Set zoom level to markers
                setZoomLevel(lastPositionRecord, zoom_level);

                // Set the current position_min
                Integer positionMin = lastPositionRecord.getPositionMin();
                // The Integer is unboxed into the int overload.
                setPositionMin(positionMin);


            }else{
                // No positions: show the battery of the latest STATUS, ALARM or POSITION record
                setBatt_1(getLastRecord(deviceRecord.getIdDevice()));
            }

            // Closes the connection and nulls the field, so the finally block does not close it a
            // second time.
            connection.close();
            connection = null;
        } catch (SQLException e) {
            // The error is only printed; markers already drawn stay on the map.
            e.printStackTrace();
        } finally {
            // Closes the connection when an exception left it open.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /*
     * Return the latest (by inc_sms_time) of the last STATUS, unstopped ALARM and POSITION records of the device
     */
    private UpdatableRecordImpl<?> getLastRecord(int idDevice){

        // Needs the dsl set up in onMapReady. Each query takes one candidate: the status row with
        // the highest id, the unstopped alarm with the highest UUID_ALARM, and the position row
        // with the highest id. These are gathered in that order.
        List<UpdatableRecordImpl<?>> all = new ArrayList<>();

        // STATUS
        SystemSmsStatusRecord statusRecord = dsl.selectFrom(Tables.SYSTEM_SMS_STATUS)
                .where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.eq(idDevice))
                .orderBy(Tables.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS.desc())
                .limit(1)
                .fetchOne();

        // ALARM
        SystemSmsAlarmRecord alarmRecord = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(idDevice))
                .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
                .orderBy(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.desc())
                .limit(1)
                .fetchOne();

        // POSITION
        SystemSmsAlarmPositionRecord posRecord = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM_POSITION)
                .where(Tables.SYSTEM_SMS_ALARM_POSITION.ID_DEVICE.eq(idDevice))
                .orderBy(Tables.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION.desc())
                .limit(1)
                .fetchOne();

        UpdatableRecordImpl<?> rec = null;

        // Order: STATUS, ALARM and POSITION
        if(statusRecord != null){
            all.add(statusRecord);
        }
        if(alarmRecord != null){
            all.add(alarmRecord);
        }
        if(posRecord != null){
            all.add(posRecord);
        }

        // If none of the three tables has a row, null is returned, and setBatt_1 then does
        // nothing.
        if(all.size() > 0){
            // more than 1: take the latest by datetime
            if (all.size() > 1) {
                // The list is sorted in reverse order of IncSmsTimeComparator, so the first entry
                // is the one that comparator orders last.
                Collections.sort(all, Collections.reverseOrder( // reverse sort
                        new IncSmsTimeComparator()));
            }

            rec = (UpdatableRecordImpl<?>) all.get(0);
        }

        return rec;
    }

    /**
     * Set the approximate or default level of zoom
     *
     * @param obj
     * @param initialZoomLevel
     */
    public void setZoomLevel(UpdatableRecordImpl<?> obj, float initialZoomLevel) {
        // Acts only on position records when the map exists. It jumps to the point at the given
        // zoom and then animates to that same zoom over 2000 ms.
        if (googleMap != null) {
            if(obj != null) {
                // Controlla se il tipo di record è SystemSmsAlarmPositionRecord

                if(obj instanceof SystemSmsAlarmPositionRecord) {
                    SystemSmsAlarmPositionRecord rec = (SystemSmsAlarmPositionRecord) obj;
                    float lat = rec.getLat();
                    float lon = rec.getLon();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), initialZoomLevel));
                    // (animate)
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(initialZoomLevel), 2000, null);
                }
            }
        }
    }

    /**
     * Opens its own connection, replaces the shared dsl and connection fields, and sets ZOOM_LEVEL
     * on the SYSTEM_SMS_ALARM rows matching the UUID.
     */
    public void saveZoomLevel(String uuidAlarm, float initialZoomLevel){
        try{
            // Open a new connection
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            dsl.update(Tables.SYSTEM_SMS_ALARM)
                    .set(Tables.SYSTEM_SMS_ALARM.ZOOM_LEVEL, initialZoomLevel)
                    .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.eq(uuidAlarm))
                    .execute();

            connection.close();
            connection = null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /*
     * Show the dialog so as to change position min
     */
    void showDialogPositionMin(){
        // Passes the current static device, interval and stop count.
        DialogSendPosEvery.newInstance(deviceRecord, position_min, stop_n).show(getFragmentManager(), "");
    }

    /*
     * Show the dialog so as to Stop Alert
     */
    void showDialogStopAlarm(){
        // Passes the current alarm key, device, stop count and test flag.
        DialogStopAlarm.newInstance(uuid_alarm, deviceRecord, stop_n, is_test_alarm).show(getFragmentManager(), "");
    }

    /*
     * Show the dialog so as to receive more meta information from the Object[] of marker
     */
    void showDialogMarkerDetail(Object[] args){

        // args is the {number, record} array taken from the clicked marker.
        DialogMarkerDetail.newInstance(args).show(getFragmentManager(), "");
    }

    /*
     * Set the marker within the map and the main point of the currently active Alert
     * The previous marker changes its color
     */
    private static void setMarker(int countLocation, UpdatableRecordImpl<?> rec) {
        // Static so the listener can draw markers. It draws only position records and needs
        // onMapReady to have set googleMap; markerList must also be non-null.
        if (googleMap != null) {
            if (rec != null) {
                // Controlla se il tipo di record è SystemSmsAlarmPositionRecord

                if(rec instanceof SystemSmsAlarmPositionRecord) {
                    SystemSmsAlarmPositionRecord p = (SystemSmsAlarmPositionRecord) rec;
                    float lat = p.getLat();
                    float lon = p.getLon();
                    LatLng latLng = new LatLng(lat, lon);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
                    Marker marker = googleMap.addMarker(markerOptions);

                    // marker meta data
                    Object[] markerTag = {countLocation, rec};
                    // The same two-element array is read back in onMarkerClick.
                    marker.setTag(markerTag);
                    // The newest marker sits on top with z 99999, and the previous one is lowered
                    // to 1.
                    marker.setZIndex(99999);

                    // exec
                    markerList.add(marker);
                    // True when there are at least two markers. With a third marker, for example,
                    // the marker at index 1 turns yellow.
                    if(markerList.size() - 2 > -1){
                        final Marker previousMarker = markerList.get(markerList.size() - 2);
                        // Change previous marker icon
                        previousMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow));

                        previousMarker.setZIndex(1);
                    }

                    float zoomLevel;
                    // The first marker uses the saved zoom, and later ones keep the current camera
                    // zoom, so a zoom set by the user survives new positions.
                    if(markerList.size() == 1){
                        zoomLevel = zoom_level;
                    }else{
                        zoomLevel = googleMap.getCameraPosition().zoom;
                    }
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                    // (animate)
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
                }
            }
        }
    }

    /**
     * Perform battFinder and show battery percentage
     *
     * @param obj
     */
    public static void setBatt_1(UpdatableRecordImpl<?> obj){
        // A null record is ignored. If the record has no value or is of another type, batt_1 stays
        // 0.
        if(obj != null) {

            int batt_1 = 0;

           if ( obj instanceof SystemSmsStatusRecord) {
                SystemSmsStatusRecord sss = (SystemSmsStatusRecord) obj;
                if (sss.getBatt_1() != null) {
                    batt_1 = sss.getBatt_1();
                }
            }else if ( obj instanceof SystemSmsAlarmRecord) {
                SystemSmsAlarmRecord ssa = (SystemSmsAlarmRecord) obj;
                if (ssa.getBatt_1() != null) {
                    batt_1 = ssa.getBatt_1();
                }
            }else if ( obj instanceof SystemSmsAlarmPositionRecord) {
               SystemSmsAlarmPositionRecord ssp = (SystemSmsAlarmPositionRecord) obj;
               if (ssp.getBatt_1() != null) {
                   batt_1 = ssp.getBatt_1();
               }
            }

            // number 1 to 5 for icon
            int counterBatt = 0;

            // save the param to pass it as arg
            batteFinderButton.setTag(obj);

            // default icon
            int iconId = R.drawable.ic_battefinder_0;

            if(batt_1 >= 0 && batt_1 <= 100){
                // The integer division happens before Math.ceil, so the level falls in steps of
                // 20. Examples: 0–19 gives 1, 45 gives 225/100=2 and so 3, 80–99 gives 5, and 100
                // gives 6, which is clamped to 5.
                counterBatt = (int)(Math.ceil(((batt_1 * 5) / 100))) + 1;
                if(counterBatt > 5){
                    counterBatt = 5;
                }
                try
                {
                    // Looks up R.drawable.ic_battefinder_N by reflection. If the field is missing,
                    // ic_battefinder_0 stays.
                    String iconName = "ic_battefinder_" + String.valueOf(counterBatt);
                    Field fileId = null;
                    fileId = R.drawable.class.getField(iconName);
                    iconId = (int) fileId.getInt(null);
                }
                catch (Exception e)
                {
                    // keep the default icon
                }

                batteFinderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                batteFinderButton.setText(String.valueOf(batt_1) + "%");

            } else if(batt_1 == -1){
                iconId = R.drawable.ic_battefinder_5;
                batteFinderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                batteFinderButton.setText(ctx.getResources().getString(R.string.ok));
            } else if(batt_1 == -2){
                iconId = R.drawable.ic_battefinder_1;
                batteFinderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                batteFinderButton.setText(ctx.getResources().getString(R.string.low));
            }

            Drawable img = ctx.getResources().getDrawable(iconId );
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            img.setBounds( 0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight() );
            batteFinderButton.setCompoundDrawables( null, img, null, null );
        }
    }

    /**
     * Set the current position_min
     *
     * @param obj of SystemSmsAlarmPositionRecord
     */
    public static void setPositionMin(UpdatableRecordImpl<?> obj){
        // obj must be a position record, or the cast throws ClassCastException.
        SystemSmsAlarmPositionRecord ssa = (SystemSmsAlarmPositionRecord) obj;
        Integer positionMin = ssa.getPositionMin();
        setPositionMin(positionMin); // deleg
    }

    /**
     * Set the current position_min
     *
     * @param minute in integer format
     */
    public static void setPositionMin(int minute){
        // For example, 15 puts 15 in the label and enables the button, while 0 shows 30 and
        // disables it.
        position_min = minute;

        // Se min gt 0 il button send position every sarà enabled altrimenti disattivo di default
        if(position_min > 0){
            btnSendPosEvery.setText(String.format(ctx.getString(R.string.btn_receive_pos_every),String.valueOf(position_min)));
            btnSendPosEvery.setEnabled(true);
        }else{
            btnSendPosEvery.setText(String.format(ctx.getString(R.string.btn_receive_pos_every),String.valueOf(DEFAULT_POSITION_MIN)));
            btnSendPosEvery.setEnabled(false);
        }
    }


    /**
     * Handle user_interaction
     *
     * @param interaction true or false
     */
    public static void setUserInteraction(boolean interaction){
        // for static methods
        user_interaction = interaction;

        // Updates the session and then the database, both keyed by the current uuid_alarm.
        sessionManager.setUserInteraction(uuid_alarm, interaction);

        // persist in db
        saveUserInteraction(uuid_alarm, interaction);
    }

    /**
     * Opens its own connection and writes 1 or 0 to USER_INTERACTION, replacing the shared dsl and
     * connection fields.
     */
    public static void saveUserInteraction(String uuidAlarm, boolean interaction){
        try {

            // Open a new connection
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            dsl.update(Tables.SYSTEM_SMS_ALARM)
                    .set(Tables.SYSTEM_SMS_ALARM.USER_INTERACTION, interaction ? 1 : 0)
                    .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.eq(uuidAlarm))
                    .execute();

            connection.close();
            connection = null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * The is_test_alarm parameter hides the static field, so the label follows the caller's flag.
     */
    public static void setStopN(int stopN, boolean is_test_alarm){

        int resId;
        stop_n = stopN;

        // Se int gt 0 il button stop sarà enabled altrimenti disattivo di default
        if(stop_n > 0){
            resId = R.string.btn_stop_alarm;
            if(is_test_alarm){
               resId = R.string.btn_stop_alarm_test;
            }
            // With stopN 3, for example, the %s in the chosen label becomes "3" and the button is
            // enabled.
            btnStopAlarm.setText(String.format(ctx.getResources().getString(resId),String.valueOf(stop_n)));
            btnStopAlarm.setEnabled(true);
        }else{
            resId = R.string.btn_stop_alarm;
            if(is_test_alarm){
                resId = R.string.btn_stop_alarm_test;
            }
            // For a count of 0 or less, the "(%s)" part is stripped from the label and the button
            // is disabled.
            btnStopAlarm.setText(ctx.getResources().getString(resId).replaceAll("\\(%s\\)",""));
            btnStopAlarm.setEnabled(false);
        }
    }

    /**
     * STOP ALARM: reset the alarm state of the activity
     *
     * @param bundle
     */
    public static void stopAlarm(Bundle bundle){
        // Acts only on the command "STOP_ALARM". The session removed is the one for the static
        // uuid_alarm, not the UUID in the bundle.
        if(bundle != null &&
                bundle.getString("command") != null &&
                bundle.getString("command").equals("STOP_ALARM")){
            String uuid_alarm_start = bundle.getString("uuid_alarm");
            int stop_n_start = bundle.getInt("stop_n");
            sessionManager.removeSession(uuid_alarm);
            activeSession = null;
            countLocation = 0;
            uuid_alarm = null;
            user_interaction = false;
            // The zoom for the next alarm comes from the preference, as a float with default 14.
            zoom_level = prefs.getFloat("initialZoomLevel", 14);
            user_interaction = false;
            is_muted = false;
            setStopN(0, false);
            // setPositionMin(30) enables the button and the next line disables it again, leaving
            // the label at 30.
            setPositionMin(DEFAULT_POSITION_MIN);
            btnSendPosEvery.setEnabled(false);
            // Markers stay on the map; the next showDialogNewAlarm clears them.
            setStatusBarOnNormal();
            // aggiorna l'elenco
            MainActivity.refreshView();
        }
    }

    /**
     * Dismiss the dialog of the new alarm
     */
    private static void dismissDialogNewAlarm(){
        // dismissAllowingStateLoss does not throw when the activity's state has already been
        // saved.
        if (dialogNewAlarm != null && dialogNewAlarm.isAdded()) {
            dialogNewAlarm.dismissAllowingStateLoss();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Looks for a fragment under the tag that showDialogNewAlarm uses.
        DialogNewAlarm prev = (DialogNewAlarm) fragmentManager.findFragmentByTag("dismissDialogNewAlarm");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

    /**
     * Show DialogNewAlarm
     *
     * Dialog is shown after latency ms
     *
     * @param inc_sms_time
     * @param uuid_alarm
     * @param deviceRecord
     * @param is_test_alarm
     * @param is_tag_signal_ok
     * @param is_gps_low_signal
     * @param stop_n
     * @param latency
     */
    private static void showDialogNewAlarm(final String inc_sms_time, final String uuid_alarm, final DeviceRecord deviceRecord, final boolean is_test_alarm, final boolean is_tag_signal_ok, final boolean is_gps_low_signal, final int stop_n, int latency){
        // The map and marker list are cleared at once, while the dialog appears only after latency
        // ms. Callers must therefore draw markers after this call.
        if(googleMap != null) {
            googleMap.clear();
        }
        if(markerList != null && markerList.size() > 0){
            markerList.clear();
        }

        // new Handler() binds to the calling thread's looper, so the dialog is shown on that
        // thread.
        final Handler handler0 = new Handler();
        handler0.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogNewAlarm();
                dialogNewAlarm = DialogNewAlarm.newInstance(inc_sms_time, uuid_alarm, deviceRecord, is_test_alarm, is_tag_signal_ok, is_gps_low_signal, stop_n);
                // Falls back to the FragmentManager of ctx, which then has to be an Activity.
                if(fragmentManager == null){
                    fragmentManager = ((Activity) ctx).getFragmentManager();
                }
                // The tag matches the lookup in dismissDialogNewAlarm.
                dialogNewAlarm.show(fragmentManager, "dismissDialogNewAlarm");
            }
        }, latency);
    }

    // used in "onMapReady"
    private SystemSmsAlarmRecord getLastUnstoppedAlarm(int idDevice){
        // Needs the open dsl from onMapReady. "Last" here means the highest UUID_ALARM value among
        // the rows with STOPPED=0.
        return dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(idDevice)
                        .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0)))
                .orderBy(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.desc()) // LAST UUID NOT STOPPED
                .limit(1)
                .fetchOne();
    }

    private SystemSmsAlarmRecord getLastStoppedAlarm(int idDevice){
        // Orders the stopped alarms by INC_SMS_TIME instead of by UUID.
        return dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(idDevice)
                        .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(1)))
                .orderBy(Tables.SYSTEM_SMS_ALARM.INC_SMS_TIME.desc()) // LAST INC_SMS_TIME STOPPED
                .limit(1)
                .fetchOne();
    }

    /**
     * ***********************************************************************************************
     *
     *    Broadcast to CheckTaskEventReceiver
     *
     * ***********************************************************************************************
     */
    public void sendCheckTaskEventReceiver() {
        // intent to the receiver
        Intent broadcastIntent = new Intent();
        // An explicit component limits delivery to the named receiver. The extra "ClassSender"
        // carries "GMapActivity". It is sent on each onResume.
        broadcastIntent.setAction("CheckTaskEventServiceOnly");
        broadcastIntent.putExtra("ClassSender", this.getClass().getSimpleName());
        broadcastIntent.setComponent(new ComponentName(getPackageName(), "com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver"));
        sendBroadcast(broadcastIntent);
    }

    /*
     * ********************************************************************************************
     *
     *    Audio Alert Section
     *
     * ********************************************************************************************
     */
    private static void setAudioToggle(){
        // Toggling needs audio alarms enabled and an active session. It flips is_muted, starts or
        // stops the sound service, then stores the flag in the session and in the MUTED column.
        // With audio alarms disabled it only shows the disabled icon.
        if(prefs != null){
            if(prefs.getBoolean("enable_audio_alarm",true)){
                if(activeSession != null){
                    if(is_muted){
                        is_muted = false;
                        setAudioAlertOn();
                    }else{
                        is_muted = true;
                        setAudioAlertOff();
                    }
                    // update the session
                    sessionManager.setMuted(uuid_alarm, is_muted);

                    // persist in db
                    saveMuted(uuid_alarm, is_muted);
                }
            }else{
                setAudioDisabled();
            }
        }
    }

    /**
     * Opens its own connection and writes 1 or 0 to MUTED, replacing the shared dsl and connection
     * fields.
     */
    public static void saveMuted(String uuidAlarm, boolean muted){
        try {

            // Open a new connection
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            dsl.update(Tables.SYSTEM_SMS_ALARM)
                    .set(Tables.SYSTEM_SMS_ALARM.MUTED, muted ? 1 : 0)
                    .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.eq(uuidAlarm))
                    .execute();

            connection.close();
            connection = null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Starts BackgroundSoundService and makes the mute button blink, using sound_on_o for a test
     * alarm.
     */
    private static void setAudioAlertOn(){
        // start audio
        Intent intent = new Intent(ctx, BackgroundSoundService.class);
        ctx.startService(intent);
        if(btnMuteAlarm != null){
            btnMuteAlarm.startAnimation(getAnimation());
            if(! is_test_alarm) {
                btnMuteAlarm.setImageResource(R.drawable.sound_on);
            }else{
                btnMuteAlarm.setImageResource(R.drawable.sound_on_o);
            }
        }
    }
    /**
     * Stops the service and the blinking.
     */
    private static void setAudioAlertOff(){
        // stop audio
        Intent i = new Intent(ctx, BackgroundSoundService.class);
        ctx.stopService(i);
        if(btnMuteAlarm != null) {
            btnMuteAlarm.clearAnimation();
            btnMuteAlarm.setImageResource(R.drawable.sound_off);
        }
    }
    /**
     * Only changes the icon; the sound service is left as it is.
     */
    private static void setAudioDisabled(){
        btnMuteAlarm.clearAnimation();
        btnMuteAlarm.setImageResource(R.drawable.sound_disabled);
    }

    private static Animation getAnimation(){
        // Alpha goes from 1 to 0 in 250 ms and then reverses, without end, so one full blink takes
        // 500 ms. A new instance is returned on each call.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /*
     * *****************************************************************************************************************
     *
     *    Status Bar Section
     *
     * *****************************************************************************************************************
     */

    /**
     * Show the alarm (or test) state in the status bar and start the audio if not muted
     * @param is_test_alarm
     */
    private static void setStatusBarOnAlert(boolean is_test_alarm){
        // Starts the sound unless it is muted or audio alarms are off. The is_test_alarm parameter
        // hides the static field.
        if(prefs != null){
            if(prefs.getBoolean("enable_audio_alarm",true)){
                if(! is_muted){
                    setAudioAlertOn();
                }
            }
        }
        if(is_test_alarm){
            statusBar.setText(ctx.getResources().getString(R.string.status_test));
            // Test alarms get an orange bar (255, 140, 0), and real alarms a red one.
            statusBar.setBackgroundColor(Color.rgb(255, 140, 0));
        }else{
            statusBar.setText(ctx.getResources().getString(R.string.status_alarm));
            statusBar.setBackgroundColor(Color.RED);
        }
    }

    private static void setStatusBarOnNormal(){
        // Clearing is_muted here means the next alarm starts with sound. The mute flag is left
        // untouched when audio alarms are disabled, but a sound that still plays, turned off
        // while it played, stops; the button keeps its disabled icon.
        if(prefs != null){
            if(prefs.getBoolean("enable_audio_alarm",true)){
                setAudioAlertOff();
                is_muted = false;
            }else{
                ctx.stopService(new Intent(ctx, BackgroundSoundService.class));
            }
        }
        // The normal state shows black text on green (153, 204, 0).
        statusBar.setText(ctx.getResources().getString(R.string.status_alarm_none));
        statusBar.setTextColor(Color.BLACK);
        statusBar.setBackgroundColor(Color.rgb(153, 204, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window flags are added on each resume and removed in onStop, so the lock-screen and
        // keep-awake behaviour applies only while the screen is in use.
        addFlags();
        ctx = this;
        isVisible = true;
        isRunning = true;
        // Sends the CheckTaskEventServiceOnly broadcast each time the screen comes to the front.
        sendCheckTaskEventReceiver();
        invalidateOptionsMenu();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        invalidateOptionsMenu();
        // The static context is refreshed, so helpers use this instance.
        ctx = this;
        isVisible = true;
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both flags turn false already at pause, before onStop.
        isVisible = false;
        isRunning = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isVisible = false;
        isRunning = false;
        // Removes the window flags set in onResume.
        clearFlags();
    }

    // show over the lock screen, turn and keep the screen on
    private void addFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    private void clearFlags() {
        // Clears exactly the set of flags that addFlags adds.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }
}
