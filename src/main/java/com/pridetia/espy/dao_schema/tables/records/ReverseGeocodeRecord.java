/*
 * Holds one reverse_geocode row as two String values, geohash at position 0 and resolved_address
 * at position 1. The named accessors, the Record2 value and field methods, values() and the
 * constructors all read and write those two positions. field1 and value1 map to position 0, and
 * field2 and value2 map to position 1.
 */
package com.pridetia.espy.dao_schema.tables.records;

import com.pridetia.espy.dao_schema.tables.ReverseGeocode;

import org.jooq.Field;
import org.jooq.Record1;
import org.jooq.Record2;
import org.jooq.Row2;
import org.jooq.impl.UpdatableRecordImpl;

public class ReverseGeocodeRecord extends UpdatableRecordImpl<ReverseGeocodeRecord> implements Record2<String, String> {

	private static final long serialVersionUID = 1957556317;

	/**
	 * Setter for <code>reverse_geocode.geohash</code>.
	 */
	public void setGeohash(String value) {
		setValue(0, value);
	}

	/**
	 * Getter for <code>reverse_geocode.geohash</code>.
	 */
	public String getGeohash() {
		return (String) getValue(0);
	}

	/**
	 * Setter for <code>reverse_geocode.resolved_address</code>.
	 */
	public void setResolvedAddress(String value) {
		setValue(1, value);
	}

	/**
	 * Getter for <code>reverse_geocode.resolved_address</code>.
	 */
	public String getResolvedAddress() {
		return (String) getValue(1);
	}

	// -------------------------------------------------------------------------
	// Primary key information
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Record1<String> key() {
		// Narrows the key to a single String value, relying on the table's primary key being one
		// text column.
		return (Record1) super.key();
	}

	// -------------------------------------------------------------------------
	// Record2 type implementation
	// -------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row2<String, String> fieldsRow() {
		// The casts let callers see both columns typed as String without casting.
		return (Row2) super.fieldsRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Row2<String, String> valuesRow() {
		return (Row2) super.valuesRow();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field1() {
		return ReverseGeocode.REVERSE_GEOCODE.GEOHASH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Field<String> field2() {
		return ReverseGeocode.REVERSE_GEOCODE.RESOLVED_ADDRESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value1() {
		return getGeohash();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String value2() {
		return getResolvedAddress();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReverseGeocodeRecord value1(String value) {
		setGeohash(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReverseGeocodeRecord value2(String value) {
		setResolvedAddress(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReverseGeocodeRecord values(String value1, String value2) {
		// Sets geohash first and then resolved_address, returning this for chaining.
		value1(value1);
		value2(value2);
		return this;
	}

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Create a detached ReverseGeocodeRecord
	 */
	public ReverseGeocodeRecord() {
		// Creates a record bound to ReverseGeocode.REVERSE_GEOCODE but with no configuration to
		// run queries with.
		super(ReverseGeocode.REVERSE_GEOCODE);
	}

	/**
	 * Create a detached, initialised ReverseGeocodeRecord
	 */
	public ReverseGeocodeRecord(String geohash, String resolvedAddress) {
		super(ReverseGeocode.REVERSE_GEOCODE);

		// Example: new ReverseGeocodeRecord("a", "b") puts "a" at position 0, read by getGeohash,
		// and "b" at position 1, read by getResolvedAddress.
		setValue(0, geohash);
		setValue(1, resolvedAddress);
	}
}
