/*
 * Checks the test database schema: two stored devices get consecutive ids, and alarm and status
 * rows stored with only their required columns come back carrying the database's defaults.
 */
package com.pridetia.espy.dao;

import com.pridetia.espy.AppTest;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DAOTest extends AppTest {

    @Test
    public void schemaIsCreatedWithIdentitiesAndDefaults() {
        DeviceRecord first = storeDevice("+393331112222", "One");
        DeviceRecord second = storeDevice("+393331113333", "Two");
        // Ids are assigned by the database in insertion order, so the second device's id is the
        // first one's plus one.
        assertEquals(second.getIdDevice().intValue(), first.getIdDevice() + 1);

        SystemSmsAlarmRecord alarm = dsl.newRecord(Tables.SYSTEM_SMS_ALARM);
        alarm.setUuidAlarm("a");
        alarm.setIdDevice(first.getIdDevice());
        alarm.store();
        // refresh rereads the row, so values filled in by column defaults rather than by setters
        // become visible.
        alarm.refresh();
        assertEquals(Integer.valueOf(0), alarm.getStopped());
        assertEquals(Integer.valueOf(0), alarm.getMuted());
        assertEquals(Float.valueOf(14f), alarm.getZoomLevel());

        SystemSmsStatusRecord status = dsl.newRecord(Tables.SYSTEM_SMS_STATUS);
        status.setIdDevice(first.getIdDevice());
        status.store();
        status.refresh();
        assertEquals(Integer.valueOf(1), status.getIdSystemSmsStatus());
        assertEquals(Integer.valueOf(0), status.getRead());
    }
}
