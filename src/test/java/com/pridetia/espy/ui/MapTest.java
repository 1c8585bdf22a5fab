/*
 * Drives the map screen end to end under Robolectric. Each test stores a device, an alarm and its
 * positions through the inherited DSL, then opens the map by clicking the map button on a row of
 * the main list. It then clicks buttons, dialog buttons and markers and checks the labels,
 * markers, camera, sent SMS and stored rows. The fields device, alarm and mapController are shared
 * between helpers and tests, so storePosition needs device and alarm set first. The map object is
 * read from a static field of GMapActivity, and its markers and click listener from private fields
 * through reflection.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pridetia.espy.AppTest;
import com.pridetia.espy.R;
import com.pridetia.espy.background_service.BackgroundSoundService;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.ReverseGeocodeRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.utils.GeohashUtils;
import com.pridetia.espy.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GMapActivity with the Google Maps stand-in, and its dialogs, as a user runs them. */
public class MapTest extends AppTest {

    /**
     * Set by the test or by alarmWithTwoPositions; storePosition copies both ids from here into
     * each position row.
     */
    DeviceRecord device;
    SystemSmsAlarmRecord alarm;
    /**
     * Replaced on every openMap call, so a test can later pause and stop the screen it opened
     * last.
     */
    ActivityController<GMapActivity> mapController;

    /**
     * Passes 0 and a fixed start time to the inherited four-argument storeAlarm, then sets the
     * test flag, tag signal, stop code 2, battery -1, zoom 16 and the interaction flag.
     */
    private SystemSmsAlarmRecord storeAlarm(DeviceRecord device, String uuid, int test, int tagSignal, int interaction) {
        SystemSmsAlarmRecord alarm = storeAlarm(device, uuid, 0, "2026-12-17 10:00:00.000");
        alarm.setAlarmTest(test);
        alarm.setTagSignal(tagSignal);
        alarm.setStopN(2);
        alarm.setBatt_1(-1);
        alarm.setZoomLevel(16f);
        alarm.setUserInteraction(interaction);
        alarm.store();
        // Reloads the row after storing, so the returned record holds what the database keeps.
        alarm.refresh();
        return alarm;
    }

    /**
     * Adds one position of the current alarm with stop code 2 and a 21-minute interval; the map
     * labels follow the last stored position.
     */
    private SystemSmsAlarmPositionRecord storePosition(float lat, float lon, int batt, String time) {
        SystemSmsAlarmPositionRecord p = dsl.newRecord(Tables.SYSTEM_SMS_ALARM_POSITION);
        p.setUuidAlarm(alarm.getUuidAlarm());
        p.setIdDevice(device.getIdDevice());
        p.setIncSmsTime(time);
        p.setLat(lat);
        p.setLon(lon);
        // Precision 12 matches the geohash used for the reverse-geocode row in the marker test, so
        // that address lookup finds the second position.
        p.setGeohash(GeohashUtils.encodeGeohash(lat, lon, 12));
        p.setBatt_1(batt);
        p.setStopN(2);
        p.setPositionMin(21);
        p.store();
        return p;
    }

