/*
 * Maps the system_sms_alarm table for jOOQ. Its columns are a uuid_alarm text that cannot be null,
 * inc_sms_time and stopped_at held as text rather than a date type, an integer id_device, a REAL
 * zoom_level read as Float, and further integer columns. Columns marked defaulted take their value
 * from the database when an insert leaves them unset. Other code queries the shared
 * SYSTEM_SMS_ALARM instance, and every constructor routes through one private constructor that
 * passes the name, DefaultSchema and the aliased table to TableImpl.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

public class SystemSmsAlarm extends TableImpl<SystemSmsAlarmRecord> {

    /**
     * The reference instance of <code>system_sms_alarm</code>
     */
    public static final SystemSmsAlarm SYSTEM_SMS_ALARM = new SystemSmsAlarm();
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 1939688035;
    /**
     * The column <code>system_sms_alarm.uuid_alarm</code>.
     */
    public final TableField<SystemSmsAlarmRecord, String> UUID_ALARM = createField("uuid_alarm", org.jooq.impl.SQLDataType.CLOB.nullable(false), this, "");
    /**
     * The column <code>system_sms_alarm.inc_sms_time</code>.
     */
    public final TableField<SystemSmsAlarmRecord, String> INC_SMS_TIME = createField("inc_sms_time", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_alarm.id_device</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> ID_DEVICE = createField("id_device", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm.alarm_test</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> ALARM_TEST = createField("alarm_test", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.tag_signal</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> TAG_SIGNAL = createField("tag_signal", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.gps_low_signal</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> GPS_LOW_SIGNAL = createField("gps_low_signal", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.batt_1</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> BATT_1 = createField("batt_1", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm.stop_n</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> STOP_N = createField("stop_n", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm.stopped</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> STOPPED = createField("stopped", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.stopped_at</code>.
     */
    public final TableField<SystemSmsAlarmRecord, String> STOPPED_AT = createField("stopped_at", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_alarm.position_min</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> POSITION_MIN = createField("position_min", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm.zoom_level</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Float> ZOOM_LEVEL = createField("zoom_level", org.jooq.impl.SQLDataType.REAL.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.user_interaction</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> USER_INTERACTION = createField("user_interaction", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>system_sms_alarm.muted</code>.
     */
    public final TableField<SystemSmsAlarmRecord, Integer> MUTED = createField("muted", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

    private SystemSmsAlarm(String alias, Table<SystemSmsAlarmRecord> aliased, Field<?>[] parameters) {
        // aliased is null for the base table and for rename(), and it is non-null only for alias
        // instances.
        super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
    }

    /**
     * Create an aliased <code>system_sms_alarm</code> table reference
     */
    public SystemSmsAlarm(String alias) {
        // Builds an alias over the shared SYSTEM_SMS_ALARM, for queries that join this table to
        // itself or need a short name for it.
        this(alias, SYSTEM_SMS_ALARM);
    }

    /**
     * Create a aliased <code>system_sms_alarm</code> table reference
     */
    private SystemSmsAlarm(String alias, Table<SystemSmsAlarmRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * Create a <code>system_sms_alarm</code> table reference
     */
    public SystemSmsAlarm() {
        // This base-table constructor builds SYSTEM_SMS_ALARM during class initialisation.
        this("system_sms_alarm", null);
    }

    /**
     * This is the record class jOOQ instantiates for each fetched row of this table.
     */
    public Class<SystemSmsAlarmRecord> getRecordType() {
        return SystemSmsAlarmRecord.class;
    }

    /**
     * There is no getIdentity override, so jOOQ treats no column as generated; uuid_alarm is
     * declared not null and is not marked defaulted, so jOOQ expects an insert to set it.
     */
    @Override
    public UniqueKey<SystemSmsAlarmRecord> getPrimaryKey() {
        return Keys.PK_SYSTEM_SMS_ALARM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UniqueKey<SystemSmsAlarmRecord>> getKeys() {
        // getKeys lists just the primary key, so any other unique constraint in the database stays
        // unknown to jOOQ.
        return Arrays.<UniqueKey<SystemSmsAlarmRecord>>asList(Keys.PK_SYSTEM_SMS_ALARM);
    }

    @Override
    public SystemSmsAlarm as(String alias) {
        // This wraps the current instance rather than SYSTEM_SMS_ALARM, so aliasing a renamed
        // table keeps the renamed name underneath.
        return new SystemSmsAlarm(alias, this);
    }

    /**
     * Rename this table
     */
    public SystemSmsAlarm rename(String name) {
        // Unlike as(), this returns a base table under the new name with no link to this instance.
        return new SystemSmsAlarm(name, null);
    }
}
