/*
 * Runs as a foreground service that listens for incoming SMS, matches each sender against the
 * stored device numbers, parses the body and writes it to SQLite through jOOQ as a raw record plus
 * a status, alarm or alarm position record. Alarm messages open an alarm session in the
 * SessionManager, bring up the map or main screen, and fire the alarm start 750 ms later. Position
 * messages are joined to the open alarm, to the last stopped alarm with the same stop number, or
 * to a new alarm, then geohashed and reverse-geocoded in the background when no cached address is
 * near. On each start the service replays inbox messages newer than the last stored raw message
 * and schedules a repeating check broadcast; on destroy it sends that broadcast once. The static
 * connection and dsl are set at the top of each handleSMSMessage call and closed at its end, so
 * the lookup helpers work only inside that call.
 */
package com.pridetia.espy.background_service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.ReverseGeocodeRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsRawRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.google.AsyncWrapper;
import com.pridetia.espy.sms.parser.SystemSms;
import com.pridetia.espy.sms.parser.SystemSmsAlarm;
import com.pridetia.espy.sms.parser.SystemSmsAlarmGPSLowSignal;
import com.pridetia.espy.sms.parser.SystemSmsAlarmPosition;
import com.pridetia.espy.sms.parser.SystemSmsAutomatic;
import com.pridetia.espy.sms.parser.SystemSmsStatus;
import com.pridetia.espy.sms.parser.SystemSmsTestNegative;
import com.pridetia.espy.sms.parser.SystemSmsTestPositive;
import com.pridetia.espy.ui.AddNewDeviceActivity;
import com.pridetia.espy.ui.GMapActivity;
import com.pridetia.espy.ui.MainActivity;
import com.pridetia.espy.ui.SessionManager;
import com.pridetia.espy.utils.GeohashUtils;
import com.pridetia.espy.utils.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

/**
 * Static fields carry the database handle of the message being handled and the alarm session
 * manager, so helpers such as getLastUnstoppedAlarm read whatever handleSMSMessage last set.
 */
public class intentService extends Service {
    private final static boolean DEBUG = false;
    /**
     * Gap between the activity start calls and the delayed fireAlarmStart in both alarm branches.
     */
    private final static long ACTIVITY_START_DELAY_MS = 750;
    /**
     * Replaced at the start of every handleSMSMessage call and closed and nulled at its end, so it
     * is only valid during that call.
     */
    private static DSLContext dsl;
    private static Connection connection;
    /**
     * Assigned in onStartCommand; the alarm and position branches call it, so messages handled
     * before the first start command would find it null.
     */
    private static SessionManager sessionManager;
    /**
     * Set at class load and reset by every onStartCommand, so getRunningTime measures from the
     * latest start.
     */
    private static long start_ms = System.currentTimeMillis();
    private NotificationManager notificationManager;
    /**
     * Reloaded for every message, so preference changes apply to the next SMS without restarting
     * the service.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Request code of the repeating check PendingIntent; reusing it with FLAG_CANCEL_CURRENT means
     * a new schedule replaces the old one instead of adding a second.
     */
    public static int RECEIVER_ID = 12345;
    /**
     * 1000 * 60 = 60,000 ms, one minute after the start command.
     */
    public static long PARALLEL_TASK_START_DELAY_MS = 1000 * 60;
    /**
     * 1000 * 60 * 20 = 1,200,000 ms, a 20 minute repeat; the int product fits before it widens to
     * long.
     */
    public static long PARALLEL_TASK_REPEAT_EVERY_MS = 1000 * 60 * 20;
    PowerManager.WakeLock fullWakeLock;
    KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Registered in onCreate for SMS_RECEIVED at priority 18 and unregistered in onDestroy, so
     * messages are handled only while the service exists.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Object[] pduArray;
                Bundle bundle = intent.getExtras();
                SmsMessage message = null;
                // The "pdus" extra holds one byte array per part of the message.
                if (bundle != null && bundle.get("pdus") != null) {
                    pduArray = (Object[]) bundle.get("pdus");
                    // The parts of a long SMS come in one broadcast: their bodies make one message.
                    StringBuilder messageBody = new StringBuilder();
                    try {
                        for (Object aPdu : pduArray) {
                            // If any part fails to decode, getSmsMessage returns null, the next
                            // call on it throws, and the catch below drops the whole broadcast
                            // after logging.
                            message = getSmsMessage(aPdu, bundle);
                            messageBody.append(message.getMessageBody());
                        }
                        // The sender is taken from the last part; all parts of one broadcast share
                        // it.
                        handleSMSMessage(message, messageBody.toString(), context);
                    } catch (Exception ex) {
                        Log.e("smsReceiver", ex.toString());
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From API 23 on the PDU is decoded with the "format" extra (3gpp or 3gpp2); older versions
     * use the one-argument call. Returns null when decoding throws.
     */
    private static SmsMessage getSmsMessage(Object pdu, Bundle bundle) {
        SmsMessage message = null;
        String format = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                format = bundle.getString("format");
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                message = SmsMessage.createFromPdu((byte[]) pdu);
            }
        } catch (Exception ex) {
            Log.e("getSmsMessage", ex.toString());
        }

        return message;
    }