    /** The list's map button, then the map screen it opens, with the map ready. */
    private GMapActivity openMap(int row) {
        // setup runs create, start and resume; the intent the map button started is then replayed
        // to build the map screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, row).findViewById(R.id.imageButtonMap).performClick();
        mapController = Robolectric.buildActivity(GMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Lets posted work run, so the map is ready before the caller asserts.
        idle(0);
        return mapController.get();
    }

    /**
     * The second position, twenty minutes after the first and at 66% battery, is the latest one.
     */
    private void alarmWithTwoPositions(int interaction) {
        device = storeDevice("+393401112222", "Tracker");
        alarm = storeAlarm(device, "alarm-1", 0, 1, interaction);
        storePosition(45.650f, 13.770f, 40, "2026-12-17 10:01:00.000");
        storePosition(45.658f, 13.827f, 66, "2026-12-17 10:21:00.000");
    }

    @Test
    public void openAlarmShowsItsPositionsAndState() throws Exception {
        alarmWithTwoPositions(1);
        bootService();
        GMapActivity map = openMap(1);

        assertEquals(map.getString(R.string.status_alarm), text(map, R.id.status_bar));
        List<Marker> markers = markers();
        assertEquals(2, markers.size());
        // Older markers sit at z-index 1 and the latest at 99999, so the newest draws on top.
        assertEquals(1f, markers.get(0).getZIndex(), 0);
        assertEquals(99999f, markers.get(1).getZIndex(), 0);
        // The camera centres on the latest longitude at the alarm's stored zoom of 16.
        assertEquals(13.827f, googleMap().getCameraPosition().target.longitude, 1e-4);
        assertEquals(16f, googleMap().getCameraPosition().zoom, 0);
        assertEquals("66%", text(map, R.id.batteFinderButton));
        assertEquals(String.format(map.getString(R.string.btn_stop_alarm), "2"), text(map, R.id.btn_stop_alarm));
        assertEquals(String.format(map.getString(R.string.btn_receive_pos_every), "21"), text(map, R.id.btn_send_pos_every));

        // An alarm SMS with coordinates, 50% battery and a 10-minute interval adds a third
        // position; the z-indexes shift so only the new marker keeps 99999, and the labels follow
        // it.
        receiveSms("+393401112222", "BOMASAT -ALARM,https://www.google.com/maps?t=m&q=45.660000,13.830000 BATT 50%. Stop2. New position: 10 min");
        markers = markers();
        assertEquals(3, markers.size());
        assertEquals(1f, markers.get(1).getZIndex(), 0);
        assertEquals(99999f, markers.get(2).getZIndex(), 0);
        assertEquals("50%", text(map, R.id.batteFinderButton));
        assertEquals(String.format(map.getString(R.string.btn_receive_pos_every), "10"), text(map, R.id.btn_send_pos_every));
    }

    @Test
    public void withoutAlarmTheBarSaysSoAndStopAndIntervalAreOff() throws Exception {
        // A device with no alarm: the bar reports none, the stop and interval buttons are disabled
        // and no marker is drawn.
        device = storeDevice("+393401112222", "Tracker");
        GMapActivity map = openMap(1);

        assertEquals(map.getString(R.string.status_alarm_none), text(map, R.id.status_bar));
        assertFalse(map.findViewById(R.id.btn_stop_alarm).isEnabled());
        assertFalse(map.findViewById(R.id.btn_send_pos_every).isEnabled());
        assertTrue(markers().isEmpty());
    }

    @Test
    public void newAlarmDialogSendsFiveMinutesAndIsNotShownAgain() throws Exception {
        alarmWithTwoPositions(0);
        GMapActivity map = openMap(1);
        // The looper runs for 1000 ms before the dialog fragment is looked up by its tag.
        idle(1000);
        assertEquals(2, markers().size());
        assertEquals(99999f, markers().get(1).getZIndex(), 0);

        AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getFragmentManager().findFragmentByTag("dismissDialogNewAlarm")).getDialog();
        // The positive answer sends 5 minutes to the device and stores user interaction 1 on the
        // alarm; the markers stay as they were.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("+393401112222: 5", lastSentSms());
        assertEquals(String.format(map.getString(R.string.btn_receive_pos_every), "5"), text(map, R.id.btn_send_pos_every));
        alarm.refresh();
        assertEquals(Integer.valueOf(1), alarm.getUserInteraction());
        assertEquals(2, markers().size());
    }

