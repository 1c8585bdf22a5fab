/*
 * Drives intentService as Android would. Each test stores its devices first so their senders are
 * known, boots the service through AppTest and feeds it SMS_RECEIVED broadcasts. It then checks
 * the rows read back with jOOQ, SessionManager's open sessions, and the screens or services
 * started on the shadow application. Where an SMS opens the map, the test uses receiveSmsNoIdle,
 * builds the screen from the started intent and only then idles, so posted work finds the map
 * running. The three message constants serve as templates that tests alter with replace.
 */
package com.pridetia.espy.background_service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.pridetia.espy.AppTest;
import com.pridetia.espy.R;
import com.pridetia.espy.background_broadcast_receiver.CheckTaskEventReceiver;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsRawRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.ui.GMapActivity;
import com.pridetia.espy.ui.MainActivity;
import com.pridetia.espy.ui.SessionManager;
import com.pridetia.espy.utils.Utils;

import org.jooq.Result;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** intentService as Android starts it, fed with real SMS_RECEIVED broadcasts. */
public class IncomingSmsTest extends AppTest {

    /**
     * A status reply whose parsed battery of 66 and IMEI the tests check. Tests swap '66%' for
     * other values to tell rows apart.
     */
    static final String STATUS = "BomaSat -stato/status BATT: 66% N1 +393331234567 C N2 N3 nTag 2 IMEI 123456789012345";
    /**
     * An alarm with no position. The session test expects alarm_test 0, tag_signal 1 and
     * gps_low_signal 0 for it.
     */
    static final String ALARM = "BOMASAT - ALARM, ricerca posizione/search position BATT ok Stop2";
    /**
     * A position with coordinates, stop code 2 and a 21-minute interval, stored as positionMin 21.
     * The stopped-alarm test stores stopN 2 to match it.
     */
    static final String POSITION = "BOMASAT -ALARM,https://www.google.com/maps?t=m&q=45.658016,13.827590 BATT ok. Bloccare allarme/Stop alarm: Stop2. Nuova posizione/New position: 21 min";

