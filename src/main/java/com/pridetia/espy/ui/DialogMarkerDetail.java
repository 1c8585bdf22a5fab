/*
 * Shows the details of one alarm position: its place in a sequence, date and time, latitude,
 * longitude, geohash, a stored reverse-geocoded address and the battery level. newInstance sets
 * the static index, record and count and copies them into the arguments. onCreateDialog reloads
 * all three from the arguments before filling the views. getResolvedAddress looks the geohash up
 * in the REVERSE_GEOCODE table on a fresh connection, using a prefix length from the default
 * shared preferences.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.ReverseGeocodeRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class DialogMarkerDetail extends DialogFragment {
	/**
	 * All three are static and shared by every instance; the OK button resets them to 0, null and
	 * 0.
	 */
	private static SystemSmsAlarmPositionRecord record;
	private static int index;
	private static int count;
	private Button btnOk;
	
	private static Context ctx;
	private static SharedPreferences prefs;
	
	private Connection connection;
	private DSLContext dsl;
	
	/**
	 * The packet holds [0] an Integer index, [1] a SystemSmsAlarmPositionRecord and an optional
	 * [2] Integer count. With two elements, count keeps whatever static value it already had.
	 * The three go into the arguments too, which Android keeps when it creates the dialog again
	 * in a new process.
	 */
	public static DialogMarkerDetail newInstance(Object[] objectPacket) {
		index = (Integer)objectPacket[0];
		record = (SystemSmsAlarmPositionRecord)objectPacket[1];
		if (objectPacket.length == 3)
			count = (Integer)objectPacket[2];

		DialogMarkerDetail dialog = new DialogMarkerDetail();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putSerializable("record", record);
		args.putInt("count", count);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	private View getContentView() {
	    return getActivity().getLayoutInflater().inflate(R.layout.dialog_marker_detail, null);
	  }
	
	@Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getContentView();
		index = getArguments().getInt("index");
		record = (SystemSmsAlarmPositionRecord) getArguments().getSerializable("record");
		// A count of 0 drops the total from the index line, so index 3 shows "Pos. N.: 3", and
		// with count 10 it shows "Pos. N.: 3/10".
		count = getArguments().getInt("count");
		ctx = this.getActivity().getApplicationContext();
		// Loaded here because getResolvedAddress, called further down, reads the precision from
		// prefs and opens its connection through ctx.
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		
		/* Included views */
		builder.setTitle(getResources().getString(R.string.marker_detail));
		((TextView)content.findViewById(R.id.detail_index)).setText("Pos. N.: " + String.valueOf(index) + (count != 0 ? "/" + String.valueOf(count) : ""));
		((TextView)content.findViewById(R.id.detail_current_date)).setText(getResources().getString(R.string.current_date) + ": " + Utils.DateTime.extractDate(record.getIncSmsTime()));
		((TextView)content.findViewById(R.id.detail_current_time)).setText(getResources().getString(R.string.current_time) + ": " + Utils.DateTime.extractTime(record.getIncSmsTime()));
		((TextView)content.findViewById(R.id.lat)).setText(getResources().getString(R.string.latitude) + ": " + record.getLat());
		((TextView)content.findViewById(R.id.lon)).setText(getResources().getString(R.string.longitude) + ": " + record.getLon());
		((TextView)content.findViewById(R.id.geohash)).setText(getResources().getString(R.string.geohash) + ": " + record.getGeohash());
		((TextView)content.findViewById(R.id.address)).setText(getResolvedAddress(record.getGeohash()));
		
		TextView textViewBatteryLevel = (TextView)content.findViewById(R.id.batt_1);
		// Values 0 to 100 show as a percentage, -1 shows the ok string and -2 the low string; any
		// other value leaves the view as the layout inflated it.
		if (record.getBatt_1() >= 0 && record.getBatt_1() <= 100)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + record.getBatt_1() + "%");
		else if (record.getBatt_1() == -1)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + getResources().getString(R.string.ok));
		else if (record.getBatt_1() == -2)
			textViewBatteryLevel.setText(getResources().getString(R.string.batt_1_level) + ": " + getResources().getString(R.string.low));
		/* Included views */
				
		btnOk = (Button)content.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the statics means a later two-element newInstance starts from count 0,
				// not the previous total.
				index = 0;
				record = null;
				count = 0;
				dismiss();
			}
		});
		
		builder.setView(content);
		
	    return builder.create();
	}
	
	private String getResolvedAddress(String geohash) {
		// The unresolved string is returned when the geohash is null or blank, when no row
		// matches, or when the query throws.
		String resolvedAddressString = ctx.getResources().getString(R.string.unresolved);
		if (geohash != null && !geohash.trim().equals("")) {
			try {
				connection = DAO.getInstance(ctx).getConnection();
				dsl = DSL.using(connection, SQLDialect.SQLITE);
				
				// The default precision is 8. A row matches on the exact geohash or on any stored
				// geohash that starts with the first precision characters. For example, with
				// precision 5, abcdefgh also matches a stored abcdexyz. A shorter geohash is
				// taken whole.
				int precision = prefs.getInt("resolveAddressPrecision", 8);
				// limit(1) keeps fetchOne from receiving more than one row when several stored
				// geohashes share the prefix; which of those rows comes back is not ordered here.
				ReverseGeocodeRecord rec = dsl.selectFrom(Tables.REVERSE_GEOCODE)
											  .where(Tables.REVERSE_GEOCODE.GEOHASH.equal(geohash))
											  .or(Tables.REVERSE_GEOCODE.GEOHASH.startsWith(geohash.substring(0, Math.min(precision, geohash.length()))))
											  .limit(1)
											  .fetchOne();
				if (rec != null)
					resolvedAddressString = rec.getResolvedAddress();
				
				// Nulling the field after close keeps the finally block from closing it again, so
				// finally closes the connection only when the query threw first.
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
		}
		return resolvedAddressString;
	}
}
