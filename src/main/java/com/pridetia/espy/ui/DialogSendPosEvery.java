/*
 * Lets the user pick a position interval from 1 to 99 minutes and sends it to the device as an SMS
 * whose body is just the number. newInstance stores the device, the current interval and stop_n in
 * static fields that onCreateDialog and the shared click listener read later. Sending needs a
 * device with a non-empty number and a nonzero stop_n; otherwise a warning dialog replaces this
 * one. A sent value is also written to the sent-SMS provider and passed to
 * GMapActivity.setPositionMin.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;

import java.sql.Connection;

import org.jooq.DSLContext;

public class DialogSendPosEvery extends DialogFragment {


    /**
     * Set only by newInstance and class-wide, so the latest call's values apply to whichever
     * instance builds its dialog.
     */
    private static Context ctx;
    private static DeviceRecord deviceRecord;
    private static int position_min;
    private static int stop_n;

    NumberPicker numberPicker;
    Button btnSend, btnCancel;

    private Connection connection;
    private DSLContext dsl;


    /**
     * Stores the arguments statically and returns a fragment that back presses and outside touches
     * cannot cancel.
     */
    public static DialogSendPosEvery newInstance(DeviceRecord deviceRecord, int position_min, int stop_n) {
        DialogSendPosEvery.deviceRecord = deviceRecord;
        DialogSendPosEvery.position_min = position_min;
        DialogSendPosEvery.stop_n = stop_n;

        DialogSendPosEvery dialogFragment = new DialogSendPosEvery();
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_send_pos_every, null);
        return contentView;
    }

    /**
     * Commits with commitAllowingStateLoss; an IllegalStateException is swallowed and the dialog
     * is then not shown.
     */
    public void show (FragmentManager manager, String tag) {
        try {

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {}
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = getContentView();
        // Kept statically for the listener, which builds warning texts after this method returns.
        ctx = getActivity().getApplicationContext();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(getString(R.string.receive_pos_every_min));

        numberPicker = (NumberPicker)contentView.findViewById(R.id.spinner_minutes);
        // The range 1 to 99 is set before position_min so the starting value is placed within it.
        numberPicker.setMaxValue(99);
        numberPicker.setMinValue(1);
        numberPicker.setValue(position_min);

        btnSend = (Button)contentView.findViewById(R.id.btn_send);
        // Send and cancel share one listener and are told apart by view id.
        btnSend.setOnClickListener(btnListener);

        btnCancel = (Button)contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(btnListener);

        dialog.setView(contentView);
        android.app.Dialog dialogInstance = dialog.create();

        return dialogInstance;



    }


    /**
     * Only btn_send does work here; every path, cancel included, ends at the final dismiss().
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {



            if (v.getId() == R.id.btn_send) {

                // With no device, or one without a number, a warning is shown and nothing is sent.
                if (deviceRecord == null
                        || deviceRecord.getDeviceCnumber() == null
                        || deviceRecord.getDeviceCnumber().equals("")) {

                    // Dismissed first so the warning takes this dialog's place; the dismiss at the
                    // end then runs again.
                    dismiss();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(ctx.getResources().getString(R.string.warning));
                    // The no_device_addedd format is filled with BuildConfig.APP_NAME.
                    dialog.setMessage(String.format(ctx.getResources().getString(R.string.no_device_addedd), BuildConfig.APP_NAME));
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setNeutralButton("Ok", null);
                    dialog.show();



                } else {

                    // A stop_n of zero is treated as no alarm, so no interval is sent and a
                    // no-alarm warning appears instead.
                    if (stop_n == 0) {
                        dismiss();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(ctx.getResources().getString(R.string.warning));
                        dialog.setMessage(ctx.getResources().getString(R.string.no_alarm_detected));
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.setNeutralButton("Ok", null);
                        dialog.show();

                    } else {

                        // Reads the picked value; for 10 the device gets the SMS body "10" and
                        // setPositionMin receives 10.
                        int min = DialogSendPosEvery.this.numberPicker.getValue();
                        SmsManager smsmgr = SmsManager.getDefault();
                        smsmgr.sendTextMessage(deviceRecord.getDeviceCnumber(), null,
                                String.valueOf(min), null, null);

                        // Stores the sent text in the sent-SMS provider with the same address and
                        // body, so it shows in the phone's history.
                        ContentValues smsValues = new ContentValues();
                        smsValues.put("address", deviceRecord.getDeviceCnumber());
                        smsValues.put("body", String.valueOf(min));
                        getActivity().getApplicationContext().getContentResolver().insert(Uri.parse("content://sms/sent"), smsValues);

                        // Runs right after sending, without waiting for any delivery report.
                        GMapActivity.setPositionMin(min);

                    }




                }

            }

            // Reached after every branch, and the only handling btn_cancel gets.
            dismiss();

        }
    };


}
