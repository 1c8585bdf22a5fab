/*
 * Asks the user to confirm stopping an alarm or test alarm and, on confirm, sends the device an
 * SMS of the form Stop followed by stop_n, stores it in the sent-SMS provider and marks the
 * matching SYSTEM_SMS_ALARM row stopped. The uuid, device, stop count and test flag come from
 * static fields set by newInstance and read later by onCreateDialog and the shared listener. A
 * missing device number, or a null uuid or zero stop_n, shows a warning instead of sending. When
 * the row is found, GMapActivity.stopAlarm receives a bundle with the STOP_ALARM command, the uuid
 * and stop_n.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pridetia.espy.BuildConfig;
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

public class DialogStopAlarm extends DialogFragment {

    /**
     * Written only by newInstance and class-wide, so the latest call's values apply to whichever
     * instance is showing.
     */
    private static Context ctx;
    private static String uuid_alarm;
    private static DeviceRecord deviceRecord;
    private static int stop_n;
    private static boolean is_test_alarm;

    Button btnStopSend, btnStopCancel;

    /**
     * Opened only on confirm and nulled after each close, so the null checks in catch and finally
     * skip a connection already closed.
     */
    private Connection connection;
    private DSLContext dsl;

    /**
     * Keeps the arguments statically; the fragment cannot be cancelled by back or outside touches.
     */
    public static DialogStopAlarm newInstance(String uuid_alarm, DeviceRecord deviceRecord, int stop_n, boolean is_test_alarm) {

        DialogStopAlarm.uuid_alarm = uuid_alarm;
        DialogStopAlarm.deviceRecord = deviceRecord;
        DialogStopAlarm.stop_n = stop_n;
        DialogStopAlarm.is_test_alarm = is_test_alarm;

        DialogStopAlarm dialogFragment = new DialogStopAlarm();
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_stop_alarm, null);
        return contentView;
    }

    /**
     * Commits with commitAllowingStateLoss so it can be added after state is saved; an
     * IllegalStateException is swallowed and nothing is shown.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction(); //manager = getFragmentManager()
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = getContentView();
        // Kept in the static ctx for the listener, which needs it for resources and the database.
        ctx = getActivity().getApplicationContext();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Only the title depends on is_test_alarm; the confirm path is the same for tests and real
        // alarms.
        if (!is_test_alarm)
            dialog.setTitle(getString(R.string.stop_alarm_message));
        else
            dialog.setTitle(getString(R.string.stop_alarm_test_message));


        btnStopSend = (Button) contentView.findViewById(R.id.btn_stop_send);
        // Confirm and cancel share one listener and are told apart by view id.
        btnStopSend.setOnClickListener(btnListener);

        btnStopCancel = (Button) contentView.findViewById(R.id.btn_stop_cancel);
        btnStopCancel.setOnClickListener(btnListener);

        dialog.setView(contentView);
        android.app.Dialog dialogInstance = dialog.create();

        return dialogInstance;

    }


    /**
     * Only btn_stop_send does work; every path, cancel included, ends at the final dismiss().
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (v.getId() == R.id.btn_stop_send) {

                // Without a device, or one whose number is null or empty, nothing is sent and a
                // warning replaces this dialog.
                if (deviceRecord == null
                        || deviceRecord.getDeviceCnumber() == null
                        || deviceRecord.getDeviceCnumber().equals("")) {

                    dismiss();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(ctx.getResources().getString(R.string.warning));
                    // The no_device_addedd format is filled with BuildConfig.APP_NAME.
                    dialog.setMessage(String.format(
                            ctx.getResources().getString(R.string.no_device_addedd).toString(),
                            BuildConfig.APP_NAME
                            ));
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setNeutralButton("Ok", null);
                    dialog.show();


                } else {

                    // A null uuid or zero stop_n counts as no alarm; no SMS is sent and no row is
                    // touched.
                    if (uuid_alarm == null
                            || stop_n == 0) {

                        dismiss();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(ctx.getResources().getString(R.string.warning));
                        dialog.setMessage(ctx.getResources().getString(R.string.no_alarm_detected));
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.setNeutralButton("Ok", null);
                        dialog.show();

                    } else {

                        // For stop_n 3 the text is Stop3, with no space.
                        String message = "Stop" + String.valueOf(stop_n);

                        // send sms
                        SmsManager smsmgr = SmsManager.getDefault();
                        // Sent before the database work, so a SQL failure below does not hold it
                        // back.
                        smsmgr.sendTextMessage(deviceRecord.getDeviceCnumber(), null,
                                message, null, null);
                        // save sms
                        ContentValues smsValues = new ContentValues();
                        smsValues.put("address", deviceRecord.getDeviceCnumber());
                        smsValues.put("body", message);
                        // Stores the sent text in the sent-SMS provider with the same address and
                        // body, so it shows in the phone's history.
                        getActivity().getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), smsValues);

                        try {

                            connection = DAO.getInstance(ctx).getConnection();
                            dsl = DSL.using(connection, SQLDialect.SQLITE);

                            // fetchOne yields null when no row has this uuid_alarm; the SMS has
                            // already gone out, but nothing is stored and GMapActivity gets no
                            // stop.
                            SystemSmsAlarmRecord systemSmsAlarmRecord =
                                    dsl.selectFrom(Tables.SYSTEM_SMS_ALARM)
                                            .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.equal(uuid_alarm))
                                            .fetchOne();

                            if (systemSmsAlarmRecord != null) {
                                // The row is flagged stopped with the current time in the SQLite
                                // date format from Utils, then written back with store().
                                systemSmsAlarmRecord.setStopped(1);
                                systemSmsAlarmRecord.setStoppedAt(Utils.DateTime.getSQLiteDateFromNow());
                                systemSmsAlarmRecord.store();

                                // The Intent only carries the extras bundle (command STOP_ALARM,
                                // uuid and stop_n) handed to GMapActivity.stopAlarm; it is never
                                // started.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.putExtra("command", "STOP_ALARM");
                                intent.putExtra("uuid_alarm", uuid_alarm);
                                intent.putExtra("stop_n", stop_n);
                                GMapActivity.stopAlarm(intent.getExtras());

                            }

                            // Closing and nulling here leaves finally nothing to do on success.
                            connection.close();
                            connection = null;

                        } catch (SQLException e) {
                            // A SQL failure is only printed; the dialog still dismisses normally.
                            e.printStackTrace();
                            if (connection != null) {
                                try {
                                    connection.close();
                                    connection = null;
                                } catch (SQLException e1) {
                                }
                            }
                        } finally {
                            // Closes the connection if an unchecked exception skipped both earlier
                            // closes.
                            if (connection != null) {
                                try {
                                    connection.close();
                                    connection = null;
                                } catch (SQLException e) {
                                }
                            }
                        }


                    }

                }

            }


            // Reached after every branch, and the only handling btn_stop_cancel gets.
            dismiss();

        }
    };


}
