/*
 * Shows the history of status and alarm SMS records for one device, which arrives as the
 * "device_record" intent extra. onCreate reads that extra, titles the screen, binds the list and
 * calls refreshView. refreshView builds a HistoryAdapter, which queries the database in its
 * constructor. The context, list view, adapter and device are kept in static fields so that
 * HistoryAdapter's delete dialogs can call the static refreshView. Back and Up both finish this
 * screen and start MainActivity.
 */
package com.pridetia.espy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.UpdatableRecordImpl;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Static so the static refreshView can reach them; each onCreate overwrites them with the
     * newest instance's values, and refreshView needs onCreate to have set ctx and listView first.
     */
    private static Context ctx;
    private static ListView listView;
    private static HistoryAdapter historyAdapter;
    private static DeviceRecord deviceRecord;

    /* DAO */
    private DSLContext dsl;
    private Connection connection;

    /**
     * Applies the app's locale configuration to this activity as soon as it is constructed, before
     * onCreate inflates any layout.
     */
    public HistoryActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        ctx = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("device_record")) {
                // With no extra or no "device_record" key, the static deviceRecord keeps whatever
                // value it already held.
                this.deviceRecord = (DeviceRecord) extras.get("device_record");

                this.setTitle(Utils.Format.getTitle(deviceRecord, getResources().getString(R.string.history_activity_title)));
            }
        }

        // Must be assigned before refreshView, which sets the adapter on this list view.
        listView = (ListView) findViewById(R.id.record_list);
        refreshView();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds a fresh adapter each call, so the rows always reflect the current database contents.
     * With at least one record the list shows them; with zero the whole content view is replaced
     * by a RelativeLayout holding only the "no records" text, casting ctx to Activity to do so.
     */
    public static void refreshView() {
        historyAdapter = new HistoryAdapter(deviceRecord, ctx);
        if(historyAdapter.getCount() > 0) {
            listView.setAdapter(historyAdapter);
        } else {
            TextView textView = new TextView(ctx);
            textView.setText(ctx.getResources().getString(R.string.no_records));

            RelativeLayout relativeLayout = new RelativeLayout(ctx);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            relativeLayout.addView(textView);
            ((Activity) ctx).setContentView(relativeLayout, layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then explicitly starts MainActivity instead of relying on the
        // default back behaviour.
        finish();

        Intent intent = new Intent(ctx, MainActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only android.R.id.home is handled here; every other item goes straight to the
        // superclass.
        switch (menuItem.getItemId()) {
            // Up finishes this activity and starts MainActivity, as Back does, then still passes
            // the item to the superclass.
            case android.R.id.home:
                finish();
                Intent intent = new Intent(ctx, MainActivity.class);
                ctx.startActivity(intent);

                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs the same query as HistoryAdapter.populate but keeps every alarm for the device, with no
     * STOPPED filter, merges both tables into one list and sorts it. On SQLException the trace is
     * printed and whatever was collected so far, possibly nothing, is returned.
     */
    private List<UpdatableRecordImpl<?>> getRecords(int idDevice) {
        List<UpdatableRecordImpl<?>> records = new ArrayList<>();
        Result statusRecords = null;
        Result alarmRecords = null;

        try {
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            statusRecords = dsl
                    .selectFrom(Tables.SYSTEM_SMS_STATUS)
                    .where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.in(idDevice)).fetch();
            alarmRecords = dsl
                    .selectFrom(Tables.SYSTEM_SMS_ALARM)
                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.in(idDevice)).fetch();

            if (statusRecords != null && statusRecords.size() > 0) {
                records.addAll(statusRecords);
            }

            if (alarmRecords != null && alarmRecords.size() > 0) {
                records.addAll(alarmRecords);
            }

            // Status and alarm records are mixed in one list, so the comparator must order both
            // record types by their incoming SMS time.
            Collections.sort(records, Collections.reverseOrder(new IncSmsTimeComparator()));

            // addAll copied the references, so clearing the query results leaves the sorted list
            // intact.
            statusRecords.clear();
            alarmRecords.clear();

            connection.close();
            connection = null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Success already closed the connection and set it to null, so this close runs only
            // when the try exited early.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {}
            }
        }

        return records;
    }
}
