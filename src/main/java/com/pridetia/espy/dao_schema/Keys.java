/*
 * Builds jOOQ key metadata for the generated tables. Two private holder classes extend
 * AbstractKeys to reach its protected createIdentity and createUniqueKey factories, and the public
 * constants re-export their fields. An identity marks an auto-increment column, which lets a
 * record's store() fill its id back in; storeDevice in the tests relies on this when it reads
 * getIdDevice right after storing. A unique key tells jOOQ which column identifies a stored row,
 * so a later store() on the same record updates that row rather than inserting a new one.
 */
package com.pridetia.espy.dao_schema;

import com.pridetia.espy.dao_schema.tables.Device;
import com.pridetia.espy.dao_schema.tables.ReverseGeocode;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarm;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarmPosition;
import com.pridetia.espy.dao_schema.tables.SystemSmsRaw;
import com.pridetia.espy.dao_schema.tables.SystemSmsStatus;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.ReverseGeocodeRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsRawRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;

import org.jooq.Identity;
import org.jooq.UniqueKey;
import org.jooq.impl.AbstractKeys;

/**
 * The identities and primary keys of the default schema's tables. The tables without an identity
 * (reverse_geocode and system_sms_alarm) are keyed by their text column.
 */
public class Keys {

    // IDENTITY definitions
    public static final Identity<DeviceRecord, Integer> IDENTITY_DEVICE = Identities0.IDENTITY_DEVICE;
    public static final Identity<SystemSmsAlarmPositionRecord, Integer> IDENTITY_SYSTEM_SMS_ALARM_POSITION = Identities0.IDENTITY_SYSTEM_SMS_ALARM_POSITION;
    /**
     * The tests find the newest raw and status rows by ordering on these generated ids.
     */
    public static final Identity<SystemSmsRawRecord, Integer> IDENTITY_SYSTEM_SMS_RAW = Identities0.IDENTITY_SYSTEM_SMS_RAW;
    public static final Identity<SystemSmsStatusRecord, Integer> IDENTITY_SYSTEM_SMS_STATUS = Identities0.IDENTITY_SYSTEM_SMS_STATUS;

    // UNIQUE and PRIMARY KEY definitions
    public static final UniqueKey<DeviceRecord> PK_DEVICE = UniqueKeys0.PK_DEVICE;
    /**
     * Keyed by geohash, so the table holds at most one row, and thus one resolved address, per
     * geohash.
     */
    public static final UniqueKey<ReverseGeocodeRecord> PK_REVERSE_GEOCODE = UniqueKeys0.PK_REVERSE_GEOCODE;
    /**
     * The alarm's UUID text is its key. The tests' stopped.setStopN(2) followed by stopped.store()
     * relies on it to update the same row rather than insert another.
     */
    public static final UniqueKey<SystemSmsAlarmRecord> PK_SYSTEM_SMS_ALARM = UniqueKeys0.PK_SYSTEM_SMS_ALARM;
    public static final UniqueKey<SystemSmsAlarmPositionRecord> PK_SYSTEM_SMS_ALARM_POSITION = UniqueKeys0.PK_SYSTEM_SMS_ALARM_POSITION;
    public static final UniqueKey<SystemSmsRawRecord> PK_SYSTEM_SMS_RAW = UniqueKeys0.PK_SYSTEM_SMS_RAW;
    public static final UniqueKey<SystemSmsStatusRecord> PK_SYSTEM_SMS_STATUS = UniqueKeys0.PK_SYSTEM_SMS_STATUS;

    /**
     * Keys' own static fields read these holders, so both are initialised when Keys itself first
     * is.
     */
    private static class Identities0 extends AbstractKeys {
        public static Identity<DeviceRecord, Integer> IDENTITY_DEVICE = createIdentity(Device.DEVICE, Device.DEVICE.ID_DEVICE);
        public static Identity<SystemSmsAlarmPositionRecord, Integer> IDENTITY_SYSTEM_SMS_ALARM_POSITION = createIdentity(SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION, SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION);
        public static Identity<SystemSmsRawRecord, Integer> IDENTITY_SYSTEM_SMS_RAW = createIdentity(SystemSmsRaw.SYSTEM_SMS_RAW, SystemSmsRaw.SYSTEM_SMS_RAW.ID_SYSTEM_SMS_RAW);
        public static Identity<SystemSmsStatusRecord, Integer> IDENTITY_SYSTEM_SMS_STATUS = createIdentity(SystemSmsStatus.SYSTEM_SMS_STATUS, SystemSmsStatus.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS);
    }

    private static class UniqueKeys0 extends AbstractKeys {
        /**
         * The string is the constraint name jOOQ gives the key, and the last argument lists the
         * key's columns, here one per table.
         */
        public static final UniqueKey<DeviceRecord> PK_DEVICE = createUniqueKey(Device.DEVICE, "pk_device", Device.DEVICE.ID_DEVICE);
        public static final UniqueKey<ReverseGeocodeRecord> PK_REVERSE_GEOCODE = createUniqueKey(ReverseGeocode.REVERSE_GEOCODE, "pk_reverse_geocode", ReverseGeocode.REVERSE_GEOCODE.GEOHASH);
        public static final UniqueKey<SystemSmsAlarmRecord> PK_SYSTEM_SMS_ALARM = createUniqueKey(SystemSmsAlarm.SYSTEM_SMS_ALARM, "pk_system_sms_alarm", SystemSmsAlarm.SYSTEM_SMS_ALARM.UUID_ALARM);
        public static final UniqueKey<SystemSmsAlarmPositionRecord> PK_SYSTEM_SMS_ALARM_POSITION = createUniqueKey(SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION, "pk_system_sms_alarm_position", SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION);
        public static final UniqueKey<SystemSmsRawRecord> PK_SYSTEM_SMS_RAW = createUniqueKey(SystemSmsRaw.SYSTEM_SMS_RAW, "pk_system_sms_raw", SystemSmsRaw.SYSTEM_SMS_RAW.ID_SYSTEM_SMS_RAW);
        public static final UniqueKey<SystemSmsStatusRecord> PK_SYSTEM_SMS_STATUS = createUniqueKey(SystemSmsStatus.SYSTEM_SMS_STATUS, "pk_system_sms_status", SystemSmsStatus.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS);
    }
}