    @Test
    public void negativeTestDialogStopsTheTestAndOpensTheTestScreen() {
        device = storeDevice("+393401112222", "Tracker");
        // The test flag set with interaction 0 shows the test status and the same tagged dialog.
        alarm = storeAlarm(device, "test-1", 1, 0, 0);
        GMapActivity map = openMap(1);
        assertEquals(map.getString(R.string.status_test), text(map, R.id.status_bar));
        idle(1000);

        AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getFragmentManager().findFragmentByTag("dismissDialogNewAlarm")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        alarm.refresh();
        assertEquals(Integer.valueOf(1), alarm.getStopped());
        // stoppedAt must hold a date that Utils.DateTime can parse, not just any text.
        assertNotNull(Utils.DateTime.extractDate(alarm.getStoppedAt()));
        assertEquals(TestDeviceActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertEquals(map.getString(R.string.status_alarm_none), text(map, R.id.status_bar));
    }

    @Test
    public void stopDialogSendsTheStopCodeAndClosesTheAlarm() {
        alarmWithTwoPositions(1);
        GMapActivity map = openMap(1);
        startedServices();

        // The stop button opens a dialog whose send button sends the stored stop code 2, marks the
        // alarm stopped, empties the session count, disables the button and stops the sound
        // service.
        map.findViewById(R.id.btn_stop_alarm).performClick();
        idle(0);
        fragmentDialog(map).findViewById(R.id.btn_stop_send).performClick();
        idle(0);

        assertEquals("+393401112222: Stop2", lastSentSms());
        alarm.refresh();
        assertEquals(Integer.valueOf(1), alarm.getStopped());
        assertEquals(0, SessionManager.getInstance(app).getCount());
        assertEquals(map.getString(R.string.status_alarm_none), text(map, R.id.status_bar));
        assertFalse(map.findViewById(R.id.btn_stop_alarm).isEnabled());
        assertEquals("BackgroundSoundService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Muting and unmuting once the alarm is closed must not start the sound service again.
        map.findViewById(R.id.mute_alarm).performClick();
        map.findViewById(R.id.mute_alarm).performClick();
        assertFalse(startedServices().contains("BackgroundSoundService"));

        // A stop dialog built directly for the stopped alarm only warns that no alarm is detected;
        // the last SMS is still the earlier Stop2.
        DialogStopAlarm.newInstance("alarm-1", device, 0, false).show(map.getFragmentManager(), "stop");
        idle(0);
        ((DialogFragment) map.getFragmentManager().findFragmentByTag("stop")).getDialog().findViewById(R.id.btn_stop_send).performClick();
        idle(0);
        assertEquals(app.getString(R.string.no_alarm_detected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("+393401112222: Stop2", lastSentSms());
    }

    @Test
    public void intervalDialogSendsTheChosenMinutesOrWarnsWithoutAlarm() {
        alarmWithTwoPositions(1);
        GMapActivity map = openMap(1);

        map.findViewById(R.id.btn_send_pos_every).performClick();
        idle(0);
        Dialog dialog = fragmentDialog(map);
        NumberPicker picker = dialog.findViewById(R.id.spinner_minutes);
        // The picker starts at the stored interval of 21 minutes.
        assertEquals(21, picker.getValue());
        picker.setValue(15);
        dialog.findViewById(R.id.btn_send).performClick();
        idle(0);
        assertEquals("+393401112222: 15", lastSentSms());
        assertEquals(String.format(map.getString(R.string.btn_receive_pos_every), "15"), text(map, R.id.btn_send_pos_every));

        // With 0 as last argument, send warns that no alarm is detected instead of sending.
        DialogSendPosEvery.newInstance(device, 15, 0).show(map.getFragmentManager(), "interval");
        idle(0);
        ((DialogFragment) map.getFragmentManager().findFragmentByTag("interval")).getDialog().findViewById(R.id.btn_send).performClick();
        idle(0);
        assertEquals(app.getString(R.string.no_alarm_detected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A null device and an empty record both give the no-device warning.
        for (DeviceRecord none : new DeviceRecord[]{null, new DeviceRecord()}) {
            DialogSendPosEvery.newInstance(none, 15, 2).show(map.getFragmentManager(), "no device");
            idle(0);
            ((DialogFragment) map.getFragmentManager().findFragmentByTag("no device")).getDialog().findViewById(R.id.btn_send).performClick();
            idle(0);
            assertEquals(String.format(app.getString(R.string.no_device_addedd), "BomaSat"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // None of the three warning cases sent an SMS.
        assertEquals("+393401112222: 15", lastSentSms());
    }

    @Test
    public void batteryAndMarkerDialogsShowTheirRecords() throws Exception {
        alarmWithTwoPositions(1);
        // Only the second position gets an address row, so the first marker falls back to the
        // unresolved text.
        ReverseGeocodeRecord address = dsl.newRecord(Tables.REVERSE_GEOCODE);
        address.setGeohash(GeohashUtils.encodeGeohash(45.658f, 13.827f, 12));
        address.setResolvedAddress("Strada del Friuli, Trieste");
        address.store();
        GMapActivity map = openMap(1);

        map.findViewById(R.id.batteFinderButton).performClick();
        idle(0);
        Dialog battery = fragmentDialog(map);
        assertEquals(map.getString(R.string.batt_1_level) + ": 66%", text(battery, R.id.battery_level));
        // The battery dialog shows the time of day of the latest position.
        assertEquals(map.getString(R.string.current_time) + ": 10:21:00", text(battery, R.id.batt_current_time));
        battery.findViewById(R.id.btn_ok).performClick();
        idle(0);

        // Index 1 is the second stored position, shown as number 2.
        clickMarker(markers().get(1));
        Dialog detail = fragmentDialog(map);
        assertEquals("Pos. N.: 2", text(detail, R.id.detail_index));
        assertEquals("Strada del Friuli, Trieste", text(detail, R.id.address));
        assertEquals(map.getString(R.string.batt_1_level) + ": 66%", text(detail, R.id.batt_1));
        detail.findViewById(R.id.btn_ok).performClick();
        idle(0);

        clickMarker(markers().get(0));
        assertEquals(app.getString(R.string.unresolved), text(fragmentDialog(map), R.id.address));
    }

    @Test
    public void mapTypeAndZoomStayForTheNextOpenMap() throws Exception {
        alarmWithTwoPositions(1);
        // A screen that is only created, with no map yet, ignores the map-type button: no dialog
        // opens.
        GMapActivity loading = Robolectric.buildActivity(GMapActivity.class,
                new Intent(app, GMapActivity.class).putExtra("device_record", device)).create().get();
        loading.findViewById(R.id.mapTypeButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GMapActivity map = openMap(1);

        map.findViewById(R.id.mapTypeButton).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the type list selects the hybrid map.
        shadowOf(types).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap().getMapType());
        // After the camera move and an idle, the zoom of 18 is stored on the alarm row.
        googleMap().moveCamera(CameraUpdateFactory.zoomTo(18f));
        idle(0);
        alarm.refresh();
        assertEquals(Float.valueOf(18f), alarm.getZoomLevel());

        // Reopening the map after finishing restores both the hybrid type and zoom 18.
        map.finish();
        openMap(1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap().getMapType());
        assertEquals(18f, googleMap().getCameraPosition().zoom, 0);
    }

    @Test
    public void muteAndOtherAlarmsBadge() {
        alarmWithTwoPositions(1);
        DeviceRecord other = storeDevice("+393405556666", "Other");
        // A muted alarm on a second device still counts in the other-alarms badge, shown as 1.
        SystemSmsAlarmRecord muted = storeAlarm(other, "alarm-2", 0, 1, 1);
        muted.setMuted(1);
        muted.store();
        GMapActivity map = openMap(1);
        assertTrue(startedServices().contains("BackgroundSoundService"));
        assertEquals("1", text(map, R.id.badgeCounterOtherAlarm));

        // Each mute click flips the stored muted flag; the first stops the sound service, and the
        // second starts it again exactly once.
        map.findViewById(R.id.mute_alarm).performClick();
        alarm.refresh();
        assertEquals(Integer.valueOf(1), alarm.getMuted());
        assertEquals("BackgroundSoundService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        map.findViewById(R.id.mute_alarm).performClick();
        alarm.refresh();
        assertEquals(Integer.valueOf(0), alarm.getMuted());
        assertEquals(Arrays.asList("BackgroundSoundService"), startedServices());

        // The other-alarms button returns to the main list.
        map.findViewById(R.id.btn_other_alarm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // The audio setting goes off while the sound plays: stopping this alarm, the other one
        // muted, stops the sound on the map, and the list stops it too.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_audio_alarm", false).apply();
        map.findViewById(R.id.btn_stop_alarm).performClick();
        idle(0);
        fragmentDialog(map).findViewById(R.id.btn_stop_send).performClick();
        idle(0);
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Pausing and stopping the map, then opening the main list, stops the sound service once
        // more.
        mapController.pause().stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void batteryIconStepsFollowThePercent() {
        alarmWithTwoPositions(1);
        GMapActivity map = openMap(1);
        // Each pair is a battery percent and the expected icon step: 0 and 19 give 1, 20 gives 2,
        // 66 gives 4, 99 and 100 give 5, -1 gives 5 and -2 gives 1.
        int[][] steps = {{0, 1}, {19, 1}, {20, 2}, {66, 4}, {99, 5}, {100, 5}, {-1, 5}, {-2, 1}};
        for (int[] step : steps) {
            SystemSmsAlarmPositionRecord p = new SystemSmsAlarmPositionRecord();
            p.setBatt_1(step[0]);
            // The static setter updates the button on the open screen, so no screen is passed in.
            GMapActivity.setBatt_1(p);
            Drawable top = ((Button) map.findViewById(R.id.batteFinderButton)).getCompoundDrawables()[1];
            assertEquals("battery " + step[0], "ic_battefinder_" + step[1],
                    map.getResources().getResourceEntryName(shadowOf(top).getCreatedFromResId()));
        }
        // The last step, -2, leaves the label set to the low text.
        assertEquals(map.getString(R.string.low), text(map, R.id.batteFinderButton));

        // With the test flag the stop label uses the test wording; stop code 0 drops the
        // placeholder and disables the button.
        GMapActivity.setStopN(3, true);
        assertEquals(String.format(map.getString(R.string.btn_stop_alarm_test), "3"), text(map, R.id.btn_stop_alarm));
        GMapActivity.setStopN(0, false);
        assertEquals(map.getString(R.string.btn_stop_alarm).replace("(%s)", ""), text(map, R.id.btn_stop_alarm));
        assertFalse(map.findViewById(R.id.btn_stop_alarm).isEnabled());
        // Interval 0 shows 30 minutes and disables the button.
        GMapActivity.setPositionMin(0);
        assertEquals(String.format(map.getString(R.string.btn_receive_pos_every), "30"), text(map, R.id.btn_send_pos_every));
        assertFalse(map.findViewById(R.id.btn_send_pos_every).isEnabled());
    }

    private static GoogleMap googleMap() throws Exception {
        // Reads the static googleMap field of GMapActivity through the inherited getStatic.
        return (GoogleMap) getStatic(GMapActivity.class, "googleMap");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers() throws Exception {
        // Reads the private markers list of the map class; it keeps insertion order, so index 0 is
        // the oldest position.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(googleMap());
    }

    /** What the map does when the user taps a marker: hand it to the click listener. */
    private static void clickMarker(Marker marker) throws Exception {
        // Calls the registered marker listener directly, then idles so the dialog it opens is
        // shown.
        Field listener = GoogleMap.class.getDeclaredField("onMarkerClickListener");
        listener.setAccessible(true);
        ((GoogleMap.OnMarkerClickListener) listener.get(googleMap())).onMarkerClick(marker);
        idle(0);
    }

    private static Dialog fragmentDialog(android.app.Activity activity) {
        // Finds the dialog fragment by tag; if none is found, getDialog throws a
        // NullPointerException.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
