/*
 * Asks the user to confirm removing one device and, on confirmation, deletes it from the SQLite
 * database with its alarm, alarm-position, status and raw SMS rows. newInstance stores the record
 * both in a static field and in the arguments, and onCreateDialog reads it back from the arguments
 * to show the name, number and IMEI. Both buttons share one listener, which tells them apart by
 * view id. The delete branch opens a connection through DAO, runs the deletes keyed on the device
 * id, closes the connection and asks MainActivity to refresh.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;

import java.sql.Connection;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class DialogDeleteDevice extends DialogFragment {
	/**
	 * Static, set by newInstance and again in onCreateDialog from the arguments, which Android
	 * keeps when it creates the dialog again in a new process. Every field is read from it there.
	 */
	private static DeviceRecord deviceRecord;
	
	TextView txtDeleteDeviceName;
	TextView txtDeleteDeviceCNumber;
	TextView txtDeleteDeviceIMEI;
	
	Button btnDeleteDevice;
	Button brnCancelDeleteDevice;
	
	private static Context ctx;
	
	private Connection connection;
	private DSLContext dsl;
	
	/**
	 * Marked non-cancelable, so only the two buttons close the dialog.
	 */
	public static DialogDeleteDevice newInstance(DeviceRecord rec) {
		deviceRecord = rec;
		
		DialogDeleteDevice dialog = new DialogDeleteDevice();
		Bundle args = new Bundle();
		args.putSerializable("device_record", rec);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		return dialog;
	}
	
	private View getContentView() {
	    return getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_device, null);
	  }

	@Override
	public void show (FragmentManager fm, String tag) {
	    // commitAllowingStateLoss lets the dialog be added after the activity has saved its state;
	    // if the transaction throws IllegalStateException, that is ignored and nothing is shown.
	    try {
	    	FragmentTransaction fragmentTransaction = fm.beginTransaction();
	    	fragmentTransaction.add(this, tag);
	    	fragmentTransaction.commitAllowingStateLoss();
	    }
	    catch (IllegalStateException e) {
	    }
	  }
	
	@Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getContentView();
		deviceRecord = (DeviceRecord) getArguments().getSerializable("device_record");
		
		ctx = getActivity().getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		builder.setTitle(getResources().getString(R.string.delete_device));
		
		txtDeleteDeviceName = (TextView)content.findViewById(R.id.delete_device_name);
		txtDeleteDeviceName.setText(getResources().getString(R.string.device_name) + ": " + deviceRecord.getDeviceName());
		
		txtDeleteDeviceCNumber = (TextView)content.findViewById(R.id.delete_device_cnumber);
		txtDeleteDeviceCNumber.setText(getResources().getString(R.string.device_number) + ": " + deviceRecord.getDeviceCnumber());
		
		txtDeleteDeviceIMEI = (TextView)content.findViewById(R.id.delete_imei);
		// An IMEI that is null or empty shows the unresolved string in its place.
		txtDeleteDeviceIMEI.setText("IMEI: " + (deviceRecord.getImei() != null && !deviceRecord.getImei().equals("") ? deviceRecord.getImei() : getResources().getString(R.string.unresolved)));
		
		btnDeleteDevice = (Button)content.findViewById(R.id.btn_delete_device);
		btnDeleteDevice.setOnClickListener(btnListener);
		brnCancelDeleteDevice = (Button)content.findViewById(R.id.btn_cancel_delete_device);
		brnCancelDeleteDevice.setOnClickListener(btnListener);

		builder.setView(content);
		
	    return builder.create();
	}
	
	/* Button Listener */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The dialog is dismissed before the database work starts, and
			// MainActivity.refreshView runs after it whether or not the deletes succeeded.
			case R.id.btn_delete_device:
				/* delete specific device and its related data */
				dismiss();
				// The five deletes run in this order on one connection; if any throws
				// SQLException, the remaining ones are skipped, the trace is printed and the
				// finally block closes the connection.
				try {
					// ctx is the application context stored by onCreateDialog, so this branch
					// relies on that method having run first.
					connection = DAO.getInstance(ctx).getConnection();
					dsl = DSL.using(connection, SQLDialect.SQLITE);
					
					// delete device
					dsl.delete(Tables.DEVICE)
					   .where(Tables.DEVICE.ID_DEVICE.equal(deviceRecord.getIdDevice()))
					   .execute();
					
					// delete any related alarm
					dsl.delete(Tables.SYSTEM_SMS_ALARM)
					   .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.equal(deviceRecord.getIdDevice()))
					   .execute();
					
					// delete any related alarm position
					dsl.delete(Tables.SYSTEM_SMS_ALARM_POSITION)
					   .where(Tables.SYSTEM_SMS_ALARM_POSITION.ID_DEVICE.equal(deviceRecord.getIdDevice()))
					   .execute();
					
					// delete any related status
					dsl.delete(Tables.SYSTEM_SMS_STATUS)
					   .where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.equal(deviceRecord.getIdDevice()))
					   .execute();
					
					// delete any related raw sms
					dsl.delete(Tables.SYSTEM_SMS_RAW)
					   .where(Tables.SYSTEM_SMS_RAW.ID_DEVICE.equal(deviceRecord.getIdDevice()))
					   .execute();

					// Nulling the field after closing it keeps the finally block from closing the
					// connection a second time.
					connection.close();
					connection = null;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						try {
							connection.close();
							connection = null;
						} catch (SQLException e) {}
					}
				}
				// refresh view
				MainActivity.refreshView();
				break;
			case R.id.btn_cancel_delete_device:
				dismiss();
				break;
			}
			// Runs after either case, so every click ends with a dismiss call, including a click
			// from a view whose id matches neither case.
			dismiss();
		}
	};
}
