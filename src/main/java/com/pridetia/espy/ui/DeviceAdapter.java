/*
 * Feeds a device list from the local SQLite database through jOOQ, with an "add new device" row
 * first and one row per device after it. The constructor adds that placeholder row, runs
 * populate() and then starts or stops BackgroundSoundService from SessionManager's alarm counts.
 * getView binds each row: the placeholder shows only the add button, while a device row shows a
 * mute toggle, a blinking alarm badge, an unread counter and buttons that open other activities or
 * dialogs. Context, preferences, session manager, jOOQ context and connection sit in static
 * fields, shared by every instance and by the static saveMuted and sound helpers. populate() and
 * saveMuted() each open the connection and close it again before returning.
 */
package com.pridetia.espy.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.background_service.BackgroundSoundService;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

import static org.jooq.impl.DSL.count;
import static org.jooq.impl.DSL.select;

public class DeviceAdapter extends BaseAdapter {

    private static final String LOG_TAG = "DeviceAdapter";
    /**
     * Index 0 is always the empty placeholder record, and the device rows fetched by populate()
     * follow it.
     */
    private ArrayList<Record> records;

    /**
     * These fields are static, so each new adapter overwrites them for all instances, and the
     * static helpers depend on a constructor having run first.
     */
    private static SessionManager sessionManager;
    private static DSLContext dsl;
    /**
     * Opened at the start of populate() and saveMuted() and closed and set back to null in their
     * finally blocks.
     */
    private static Connection connection;
    private static SharedPreferences prefs;

    /**
     * Used for inflating, resources and services, and cast to Activity for startActivityForResult
     * and fragment dialogs, so it must be an Activity by the time those buttons are clicked.
     */
    private static Context ctx;

    public DeviceAdapter(Context cintext) {
        this.ctx = cintext;
        sessionManager = SessionManager.getInstance(ctx);
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        records = new ArrayList<>();
        // A fresh DeviceRecord holds only nulls, so its null device_cnumber is what getView uses
        // to tell this row apart from a device row.
        records.add(new DeviceRecord()); // add row for add button of device setup
        populate();

        notifyDataSetChanged();

        if (!GMapActivity.isVisible()) { // if I'm not in GMapActivity
            // Sound runs while at least one counted alarm is unmuted and stops once all are muted.
            // For example, a count of 3 with 2 muted starts it, and 3 with 3 muted stops it. A
            // count of 0 leaves the service as it is.
            if (sessionManager.getCount()>0)
                if (sessionManager.getCountMuted()!=sessionManager.getCount())
                    setAudioAlertOn();
                else
                    setAudioAlertOff();
        }
    }

    /**
     * Starts the sound service only when "enable_audio_alarm" is true, which is the default when
     * the key is unset. Nothing happens while prefs is still null.
     */
    private static void setAudioAlertOn() {
        if (prefs!=null)
            if (prefs.getBoolean("enable_audio_alarm", true)) {
                Intent intentBackgroundSoundService = new Intent(ctx, BackgroundSoundService.class);
                ctx.startService(intentBackgroundSoundService);
            }
    }

    /**
     * Unlike setAudioAlertOn, this stops the sound whatever the audio preference: it may have been
     * turned off while the sound played.
     */
    private static void setAudioAlertOff() {
        if (prefs!=null) {
            Intent intentBackgroundSoundService = new Intent(ctx, BackgroundSoundService.class);
            ctx.stopService(intentBackgroundSoundService);
        }
    }

