/*
 * Shows a non-cancelable spinner dialog announcing an incoming alarm or test alarm. It is built
 * from values that newInstance stores in static fields before the fragment exists, so
 * onCreateDialog and the button handler read whatever the latest newInstance call stored. The
 * message lists the date and time split from inc_sms_time, a GPS line, a tag-signal line and, when
 * stop_n is positive, the stop command number. The positive button either sends the default
 * interval SMS to the device and records it in the sent-SMS provider, or, for a failed test, marks
 * the alarm stopped in SYSTEM_SMS_ALARM and opens TestDeviceActivity; both paths end in
 * dismissDialog.
 */
package com.pridetia.espy.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class DialogNewAlarm extends DialogFragment {


    /**
     * Minutes sent as the SMS body by the positive button of a real alarm, also shown in its label
     * and passed to GMapActivity.setPositionMin; with 5 the device receives the text "5".
     */
    private static final int DEFAULT_SEND_EVERY_MIN = 5;

    private ProgressDialog progressDialog;
    /**
     * Application context captured in onCreateDialog and reused by the click handler, which runs
     * later, to open the database connection and start the test activity.
     */
    private static Context ctx;
    /**
     * These statics are written only by newInstance and read by onCreateDialog and the click
     * handler; being class-wide, a second newInstance call before the first dialog is built
     * replaces the first call's values.
     */
    private static String inc_sms_time;
    private static String uuid_alarm;
    private static DeviceRecord deviceRecord;
    private static SmsManager smsManager;
    private static boolean is_test_alarm;
    private static boolean is_tag_signal_ok;
    private static boolean is_gps_low_signal;
    private static int stop_n;
    /**
     * Opened only in the failed-test branch and set back to null after each close, so the null
     * checks in catch and finally skip a connection already closed.
     */
    private Connection connection;
    private DSLContext dsl;


    /**
     * Keeps every argument in static fields rather than fragment arguments and takes the default
     * SmsManager; the returned fragment cannot be cancelled by back or outside touches.
     */
    public static DialogNewAlarm newInstance(String inc_sms_time, String uuid_alarm, DeviceRecord deviceRecord,
                                             boolean is_test_alarm, boolean is_tag_signal_ok, boolean is_gps_low_signal, int stop_n) {

        smsManager  = SmsManager.getDefault();
        DialogNewAlarm.inc_sms_time = inc_sms_time;
        DialogNewAlarm.uuid_alarm = uuid_alarm;
        DialogNewAlarm.deviceRecord = deviceRecord;
        DialogNewAlarm.is_test_alarm = is_test_alarm;
        DialogNewAlarm.is_tag_signal_ok = is_tag_signal_ok;
        DialogNewAlarm.is_gps_low_signal = is_gps_low_signal;
        DialogNewAlarm.stop_n = stop_n;

        DialogNewAlarm dialogFragment = new DialogNewAlarm();
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * Commits with commitAllowingStateLoss so the dialog can still be added after the activity
     * saved its state; an IllegalStateException is swallowed and the dialog is then not shown.
     */
    public void show(FragmentManager manager, String tag) {
        try {

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {}
    }

    // creare e ritornare un'istanza di dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Kept in the static ctx because the button listener runs after this method returns.
        ctx = getActivity().getApplicationContext();

        String infoDateTime;


        // The Utils.DateTime helpers split inc_sms_time into a date line and a time line, each
        // ended with CRLF.
        infoDateTime = getString(R.string.current_date) + ": " +
                Utils.DateTime.extractDate(inc_sms_time) + "\r\n";
        infoDateTime += getString(R.string.current_time) + ": " +
                Utils.DateTime.extractTime(inc_sms_time) + "\r\n";

        // A ProgressDialog with the fragment's theme, used for its indeterminate spinner.
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
        if (!is_test_alarm)
            progressDialog.setTitle(getString(R.string.new_alarm_received));
        else
            progressDialog.setTitle(getString(R.string.new_test_received));
        // Outside touches and back are both blocked, matching setCancelable(false) on the
        // fragment, so the positive button is the only way to close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        StringBuilder message = new StringBuilder();
        message.append(infoDateTime);


        // GPS line: either that the position is being searched or that the signal is low.
        if (!is_gps_low_signal)
            message.append(getString(R.string.position_searching) + "\r\n");
        else
            message.append(getString(R.string.gps_low_signal) + "\r\n");

        // Tag-signal line, written as fixed text rather than a string resource.
        if (is_tag_signal_ok)
            message.append("Segnale Tag OK" + "\r\n");
        else
            message.append("Segnale Tag assente, ripetere il test" + "\r\n");


        // Shown only for a positive stop_n; zero or a negative value leaves the line out.
        if (stop_n > 0) {
            message.append(getString(R.string.stop_command) + ": " + String.valueOf(stop_n) + "\r\n");
        }

        progressDialog.setMessage(message.toString());

        // Real alarms get a label formatted from btn_ok_send_every_min with "5"; tests get a plain
        // Ok.
        String io_send = (!is_test_alarm) ? (String.format(getString(R.string.btn_ok_send_every_min),
                String.valueOf(DEFAULT_SEND_EVERY_MIN))) : "Ok";

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                io_send,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Runs first on every press, before any branch.
                        GMapActivity.setUserInteraction(true);

                        // If smsManager is null no branch runs and the dialog is only dismissed.
                        if (smsManager != null) {

                            if (is_test_alarm) {

                                // A test with a good tag signal does nothing beyond dismissal;
                                // only a failed tag test stops tracking and reopens the device
                                // test.
                                if (!is_tag_signal_ok) {

                                    try {

                                        //  qui si ferma inseguimento
                                        connection = DAO.getInstance(ctx).getConnection();
                                        dsl = DSL.using(connection, SQLDialect.SQLITE);

                                        // fetchOne yields null when no row has this uuid_alarm;
                                        // then nothing is stored and GMapActivity gets no stop.
                                        SystemSmsAlarmRecord systemSmsAlarmRecord =
                                                dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                                                        .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.equal(uuid_alarm))
                                                        .fetchOne();

                                        if (systemSmsAlarmRecord != null) {
                                            // The row is flagged stopped with the current time in
                                            // the SQLite date format from Utils, then written back
                                            // with store().
                                            systemSmsAlarmRecord.setStopped(1);
                                            systemSmsAlarmRecord.setStoppedAt(Utils.DateTime.getSQLiteDateFromNow());
                                            systemSmsAlarmRecord.store();

                                            // The Intent only carries the extras bundle (command
                                            // STOP_ALARM, the alarm uuid and stop_n) handed
                                            // straight to GMapActivity.stopAlarm; it is never
                                            // started.
                                            Intent intent = new Intent(Intent.ACTION_MAIN);
                                            intent.putExtra("command", "STOP_ALARM");
                                            intent.putExtra("uuid_alarm", uuid_alarm);
                                            intent.putExtra("stop_n", stop_n);
                                            GMapActivity.stopAlarm(intent.getExtras());

                                        }

                                        // Closing and nulling here leaves finally nothing to do on
                                        // success; if a SQL step threw first, catch and finally
                                        // close it.
                                        connection.close();
                                        connection = null;

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        if (connection != null) {
                                            try {
                                                connection.close();
                                                connection = null;
                                            } catch (SQLException e1) {
                                            }
                                        }
                                    } finally {
                                        if (connection != null) {
                                            try {
                                                connection.close();
                                                connection = null;
                                            } catch (SQLException e) {
                                            }
                                        }
                                    }

                                    // Starts whether or not the row was found or the database work
                                    // failed, with the device record as the device_record extra.
                                    Intent testIntent = new Intent(ctx,TestDeviceActivity.class);
                                    testIntent.putExtra("device_record",deviceRecord);
                                    startActivity(testIntent);

                                }

                            } else {

                                // default
                                smsManager.sendTextMessage(deviceRecord.getDeviceCnumber(), null, String.valueOf(DEFAULT_SEND_EVERY_MIN), null, null);


                                // The same body sent to the device is inserted into the sent-SMS
                                // provider with the device number as address, so the message
                                // appears in the phone's history.
                                ContentValues smsValues = new ContentValues();
                                smsValues.put("address", deviceRecord.getDeviceCnumber());
                                smsValues.put("body", String.valueOf(DEFAULT_SEND_EVERY_MIN));
                                getActivity().getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), smsValues);

                                // GMapActivity is told the interval just requested from the
                                // device, 5 minutes.
                                GMapActivity.setPositionMin(DEFAULT_SEND_EVERY_MIN);

                            }



                        }


                        // Reached on every press, after whichever branch ran.
                        dismissDialog();
                    }
                });

        return progressDialog;
    }




    /**
     * Dismisses and cancels the dialog when one exists, then clears GMapActivity's visibility flag
     * for this dialog.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
            getDialog().cancel();
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogNewAlarm dialogPrev = (DialogNewAlarm) getFragmentManager().findFragmentByTag("dismissDialogNewAlarm");
        if (dialogPrev != null) {
            ft.remove(dialogPrev);
        }

        ft.addToBackStack(null);

        // Cleared on every call, after the dialog is gone.
        GMapActivity.dialogNewAlarmVisibile = false;

    }










}
