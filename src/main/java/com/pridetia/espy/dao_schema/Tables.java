/*
 * Re-exports each table class's singleton under one class, so queries and record factories such as
 * dsl.newRecord(Tables.DEVICE) need a single import. Every field is the very object held by its
 * table class, so conditions built from either refer to the same table.
 */
package com.pridetia.espy.dao_schema;

import com.pridetia.espy.dao_schema.tables.Device;
import com.pridetia.espy.dao_schema.tables.ReverseGeocode;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarm;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarmPosition;
import com.pridetia.espy.dao_schema.tables.SystemSmsRaw;
import com.pridetia.espy.dao_schema.tables.SystemSmsStatus;

/**
 * Convenience access to the shared reference instance of every table in the default schema.
 */
public class Tables {

    public static final Device DEVICE = Device.DEVICE;

    public static final ReverseGeocode REVERSE_GEOCODE = ReverseGeocode.REVERSE_GEOCODE;

    public static final SystemSmsAlarm SYSTEM_SMS_ALARM = SystemSmsAlarm.SYSTEM_SMS_ALARM;

    public static final SystemSmsAlarmPosition SYSTEM_SMS_ALARM_POSITION = SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION;

    public static final SystemSmsRaw SYSTEM_SMS_RAW = SystemSmsRaw.SYSTEM_SMS_RAW;

    public static final SystemSmsStatus SYSTEM_SMS_STATUS = SystemSmsStatus.SYSTEM_SMS_STATUS;
}
