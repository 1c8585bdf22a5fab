/*
 * Exercises the history screens for one device built by storeHistory: a periodic status, a stopped
 * alarm with two positions and an open alarm. The list test checks which entries are listed and
 * deletes through the confirmation dialog; the status detail checks its fields and the read flag;
 * the map detail reads GoogleMap's private fields by reflection to check markers, camera and the
 * click listener.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.pridetia.espy.AppTest;
import com.pridetia.espy.R;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screens, opened from the main list's history button. */
public class HistoryTest extends AppTest {

    /**
     * Set by storeHistory so tests can refresh the rows after the screens change them.
     */
    DeviceRecord device;
    SystemSmsStatusRecord status;
    SystemSmsAlarmRecord alarm;

    /**
     * Battery -2 is the parser's low code and read 0 makes the status unread; the stopped alarm
     * ends 1 h 1 min 1 s after it starts. Both positions belong to the stopped alarm, and the open
     * alarm has none.
     */
    private void storeHistory() {
        device = storeDevice("+393401112222", "Tracker");
        status = dsl.newRecord(Tables.SYSTEM_SMS_STATUS);
        status.setIdDevice(device.getIdDevice());
        status.setIncSmsTime("2026-12-10 08:00:00.000");
        status.setPeriodic(1);
        status.setImei("123456789012345");
        status.setBatt_1(-2);
        status.setBattTagLow(1);
        status.setN_1("+393331234567");
        status.setN_1Call(1);
        status.setN_2("");
        status.setN_2Call(0);
        status.setN_3Call(0);
        status.setNTag(2);
        status.setRead(0);
        status.store();
        alarm = storeAlarm(device, "stopped", 1, "2026-12-11 09:00:00.000");
        alarm.setStoppedAt("2026-12-11 10:01:01.000");
        alarm.store();
        storeAlarm(device, "open", 0, "2026-12-12 09:00:00.000");
        position("stopped", 45.65f, 13.77f);
        position("stopped", 45.70f, 13.73f);
    }

    private void position(String uuid, float lat, float lon) {
        SystemSmsAlarmPositionRecord p = dsl.newRecord(Tables.SYSTEM_SMS_ALARM_POSITION);
        p.setUuidAlarm(uuid);
        p.setIdDevice(device.getIdDevice());
        p.setIncSmsTime("2026-12-11 09:10:00.000");
        p.setLat(lat);
        p.setLon(lon);
        p.setBatt_1(50);
        p.store();
    }

    /**
     * Opens the main list, presses history on the first device row and builds HistoryActivity from
     * the intent that press started.
     */
    private HistoryActivity openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 1).findViewById(R.id.imageButtonHistory).performClick();
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Asks the adapter for a fresh view of row i rather than a displayed child, so it works even
     * when the list has not been laid out.
     */
    private static View historyRow(HistoryActivity history, int i) {
        ListView list = history.findViewById(R.id.record_list);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsStatusAndStoppedAlarmsNewestFirstAndDeletesAfterConfirming() {
        storeHistory();
        HistoryActivity history = openHistory();

        ListView list = history.findViewById(R.id.record_list);
        // Only the status and the stopped alarm are listed, the newer alarm first; the open alarm
        // is left out, and times lose their milliseconds.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-12-11 09:00:00", text(historyRow(history, 0), R.id.historyDateTime));
        assertEquals(history.getString(R.string.alert_message), text(historyRow(history, 0), R.id.historyText));
        // The unread status shows a badge.
        assertEquals(View.VISIBLE, historyRow(history, 1).findViewById(R.id.badgeCounterHistory).getVisibility());

        // Answering No keeps the status; Yes deletes it and the list shrinks to one entry.
        historyRow(history, 1).findViewById(R.id.historyBtnDelete).performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
        historyRow(history, 1).findViewById(R.id.historyBtnDelete).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
        assertEquals(1, ((ListView) history.findViewById(R.id.record_list)).getAdapter().getCount());

        // Deleting the stopped alarm also removes its positions; the remaining alarm row is the
        // open one, which the list doesn't show, so the empty message appears.
        historyRow(history, 0).findViewById(R.id.historyBtnDelete).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM_POSITION));
        assertEquals(history.getString(R.string.no_records), findNoRecords(history));
    }

    @Test
    public void statusDetailShowsTheMessageAndMarksItRead() {
        storeHistory();
        HistoryActivity history = openHistory();
        historyRow(history, 1).findViewById(R.id.historyBtnDetail).performClick();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();

        // Date only, Si for periodic, the low string for battery -2, " C" after a number with its
        // call flag, and the empty string for a blank N2.
        assertEquals("2026-12-10", text(detail.getWindow().getDecorView(), R.id.status_current_date));
        assertEquals("Si", text(detail.getWindow().getDecorView(), R.id.status_periodic));
        assertEquals(detail.getString(R.string.low), text(detail.getWindow().getDecorView(), R.id.status_batt_1));
        assertEquals("+393331234567 C", text(detail.getWindow().getDecorView(), R.id.status_n_1));
        assertEquals(detail.getString(R.string.empty), text(detail.getWindow().getDecorView(), R.id.status_n_2));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.status_n_tag));
        // Opening the detail marks the status read, and the list row drops its badge.
        status.refresh();
        assertEquals(Integer.valueOf(1), status.getRead());
        assertEquals(View.GONE, historyRow(history, 1).findViewById(R.id.badgeCounterHistory).getVisibility());
    }

    @Test
    public void alarmMapDetailShowsTimesPointsAndMarkers() throws Exception {
        storeHistory();
        HistoryActivity history = openHistory();
        historyRow(history, 0).findViewById(R.id.historyBtnMap).performClick();
        HistoryMapDetailActivity detail = Robolectric.buildActivity(HistoryMapDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        idle(0);

        View root = detail.getWindow().getDecorView();
        // Elapsed is end minus start, 10:01:01 − 09:00:00 = 01:01:01, and the point total counts
        // the alarm's two positions.
        assertEquals("2026-12-11 09:00:00", text(root, R.id.alert_start_at));
        assertEquals("2026-12-11 10:01:01", text(root, R.id.alert_end_at));
        assertEquals("01:01:01", text(root, R.id.alert_elapsed));
        assertEquals("2", text(root, R.id.alert_tot_points));
        GoogleMap map = (GoogleMap) field(HistoryMapDetailActivity.class, "mMap").get(detail);
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(GoogleMap.class, "markers").get(map);
        assertEquals(2, markers.size());
        // The second marker gets z-index 99999, and the camera latitude lies midway between the
        // points: (45.65 + 45.70) / 2 = 45.675.
        assertEquals(99999f, markers.get(1).getZIndex(), 0);
        assertEquals(45.675, map.getCameraPosition().target.latitude, 1e-4);

        ((GoogleMap.OnMarkerClickListener) field(GoogleMap.class, "onMarkerClickListener").get(map)).onMarkerClick(markers.get(0));
        idle(0);
        Dialog marker = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals("Pos. N.: 1/2", ((TextView) marker.findViewById(R.id.detail_index)).getText().toString());

        // The map type button opens a list dialog, where item 1 selects the hybrid type.
        detail.findViewById(R.id.mapTypeButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses; setAccessible opens
     * private fields for reading.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Presses the given button of the most recent AlertDialog, then idles so the work that click
     * triggers can run.
     */
    private static void answerLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(0);
    }

    /**
     * Reads the first child of the activity's root layout, where the empty history shows its
     * message.
     */
    private static String findNoRecords(HistoryActivity history) {
        android.view.ViewGroup content = history.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) content.getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }
}
