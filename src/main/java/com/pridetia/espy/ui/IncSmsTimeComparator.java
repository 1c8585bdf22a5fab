/*
 * Orders status, alarm and alarm position records by their incoming SMS time, earliest first, so
 * records of these three types can be sorted together in one list. Each record's incSmsTime string
 * is converted through Utils.DateTime.convert and compared by its getTime() millisecond value.
 */
package com.pridetia.espy.ui;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.Utils;

import java.util.Comparator;

import org.jooq.impl.UpdatableRecordImpl;

class IncSmsTimeComparator implements Comparator<UpdatableRecordImpl<?>> { 

    @Override
    public int compare(UpdatableRecordImpl<?> record1, UpdatableRecordImpl<?> record2) {
         
    	// A record with a null time, or of any other type, keeps 0 and so sorts before every
    	// record with a later time.
    	long time1 = 0;
    	long time2 = 0;
    	
    	if (record1 instanceof SystemSmsStatusRecord) {
    		SystemSmsStatusRecord statusRecord1 = (SystemSmsStatusRecord)record1;
    		time1 = (statusRecord1.getIncSmsTime() != null ?
    				Utils.DateTime.convert(statusRecord1.getIncSmsTime()).getTime() : 0);
    	} else if (record1 instanceof SystemSmsAlarmRecord) {
    		SystemSmsAlarmRecord alarmRecord1 = (SystemSmsAlarmRecord)record1;
    		time1 = (alarmRecord1.getIncSmsTime() != null ?
    				Utils.DateTime.convert(alarmRecord1.getIncSmsTime()).getTime() : 0);
    	} else if (record1 instanceof SystemSmsAlarmPositionRecord) {
    		SystemSmsAlarmPositionRecord alarmPositionRecord1 = (SystemSmsAlarmPositionRecord)record1;
    		time1 = (alarmPositionRecord1.getIncSmsTime() != null ?
    				Utils.DateTime.convert(alarmPositionRecord1.getIncSmsTime()).getTime() : 0);
    	}
    	
    	if (record2 instanceof SystemSmsStatusRecord) {
    		SystemSmsStatusRecord statusRecord2 = (SystemSmsStatusRecord)record2;
    		time2  = (statusRecord2.getIncSmsTime() != null ?
    				Utils.DateTime.convert(statusRecord2.getIncSmsTime()).getTime() : 0);
    	} else if (record2 instanceof SystemSmsAlarmRecord) {
    		SystemSmsAlarmRecord alarmRecord2 = (SystemSmsAlarmRecord)record2;
    		time2  = (alarmRecord2.getIncSmsTime() != null ?
    				Utils.DateTime.convert(alarmRecord2.getIncSmsTime()).getTime() : 0);    		
    	} else if (record2 instanceof SystemSmsAlarmPositionRecord) {
    		SystemSmsAlarmPositionRecord alarmPositionRecord2 = (SystemSmsAlarmPositionRecord)record2;
    		time2  = (alarmPositionRecord2.getIncSmsTime() != null ?
    				Utils.DateTime.convert(alarmPositionRecord2.getIncSmsTime()).getTime() : 0);  
    	}
    	
    	// Long.compareTo gives the ascending order directly without subtracting the two values;
    	// equal times return 0.
    	return Long.valueOf(time1).compareTo(Long.valueOf(time2));
    } 
}
