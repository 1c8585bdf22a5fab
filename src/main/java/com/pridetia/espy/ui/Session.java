/*
 * Pairs one alarm record with its most recent position record and presents the alarm's
 * user-interaction and muted columns as booleans, stored in the record as 1 or 0, and its zoom
 * column as a float.
 */
package com.pridetia.espy.ui;

import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

public class Session {

	SystemSmsAlarmPositionRecord lastPositionRecord;
	SystemSmsAlarmRecord alarmRecord;

	public Session(SystemSmsAlarmRecord alarmRecord){
		this.alarmRecord=alarmRecord;
	}

	public void addLastPosition(SystemSmsAlarmPositionRecord alarmPositionRecord) {
		this.lastPositionRecord=alarmPositionRecord;
	}

	public SystemSmsAlarmRecord getAlarmRecord() {
		return alarmRecord;
	}

	public SystemSmsAlarmPositionRecord getLastPositionRecord() {
		return lastPositionRecord;
	}

	public void setUserInteraction(boolean interaction)
	{
		// The setters skip a null record, but the getters dereference it, so they need a session
		// built with a non-null record.
		if(alarmRecord!=null)
			alarmRecord.setUserInteraction(interaction?1:0);
	}

	public boolean getUserInteraction()
	{
		// Only a stored 1 reads as true; 0, 2 or any other integer reads as false.
		return alarmRecord.getUserInteraction().intValue()==1;
	}

	public void setZoomLevel(float zoom)
	{
		if(alarmRecord!=null)
			alarmRecord.setZoomLevel(zoom);
	}

	public float getZoomLevel()
	{
		return alarmRecord.getZoomLevel();
	}

	public void setMuted(boolean mute)
	{
		if(alarmRecord!=null)
			alarmRecord.setMuted(mute?1:0);
	}

	public boolean getMuted()
	{
		return alarmRecord.getMuted().intValue()==1?true:false;
	}

}
