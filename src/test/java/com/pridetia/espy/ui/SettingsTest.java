/*
 * Tests the settings screen opened from the main menu, and the CustomSeekBar helper. The tests use
 * no view ids inside the settings layout, so views walks it depth first and picks controls by type
 * and position. That ties each test to the order in which the screen adds its controls. Changes
 * are checked through the default SharedPreferences under their keys, and recreate checks that the
 * screen is rebuilt from them. The delete-all buttons are checked through their confirm dialogs
 * and table counts read with the inherited DSL.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pridetia.espy.AppTest;
import com.pridetia.espy.R;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.ui.helper.CustomSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from the main menu, and the labelled seek bar helper. */
public class SettingsTest extends AppTest {

    private ActivityController<SettingsActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The menu item starts SettingsActivity, and the started intent is replayed to build it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Collects matches depth first, a parent before its children, so indexes follow layout order.
     */
    private static <T extends View> List<T> views(ViewGroup root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child))
                found.add(type.cast(child));
            // Radio groups are not entered, so their radio buttons never shift the indexes of
            // other controls.
            if (child instanceof ViewGroup && !(child instanceof RadioGroup))
                found.addAll(views((ViewGroup) child, type));
        }
        return found;
    }

    private static LinearLayout layout(SettingsActivity settings) {
        return settings.findViewById(R.id.settings_layout);
    }

    @Test
    public void languageChoiceIsStoredAndRelabelsTheScreens() {
        SettingsActivity settings = openSettings().get();
        // TextView index 1 is the version label.
        assertEquals(settings.getString(R.string.version_number) + ": 1.0.3", views(layout(settings), TextView.class).get(1).getText().toString());
        RadioGroup languages = views(layout(settings), RadioGroup.class).get(0);

        // Radio id 1 stores English, finishes the screen, and a newly built main list shows
        // English row text.
        languages.check(1);

        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("preferred_lang", null));
        assertTrue(settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Add new device", rows(main).get(0));
    }

    @Test
    public void preferencesAreStoredUnderTheirKeys() {
        ActivityController<SettingsActivity> screen = openSettings();
        SettingsActivity settings = screen.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        Button numberButton = views(layout(settings), Button.class).get(0);
        numberButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) shadowOf(dialog).getView();
        // A number with letters and symbols is rejected: nothing is stored and the dialog stays
        // open.
        number.setText("12a#");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(prefs.getString("this_mobile_number", null));
        assertTrue(dialog.isShowing());
        number.setText("+393331234567");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("+393331234567", prefs.getString("this_mobile_number", null));

        CheckBox notice = views(layout(settings), CheckBox.class).get(0);
        assertTrue(notice.isChecked());
        notice.setChecked(false);
        assertFalse(prefs.getBoolean("appOptimizationNoticeEnabled", true));

        Switch audio = views(layout(settings), Switch.class).get(0);
        audio.setChecked(false);
        assertFalse(prefs.getBoolean("enable_audio_alarm", true));

        SeekBar zoom = views(layout(settings), SeekBar.class).get(0);
        // The zoom bar has a max of 7, and progress 3 is stored as 17f.
        assertEquals(7, zoom.getMax());
        zoom.setProgress(3);
        assertEquals(17f, prefs.getFloat("initialZoomLevel", 0), 0);

        RadioGroup precision = views(layout(settings), RadioGroup.class).get(1);
        // The precision group starts on its fourth button; checking id 1 stores 6.
        assertTrue(((RadioButton) precision.getChildAt(3)).isChecked());
        precision.check(1);
        assertEquals(6, prefs.getInt("resolveAddressPrecision", 0));

        CheckBox statusAge = views(layout(settings), CheckBox.class).get(1);
        RadioGroup statusDays = views(layout(settings), RadioGroup.class).get(2);
        // The day choices stay disabled until their checkbox is ticked.
        assertFalse(statusDays.getChildAt(0).isEnabled());
        statusAge.setChecked(true);
        assertTrue(prefs.getBoolean("deleteStatusMessagesEnabled", false));
        assertTrue(statusDays.getChildAt(0).isEnabled());
        // In the age groups the radio id is the stored value: 7 here and 90 for alerts.
        statusDays.check(7);
        assertEquals(7, prefs.getInt("deleteStatusMessagesOlderThanMs", 0));
        views(layout(settings), CheckBox.class).get(2).setChecked(true);
        views(layout(settings), RadioGroup.class).get(3).check(90);
        assertTrue(prefs.getBoolean("deleteAlertMessagesEnabled", false));
        assertEquals(90, prefs.getInt("deleteAlertMessagesOlderThanMs", 0));

        // Turned, the screen is built again from the stored choices, each group keeping its own.
        settings = screen.recreate().get();
        assertEquals(7, prefs.getInt("deleteStatusMessagesOlderThanMs", 0));
        assertEquals(90, prefs.getInt("deleteAlertMessagesOlderThanMs", 0));
        assertEquals(6, prefs.getInt("resolveAddressPrecision", 0));
        assertEquals("it", prefs.getString("preferred_lang", "it"));
        assertEquals(7, views(layout(settings), RadioGroup.class).get(2).getCheckedRadioButtonId());
        // The language group still has id 0 checked after the rebuild.
        assertEquals(0, views(layout(settings), RadioGroup.class).get(0).getCheckedRadioButtonId());
    }

    @Test
    public void deleteAllButtonsEmptyStatusesAndStoppedAlarmsAfterConfirming() {
        // One status row, plus one stopped and one open alarm, each with a position keyed by its
        // uuid.
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        SystemSmsStatusRecord status = dsl.newRecord(Tables.SYSTEM_SMS_STATUS);
        status.setIdDevice(device.getIdDevice());
        status.store();
        for (String uuid : new String[]{"stopped", "open"}) {
            storeAlarm(device, uuid, uuid.equals("stopped") ? 1 : 0, null);
            SystemSmsAlarmPositionRecord position = dsl.newRecord(Tables.SYSTEM_SMS_ALARM_POSITION);
            position.setUuidAlarm(uuid);
            position.store();
        }
        SettingsActivity settings = openSettings().get();
        List<Button> buttons = plainButtons(settings);

        // The questions are first in Italian, the default language; cancelling leaves the status
        // row in place.
        assertEquals("Eliminare tutti i messaggi di stato?", askAndCancel(buttons.get(1)));
        assertEquals("Eliminare tutti i messaggi di allarme fermati e le loro posizioni?", askAndCancel(buttons.get(2)));
        assertEquals(1, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
        buttons.get(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));

        buttons.get(2).performClick();
        // Confirming removes the stopped alarm and its position, and keeps the open one with its
        // position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("open"), dsl.select(Tables.SYSTEM_SMS_ALARM.UUID_ALARM).from(Tables.SYSTEM_SMS_ALARM).fetch(Tables.SYSTEM_SMS_ALARM.UUID_ALARM));
        assertEquals(Arrays.asList("open"), dsl.select(Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM).from(Tables.SYSTEM_SMS_ALARM_POSITION).fetch(Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM));

        // After switching to English, a newly opened screen asks the same questions in English.
        views(layout(settings), RadioGroup.class).get(0).check(1);
        buttons = plainButtons(openSettings().get());
        assertEquals("Delete all status messages?", askAndCancel(buttons.get(1)));
        assertEquals("Delete all stopped alert messages and their positions?", askAndCancel(buttons.get(2)));
    }

    private static List<Button> plainButtons(SettingsActivity settings) {
        List<Button> buttons = new ArrayList<>();
        for (Button button : views(layout(settings), Button.class))
            if (button.getClass() == Button.class)
                buttons.add(button);
        return buttons;
    }

    /** The question a delete-all button asks, answered with Cancel. */
    private static String askAndCancel(Button button) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so the cancelled dialog has closed before the next button is clicked.
        idle(0);
        return question;
    }

    @Test
    public void customSeekBarAddsLabelsAndReportsTouchHeight() {
        LinearLayout parent = new LinearLayout(app);
        CustomSeekBar bar = new CustomSeekBar(app, 0, 5, 0xFF00FFFF);
        // For the range 0 to 5, addSeekBar puts a bar with max 4 and a row of labels 1 to 5 into
        // the parent.
        bar.addSeekBar(parent);

        assertEquals(2, parent.getChildCount());
        assertEquals(4, ((SeekBar) parent.getChildAt(0)).getMax());
        LinearLayout labels = (LinearLayout) parent.getChildAt(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++)
            texts.add(((TextView) labels.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), texts);

        final List<String> events = new ArrayList<>();
        bar.setMax(100);
        // On a 200-pixel-tall bar with max 100, a touch at y 50 gives (200 - 50) / 200 = 75, so
        // progress counts from the bottom.
        bar.layout(0, 0, 40, 200);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                events.add("progress " + progress);
            }

            public void onStartTrackingTouch(SeekBar s) {
                events.add("start");
            }

            public void onStopTrackingTouch(SeekBar s) {
                events.add("stop");
            }
        });
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 50, 0));
        assertEquals(75, bar.getProgress());
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 50, 0));
        // The listener sees start, a single progress event and stop, in that order.
        assertEquals(Arrays.asList("start", "progress 75", "stop"), events);
    }
}
