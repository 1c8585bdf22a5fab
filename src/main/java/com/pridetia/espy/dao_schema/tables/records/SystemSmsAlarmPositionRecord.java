/*
 * Holds one system_sms_alarm_position row as ten values in positions 0 to 9. These are the row id,
 * the alarm uuid, the incoming time text, the device id, latitude and longitude as Float, a
 * geohash string, and the three Integer columns batt_1, stop_n and position_min. Named getters and
 * setters use those positions directly. The Record10 methods value1 to value10 and field1 to
 * field10 map the same positions, numbered from one, to
 * SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION columns, and values() and the constructors fill
 * them in order. Since all routes share one store, a value set through any of them is visible
 * through the rest.
 */
package com.pridetia.espy.dao_schema.tables.records;

import com.pridetia.espy.dao_schema.tables.SystemSmsAlarmPosition;

import org.jooq.Field;
import org.jooq.Record1;
import org.jooq.Record10;
import org.jooq.Row10;
import org.jooq.impl.UpdatableRecordImpl;

/**
 * The type arguments give the column types in position order, so reordering columns means changing
 * the setValue indices, the fieldN and valueN methods and these arguments together.
 */
public class SystemSmsAlarmPositionRecord extends UpdatableRecordImpl<SystemSmsAlarmPositionRecord> implements Record10<Integer, String, String, Integer, Float, Float, String, Integer, Integer, Integer> {

	/**
	 * Java serialization version identifier for records of this class.
	 */
	private static final long serialVersionUID = 17812262;