    /**
     * Stamps the message with the time the service handled it, not the time carried inside the
     * PDU; replayed inbox messages take the other overload with the inbox date instead.
     */
    private void handleSMSMessage(SmsMessage message, String messageBody, Context context) {
        String originatingAddress = message.getOriginatingAddress();
        long received_sms_ms = System.currentTimeMillis();
        handleSMSMessage(originatingAddress, messageBody, received_sms_ms, context);
    }

    /**
     * Opens a fresh connection, finds the device by sender number, parses the body, and dispatches
     * on the parsed type to the status, alarm or position branch. Unknown senders and unparsed
     * bodies store nothing. Any exception ends handling at that point, and the finally block
     * closes the connection if the normal close was not reached.
     */
    private void handleSMSMessage(String originatingAddress, String messageBody, long received_sms_ms, Context context) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            connection = DAO.getInstance(context).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            // A null result means the sender is not a registered device, so the message is ignored
            // but the connection is still closed below.
            DeviceRecord dr = getDeviceRecordByOriginatingAddress(originatingAddress);
            if (dr != null) {
                SystemSms sms = SystemSms.parse(messageBody, BuildConfig.SMS_PARSE_VER);
                if (sms != null) {
                    // The raw row is written before the type dispatch for every parsed message;
                    // restoreUnmanagedSMS uses the newest raw row per device as the point to
                    // replay from.
                    SystemSmsRawRecord ssmsr = dsl.newRecord(Tables.SYSTEM_SMS_RAW);
                    ssmsr.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(received_sms_ms));
                    ssmsr.setIdDevice(dr.getIdDevice());
                    ssmsr.setMessageBody(messageBody);
                    ssmsr.store();

                    SystemSmsStatusRecord ssmssr = null;
                    // Status and automatic messages both map to a status record, so the cast below
                    // picks whichever produced it.
                    if (sms instanceof SystemSmsStatus || sms instanceof SystemSmsAutomatic) {
                        if (sms instanceof SystemSmsStatus) {
                            ssmssr = ((SystemSmsStatus) sms).toRecord();
                        } else if (sms instanceof SystemSmsAutomatic) {
                            ssmssr = ((SystemSmsAutomatic) sms).toRecord();
                        }

                        ssmssr.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(received_sms_ms));
                        ssmssr.setIdDevice(dr.getIdDevice());
                        // Attaching gives the record this connection, so store() can write it.
                        dsl.attach(ssmssr);
                        ssmssr.store();
                        AddNewDeviceActivity.onNewSystemSmsStatus(dr, ssmssr);
                        // Cleanup runs only when the flag exists and is true. The stored value is
                        // used as a count of days: 30 gives 30 * 86400 * 1000 = 2,592,000,000 ms
                        // back from now. The long literals keep the product from overflowing int.
                        if (sharedPreferences != null && sharedPreferences.contains("deleteStatusMessagesEnabled") && sharedPreferences.getBoolean("deleteStatusMessagesEnabled", false)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            int intervalDays = sharedPreferences.getInt("deleteStatusMessagesOlderThanMs", 30);
                            long delta = intervalDays * 86400L * 1000L;
                            long resultTimeMillis = currentTimeMillis - delta;
                            Date resultDate = new Date(resultTimeMillis);

                            // The cutoff is a day string with a trailing "%", compared with
                            // lessThan as text, so it is part of the compared value, not a
                            // wildcard; rows whose time text sorts below it are deleted.
                            String dateString = Utils.DateTime.getSQLiteDate(resultDate, "yyyy-MM-dd") + "%";
                            dsl.deleteFrom(Tables.SYSTEM_SMS_STATUS).where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_STATUS.INC_SMS_TIME.lessThan(dateString))).execute();
                            // Raw rows of every message type for this device are removed by this
                            // cutoff too, not only those of status messages.
                            dsl.deleteFrom(Tables.SYSTEM_SMS_RAW).where(Tables.SYSTEM_SMS_RAW.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_RAW.INC_SMS_TIME.lessThan(dateString))).execute();
                        }
                        MainActivity.refreshView();
                    }
                    else if (sms instanceof SystemSmsAlarm || sms instanceof SystemSmsTestPositive || sms instanceof SystemSmsTestNegative || sms instanceof SystemSmsAlarmGPSLowSignal) {
                        SystemSmsAlarmRecord ssmar = null;
                        if (sms instanceof SystemSmsAlarm) {
                            ssmar = ((SystemSmsAlarm) sms).toRecord();
                        } else if (sms instanceof SystemSmsAlarmGPSLowSignal) {
                            ssmar = ((SystemSmsAlarmGPSLowSignal) sms).toRecord();
                        } else if (sms instanceof SystemSmsTestPositive) {
                            ssmar = ((SystemSmsTestPositive) sms).toRecord();
                        } else if (sms instanceof SystemSmsTestNegative) {
                            ssmar = ((SystemSmsTestNegative) sms).toRecord();
                        }

                        // While the device has an alarm with STOPPED 0, a new alarm message starts
                        // nothing and is not stored; only the cleanup below runs.
                        SystemSmsAlarmRecord lastUnstoopedAlarm = getLastUnstoppedAlarm(dr.getIdDevice());

                        if (lastUnstoopedAlarm == null) {
                            // The random UUID names the alarm session; position records point to
                            // it through setUuidAlarm.
                            String uuid = UUID.randomUUID().toString();
                            ssmar.setUuidAlarm(uuid);
                            ssmar.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(received_sms_ms));
                            ssmar.setIdDevice(dr.getIdDevice());
                            // Zoom defaults to 14 when the preference is missing.
                            ssmar.setZoomLevel(sharedPreferences.getFloat("initialZoomLevel", 14));
                            ssmar.setUserInteraction(0);
                            ssmar.setMuted(0);
                            dsl.attach(ssmar);

                            final SystemSmsAlarmRecord fRecord = ssmar;

                            // With one session the map screen is shown unless already visible;
                            // with more than one the main screen is shown instead.
                            sessionManager.addSession(ssmar);
                            if (sessionManager.getCount() == 1) {
                                if (!GMapActivity.isVisible()) {
                                    restartGMapActivity(context, dr);
                                }
                            } else if (sessionManager.getCount() > 1) {
                                restartMainActivity(context);
                            }
                            // The Handler posts to the calling thread's looper, so the start event
                            // fires 750 ms later, after this method has returned and the row below
                            // is stored.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sessionManager.fireAlarmStart(fRecord);
                                    MainActivity.refreshView();
                                }
                            }, ACTIVITY_START_DELAY_MS);
                            ssmar.store();
                        }
                        // Same day cutoff as for status messages, here read from the alert
                        // settings and applied to the alarm and raw tables.
                        if (sharedPreferences != null && sharedPreferences.contains("deleteAlertMessagesEnabled") && sharedPreferences.getBoolean("deleteAlertMessagesEnabled", false)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            int intervalDays = sharedPreferences.getInt("deleteAlertMessagesOlderThanMs", 30);
                            long delta = intervalDays * 86400L * 1000L;
                            long resultTimeMillis = currentTimeMillis - delta;
                            Date resultDate = new Date(resultTimeMillis);

                            String dateString = Utils.DateTime.getSQLiteDate(resultDate, "yyyy-MM-dd") + "%";
                            dsl.deleteFrom(Tables.SYSTEM_SMS_ALARM).where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_ALARM.INC_SMS_TIME.lessThan(dateString))).execute();
                            dsl.deleteFrom(Tables.SYSTEM_SMS_RAW).where(Tables.SYSTEM_SMS_RAW.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_RAW.INC_SMS_TIME.lessThan(dateString))).execute();
                        }
                    }
                    else if (sms instanceof SystemSmsAlarmPosition) {
                        SystemSmsAlarmPositionRecord ssmapr = ((SystemSmsAlarmPosition) sms).toRecord();
                        ssmapr.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(received_sms_ms));
                        ssmapr.setIdDevice(dr.getIdDevice());
                        // A position for a device with an open alarm joins that alarm.
                        SystemSmsAlarmRecord ssmar = getLastUnstoppedAlarm(dr.getIdDevice());
                        if (ssmar != null) {
                            ssmapr.setUuidAlarm(ssmar.getUuidAlarm());
                        } else { // No active Alarm Session
                            SystemSmsAlarmRecord lastStoppedAlarm = getLastStoppedAlarm(dr.getIdDevice());
                            // With no open alarm, a position whose stop number differs from the
                            // last stopped alarm's (or with no stopped alarm at all) starts a new
                            // alarm built from the position's own values. Example: last stopped
                            // alarm has stop number 5; a position with 5 joins it, one with 6
                            // opens a new alarm.
                            if (lastStoppedAlarm == null || lastStoppedAlarm.getStopN() != ssmapr.getStopN()) {
                                String uuid = UUID.randomUUID().toString();
                                ssmar = dsl.newRecord(Tables.SYSTEM_SMS_ALARM);
                                ssmar.setAlarmTest(0);
                                ssmar.setGpsLowSignal(0);
                                // A position-started alarm is marked as a real alarm with tag
                                // signal and no low GPS flag.
                                ssmar.setTagSignal(1);
                                ssmar.setUuidAlarm(uuid);
                                ssmar.setIncSmsTime(ssmapr.getIncSmsTime());
                                ssmar.setIdDevice(ssmapr.getIdDevice());
                                ssmar.setStopN(ssmapr.getStopN());
                                ssmar.setBatt_1(ssmapr.getBatt_1());
                                ssmar.setZoomLevel(sharedPreferences.getFloat("initialZoomLevel", 14));
                                ssmar.setUserInteraction(0);
                                ssmar.setMuted(0);


                                final SystemSmsAlarmRecord fRecord = ssmar;

                                sessionManager.addSession(ssmar);
                                if (sessionManager.getCount() == 1) {
                                    // Unlike the alarm branch, the map screen is restarted here
                                    // even if it is visible.
                                    restartGMapActivity(context, dr);
                                } else if (sessionManager.getCount() > 1) {
                                    restartMainActivity(context);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sessionManager.fireAlarmStart(fRecord);
                                        MainActivity.refreshView();
                                    }
                                }, ACTIVITY_START_DELAY_MS);

                                // Stored first so the alarm row exists before the position row
                                // that points to its UUID.
                                ssmar.store();
                                ssmapr.setUuidAlarm(ssmar.getUuidAlarm());
                            } else {
                                if (lastStoppedAlarm != null && lastStoppedAlarm.getStopN() == ssmapr.getStopN()) {
                                    ssmapr.setUuidAlarm(lastStoppedAlarm.getUuidAlarm());
                                }
                            }
                        }

                        ssmapr.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(received_sms_ms));
                        ssmapr.setIdDevice(dr.getIdDevice());
                        // Coordinates are narrowed to float before encoding a 12-character
                        // geohash.
                        double lat = ssmapr.getLat().floatValue();
                        double lon = ssmapr.getLon().floatValue();
                        int precision = 12;
                        final String geohash = GeohashUtils.encodeGeohash((float) lat, (float) lon, precision);
                        ssmapr.setGeohash(geohash);
                        // Cache lookup takes one row whose geohash equals this one or shares its
                        // first N characters, N defaulting to 8. N must be between 0 and 12; a
                        // larger value makes substring throw and the position is not stored.
                        int resolveAddressPrecision = sharedPreferences.getInt("resolveAddressPrecision", 8);
                        ReverseGeocodeRecord rgr = dsl.selectFrom(Tables.REVERSE_GEOCODE)
                                .where(Tables.REVERSE_GEOCODE.GEOHASH.equal(geohash))
                                .or(Tables.REVERSE_GEOCODE.GEOHASH.startsWith(geohash.substring(0, resolveAddressPrecision)))
                                .limit(1)
                                .fetchOne();
                        if (rgr == null || rgr.size() == 0) {
                            // The address is looked up off the main thread and cached when it comes,
                            // with a connection of its own: this one is closed by then.
                            final AsyncWrapper asyncThread = new AsyncWrapper(context) {
                                @Override
                                protected void onPostExecute(String address) {
                                    // Null or empty results are not cached, so the next position
                                    // in the same area triggers another lookup.
                                    if (address != null && !address.equals("")) {
                                        try (Connection addressConnection = DAO.getInstance(context).getConnection()) {
                                            ReverseGeocodeRecord reverseGeocodeRecord = DSL.using(addressConnection, SQLDialect.SQLITE).newRecord(Tables.REVERSE_GEOCODE);
                                            reverseGeocodeRecord.setGeohash(geohash);
                                            reverseGeocodeRecord.setResolvedAddress(address);
                                            reverseGeocodeRecord.store();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            // The lookup runs with the narrowed coordinates; the position row
                            // below is stored without waiting for it.
                            asyncThread.execute(new LatLng((float) lat, (float) lon));
                        }

                        dsl.attach(ssmapr);
                        // The session manager receives the record before it is written.
                        sessionManager.addLastPositionRecord(ssmapr);
                        ssmapr.store();
                        // Uses the alert settings again, here for the position table and the raw
                        // table.
                        if (sharedPreferences != null && sharedPreferences.contains("deleteAlertMessagesEnabled") && sharedPreferences.getBoolean("deleteAlertMessagesEnabled", false)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            int intervalDays = sharedPreferences.getInt("deleteAlertMessagesOlderThanMs", 30);
                            long delta = intervalDays * 86400L * 1000L;
                            long resultTimeMillis = currentTimeMillis - delta;
                            Date resultDate = new Date(resultTimeMillis);

                            String dateString = Utils.DateTime.getSQLiteDate(resultDate, "yyyy-MM-dd") + "%";
                            dsl.deleteFrom(Tables.SYSTEM_SMS_ALARM_POSITION).where(Tables.SYSTEM_SMS_ALARM_POSITION.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_ALARM_POSITION.INC_SMS_TIME.lessThan(dateString))).execute();
                            dsl.deleteFrom(Tables.SYSTEM_SMS_RAW).where(Tables.SYSTEM_SMS_RAW.ID_DEVICE.eq(dr.getIdDevice())
                                    .and(Tables.SYSTEM_SMS_RAW.INC_SMS_TIME.lessThan(dateString))).execute();
                        }
                    }
                    // Runs for every parsed message, so a status message refreshes the main view
                    // twice.
                    MainActivity.refreshView();


                }
            }
            // Nulling after close keeps the finally block from closing it again.
            connection.close();
            connection = null;
        } catch (Exception ex) {
            ex.printStackTrace();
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
     * Scans every device and compares numbers with PhoneNumberUtils.compare, which matches loosely
     * so differently formatted forms of one number can agree. The first match wins; null means no
     * device matched.
     */
    private DeviceRecord getDeviceRecordByOriginatingAddress(String originatingAddress) {
        DeviceRecord dr = null;
        Result<DeviceRecord> result = dsl.selectFrom(Tables.DEVICE).fetch();
        for (DeviceRecord list : result) {
            String deviceCnumber = list.getDeviceCnumber();
            if (PhoneNumberUtils.compare(deviceCnumber, originatingAddress)) {
                dr = list;
                break;
            }
        }
        return dr;
    }

    /**
     * Returns one alarm of the device with STOPPED 0, the one with the highest UUID text, or null
     * when none is open.
     */
    private SystemSmsAlarmRecord getLastUnstoppedAlarm(int idDevice) {
        return dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(idDevice)
                        .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0)))
                .orderBy(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.desc())
                .limit(1)
                .fetchOne();
    }


    /**
     * Returns the most recent stopped alarm of the device by INC_SMS_TIME, or null.
     */
    private SystemSmsAlarmRecord getLastStoppedAlarm(int idDevice) {
        return dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(idDevice)
                        .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(1)))
                .orderBy(Tables.SYSTEM_SMS_ALARM.INC_SMS_TIME.desc())
                .limit(1)
                .fetchOne();
    }

    /**
     * Does nothing while the main screen is visible; otherwise starts it in a cleared task.
     */
    public static void restartMainActivity(Context context) {
        if (!MainActivity.isVisible()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the map screen in a cleared task with the device record as the "device_record" extra.
     */
    public void restartGMapActivity(Context context, DeviceRecord dr) {
        Intent intent = new Intent(context, GMapActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("device_record", dr);
        context.startActivity(intent);
    }

    /**
     * Each start resets the start time, fetches the session manager and registers the map screen's
     * listener with it, then replays missed inbox messages after one second and schedules the
     * repeating check after one minute. START_STICKY asks the system to recreate the service if it
     * is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        start_ms = System.currentTimeMillis();
        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.addListener(GMapActivity.getListener());
        final Context sContext = this;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreUnmanagedSMS(sContext);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startParallelBackupTask(sContext);
            }
        }, PARALLEL_TASK_START_DELAY_MS);

        return START_STICKY;
    }


    /**
     * Puts the service in the foreground with a persistent notification, creating its channel on
     * API 26 and later, then registers the SMS receiver.
     */
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // DEBUG is false here, so the notification always opens the main screen with "hide" false.
        if (DEBUG) {
            notificationIntent.putExtra("hide", true);
        } else {
            notificationIntent.putExtra("hide", false);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0,
                notificationIntent, 0);

        notificationManager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Notification Channels - Android 8.0+ (API Level 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Default Channel";
            String CHANNEL_ID = "default_channel_id";

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

            // The channel is created only when missing, silent and without a badge.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Before API 26 the support builder is used; later versions need the channel id on the
        // notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(
                    2312,
                    new NotificationCompat.Builder(getBaseContext())
                            .setContentIntent(intent)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle("TrackerApp")
                            .setContentText(getResources().getString(R.string.app_is_running_from) + " " + new Date().toLocaleString())
                            .setAutoCancel(true)
                            .build()
            );
        } else {
            String CHANNEL_ID = "default_channel_id";
            Notification.Builder nBuilder = new Notification.Builder(this)
                    .setContentTitle("TrackerApp")
                    .setContentIntent(intent)
                    .setContentText(getResources().getString(R.string.app_is_running_from) + " " + new Date().toLocaleString())
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ID);
            // Posting and starting the foreground with the same id 2312 leaves a single
            // notification entry.
            notificationManager.notify(2312, nBuilder.build());
            startForeground(2312, nBuilder.build());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(18);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Unregisters the receiver and sends the check broadcast once so its receiver learns this
     * class stopped.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(smsReceiver);
        smsReceiver = null;
        sendCheckTaskEventReceiver();
    }


    /**
     * The explicit component limits delivery to the named check receiver; "ClassSender" carries
     * this class's simple name.
     */
    public void sendCheckTaskEventReceiver() {
        Intent CheckTaskEvent = new Intent();
        CheckTaskEvent.setAction("CheckTaskEvent");
        CheckTaskEvent.putExtra("ClassSender", this.getClass().getSimpleName());
        CheckTaskEvent.setComponent(new ComponentName(this.getPackageName(), "com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver"));
        sendBroadcast(CheckTaskEvent);
    }

    /**
     * For each device, finds the newest raw row, then reads inbox messages from that number dated
     * after it and feeds them in date order through handleSMSMessage with the inbox date as
     * receive time. Because parsed messages store a new raw row, a later replay starts after them.
     * The connection is local because handleSMSMessage replaces and closes the static one.
     */
    private void restoreUnmanagedSMS(Context context) {
        // Local, because handleSMSMessage opens and closes the shared static connection.
        Connection connection = null;
        try {
            connection = DAO.getInstance(context).getConnection();
            DSLContext dsl = DSL.using(connection, SQLDialect.SQLITE);
            Result<DeviceRecord> result = dsl.selectFrom(Tables.DEVICE).fetch();
            if (result != null && result.size() > 0) {
                for (DeviceRecord deviceRecord : result) {
                    SystemSmsRawRecord lastRawRecord = dsl.selectFrom(Tables.SYSTEM_SMS_RAW)
                            .where(Tables.SYSTEM_SMS_RAW.ID_DEVICE.equal(deviceRecord.getIdDevice()))
                            .orderBy(Tables.SYSTEM_SMS_RAW.ID_SYSTEM_SMS_RAW.desc())
                            .limit(1)
                            .fetchOne();
                    // Without any raw row, the replay starts from the app's first install time.
                    long sms_start_ms = getAppFirstInstallTime(context);
                    if (lastRawRecord != null) {
                        sms_start_ms = Utils.DateTime.convert(lastRawRecord.getIncSmsTime()).getTime();
                    }
                    // The number is bound as a LIKE argument with wildcards on both sides; the
                    // start time is concatenated as digits.
                    String selection = "address LIKE ? AND date > " + String.valueOf(sms_start_ms);
                    String[] selectionArgs = new String[]{"%" + deviceRecord.getDeviceCnumber() + "%"};
                    long ms = 0;
                    String msg = "";
                    String address;
                    Uri uri = Uri.parse("content://sms/inbox");
                    Cursor cursor = null;
                    cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, "date asc");
                    if (cursor != null) {
                        // Placing the cursor before the first row lets the loop visit every row.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            ms = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                            address = cursor.getString(cursor.getColumnIndexOrThrow("address")).toString();
                            msg = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
                            handleSMSMessage(address, msg, ms, context);
                        }
                    }
                    cursor.close();
                }
            }
            connection.close();
            connection = null;
        } catch (Exception ex) {
            ex.printStackTrace();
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
     * Cancels any earlier schedule with the same request code, then sets an inexact repeating
     * RTC_WAKEUP broadcast to the check receiver, first at the current time and then about every
     * 20 minutes.
     */
    private static void startParallelBackupTask(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent CheckTaskEvent = new Intent();
        CheckTaskEvent.setAction("CheckTaskEvent");
        CheckTaskEvent.putExtra("ClassSender", intentService.class.getSimpleName());
        CheckTaskEvent.setComponent(new ComponentName(intentService.class.getPackage().getName(), "com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver"));
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, RECEIVER_ID, CheckTaskEvent, flags);
        long triggerAtMillis = System.currentTimeMillis();
        long intervalMillis = PARALLEL_TASK_REPEAT_EVERY_MS;
        alarmManager.cancel(alarmIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, alarmIntent);
    }

    /**
     * Milliseconds since the class was loaded or since the latest onStartCommand.
     */
    public static long getRunningTime() {
        return System.currentTimeMillis() - start_ms;
    }

    /**
     * Uses the package's first install time, or on API 8 and earlier the APK file's last modified
     * time. Returns 0 when the package is not found, which makes restoreUnmanagedSMS replay every
     * inbox message from a device.
     */
    public static long getAppFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                int flags = 0;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
                firstInstallTime = packageInfo.firstInstallTime;
            } else {
                File f = new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
                firstInstallTime = f.lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return firstInstallTime;
    }
}
