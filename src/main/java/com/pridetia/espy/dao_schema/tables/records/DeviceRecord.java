/*
 * Holds one row of the device table as eleven values in fixed positions, from id_device at
 * position 0 to n_tag at position 10. The named getters and setters read and write those positions
 * directly. The Record11 methods value1 to value11 and field1 to field11 map the same positions to
 * Device.DEVICE columns, numbered one higher, and values() and the constructors fill all eleven in
 * order. Because every accessor goes through the same positional storage, a value written by any
 * route is seen by all the others.
 */
package com.pridetia.espy.dao_schema.tables.records;

import com.pridetia.espy.dao_schema.tables.Device;

import org.jooq.Field;
import org.jooq.Record1;
import org.jooq.Record11;
import org.jooq.Row11;
import org.jooq.impl.UpdatableRecordImpl;

/**
 * The Record11 type arguments list the column types in the same order as the positions used by
 * setValue and getValue; for example position 5 is Integer, matching setN_1Call.
 */
public class DeviceRecord extends UpdatableRecordImpl<DeviceRecord> implements Record11<Integer, String, String, String, String, Integer, String, Integer, String, Integer, Integer> {

	/**
	 * Java serialization version identifier for records of this class.
	 */
	private static final long serialVersionUID = 200575435;

	/**
	 * Setter for <code>device.id_device</code>.
	 */
	public void setIdDevice(Integer value) {
		// Position 0 holds id_device; field1() and value1() refer to the same slot.
		setValue(0, value);
	}

	/**
	 * Getter for <code>device.id_device</code>.
	 */
	public Integer getIdDevice() {
		// getValue returns Object, so the cast relies on the slot holding an Integer; an unset or
		// null slot comes back as null.
		return (Integer) getValue(0);
	}

	/**
	 * Setter for <code>device.device_cnumber</code>.
	 */
	public void setDeviceCnumber(String value) {
		setValue(1, value);
	}

	/**
	 * Getter for <code>device.device_cnumber</code>.
	 */
	public String getDeviceCnumber() {
		return (String) getValue(1);
	}

	/**
	 * Setter for <code>device.device_name</code>.
	 */
	public void setDeviceName(String value) {
		setValue(2, value);
	}

	/**
	 * Getter for <code>device.device_name</code>.
	 */
	public String getDeviceName() {
		return (String) getValue(2);
	}

	/**
	 * Setter for <code>device.imei</code>.
	 */
	public void setImei(String value) {
		setValue(3, value);
	}

	/**
	 * Getter for <code>device.imei</code>.
	 */
	public String getImei() {
		return (String) getValue(3);
	}

	/**
	 * Setter for <code>device.n_1</code>.
	 */
	public void setN_1(String value) {
		// Positions 4, 6 and 8 hold n_1, n_2 and n_3, each followed by its _call Integer at the
		// next position.
		setValue(4, value);
	}

	/**
	 * Getter for <code>device.n_1</code>.
	 */
	public String getN_1() {
		return (String) getValue(4);
	}

	/**
	 * Setter for <code>device.n_1_call</code>.
	 */
	public void setN_1Call(Integer value) {
		// Example: setN_1Call(3) stores 3 at position 5, which value6() reads back and field6()
		// names as Device.DEVICE.N_1_CALL.
		setValue(5, value);
	}

	/**
	 * Getter for <code>device.n_1_call</code>.
	 */
	public Integer getN_1Call() {
		return (Integer) getValue(5);
	}

	/**
	 * Setter for <code>device.n_2</code>.
	 */
	public void setN_2(String value) {
		setValue(6, value);
	}

	/**
	 * Getter for <code>device.n_2</code>.
	 */
	public String getN_2() {
		return (String) getValue(6);
	}

	/**
	 * Setter for <code>device.n_2_call</code>.
	 */
	public void setN_2Call(Integer value) {
		setValue(7, value);
	}

	/**
	 * Getter for <code>device.n_2_call</code>.
	 */
	public Integer getN_2Call() {
		return (Integer) getValue(7);
	}

	/**
	 * Setter for <code>device.n_3</code>.
	 */
	public void setN_3(String value) {
		setValue(8, value);
	}

	/**
	 * Getter for <code>device.n_3</code>.
	 */
	public String getN_3() {
		return (String) getValue(8);
	}

	/**
	 * Setter for <code>device.n_3_call</code>.
	 */
	public void setN_3Call(Integer value) {
		setValue(9, value);
	}