	/**
	 * Setter for <code>system_sms_alarm_position.id_system_sms_alarm_position</code>.
	 */
	public void setIdSystemSmsAlarmPosition(Integer value) {
		// Position 0 holds the row id; field1 and value1 refer to the same slot.
		setValue(0, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.id_system_sms_alarm_position</code>.
	 */
	public Integer getIdSystemSmsAlarmPosition() {
		return (Integer) getValue(0);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.uuid_alarm</code>.
	 */
	public void setUuidAlarm(String value) {
		// The uuid and time columns are plain Strings here, and no format is checked when they are
		// set.
		setValue(1, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.uuid_alarm</code>.
	 */
	public String getUuidAlarm() {
		return (String) getValue(1);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.inc_sms_time</code>.
	 */
	public void setIncSmsTime(String value) {
		setValue(2, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.inc_sms_time</code>.
	 */
	public String getIncSmsTime() {
		return (String) getValue(2);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.id_device</code>.
	 */
	public void setIdDevice(Integer value) {
		// id_device sits at position 3, between the time text and the coordinates.
		setValue(3, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.id_device</code>.
	 */
	public Integer getIdDevice() {
		return (Integer) getValue(3);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.lat</code>.
	 */
	public void setLat(Float value) {
		// Example: setLat(45.5f) stores 45.5 at position 4; value5() returns it and field5() names
		// the LAT column.
		setValue(4, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.lat</code>.
	 */
	public Float getLat() {
		// Returns a boxed Float, so an unset latitude gives null, and unboxing that into a float
		// would throw NullPointerException.
		return (Float) getValue(4);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.lon</code>.
	 */
	public void setLon(Float value) {
		// Longitude follows latitude at position 5; swapping the two indices would store each
		// coordinate in the other column without any error.
		setValue(5, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.lon</code>.
	 */
	public Float getLon() {
		return (Float) getValue(5);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.geohash</code>.
	 */
	public void setGeohash(String value) {
		// The geohash is stored as given; nothing here derives it from lat and lon or checks that
		// they agree.
		setValue(6, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.geohash</code>.
	 */
	public String getGeohash() {
		return (String) getValue(6);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.batt_1</code>.
	 */
	public void setBatt_1(Integer value) {
		// Positions 7 to 9 hold the three trailing Integer columns: batt_1, stop_n and
		// position_min.
		setValue(7, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.batt_1</code>.
	 */
	public Integer getBatt_1() {
		return (Integer) getValue(7);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.stop_n</code>.
	 */
	public void setStopN(Integer value) {
		setValue(8, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.stop_n</code>.
	 */
	public Integer getStopN() {
		return (Integer) getValue(8);
	}

	/**
	 * Setter for <code>system_sms_alarm_position.position_min</code>.
	 */
	public void setPositionMin(Integer value) {
		setValue(9, value);
	}

	/**
	 * Getter for <code>system_sms_alarm_position.position_min</code>.
	 */
	public Integer getPositionMin() {
		return (Integer) getValue(9);
	}

	// -------------------------------------------------------------------------
	// Primary key information
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Record1<Integer> key() {
		// Narrows the key to one Integer value, relying on a single-column Integer primary key.
		return (Record1) super.key();
	}

	// -------------------------------------------------------------------------
	// Record10 type implementation
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row10<Integer, String, String, Integer, Float, Float, String, Integer, Integer, Integer> fieldsRow() {
		// Both casts expose the ten column types in row order, so callers need no casts of their
		// own.
		return (Row10) super.fieldsRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row10<Integer, String, String, Integer, Float, Float, String, Integer, Integer, Integer> valuesRow() {
		return (Row10) super.valuesRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field1() {
		// fieldN() is numbered from one, so field5() is slot 4 (LAT) and field6() is slot 5 (LON).
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field2() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field3() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.INC_SMS_TIME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field4() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.ID_DEVICE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Float> field5() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.LAT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Float> field6() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.LON;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field7() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.GEOHASH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field8() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.BATT_1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field9() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.STOP_N;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field10() {
		return SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION.POSITION_MIN;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value1() {
		// Reads go through the named getters, so each slot index appears only in that column's
		// getter and setter pair.
		return getIdSystemSmsAlarmPosition();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value2() {
		return getUuidAlarm();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value3() {
		return getIncSmsTime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value4() {
		return getIdDevice();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Float value5() {
		return getLat();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Float value6() {
		return getLon();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value7() {
		return getGeohash();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value8() {
		return getBatt_1();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value9() {
		return getStopN();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value10() {
		return getPositionMin();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value1(Integer value) {
		// Writes return this so that positional updates can be chained.
		setIdSystemSmsAlarmPosition(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value2(String value) {
		setUuidAlarm(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value3(String value) {
		setIncSmsTime(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value4(Integer value) {
		setIdDevice(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value5(Float value) {
		setLat(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value6(Float value) {
		setLon(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value7(String value) {
		setGeohash(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value8(Integer value) {
		setBatt_1(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value9(Integer value) {
		setStopN(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord value10(Integer value) {
		setPositionMin(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SystemSmsAlarmPositionRecord values(Integer value1, String value2, String value3, Integer value4, Float value5, Float value6, String value7, Integer value8, Integer value9, Integer value10) {
		// Sets all ten slots in order, including the id at position 0, and stores nulls as given.
		value1(value1);
		value2(value2);
		value3(value3);
		value4(value4);
		value5(value5);
		value6(value6);
		value7(value7);
		value8(value8);
		value9(value9);
		value10(value10);
		return this;
	}

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Create a detached SystemSmsAlarmPositionRecord
	 */
	public SystemSmsAlarmPositionRecord() {
		// Bound to the table but without any configuration, so it cannot run queries until it is
		// attached.
		super(SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION);
	}

	/**
	 * Create a detached, initialised SystemSmsAlarmPositionRecord
	 */
	public SystemSmsAlarmPositionRecord(Integer idSystemSmsAlarmPosition, String uuidAlarm, String incSmsTime, Integer idDevice, Float lat, Float lon, String geohash, Integer batt_1, Integer stopN, Integer positionMin) {
		// Fills positions 0 to 9 directly with setValue, in constructor argument order.
		super(SystemSmsAlarmPosition.SYSTEM_SMS_ALARM_POSITION);

		setValue(0, idSystemSmsAlarmPosition);
		setValue(1, uuidAlarm);
		setValue(2, incSmsTime);
		setValue(3, idDevice);
		setValue(4, lat);
		setValue(5, lon);
		setValue(6, geohash);
		setValue(7, batt_1);
		setValue(8, stopN);
		setValue(9, positionMin);
	}
}
