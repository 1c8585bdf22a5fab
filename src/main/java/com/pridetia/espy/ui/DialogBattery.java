/*
 * Shows a dialog with the battery level and the date and time of the incoming SMS, read from one
 * status, alarm or alarm-position record. newInstance puts the record in a static field, so it has
 * to be called before the dialog is shown. onCreateDialog then reads that field, inflates the
 * layout and fills the text views. The OK button dismisses the dialog, since newInstance makes it
 * non-cancelable.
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
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;

import org.jooq.DSLContext;
import org.jooq.impl.UpdatableRecordImpl;

public class DialogBattery extends DialogFragment {
		
	/**
	 * Static, so it holds the record from the latest newInstance call and every instance of the
	 * dialog reads that one value.
	 */
	private static UpdatableRecordImpl<?> record;
	
	TextView textViewBatteryLevel;
	TextView currentDateText;
	TextView currentTimeText;
	Button btnOk;	
	
	private static Context ctx;
	
	private Connection connection;
	private DSLContext dsl;
	
	public static DialogBattery newInstance(UpdatableRecordImpl<?> rec) {
		record = rec;

		DialogBattery dialog = new DialogBattery();
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	private View getContentView() {
	    return getActivity().getLayoutInflater().inflate(R.layout.dialog_battery, null);
	  }

	@Override
	public void show (FragmentManager fm, String tag) {
	    // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
	    // state; an IllegalStateException from the transaction is swallowed and the dialog simply
	    // does not appear.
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
		
		ctx = this.getActivity().getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		textViewBatteryLevel = (TextView)content.findViewById(R.id.battery_level);
		currentDateText = (TextView)content.findViewById(R.id.batt_current_date);
		currentTimeText = (TextView)content.findViewById(R.id.batt_current_time);
		btnOk = (Button)content.findViewById(R.id.btn_ok);
				
		builder.setTitle(getResources().getString(R.string.batt_1_level));
		
		// These defaults stay when the record is none of the three known types, so such a record
		// shows a level of 0%.
		int battery = 0;
		String incSmsTime = "";
		
		// A null record skips the type checks and shows the unresolved string for both date and
		// time.
		if (record != null) {
			if (record instanceof SystemSmsStatusRecord) {
				battery = ((SystemSmsStatusRecord)record).getBatt_1();
				incSmsTime = ((SystemSmsStatusRecord)record).getIncSmsTime();
			}
			else if (record instanceof SystemSmsAlarmRecord) {
				battery = ((SystemSmsAlarmRecord)record).getBatt_1();
				incSmsTime = ((SystemSmsAlarmRecord)record).getIncSmsTime();
			}
			else if (record instanceof SystemSmsAlarmPositionRecord) {
				battery = ((SystemSmsAlarmPositionRecord)record).getBatt_1();
				incSmsTime = ((SystemSmsAlarmPositionRecord)record).getIncSmsTime();
			}
			
			currentDateText.setText(getResources().getString(R.string.current_date) + ": " + Utils.DateTime.extractDate(incSmsTime));
			currentTimeText.setText(getResources().getString(R.string.current_time) + ": " + Utils.DateTime.extractTime(incSmsTime));
		}
		else {
			currentDateText.setText(getResources().getString(R.string.current_date) + ": " + this.getString(R.string.unresolved));
			currentTimeText.setText(getResources().getString(R.string.current_time) + ": " + this.getString(R.string.unresolved));
		}
		
		// Values 0 to 100 show as a percentage, so 57 gives "57%"; -1 shows the ok string and -2
		// the low string; any other value leaves the level text as the layout inflated it.
		if (battery >= 0 && battery <= 100)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + String.valueOf(battery) + "%");
		else if (battery == -1)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + getResources().getString(R.string.ok));
		else if (battery == -2)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + getResources().getString(R.string.low));
		
		
		// Dismissing here is the only way to close the dialog, because newInstance set it
		// non-cancelable.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		builder.setView(content);
		
	    return builder.create();
	}
}
