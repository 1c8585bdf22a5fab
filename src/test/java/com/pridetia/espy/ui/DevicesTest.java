/*
 * Drives the device screens under Robolectric against the test database, as a user would: the add
 * wizard from the main list through its five pages, editing, deleting through the confirmation
 * dialog, the test flow and the row of a device with an open alarm. Outgoing SMS are read back
 * with lastSentSms and device replies injected with receiveSms. Wizard pages 3 and 4 are reached
 * only after such a reply.
 */
package com.pridetia.espy.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridetia.espy.AppTest;
import com.pridetia.espy.R;
import com.pridetia.espy.background_service.BackgroundSoundService;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing, deleting and testing a device from the main list, as a user does. */
public class DevicesTest extends AppTest {

    /**
     * This phone's own number: the wizard requires it among the device's contacts, and it appears
     * in the configuration SMS.
     */
    static final String THIS_PHONE = "+393331234567";

    @Test
    public void addDeviceWizardRunsFromNoticeToConfirmation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bootService();
        // Row 0 of the main list is the add-new-device entry; device rows follow it.
        row(main, 0).findViewById(R.id.imageButtonAdd).performClick();
        AddNewDeviceActivity wizard = Robolectric.buildActivity(AddNewDeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = wizard.findViewById(R.id.viewPagerVertical);

        assertEquals(0, pager.getCurrentItem());
        // Page 0 is the notice: submitting it switches the notice preference off and moves to page
        // 1.
        click(wizard, R.id.btn_submit_0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appOptimizationNoticeEnabled", true));
        assertEquals(1, pager.getCurrentItem());

        // Page 1 wants this phone's number: empty gives the mandatory-field error, and "33a#x" is
        // refused without leaving the page.
        type(wizard, R.id.this_cnumber, "");
        click(wizard, R.id.btn_submit_1);
        assertEquals(wizard.getString(R.string.mandatory_field), error(wizard, R.id.this_cnumber));
        type(wizard, R.id.this_cnumber, "33a#x");
        click(wizard, R.id.btn_submit_1);
        assertEquals(1, pager.getCurrentItem());
        type(wizard, R.id.this_cnumber, THIS_PHONE);
        click(wizard, R.id.btn_submit_1);
        assertEquals(THIS_PHONE, PreferenceManager.getDefaultSharedPreferences(app).getString("this_mobile_number", null));
        assertEquals(2, pager.getCurrentItem());

        // A device with the same number and name already exists, so page 2 flags both fields.
        storeDevice("+393409999999", "Taken");
        type(wizard, R.id.device_cnumber, "+393409999999");
        type(wizard, R.id.device_name, "Taken");
        click(wizard, R.id.btn_submit_2);
        assertNotNull(error(wizard, R.id.device_cnumber));
        assertNotNull(error(wizard, R.id.device_name));
        type(wizard, R.id.device_cnumber, "+393401112222");
        type(wizard, R.id.device_name, "Tracker");
        wizard.findViewById(R.id.btn_submit_2).performClick();
        // Saving the new device stores its row and sends it an Nx SMS carrying this phone's
        // number.
        assertEquals("+393401112222: Nx " + THIS_PHONE, lastSentSms());
        DeviceRecord device = dsl.fetchOne(Tables.DEVICE, Tables.DEVICE.DEVICE_NAME.eq("Tracker"));
        assertEquals("+393401112222", device.getDeviceCnumber());

        // The device's status reply moves the wizard to page 3, fills its fields and stores the
        // IMEI and N1 call flag on the device; since the reply's N2 is empty, this phone's number
        // is proposed there.
        receiveSms("+393401112222", "BomaSat -stato/status BATT: 66% N1 +393335550000 C N2 N3 nTag 2 IMEI 123456789012345");
        assertEquals(3, pager.getCurrentItem());
        assertEquals("IMEI: 123456789012345", text(wizard, R.id.sms_conf_device_imei));
        assertEquals("+393335550000", text(wizard, R.id.sms_conf_n_1));
        assertEquals(THIS_PHONE, text(wizard, R.id.sms_conf_n_2));
        assertTrue(((CompoundButton) wizard.findViewById(R.id.sms_conf_n_1_call)).isChecked());
        device.refresh();
        assertEquals("123456789012345", device.getImei());
        assertEquals(Integer.valueOf(1), device.getN_1Call());

        // With this phone's number in no slot, submit is refused with an error on n_1 and no new
        // SMS goes out.
        type(wizard, R.id.sms_conf_n_2, "");
        click(wizard, R.id.btn_submit_3);
        assertEquals(THIS_PHONE + " non è presente nei contatti!", error(wizard, R.id.sms_conf_n_1));
        assertEquals("+393401112222: Nx " + THIS_PHONE, lastSentSms());
        // Once the number sits in N3 the contacts are sent; the empty N2 leaves two spaces before
        // N3.
        type(wizard, R.id.sms_conf_n_3, THIS_PHONE);
        wizard.findViewById(R.id.btn_submit_3).performClick();
        assertEquals("+393401112222: N1 +393335550000 C N2  N3 " + THIS_PHONE, lastSentSms());

        // The device's next status reply confirms the contacts and opens page 4, where BATT ok is
        // shown with the ok string.
        receiveSms("+393401112222", "BomaSat -stato/status BATT ok N1 +393335550000 C N2 N3 " + THIS_PHONE + " nTag 2 IMEI 123456789012345");
        assertEquals(4, pager.getCurrentItem());
        assertTrue(text(wizard, R.id.confirm_batt_1).endsWith(wizard.getString(R.string.ok)));
        // Paging back to 0 and returning checks that pages are rebuilt with their layouts.
        pager.setCurrentItem(0);
        assertNotNull(wizard.findViewById(R.id.layout_step_0));
        pager.setCurrentItem(4);
        device.refresh();
        assertEquals(THIS_PHONE, device.getN_3());

        // The last submit finishes the wizard and reopens the main list, which now shows the add
        // row and both devices.
        click(wizard, R.id.btn_submit_4);
        assertTrue(wizard.isFinishing());
        Intent back = shadowOf(wizard).getNextStartedActivity();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(Arrays.asList(list.getString(R.string.add_new_device), "Taken +393409999999", "Tracker +393401112222"), rows(list));
    }

    @Test
    public void editKeepsTheDevicesOwnNumberAndNameAndUpdatesTheRow() {
        storeDevice("+393401112222", "Tracker");
        // With the notice already off and this phone's number saved, the edit wizard opens on page
        // 1 with both numbers filled in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("appOptimizationNoticeEnabled", false)
                .putString("this_mobile_number", THIS_PHONE).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 1).findViewById(R.id.imageButtonEdit).performClick();
        AddNewDeviceActivity wizard = Robolectric.buildActivity(AddNewDeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.viewPagerVertical)).getCurrentItem());
        assertEquals(THIS_PHONE, text(wizard, R.id.this_cnumber));
        assertEquals("+393401112222", text(wizard, R.id.device_cnumber));
        click(wizard, R.id.btn_submit_1);
        // Only the name's case changes; the device's own number and name must not count as
        // duplicates of itself, and no second row appears.
        type(wizard, R.id.device_name, "TRACKER");
        wizard.findViewById(R.id.btn_submit_2).performClick();

        assertNull(error(wizard, R.id.device_cnumber));
        assertNull(error(wizard, R.id.device_name));
        assertEquals("TRACKER", dsl.fetchOne(Tables.DEVICE).getDeviceName());
        assertEquals(1, dsl.fetchCount(Tables.DEVICE));
    }

    @Test
    public void deleteRemovesTheDeviceWithAllItsRowsAndCancelKeepsIt() throws Exception {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        device.setImei("123456789012345");
        device.store();
        // The device owns an alarm row and a status row, which deletion must remove too.
        storeAlarm(device, "a", 1, null);
        SystemSmsStatusRecord status = dsl.newRecord(Tables.SYSTEM_SMS_STATUS);
        status.setIdDevice(device.getIdDevice());
        status.store();
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = list.get();

        Dialog dialog = openDeleteDialog(main);
        assertEquals("IMEI: 123456789012345", ((TextView) dialog.findViewById(R.id.delete_imei)).getText().toString());
        // Cancel closes the dialog and leaves the device in place.
        dialog.findViewById(R.id.btn_cancel_delete_device).performClick();
        idle(0);
        assertEquals(1, dsl.fetchCount(Tables.DEVICE));

        // The dialog outlives the process: Android restores it in a new one, without static state.
        openDeleteDialog(main);
        Bundle saved = new Bundle();
        list.pause().saveInstanceState(saved).stop().destroy();
        // Clearing the dialog's static deviceRecord makes the restored dialog depend on its saved
        // state alone.
        setStatic(DialogDeleteDevice.class, "deviceRecord", null);
        // setup(saved) rebuilds the activity from the bundle, and the fragment manager brings the
        // dialog back under the empty tag.
        main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle(0);
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.btn_delete_device).performClick();
        idle(0);
        // Confirming removes the device along with its alarm and status rows, and the list keeps
        // only the add row.
        assertEquals(0, dsl.fetchCount(Tables.DEVICE));
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_ALARM));
        assertEquals(0, dsl.fetchCount(Tables.SYSTEM_SMS_STATUS));
        assertEquals(Arrays.asList(main.getString(R.string.add_new_device)), rows(main));
    }

    @Test
    public void testButtonNeedsAContactThenSendsTestAndOpensTheMap() {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without any contact number, the test button shows DialogNoContacts and starts no
        // activity.
        row(main, 1).findViewById(R.id.imageButtonTest).performClick();
        idle(0);
        assertTrue(main.getFragmentManager().findFragmentByTag("") instanceof DialogNoContacts);
        assertNull(shadowOf(main).getNextStartedActivity());

        device.setN_1(THIS_PHONE);
        device.store();
        // refreshView rebuilds the list so the row sees the new N_1.
        MainActivity.refreshView();
        row(main, 1).findViewById(R.id.imageButtonTest).performClick();
        TestDeviceActivity test = Robolectric.buildActivity(TestDeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Starting the test moves to step 1; a jump to step 3 is held at 1, while going back to
        // step 0 works.
        click(test, R.id.btn_test_start);
        ViewPager steps = test.findViewById(R.id.view_pager_test);
        assertEquals(1, steps.getCurrentItem());
        steps.setCurrentItem(3);
        assertEquals(1, steps.getCurrentItem());
        steps.setCurrentItem(0);
        assertNotNull(test.findViewById(R.id.test_step_1));
        steps.setCurrentItem(1);
        click(test, R.id.btn_test_send_sms);

        // The send button texts "test" to the device and opens the map with the device record as a
        // serializable extra.
        assertEquals("+393401112222: test", lastSentSms());
        Intent map = shadowOf(test).getNextStartedActivity();
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(device.getIdDevice(), ((DeviceRecord) map.getSerializableExtra("device_record")).getIdDevice());
    }

    @Test
    public void openAlarmShowsBadgesLocksButtonsAndMuteDrivesTheSound() {
        DeviceRecord device = storeDevice("+393401112222", "Tracker");
        // An open alarm stamped now, with the test flag set; at startup the main list starts the
        // sound service for it.
        SystemSmsAlarmRecord alarm = storeAlarm(device, "open", 0, Utils.DateTime.getSQLiteDateFromNow());
        alarm.setAlarmTest(1);
        alarm.store();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(startedServices().contains("BackgroundSoundService"));

        View row = row(main, 1);
        // The row shows the open-alarm badge and disables its test and delete buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.badgeMap).getVisibility());
        assertEquals(R.drawable.alarm_o, shadowOf(((ImageView) row.findViewById(R.id.badgeMap)).getDrawable()).getCreatedFromResId());
        assertFalse(row.findViewById(R.id.imageButtonTest).isEnabled());
        assertFalse(row.findViewById(R.id.imageButtonDelete).isEnabled());

        ImageButton mute = row.findViewById(R.id.mute_alarm_main);
        // Mute stores muted 1 and stops the sound service; a second press stores 0 and starts it
        // again.
        mute.performClick();
        alarm.refresh();
        assertEquals(Integer.valueOf(1), alarm.getMuted());
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        mute.performClick();
        alarm.refresh();
        assertEquals(Integer.valueOf(0), alarm.getMuted());
        assertEquals(Arrays.asList("BackgroundSoundService"), startedServices());

        // With audio alarms turned off in the preferences, a refresh no longer starts the service
        // and the mute button shows the sound-disabled icon.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_audio_alarm", false).apply();
        MainActivity.refreshView();
        assertFalse(startedServices().contains("BackgroundSoundService"));
        assertEquals(R.drawable.sound_disabled, shadowOf(((ImageView) row(main, 1).findViewById(R.id.mute_alarm_main)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Clicks delete on the first device row, idles so the dialog fragment is attached, and returns
     * its dialog, which is shown under the empty tag.
     */
    private Dialog openDeleteDialog(MainActivity main) {
        row(main, 1).findViewById(R.id.imageButtonDelete).performClick();
        idle(0);
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    /**
     * Unlike a bare performClick, follows the click with idle(1000), so work the click schedules
     * can run before assertions.
     */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error text, or null when no error is set.
     */
    static String error(android.app.Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
