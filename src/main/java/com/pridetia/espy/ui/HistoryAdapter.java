/*
 * Lists a device's status SMS records and its stopped alarm records as rows, loading them from
 * SQLite through jOOQ once, in the constructor. getView picks the row layout by record type:
 * status rows get a detail button and an unread badge, alarm rows get a map button, and both get a
 * delete button. Delete asks for confirmation, removes the rows from the database, then calls
 * HistoryActivity.refreshView, which replaces this adapter with a freshly loaded one instead of
 * editing this list. The context must be an Activity, because dialogs are built on it and
 * refreshView casts it.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.UpdatableRecordImpl;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Static, so every constructor call overwrites it for all instances; click handlers use
     * whichever context was set last.
     */
    private static Context ctx;
    private DeviceRecord deviceRecord;
    /**
     * Set once by populate; populate always returns a list, possibly empty, so getCount never sees
     * null after construction.
     */
    private List<UpdatableRecordImpl<?>> records = null;

    /* DAO */
    private DSLContext dsl;
    /**
     * Shared by populate and both delete handlers; each opens it, closes it and resets it to null.
     */
    private Connection connection;

    /**
     * The database query runs synchronously here, on the main thread when called from
     * HistoryActivity.
     */
    public HistoryAdapter(DeviceRecord deviceRecord, Context ctx) {
        this.deviceRecord = deviceRecord;
        this.ctx = ctx;
        records = populate();
    }

    /**
     * Example: a device with 2 status rows and 3 alarms, of which only 1 has STOPPED = 1, yields 3
     * items. Alarms whose stopped column is anything other than 1 never appear here.
     */
    private List<UpdatableRecordImpl<?>> populate() {
        Result statusRecords = null;
        Result alarmRecords = null;
        List<UpdatableRecordImpl<?>> list = new ArrayList<>();

        try {
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            statusRecords = dsl
                    .selectFrom(Tables.SYSTEM_SMS_STATUS)
                    .where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.in(deviceRecord.getIdDevice())).fetch();
            alarmRecords = dsl
                    .selectFrom(Tables.SYSTEM_SMS_ALARM)
                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.in(deviceRecord.getIdDevice()))
                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(1)).fetch();

            if (statusRecords != null && statusRecords.size() > 0) {
                list.addAll(statusRecords);
            }

            if (alarmRecords != null && alarmRecords.size() > 0) {
                list.addAll(alarmRecords);
            }

            // The reversed comparator orders status and alarm records together by incoming SMS
            // time, so the two types interleave.
            Collections.sort(list, Collections.reverseOrder(new IncSmsTimeComparator()));

            // The list holds its own references, so clearing the jOOQ results does not empty it.
            statusRecords.clear();
            alarmRecords.clear();

            connection.close();
            connection = null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closes only when the try failed before its own close, since success leaves
            // connection null.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException sqlException) {}
            }
        }

        return list;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int pos) {
        return records.get(pos);
    }

    /**
     * Uses the record's hashCode rather than a database key as the item id.
     */
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    /**
     * Uses the view-holder pattern, so a recycled row keeps the previous row's visibilities and
     * listeners. That is why each branch sets the detail, badge and map visibility explicitly and
     * reassigns the delete listener.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolderItem holder;

        // Only a brand-new row inflates the layout and looks up its children; the lookups are
        // cached in the view's tag for reuse.
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(R.layout.history_activity_item, parent, false);
            holder = new ViewHolderItem();

            holder.historyIcon = (ImageView) view.findViewById(R.id.historyIcon);
            holder.historyDateTime = (TextView) view.findViewById(R.id.historyDateTime);
            holder.historyText = (TextView) view.findViewById(R.id.historyText);
            holder.historyBtnDetail = (ImageButton) view.findViewById(R.id.historyBtnDetail);
            holder.historyBadgeCounter = (TextView) view.findViewById(R.id.badgeCounterHistory);
            holder.historyBtnMap = (ImageButton) view.findViewById(R.id.historyBtnMap);
            holder.historyBtnDelete = (ImageButton) view.findViewById(R.id.historyBtnDelete);

            view.setTag(holder);
        } else {
            holder = (ViewHolderItem) view.getTag();
        }

        // Final so the anonymous click listeners below can capture the record of this row.
        final Record record = (Record) getItem(pos);
        if(record != null) {
            if (record instanceof SystemSmsStatusRecord) {
                if (holder.historyIcon != null) {
                    holder.historyIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.status));
                }

                if (holder.historyDateTime != null) {
                    SystemSmsStatusRecord ssr = (SystemSmsStatusRecord) record;
                    // Rows with no incoming SMS time show "---" instead of a formatted date.
                    if(ssr.getIncSmsTime() != null) {
                        holder.historyDateTime.setText(getDateTimeFormatted(ssr.getIncSmsTime()));
                    } else {
                        holder.historyDateTime.setText("---");
                    }
                }

                if (holder.historyText != null) {
                    holder.historyText.setText(ctx.getResources().getString(R.string.status_message));
                }

                // Opens HistoryDetailActivity, passing the device and this status record's id as
                // extras.
                if (holder.historyBtnDetail != null) {
                    holder.historyBtnDetail.setVisibility(View.VISIBLE);
                    holder.historyBtnDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ctx, HistoryDetailActivity.class);
                            intent.putExtra("device_record", deviceRecord);
                            intent.putExtra("id_system_sms_status", ((SystemSmsStatusRecord) record).getIdSystemSmsStatus());

                            ctx.startActivity(intent);
                        }
                    });
                }

                // An unread status (read == 0) shows the bell badge with empty text; any other
                // value hides the badge.
                if (holder.historyBadgeCounter != null) {
                    if (((SystemSmsStatusRecord) record).getRead() == 0) {
                        holder.historyBadgeCounter.setVisibility(View.VISIBLE);
                        holder.historyBadgeCounter.setBackground(ctx.getResources().getDrawable(R.drawable.bell_y));
                        holder.historyBadgeCounter.setText("");
                    } else {
                        holder.historyBadgeCounter.setVisibility(View.GONE);
                    }
                }

                // Hidden explicitly because a recycled view may come from an alarm row that showed
                // the map button.
                if (holder.historyBtnMap != null) {
                    holder.historyBtnMap.setVisibility(View.GONE);
                }

                if (holder.historyBtnDelete != null) {
                    holder.historyBtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialog.Builder alert_box = new AlertDialog.Builder(ctx);
                            alert_box.setMessage(ctx.getResources().getString(R.string.delete_this_sms_status))
                                    .setPositiveButton(ctx.getResources().getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs on the dialog's click, on the main thread; the
                                            // connection is closed on both the success and the
                                            // failure path.
                                            try {
                                                connection = DAO.getInstance(ctx).getConnection();
                                                dsl = DSL.using(connection, SQLDialect.SQLITE);
                                                dsl
                                                        .delete(Tables.SYSTEM_SMS_STATUS)
                                                        .where(Tables.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS.equal(((SystemSmsStatusRecord) record).getIdSystemSmsStatus()))
                                                        .execute();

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

                                            // Called whether or not the delete succeeded, so the
                                            // list is rebuilt from whatever the database now
                                            // holds.
                                            HistoryActivity.refreshView();
                                        }
                                    })
                                    .setNegativeButton(ctx.getResources().getString(R.string.btn_cancel), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            } else if (record instanceof SystemSmsAlarmRecord) {
                if (holder.historyIcon != null) {
                    // alarmTest == 0 gives the alarm_r icon and alert_message text; any other
                    // value gives alarm_o and alert_test_message.
                    if(((SystemSmsAlarmRecord) record).getAlarmTest() == 0) {
                        holder.historyIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm_r));
                    } else {
                        holder.historyIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm_o));
                    }
                }

                if (holder.historyDateTime != null) {
                    SystemSmsAlarmRecord ssar = (SystemSmsAlarmRecord) record;
                    if(ssar.getIncSmsTime() != null) {
                        holder.historyDateTime.setText(getDateTimeFormatted(ssar.getIncSmsTime()));
                    } else {
                        holder.historyDateTime.setText("---");
                    }
                }

                if(((SystemSmsAlarmRecord) record).getAlarmTest() == 0) {
                    holder.historyText.setText(ctx.getResources().getString(R.string.alert_message));
                } else {
                    holder.historyText.setText(ctx.getResources().getString(R.string.alert_test_message));
                }

                // Alarm rows have no detail screen or unread badge, so both are hidden in case the
                // recycled view came from a status row.
                if(holder.historyBtnDetail != null) {
                    holder.historyBtnDetail.setVisibility(View.GONE);
                }

                if (holder.historyBadgeCounter != null) {
                    holder.historyBadgeCounter.setVisibility(View.GONE);
                }

                if (holder.historyBtnMap != null) {
                    holder.historyBtnMap.setVisibility(View.VISIBLE);
                    // Opens HistoryMapDetailActivity, passing the device and this alarm's uuid.
                    holder.historyBtnMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ctx, HistoryMapDetailActivity.class);
                            intent.putExtra("device_record", deviceRecord);
                            intent.putExtra("uuid_alarm", ((SystemSmsAlarmRecord) record).getUuidAlarm());

                            ctx.startActivity(intent);
                        }
                    });
                }

                if (holder.historyBtnDelete != null) {
                    holder.historyBtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialog.Builder alert_box = new AlertDialog.Builder(ctx);
                            alert_box.setMessage(ctx.getResources().getString(R.string.delete_this_alert))
                                    .setPositiveButton(ctx.getResources().getString(R.string.btn_delete), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                connection = DAO.getInstance(ctx).getConnection();
                                                dsl = DSL.using(connection, SQLDialect.SQLITE);
                                                // Removes the alarm row first, then every position
                                                // row sharing its uuid, both on the same connection.
                                                dsl
                                                        .delete(Tables.SYSTEM_SMS_ALARM)
                                                        .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.equal(((SystemSmsAlarmRecord) record).getUuidAlarm()))
                                                        .execute();
                                                dsl
                                                        .delete(Tables.SYSTEM_SMS_ALARM_POSITION)
                                                        .where(Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.equal(((SystemSmsAlarmRecord) record).getUuidAlarm()))
                                                        .execute();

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

                                            HistoryActivity.refreshView();
                                        }
                                    }).setNegativeButton(ctx.getResources().getString(R.string.btn_cancel), null)
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        }

        return view;
    }

    /**
     * Joins the date part and the time part from the Utils helpers with a single space.
     */
    private String getDateTimeFormatted(String dateTime) {
        return Utils.DateTime.extractDate(dateTime) + " " + Utils.DateTime.extractTime(dateTime);
    }

    /**
     * Caches the row's child views; any of them is null if the inflated layout lacks that id,
     * which is why getView null-checks most of them.
     */
    static class ViewHolderItem {
        ImageView historyIcon;
        TextView historyDateTime;
        TextView historyText;
        ImageButton historyBtnDetail;
        TextView historyBadgeCounter;
        ImageButton historyBtnMap;
        ImageButton historyBtnDelete;
    }
}