    @Test
    public void statusSmsIsStoredAndShowsTheUnreadBadge() {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bootService();

        receiveSms("+393401112222", STATUS);

        SystemSmsStatusRecord status = dsl.selectFrom(Tables.SYSTEM_SMS_STATUS).fetchOne();
        assertEquals(device.getIdDevice(), status.getIdDevice());
        // A manual status reply is not periodic and starts unread, which makes the badge count 1.
        assertEquals(Integer.valueOf(0), status.getPeriodic());
        assertEquals(Integer.valueOf(0), status.getRead());
        assertEquals("123456789012345", status.getImei());
        assertEquals(Integer.valueOf(66), status.getBatt_1());
        assertEquals(STATUS, dsl.selectFrom(Tables.SYSTEM_SMS_RAW).fetchOne().getMessageBody());
        ListView list = main.findViewById(R.id.main_activity_view);
        // Row 0 is the add-device row, so the stored device is row 1.
        TextView badge = list.getAdapter().getView(1, null, list).findViewById(R.id.badgeCounter);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void longStatusSmsInTwoPartsIsHandledAsOneMessage() {
        storeDevice("+393401112222", "Tracker");
        bootService();

        // Split at character 60 into two PDUs that share a concatenation reference. receiveLongSms
        // idles only 0 ms, so the next line runs the delayed work.
        receiveLongSms("+393401112222", STATUS.substring(0, 60), STATUS.substring(60));
        idle(1000);

        // A single raw row holding the joined text shows that the parts were merged before
        // parsing.
        assertEquals(STATUS, dsl.selectFrom(Tables.SYSTEM_SMS_RAW).fetchOne().getMessageBody());
        assertEquals("123456789012345", dsl.selectFrom(Tables.SYSTEM_SMS_STATUS).fetchOne().getImei());
    }

    @Test
    public void automaticStatusSmsIsStoredAsPeriodic() {
        storeDevice("+393401112222", "Tracker");
        bootService();

        // The automatic wording marks the row periodic 1, and battery 40 shows that the rest of
        // the body still parses.
        receiveSms("+393401112222", "BomaSat - messaggio automatico di stato/automatic status message BATT: 40% N1 +393331234567 nTag 1 IMEI 123456789012345");

        SystemSmsStatusRecord status = dsl.selectFrom(Tables.SYSTEM_SMS_STATUS).fetchOne();
        assertEquals(Integer.valueOf(1), status.getPeriodic());
        assertEquals(Integer.valueOf(40), status.getBatt_1());
    }

    @Test
    public void alarmAndTestSmsOpenOneSessionEachAndTheMapOrTheList() throws Exception {
        String[] messages = {ALARM,
                "BomaSat - ALARM, Segnale GPS basso, posizione non trovata/no GPS position fix BATT 33% Bloccare allarme/Stop alarm: Stop6 Nuova posizione/New position: 66 min",
                "BomaSat - test, tag ok BATT ok Stop3",
                "BomaSat - test, segnale tag assente"};
        // One row per message, with columns alarm_test, tag_signal and gps_low_signal. For
        // example, row 3, the test with the tag signal absent, expects 1, 0, 0.
        int[][] flags = {{0, 1, 0}, {0, 1, 1}, {1, 1, 0}, {1, 0, 0}}; // alarm_test, tag_signal, gps_low_signal
        bootService();
        for (int i = 0; i < messages.length; i++) {
            // Numbers end in 0 to 3, so device 0 is +393401110000, the number the repeated ALARM
            // below uses.
            String number = "+3934011100" + i;
            DeviceRecord device = storeDevice(number, "Tracker " + i);
            receiveSmsNoIdle(number, messages[i]);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // Only the first message opens the map here; the other three open the main list.
            if (i == 0) {
                assertEquals(GMapActivity.class.getName(), opened.getComponent().getClassName());
                // The map is set up before idling so that the alarm-start work posted by the
                // service reaches a running map, which the dialog check below depends on.
                Robolectric.buildActivity(GMapActivity.class, opened).setup();
            } else {
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            }
            idle(1000);
            SystemSmsAlarmRecord alarm = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.eq(device.getIdDevice())).fetchOne();
            // 36 is the length of a UUID in its hyphenated text form.
            assertEquals(36, alarm.getUuidAlarm().length());
            assertEquals(Integer.valueOf(0), alarm.getStopped());
            assertEquals(flags[i][0], alarm.getAlarmTest().intValue());
            assertEquals(flags[i][1], alarm.getTagSignal().intValue());
            assertEquals(flags[i][2], alarm.getGpsLowSignal().intValue());
            // Each new device's message adds exactly one session.
            assertEquals(i + 1, SessionManager.getInstance(app).getCount());
        }
        // The alarm-start event reached the open map: its new-alarm dialog is up.
        assertTrue(GMapActivity.dialogNewAlarmVisibile);

        // A second alarm from device 0 while its alarm is still open adds neither a row nor a
        // session.
        receiveSms("+393401110000", ALARM);
        assertEquals(4, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));
        assertEquals(4, SessionManager.getInstance(app).getCount());
    }

    @Test
    public void positionSmsJoinsTheOpenAlarmAndResolvesItsAddressOnce() throws Exception {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        bootService();
        receiveSmsNoIdle("+393401112222", ALARM);
        Robolectric.buildActivity(GMapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1000);
        // GEOCODER is static and shared by every test, so requests are counted from this baseline.
        int requestsBefore = GEOCODER.requests();
        // A slow geocoding service: each lookup waits for the test to let its answer come.
        CountDownLatch answer = new CountDownLatch(1);
        List<Thread> lookups = new ArrayList<>();
        // Each AsyncTask the app starts runs on its own thread, held until the latch opens.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread lookup = new Thread(() -> {
                try {
                    // The 2 s bound lets each lookup run anyway if the test fails before counting
                    // down.
                    answer.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                task.run();
            });
            lookups.add(lookup);
            lookup.start();
        });

        receiveSms("+393401112222", POSITION);
        // The SMS is handled without waiting for the address.
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM_POSITION));
        // The held lookup has not yet reached the stub server.
        assertEquals(requestsBefore, GEOCODER.requests());
        // Releases the lookups and waits for their threads; idle(0) then runs what they posted to
        // the main looper.
        answer.countDown();
        for (Thread lookup : lookups)
            lookup.join();
        idle(0);
        // A position one millionth of a degree away. The test still expects a single geocoder
        // request in all.
        receiveSms("+393401112222", POSITION.replace("13.827590", "13.827591"));

        SystemSmsAlarmRecord alarm = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM).fetchOne();
        Result<SystemSmsAlarmPositionRecord> positions = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM_POSITION).fetch();
        assertEquals(2, positions.size());
        SystemSmsAlarmPositionRecord position = positions.get(0);
        assertEquals(alarm.getUuidAlarm(), position.getUuidAlarm());
        assertEquals(device.getIdDevice(), position.getIdDevice());
        assertEquals("u21gdxucnpn7", position.getGeohash());

        assertEquals(Integer.valueOf(21), position.getPositionMin());
        assertEquals(1, GEOCODER.requests() - requestsBefore);
        assertEquals("Strada del Friuli, 34136 Trieste TS, Italy",
                dsl.selectFrom(Tables.REVERSE_GEOCODE).fetchOne().getResolvedAddress());
        // The session tracks the newest position, which is the second one stored.
        assertEquals(positions.get(1).getIdSystemSmsAlarmPosition(),
                SessionManager.getInstance(app).getSessionByIdDevice(device.getIdDevice()).getLastPositionRecord().getIdSystemSmsAlarmPosition());
    }

    @Test
    public void positionWithoutOpenAlarmOpensOneUnlessItsStopCodeWasStopped() {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        // A stopped alarm with stop code 2, the code that POSITION carries.
        SystemSmsAlarmRecord stopped = storeAlarm(device, "stopped-alarm", 1, Utils.DateTime.getSQLiteDateFromNow());
        stopped.setStopN(2);
        stopped.store();
        bootService();

        // The Stop2 position attaches to that stopped alarm instead of opening a new one.
        receiveSms("+393401112222", POSITION);
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));
        assertEquals("stopped-alarm", dsl.selectFrom(Tables.SYSTEM_SMS_ALARM_POSITION).fetchOne().getUuidAlarm());

        // Stop code 5 matches no alarm, so a new open alarm is created with stopN 5 and holds this
        // position.
        receiveSmsNoIdle("+393401112222", POSITION.replace("Stop2", "Stop5"));
        SystemSmsAlarmRecord opened = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM).where(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0)).fetchOne();
        assertEquals(Integer.valueOf(5), opened.getStopN());
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM_POSITION, Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.eq(opened.getUuidAlarm())));
        Robolectric.buildActivity(GMapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1000);
        // Only the new open alarm counts as a session; the stopped one does not.
        assertEquals(1, SessionManager.getInstance(app).getCount());
    }

    @Test
    public void smsFromUnknownNumbersOrOtherDeviceFamiliesIsIgnored() {
        storeDevice("+393401112222", "Tracker");
        bootService();

        // An unknown sender.
        receiveSms("+393409999999", STATUS);
        // A known sender, but in another device family's wording. Neither message is stored, not
        // even as a raw row.
        receiveSms("+393401112222", "eSpy - stato, numeri BATT: 66% N1 +393331234567 IMEI 123456789012345");

        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_RAW));
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
    }

    @Test
    public void oldRowsGoWhenTheirSettingAsksForIt() {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        // 40 days back, that is 40 × 86,400,000 ms.
        String old = Utils.DateTime.getSQLiteDateFromMillis(System.currentTimeMillis() - 40L * 86400000L);
        for (int i = 0; i < 2; i++) {
            SystemSmsStatusRecord status = dsl.newRecord(Tables.SYSTEM_SMS_STATUS);
            status.setIdDevice(device.getIdDevice());
            status.setIncSmsTime(old);
            status.store();
        }
        storeAlarm(device, "old-alarm", 1, old);
        // Only status deletion is on, with threshold 30, and the 40-day-old rows exceed it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("deleteStatusMessagesEnabled", true).putInt("deleteStatusMessagesOlderThanMs", 30).apply();
        bootService();

        receiveSms("+393401112222", STATUS);
        // Both old status rows are gone and the new one remains. The old alarm stays because alert
        // deletion is still off.
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("deleteAlertMessagesEnabled", true).putInt("deleteAlertMessagesOlderThanMs", 30).apply();
        receiveSmsNoIdle("+393401112222", ALARM);
        Robolectric.buildActivity(GMapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1000);
        // With alert deletion on, handling the next SMS removes the old alarm, and the one left is
        // the new alarm.
        assertNull(dsl.selectFrom(Tables.SYSTEM_SMS_ALARM).where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.eq("old-alarm")).fetchOne());
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));
    }

    @Test
    public void serviceStartHandlesInboxSmsNewerThanEachDevicesLastStoredOne() {
        DeviceRecord first = storeDevice("+393401112222", "Tracker 1");
        storeDevice("+393405556666", "Tracker 2");
        long now = System.currentTimeMillis();
        // Device 1's stored raw row, 30 min old, sets its cutoff: its 1 h old 10% SMS is skipped
        // and its 1 min old one is handled. Device 2 has no rows, so its 77% SMS is handled, and
        // the unknown sender is ignored.
        Inbox.rows.add(new Object[]{"+393401112222", now - 3600_000L, STATUS.replace("66%", "10%")});
        Inbox.rows.add(new Object[]{"+393401112222", now - 60_000L, STATUS});
        Inbox.rows.add(new Object[]{"+393405556666", now - 60_000L, STATUS.replace("66%", "77%")});
        Inbox.rows.add(new Object[]{"+393409999999", now - 60_000L, STATUS});
        SystemSmsRawRecord raw = dsl.newRecord(Tables.SYSTEM_SMS_RAW);
        raw.setIdDevice(first.getIdDevice());
        raw.setIncSmsTime(Utils.DateTime.getSQLiteDateFromMillis(now - 1800_000L));
        raw.store();

        ServiceController<intentService> service = bootService();
        idle(1000);

        // Ordered by id the result is 66 then 77, with no 10 and no row for the unknown number.
        assertEquals(Arrays.asList(66, 77), dsl.select(Tables.SYSTEM_SMS_STATUS.BATT_1).from(Tables.SYSTEM_SMS_STATUS)
                .orderBy(Tables.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS).fetch(Tables.SYSTEM_SMS_STATUS.BATT_1));

        // The service goes down, an SMS comes 3 s after the last stored one, the watchdog restarts it.
        service.destroy();
        // Destroying the service and idling leads to a new start request for it, which the next
        // lines build and start.
        idle(3000);
        // Inserted straight into the provider's table after start-up: 57 s old, so 3 s newer than
        // the last stored SMS.
        Inbox.db.execSQL("INSERT INTO inbox VALUES (?, ?, ?)", new Object[]{"+393401112222", now - 57_000L, STATUS.replace("66%", "55%")});
        Robolectric.buildService(intentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        idle(1000);

        assertEquals(55, dsl.selectFrom(Tables.SYSTEM_SMS_STATUS).orderBy(Tables.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS.desc()).limit(1).fetchOne().getBatt_1().intValue());
        // The raw row takes the SMS's inbox date, not the time it was handled.
        assertEquals(Utils.DateTime.getSQLiteDateFromMillis(now - 57_000L), dsl.selectFrom(Tables.SYSTEM_SMS_RAW)
                .orderBy(Tables.SYSTEM_SMS_RAW.ID_SYSTEM_SMS_RAW.desc()).limit(1).fetchOne().getIncSmsTime());
    }

    @Test
    public void bootAndWatchdogStartTheServiceOnlyWhenItIsNotRunning() {
        // The open alarm makes SessionManager's count non-zero, which the watchdog needs before it
        // brings MainActivity back.
        storeAlarm(storeDevice("+393401112222", "Tracker"), "open", 0, null);
        bootService();
        // Waiting out the start delay lets the service schedule the repeating CheckTaskEvent
        // alarm.
        idle(intentService.PARALLEL_TASK_START_DELAY_MS);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = alarms.getNextScheduledAlarm();
        assertEquals(intentService.PARALLEL_TASK_REPEAT_EVERY_MS, check.getIntervalMs());
        assertEquals("CheckTaskEvent", shadowOf(check.operation).getSavedIntent().getAction());

        // The shadow ActivityManager lists no running service, so the watchdog starts the service
        // and, because an alarm is open, MainActivity as well.
        new CheckTaskEventReceiver().onReceive(app, new Intent("CheckTaskEvent"));
        assertEquals(intentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, intentService.class);
        // Now intentService is listed as running, and the ServiceOnly action never reopens a
        // screen, so nothing starts.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new CheckTaskEventReceiver().onReceive(app, new Intent("CheckTaskEventServiceOnly"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void soundServiceLoopsTheAlarmSoundUntilDestroyed() throws Exception {
        // Gives the shadow player a 3000 ms clip at the default alarm URI so that prepare and
        // start succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<BackgroundSoundService> sound = Robolectric.buildService(BackgroundSoundService.class).create();
        // The player field is private, so reflection reads it.
        Field field = BackgroundSoundService.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(sound.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        sound.destroy();
        // END is the state after release, which onDestroy calls.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
