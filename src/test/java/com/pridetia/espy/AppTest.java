package com.pridetia.espy;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;



import com.android.internal.telephony.GsmAlphabet;
import com.pridetia.espy.background_broadcast_receiver.BootCompletedReceiver;
import com.pridetia.espy.background_service.intentService;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.sms.SMSQueueManager;
import com.pridetia.espy.stubs.GeocoderStubServer;
import com.pridetia.espy.ui.GMapActivity;
import com.pridetia.espy.ui.MainActivity;
import com.pridetia.espy.ui.SessionManager;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.conf.Settings;
import org.jooq.impl.DSL;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android does, under Robolectric: App is created by the runner, screens and the
 * service are started through their controllers, incoming SMS arrive as SMS_RECEIVED broadcasts of
 * real 3GPP SMS-DELIVER PDUs. The app keeps singletons and screen state in static fields, which
 * outlive one test in Robolectric's class loader; they are cleared before each test as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final GeocoderStubServer GEOCODER;

    static {
        try {
            GEOCODER = new GeocoderStubServer();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("espy.geocoder.url", GEOCODER.baseUrl());
    }

    protected Application app;
    protected Connection connection;
    protected DSLContext dsl;

    @Before
    public void resetProcessState() throws Exception {
        Inbox.rows.clear();
        setStatic(DAO.class, "instance", null);
        setStatic(SessionManager.class, "instance", null);
        setStatic(SMSQueueManager.class, "instance", null);
        for (String flag : new String[]{"isVisible", "isRunning"}) {
            setStatic(MainActivity.class, flag, false);
            setStatic(GMapActivity.class, flag, false);
        }
        setStatic(MainActivity.class, "ctx", null);
        for (String name : new String[]{"activeSession", "deviceRecord", "googleMap", "uuid_alarm"})
            setStatic(GMapActivity.class, name, null);
        for (String name : new String[]{"dialogNewAlarmVisibile", "is_muted", "user_interaction"})
            setStatic(GMapActivity.class, name, false);
        setStatic(GMapActivity.class, "googleMapType", 1);
        setStatic(GMapActivity.class, "position_min", 30);
        setStatic(GMapActivity.class, "stop_n", 0);
        app = RuntimeEnvironment.getApplication();
        connection = DAO.getInstance(app).getConnection();
        dsl = DSL.using(connection, SQLDialect.SQLITE, new Settings().withFetchWarnings(false));
    }

    @After
    public void closeConnection() throws Exception {
        connection.close();
        if (Inbox.db != null)
            Inbox.db.close();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected DeviceRecord storeDevice(String number, String name) {
        DeviceRecord device = dsl.newRecord(Tables.DEVICE);
        device.setDeviceCnumber(number);
        device.setDeviceName(name);
        device.store();
        return device;
    }

    /** An alarm row of the device, open (stopped 0) or stopped, received at incSmsTime. */
    protected SystemSmsAlarmRecord storeAlarm(DeviceRecord device, String uuid, int stopped, String incSmsTime) {
        SystemSmsAlarmRecord alarm = dsl.newRecord(Tables.SYSTEM_SMS_ALARM);
        alarm.setUuidAlarm(uuid);
        alarm.setIdDevice(device.getIdDevice());
        alarm.setIncSmsTime(incSmsTime);
        alarm.setStopped(stopped);
        alarm.store();
        return alarm;
    }

    /** Runs posted work on the main looper, including work delayed up to ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** BOOT_COMPLETED as Android sends it, then the service it starts, created and started. */
    protected ServiceController<intentService> bootService() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<intentService> controller = Robolectric.buildService(intentService.class, started);
        controller.create().startCommand(0, 1);
        return controller;
    }

    /** An SMS_RECEIVED broadcast with one SMS-DELIVER PDU (GSM 7-bit, at most 160 characters). */
    protected void receiveSms(String from, String body) {
        receiveSmsNoIdle(from, body);
        idle(1000);
    }

    /** The broadcast alone: the screen it opens can be started before the posted work runs. */
    protected void receiveSmsNoIdle(String from, String body) {
        receiveLongSms(from, body);
    }

    /** One broadcast with a PDU per part; several parts carry a concatenation header, as a long SMS. */
    protected void receiveLongSms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++)
            pdus[i] = deliverPdu(from, parts[i], parts.length == 1 ? null : new byte[]{0x00, 0x03, 0x2A, (byte) parts.length, (byte) (i + 1)});
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle(0);
    }

    static byte[] deliverPdu(String from, String body, byte[] header) {
        try {
            return deliverPdu0(from, body, header);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] deliverPdu0(String from, String body, byte[] header) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0x00);                                  // no SMSC address
        pdu.write(header == null ? 0x04 : 0x44);          // SMS-DELIVER, no more messages, user data header
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00);                                  // protocol identifier
        pdu.write(0x00);                                  // GSM 7-bit alphabet
        byte[] timestamp = {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] userData = header == null ? GsmAlphabet.stringToGsm7BitPacked(body) : GsmAlphabet.stringToGsm7BitPackedWithHeader(body, header);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    /** Row i of the main list, as the list draws it, with its buttons wired. */
    protected static android.view.View row(MainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.main_activity_view);
        return list.getAdapter().getView(i, null, list);
    }

    /** The simple names of the services started since the last call, in order. */
    protected List<String> startedServices() {
        idle(0);
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return names;
    }

    /** The text a TextView of the activity shows. */
    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last SMS the app sent, "address: text". */
    protected static String lastSentSms() {
        idle(0);
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
    }

    /** The texts of the main list's rows: number and name of each visible row. */
    protected static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.main_activity_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = row(activity, i);
            TextView name = row.findViewById(R.id.device_name);
            TextView number = row.findViewById(R.id.device_cnumber);
            rows.add((name.getVisibility() == android.view.View.VISIBLE ? name.getText() + " " : "") + number.getText());
        }
        return rows;
    }

    /** The SMS inbox (content://sms/inbox): the host's part, a table that honours the query. */
    public static class Inbox extends ContentProvider {
        public static final List<Object[]> rows = new java.util.ArrayList<>();
        public static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE inbox (address TEXT, date INTEGER, body TEXT)");
            for (Object[] row : rows)
                db.execSQL("INSERT INTO inbox VALUES (?, ?, ?)", row);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("inbox", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
