/*
 * Provides the single jOOQ schema instance and lists its six table definitions; each table class
 * in turn names DEFAULT_SCHEMA as its owning schema.
 */
package com.pridetia.espy.dao_schema;

import com.pridetia.espy.dao_schema.tables.Device;
import com.pridetia.espy.dao_schema.tables.ReverseGeocode;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarm;
import com.pridetia.espy.dao_schema.tables.SystemSmsAlarmPosition;
import com.pridetia.espy.dao_schema.tables.SystemSmsRaw;
import com.pridetia.espy.dao_schema.tables.SystemSmsStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jooq.Table;
import org.jooq.impl.SchemaImpl;

public class DefaultSchema extends SchemaImpl {

    /**
     * The reference instance of the default schema
     */
    public static final DefaultSchema DEFAULT_SCHEMA = new DefaultSchema();
    /**
     * No further instances allowed
     */
    private DefaultSchema() {
        super("");
    }
    @Override
    public final List<Table<?>> getTables() {
        // A new list is built on each call because Arrays.asList is fixed-size; callers may add or
        // remove entries without changing the schema's table set.
        List result = new ArrayList();
        result.addAll(getTables0());
        return result;
    }

    /**
     * getTables returns the tables in this order; a new table class has to be added here or the
     * schema will not report it.
     */
    private final List<Table<?>> getTables0() {
        return Arrays.<Table<?>>asList(
            Device.DEVICE,
            ReverseGeocode.REVERSE_GEOCODE,
            SystemSmsAlarm.SYSTEM_SMS_ALARM,
            SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION,
            SystemSmsRaw.SYSTEM_SMS_RAW,
            SystemSmsStatus.SYSTEM_SMS_STATUS);
    }

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 99296889;
}