    /**
     * Runs one query over DEVICE with correlated subqueries per device. on_alarm counts non-test
     * alarms that are not stopped, on_test counts test alarms that are not stopped, and uuid_alarm
     * and muted come from the device's unstopped alarm. unread counts SYSTEM_SMS_STATUS rows with
     * READ = 0. If several unstopped alarms exist, SQLite takes the first row each scalar subquery
     * returns.
     */
    public void populate() {

        try {

            connection = DAO.getInstance(ctx).getConnection();

            // The SQLITE dialect makes jOOQ render SQL that SQLite accepts.
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            List<Record> r = dsl
                    .select(Tables.DEVICE.fields())
                    .select(
                            select(count())
                                    .from(Tables.SYSTEM_SMS_ALARM)
                                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.equal(Tables.DEVICE.ID_DEVICE))
                                    .and(Tables.SYSTEM_SMS_ALARM.ALARM_TEST.eq(0))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED_AT.isNull())
                                    .asField("on_alarm"))
                    .select(
                            select(count())
                                    .from(Tables.SYSTEM_SMS_ALARM)
                                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.equal(Tables.DEVICE.ID_DEVICE))
                                    .and(Tables.SYSTEM_SMS_ALARM.ALARM_TEST.eq(1))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED_AT.isNull())
                                    .asField("on_test"))
                    .select(
                            select(Tables.SYSTEM_SMS_ALARM.UUID_ALARM)
                                    .from(Tables.SYSTEM_SMS_ALARM)
                                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.equal(Tables.DEVICE.ID_DEVICE))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED_AT.isNull())
                                    .asField("uuid_alarm"))
                    .select(select(Tables.SYSTEM_SMS_ALARM.MUTED)
                                    .from(Tables.SYSTEM_SMS_ALARM)
                                    .where(Tables.SYSTEM_SMS_ALARM.ID_DEVICE.equal(Tables.DEVICE.ID_DEVICE))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
                                    .and(Tables.SYSTEM_SMS_ALARM.STOPPED_AT.isNull())
                                    .asField("muted"))
                    .select(select(count())
                                    .from(Tables.SYSTEM_SMS_STATUS)
                                    .where(Tables.SYSTEM_SMS_STATUS.ID_DEVICE.equal(Tables.DEVICE.ID_DEVICE))
                                    .and(Tables.SYSTEM_SMS_STATUS.READ.eq(0))
                                    .asField("unread"))

                    .from(Tables.DEVICE)
                    .fetch();

            // Rows are appended after whatever records already holds, so with no devices the list
            // shows only the add row.
            if (r!=null && r.size()>0)
                for (Record o : r) {
                    records.add(o);
                }

        } catch (SQLException sqle) {
            // On a SQL error the exception is printed, and the list keeps the rows gathered so
            // far.
            sqle.printStackTrace();
        } finally {
            // Runs on success and on failure alike; an error from close() is ignored, and the
            // field is nulled so later calls open a new connection.
            if (connection!=null)
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException sqle) {
                }
        }

    }

    /**
     * Counts the placeholder as well, so this is always one more than the number of devices
     * loaded.
     */
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * The id comes from the record's hashCode, not from the ID_DEVICE column.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    /**
     * Uses the ViewHolder pattern: child views are looked up once per inflated row and cached in
     * the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.activity_main_item, parent, false);
            holder = new ViewHolder();
            holder.muteAlarmMain = (ImageButton) convertView.findViewById(R.id.mute_alarm_main);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.device_name);
            holder.numberTextView = (TextView) convertView.findViewById(R.id.device_cnumber);
            holder.imageButtonAdd = (ImageButton) convertView.findViewById(R.id.imageButtonAdd);
            holder.imageButtonMap = (ImageButton) convertView.findViewById(R.id.imageButtonMap);
            holder.badgeMap = (ImageView) convertView.findViewById(R.id.badgeMap);
            holder.imageButtonTest = (ImageButton) convertView.findViewById(R.id.imageButtonTest);
            holder.imageButtonEdit = (ImageButton) convertView.findViewById(R.id.imageButtonEdit);
            holder.imageButtonDelete = (ImageButton) convertView.findViewById(R.id.imageButtonDelete);
            holder.imageButtonHistory = (ImageButton) convertView.findViewById(R.id.imageButtonHistory);
            holder.badgeCounter = (TextView) convertView.findViewById(R.id.badgeCounter);
            convertView.setTag(holder);
        } else {
            // A recycled view may come from the other kind of row, so each branch below sets the
            // visibility of the widgets it uses explicitly.
            holder = (ViewHolder) convertView.getTag();
        }

        final Record record = records.get(position);

        if (record != null) {

            // Looked up on every call because the ViewHolder does not cache the button row.
            TableRow tr = (TableRow) convertView.findViewById(R.id.button_row);


            if (record.getValue("device_cnumber") == null) { // row for add button of device setup, other fields set to null

                tr.setVisibility(View.GONE);//hide row of buttons

                if (holder.imageButtonAdd != null) {
                    holder.imageButtonAdd.setVisibility(View.VISIBLE);
                    holder.imageButtonAdd.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Started for a result with request code 1, which means ctx must be an
                            // Activity.
                            Intent intentAdd = new Intent(ctx,
                                    AddNewDeviceActivity.class);
                            ((Activity) ctx).startActivityForResult(intentAdd, 1);
				        }
				    });
			    }

                if (holder.numberTextView != null) {
                    holder.numberTextView.setVisibility(View.VISIBLE);
                    holder.numberTextView.setText(ctx.getResources().getString(R.string.add_new_device));
                }
                if (holder.nameTextView != null) {
                    holder.nameTextView.setVisibility(View.GONE);
                }
                if (holder.muteAlarmMain != null) {
                    holder.muteAlarmMain.setVisibility(View.GONE);
                }
                if (holder.imageButtonMap != null) {
                    holder.imageButtonMap.setVisibility(View.GONE);
                }
                if (holder.badgeMap != null) {
                    holder.badgeMap.setVisibility(View.GONE);
                }
                if (holder.imageButtonTest != null) {
                    holder.imageButtonTest.setVisibility(View.GONE);
                }
                if (holder.imageButtonEdit != null) {
                    holder.imageButtonEdit.setVisibility(View.GONE);
                }
                if (holder.imageButtonDelete != null) {
                    holder.imageButtonDelete.setVisibility(View.GONE);
                }
                if (holder.imageButtonHistory != null) {
                    holder.imageButtonHistory.setVisibility(View.GONE);
                }
            } else { // normal row


                tr.setVisibility(View.VISIBLE);//show row of buttons

                // COUNT subqueries never return null, so on_alarm and on_test unbox directly.
                // uuid_alarm and muted are null when the device has no unstopped alarm, which is
                // why muted falls back to 0.
                final int on_alarm = record.getValue("on_alarm", Integer.class);
                final int on_test = record.getValue("on_test", Integer.class);
                final String uuid_alarm = record.getValue("uuid_alarm", String.class);
                final int muted = (record.getValue("muted", Integer.class)!=null) ? record.getValue("muted", Integer.class) : 0;

                if (holder.nameTextView != null) {
                    holder.nameTextView.setVisibility(View.VISIBLE);
                    holder.nameTextView.setText(record.getValue("device_name").toString());
                }

                if (holder.numberTextView != null) {
                    holder.numberTextView.setVisibility(View.VISIBLE);
                    holder.numberTextView.setText(record.getValue("device_cnumber").toString());
                }

                if (holder.imageButtonAdd != null) {
                    holder.imageButtonAdd.setVisibility(View.GONE);
                }
                // The button's tag holds the muted state as a Boolean (true means muted), and the
                // click listener reads it to decide which way to toggle.
                if (holder.muteAlarmMain != null) {
                    holder.muteAlarmMain.setVisibility(View.VISIBLE);

                    if (prefs.getBoolean("enable_audio_alarm", true)) {

                        // With an active alarm or test there are two states. If muted, the button
                        // shows sound_off with no animation. If unmuted, it blinks sound_on for a
                        // real alarm, or sound_on_o when only a test is active. With nothing
                        // active it shows a static sound_off.
                        if ((on_alarm > 0) || (on_test > 0)) {

                            if (muted == 1) { // muted

                                holder.muteAlarmMain.setTag(true);
                                holder.muteAlarmMain.clearAnimation();
                                holder.muteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_off));
                            } else {

                                holder.muteAlarmMain.setTag(false);

                                if (on_alarm > 0) {
                                    holder.muteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_on));
                                } else if (on_test > 0) {
                                    holder.muteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_on_o));
                                }
                                // setAnimation attaches the blink so it runs when the row is
                                // drawn; the click handler uses startAnimation to begin it right
                                // away.
                                holder.muteAlarmMain.setAnimation(getAnimation());

                            }

                        } else {

                            holder.muteAlarmMain.setTag(false);
                            holder.muteAlarmMain.clearAnimation();
                            holder.muteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_off));
                        }

                        // The listener captures on_alarm, on_test and uuid_alarm as they were when
                        // the row was bound, so it works from that state until getView runs again.
                        holder.muteAlarmMain.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ImageButton hmuteAlarmMain = (ImageButton)v;

                                if ((on_alarm > 0) || (on_test > 0)) {
                                    // A true tag means the alarm is muted, so this click unmutes
                                    // it and brings the blinking icon back.
                                    if ((Boolean)hmuteAlarmMain.getTag()) { // unmute
                                        hmuteAlarmMain.setTag(false);
                                        if (on_alarm > 0) {
                                            hmuteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_on));
                                        } else if (on_test > 0) {
                                            hmuteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_on_o));
                                        }

                                        hmuteAlarmMain.startAnimation(getAnimation());
                                    } else if (!(Boolean)hmuteAlarmMain.getTag()) { //mute
                                        hmuteAlarmMain.setTag(true);
                                        hmuteAlarmMain.clearAnimation();
                                        hmuteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_off));
                                    }

                                    // The tag is flipped first, so SessionManager and the database
                                    // both receive the new state.
                                    sessionManager.setMuted(uuid_alarm, (Boolean)hmuteAlarmMain.getTag());
                                    saveMuted(uuid_alarm, ((Boolean)hmuteAlarmMain.getTag()) ? true : false);

                                    // Re-evaluates the sound after the toggle. For example, with 2
                                    // counted alarms, muting the second makes the muted count 2
                                    // and stops the service, and unmuting one starts it again.
                                    if (sessionManager.getCountMuted() ==
                                            sessionManager.getCount()) {
                                        setAudioAlertOff();
                                    } else {
                                        setAudioAlertOn();
                                    }

                                } else {
                                    // Without an active alarm the click only resets the button to
                                    // its idle look.
                                    hmuteAlarmMain.setTag(false);
                                    hmuteAlarmMain.clearAnimation();
                                    hmuteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_off));
                                }
                            }
                        });

                    } else {
                        // While "enable_audio_alarm" is off the button shows sound_disabled, and
                        // no listener is attached in this bind.
                        holder.muteAlarmMain.setTag(false);
                        holder.muteAlarmMain.clearAnimation();
                        holder.muteAlarmMain.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sound_disabled));
                    }
                }
                if (holder.imageButtonMap != null) {
                    holder.imageButtonMap.setVisibility(View.VISIBLE);
                    holder.imageButtonMap.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            // The row is copied into a DeviceRecord by field name and passed as
                            // the "device_record" extra. The test, edit, delete and history
                            // actions use the same copy.
                            Intent intentMap = new Intent(ctx,
                                    GMapActivity.class);
                            intentMap.putExtra("device_record",
                                    (DeviceRecord) record.into(DeviceRecord.class));
                            ctx.startActivity(intentMap);
                        }
                    });
                }
                if (holder.badgeMap != null) {

                    // alarm_r is shown for a real alarm and alarm_o otherwise for a test; either
                    // one blinks with the same animation as the mute button.
                    if ((on_alarm > 0) || (on_test > 0)) {
                        if (on_alarm > 0) {
                            holder.badgeMap.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm_r));
                        } else if (on_test > 0) {
                            holder.badgeMap.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm_o));
                        }
                        holder.badgeMap.setVisibility(View.VISIBLE);
                        holder.badgeMap.setAnimation(getAnimation());

                    } else {
                        holder.badgeMap.setVisibility(View.GONE);
                        holder.badgeMap.clearAnimation();
                    }
                }
                if (holder.imageButtonTest != null) {
                    holder.imageButtonTest.setVisibility(View.VISIBLE);

                    // Test, edit and delete are disabled while an alarm or test is active on this
                    // device, and become clickable only when none is.
                    if ((on_alarm > 0) || (on_test > 0)) {
                        holder.imageButtonTest.setEnabled(false);
                    } else {
                        holder.imageButtonTest.setEnabled(true);
                        holder.imageButtonTest.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // The test screen opens only when CheckN finds at least one number
                                // set; otherwise a dialog is shown.
                                if (CheckN(record)) {
                                    Intent intentTest = new Intent(ctx,
                                            TestDeviceActivity.class);
                                    intentTest.putExtra("device_record",
                                            (DeviceRecord) record.into(DeviceRecord.class));
                                    ((Activity) ctx).startActivity(intentTest);
                                } else { // no contact number set on the device
                                    FragmentManager fm = ((Activity) ctx).getFragmentManager();
                                    DialogNoContacts alarmActivate = DialogNoContacts.newInstance();
                                    alarmActivate.show(fm, "");
                                }
                            }
                        });
                    }
                }
                if (holder.imageButtonEdit != null) {
                    holder.imageButtonEdit.setVisibility(View.VISIBLE);

                    if ((on_alarm > 0) || (on_test > 0)) {
                        holder.imageButtonEdit.setEnabled(false);
                    } else {
                        holder.imageButtonEdit.setEnabled(true);

                        holder.imageButtonEdit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intentEdit = new Intent(ctx,
                                        AddNewDeviceActivity.class);
                                intentEdit.putExtra("device_record",
                                        (DeviceRecord) record.into(DeviceRecord.class));
                                ((Activity) ctx).startActivity(intentEdit);
                            }
                        });
                    }
                }
                if (holder.imageButtonDelete != null) {
                    holder.imageButtonDelete.setVisibility(View.VISIBLE);

                    if ((on_alarm > 0) || (on_test > 0)) {
                        holder.imageButtonDelete.setEnabled(false);
                    } else {
                        holder.imageButtonDelete.setEnabled(true);
                        holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                FragmentManager fm = ((Activity) ctx).getFragmentManager();
                                // The delete dialog receives its own DeviceRecord copy of this
                                // row.
                                DialogDeleteDevice deleteDevice = DialogDeleteDevice.newInstance((DeviceRecord) record.into(DeviceRecord.class));
                                deleteDevice.show(fm, "");
                            }
                        });
                    }
                }
                if (holder.imageButtonHistory != null) {
                    holder.imageButtonHistory.setVisibility(View.VISIBLE);
                    holder.imageButtonHistory.setOnClickListener(new View.OnClickListener() {


                        public void onClick(View v) {
                            Intent intentHistory = new Intent(ctx,
                                    HistoryActivity.class);
                            intentHistory.putExtra("device_record",
                                    (DeviceRecord) record.into(DeviceRecord.class));
                            ctx.startActivity(intentHistory);
                        }
                    });
                }
                if (holder.badgeCounter != null) {

                    // COUNT always yields a number here. INVISIBLE rather than GONE keeps the
                    // badge's space in the layout when there is nothing unread.
                    int unread = record.getValue("unread", Integer.class);
                    if (unread > 0) {

                        holder.badgeCounter.setVisibility(View.VISIBLE);
                        holder.badgeCounter.setBackground(ctx.getResources().getDrawable(R.drawable.bell_y));
                        holder.badgeCounter.setText(String.valueOf(unread));
                    } else {
                        holder.badgeCounter.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Fields stay null when the inflated layout lacks the matching id, which is why getView
     * null-checks each one before use.
     */
    static class ViewHolder {
        ImageButton muteAlarmMain;
        TextView nameTextView;
        TextView numberTextView;
        ImageButton imageButtonAdd;
        ImageButton imageButtonMap;
        ImageView badgeMap;
        ImageButton imageButtonTest;
        ImageButton imageButtonEdit;
        ImageButton imageButtonDelete;
        ImageButton imageButtonHistory;
        TextView badgeCounter;
    }

    /**
     * Writes MUTED as 1 or 0 on every SYSTEM_SMS_ALARM row with this uuid_alarm. It is static but
     * uses the static ctx, so an adapter must have been constructed first.
     */
    public static void saveMuted(String uuid_alarm, boolean out) {

        try {

            connection = DAO.getInstance(ctx).getConnection();

            dsl = DSL.using(connection, SQLDialect.SQLITE);

            dsl.update(Tables.SYSTEM_SMS_ALARM)
                    .set(Tables.SYSTEM_SMS_ALARM.MUTED, (out ? 1 : 0))
                    .where(Tables.SYSTEM_SMS_ALARM.UUID_ALARM.eq(uuid_alarm))
                    .execute();

        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            // The connection is always closed, and errors on close are ignored, as in populate().
            if (connection!=null)
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException sqle) {
                }
        }

    }

    // endless blinking animation for the alarm indicators
    private static Animation getAnimation() {

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        // With REVERSE and INFINITE repeats the view fades from opaque to transparent and back
        // without end, taking 800 ms per full cycle at 400 ms each way.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Returns true when at least one of the three N fields of the device is non-null. For example,
     * only N_2 set gives t = 1, so the test may start.
     */
    private boolean CheckN(Record r) {

        int t = 0;

        // into() maps the row's fields by name onto a new DeviceRecord, so the N fields can be
        // read through typed getters.
        DeviceRecord R = (DeviceRecord) r.into(DeviceRecord.class);

        if (R.getN_1() != null)
            t++;

        if (R.getN_2() != null)
            t++;

        if (R.getN_3() != null)
            t++;

        return (t>0) ? true : false;
    }


}
