/*
 * Maps the system_sms_alarm_position table for jOOQ. Its rows carry an integer id that cannot be
 * null, uuid_alarm and inc_sms_time text, id_device, lat and lon as REAL read into Float, a
 * geohash text, and several integer columns. Unlike system_sms_alarm, this table declares an
 * identity from Keys, so jOOQ can read back the database-generated key after an insert. The
 * uuid_alarm and geohash columns share names with columns of system_sms_alarm and reverse_geocode,
 * but this class declares no references to those tables.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Identity;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

public class SystemSmsAlarmPosition extends TableImpl<SystemSmsAlarmPositionRecord> {

    /**
     * The reference instance of <code>system_sms_alarm_position</code>
     */
    public static final SystemSmsAlarmPosition SYSTEM_SMS_ALARM_POSITION = new SystemSmsAlarmPosition();
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -1759107298;
    /**
     * The column <code>system_sms_alarm_position.id_system_sms_alarm_position</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Integer> ID_SYSTEM_SMS_ALARM_POSITION = createField("id_system_sms_alarm_position", org.jooq.impl.SQLDataType.INTEGER.nullable(false), this, "");
    /**
     * The column <code>system_sms_alarm_position.uuid_alarm</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, String> UUID_ALARM = createField("uuid_alarm", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_alarm_position.inc_sms_time</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, String> INC_SMS_TIME = createField("inc_sms_time", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_alarm_position.id_device</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Integer> ID_DEVICE = createField("id_device", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm_position.lat</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Float> LAT = createField("lat", org.jooq.impl.SQLDataType.REAL, this, "");
    /**
     * The column <code>system_sms_alarm_position.lon</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Float> LON = createField("lon", org.jooq.impl.SQLDataType.REAL, this, "");
    /**
     * The column <code>system_sms_alarm_position.geohash</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, String> GEOHASH = createField("geohash", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_alarm_position.batt_1</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Integer> BATT_1 = createField("batt_1", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm_position.stop_n</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Integer> STOP_N = createField("stop_n", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_alarm_position.position_min</code>.
     */
    public final TableField<SystemSmsAlarmPositionRecord, Integer> POSITION_MIN = createField("position_min", org.jooq.impl.SQLDataType.INTEGER, this, "");

    private SystemSmsAlarmPosition(String alias, Table<SystemSmsAlarmPositionRecord> aliased, Field<?>[] parameters) {
        // Each public constructor, as() and rename() ends here, with aliased set to null for base
        // tables.
        super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
    }

    /**
     * Create an aliased <code>system_sms_alarm_position</code> table reference
     */
    public SystemSmsAlarmPosition(String alias) {
        // Makes an alias of the shared SYSTEM_SMS_ALARM_POSITION, letting one query use the table
        // more than once under distinct names.
        this(alias, SYSTEM_SMS_ALARM_POSITION);
    }

    /**
     * Create a aliased <code>system_sms_alarm_position</code> table reference
     */
    private SystemSmsAlarmPosition(String alias, Table<SystemSmsAlarmPositionRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * Create a <code>system_sms_alarm_position</code> table reference
     */
    public SystemSmsAlarmPosition() {
        // Base-table constructor; the shared SYSTEM_SMS_ALARM_POSITION instance is built with it.
        this("system_sms_alarm_position", null);
    }

    public Class<SystemSmsAlarmPositionRecord> getRecordType() {
        // Tells jOOQ which record class to create for rows fetched from this table.
        return SystemSmsAlarmPositionRecord.class;
    }

    @Override
    public Identity<SystemSmsAlarmPositionRecord, Integer> getIdentity() {
        // With this identity, jOOQ fetches the generated key after an insert, so callers can leave
        // the generated column unset.
        return Keys.IDENTITY_SYSTEM_SMS_ALARM_POSITION;
    }

    @Override
    public UniqueKey<SystemSmsAlarmPositionRecord> getPrimaryKey() {
        return Keys.PK_SYSTEM_SMS_ALARM_POSITION;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UniqueKey<SystemSmsAlarmPositionRecord>> getKeys() {
        // Only the primary key is declared, so jOOQ sees no other unique constraint here.
        return Arrays.<UniqueKey<SystemSmsAlarmPositionRecord>>asList(Keys.PK_SYSTEM_SMS_ALARM_POSITION);
    }

    @Override
    public SystemSmsAlarmPosition as(String alias) {
        // The alias wraps the instance it is called on, which is not necessarily the shared one.
        return new SystemSmsAlarmPosition(alias, this);
    }

    /**
     * Rename this table
     */
    public SystemSmsAlarmPosition rename(String name) {
        // Gives a new base table with the supplied name and leaves this instance unchanged.
        return new SystemSmsAlarmPosition(name, null);
    }
}