	/**
	 * Getter for <code>device.n_3_call</code>.
	 */
	public Integer getN_3Call() {
		return (Integer) getValue(9);
	}

	/**
	 * Setter for <code>device.n_tag</code>.
	 */
	public void setNTag(Integer value) {
		// The last position, 10, holds n_tag; there is no position 11.
		setValue(10, value);
	}

	/**
	 * Getter for <code>device.n_tag</code>.
	 */
	public Integer getNTag() {
		return (Integer) getValue(10);
	}

	// -------------------------------------------------------------------------
	// Primary key information
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Record1<Integer> key() {
		// Narrows the key to a one-value record, relying on the primary key of Device.DEVICE being
		// a single Integer column.
		return (Record1) super.key();
	}

	// -------------------------------------------------------------------------
	// Record11 type implementation
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row11<Integer, String, String, String, String, Integer, String, Integer, String, Integer, Integer> fieldsRow() {
		// Both row methods cast to Row11 so callers get the eleven column types without casting
		// themselves.
		return (Row11) super.fieldsRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row11<Integer, String, String, String, String, Integer, String, Integer, String, Integer, Integer> valuesRow() {
		return (Row11) super.valuesRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field1() {
		// Field methods are numbered from one while setValue positions start at zero, so fieldN()
		// corresponds to slot N minus 1.
		return Device.DEVICE.ID_DEVICE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field2() {
		return Device.DEVICE.DEVICE_CNUMBER;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field3() {
		return Device.DEVICE.DEVICE_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field4() {
		return Device.DEVICE.IMEI;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field5() {
		return Device.DEVICE.N_1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field6() {
		return Device.DEVICE.N_1_CALL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field7() {
		return Device.DEVICE.N_2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field8() {
		return Device.DEVICE.N_2_CALL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field9() {
		return Device.DEVICE.N_3;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field10() {
		return Device.DEVICE.N_3_CALL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<Integer> field11() {
		return Device.DEVICE.N_TAG;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value1() {
		// Positional reads delegate to the named getters instead of reading slots themselves,
		// keeping a single place per column that knows its slot.
		return getIdDevice();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value2() {
		return getDeviceCnumber();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value3() {
		return getDeviceName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value4() {
		return getImei();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value5() {
		return getN_1();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value6() {
		return getN_1Call();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value7() {
		return getN_2();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value8() {
		return getN_2Call();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value9() {
		return getN_3();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value10() {
		return getN_3Call();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer value11() {
		return getNTag();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value1(Integer value) {
		// Each positional setter returns this so calls can be chained, as in
		// record.value2("a").value3("b").
		setIdDevice(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value2(String value) {
		setDeviceCnumber(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value3(String value) {
		setDeviceName(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value4(String value) {
		setImei(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value5(String value) {
		setN_1(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value6(Integer value) {
		setN_1Call(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value7(String value) {
		setN_2(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value8(Integer value) {
		setN_2Call(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value9(String value) {
		setN_3(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value10(Integer value) {
		setN_3Call(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord value11(Integer value) {
		setNTag(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeviceRecord values(Integer value1, String value2, String value3, String value4, String value5, Integer value6, String value7, Integer value8, String value9, Integer value10, Integer value11) {
		// Assigns value1 through value11 in order and stores nulls as given, so this overwrites
		// every column, including id_device.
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
		value11(value11);
		return this;
	}

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Create a detached DeviceRecord
	 */
	public DeviceRecord() {
		// Binds the record to Device.DEVICE without any configuration, so it has nothing to run
		// queries with until it is attached.
		super(Device.DEVICE);
	}

	/**
	 * Create a detached, initialised DeviceRecord
	 */
	public DeviceRecord(Integer idDevice, String deviceCnumber, String deviceName, String imei, String n_1, Integer n_1Call, String n_2, Integer n_2Call, String n_3, Integer n_3Call, Integer nTag) {
		// Writes the slots directly with setValue rather than through the setters; the argument
		// order matches positions 0 to 10.
		super(Device.DEVICE);

		setValue(0, idDevice);
		setValue(1, deviceCnumber);
		setValue(2, deviceName);
		setValue(3, imei);
		setValue(4, n_1);
		setValue(5, n_1Call);
		setValue(6, n_2);
		setValue(7, n_2Call);
		setValue(8, n_3);
		setValue(9, n_3Call);
		setValue(10, nTag);
	}
}
