/*
 * Describes the system_sms_status table to jOOQ so that queries can name it and its columns with
 * types. A single shared instance, SYSTEM_SMS_STATUS, serves plain queries, while as() and the
 * alias constructor build further instances that point back to it. Each instance creates its own
 * column fields bound to itself, so columns taken from an alias are qualified by that alias.
 * Identity and key lookups come from Keys, and fetched rows become SystemSmsStatusRecord objects.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Identity;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

/**
 * Of the columns, only id_system_sms_status is declared not null. Columns declared with
 * defaulted(true) tell jOOQ that the database supplies a value when an insert leaves them out, and
 * the CLOB columns are read as String.
 */
public class SystemSmsStatus extends TableImpl<SystemSmsStatusRecord> {

	/**
	 * Version identifier for Java serialization of table instances; changing it makes previously
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = 997446200L;

	/**
	 * The reference instance of <code>system_sms_status</code>
	 */
	public static final SystemSmsStatus SYSTEM_SMS_STATUS = new SystemSmsStatus();

	/**
	 * The class holding records for this type
	 */
	@Override
	public Class<SystemSmsStatusRecord> getRecordType() {
		// Tells jOOQ which class to instantiate when rows of this table are fetched.
		return SystemSmsStatusRecord.class;
	}

	/**
	 * The column <code>system_sms_status.id_system_sms_status</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> ID_SYSTEM_SMS_STATUS = createField("id_system_sms_status", org.jooq.impl.SQLDataType.INTEGER.nullable(false), this, "");

	/**
	 * The column <code>system_sms_status.inc_sms_time</code>.
	 */
	public final TableField<SystemSmsStatusRecord, String> INC_SMS_TIME = createField("inc_sms_time", org.jooq.impl.SQLDataType.CLOB, this, "");

	/**
	 * The column <code>system_sms_status.id_device</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> ID_DEVICE = createField("id_device", org.jooq.impl.SQLDataType.INTEGER, this, "");

	/**
	 * The column <code>system_sms_status.periodic</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> PERIODIC = createField("periodic", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.imei</code>.
	 */
	public final TableField<SystemSmsStatusRecord, String> IMEI = createField("imei", org.jooq.impl.SQLDataType.CLOB, this, "");

	/**
	 * The column <code>system_sms_status.batt_1</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> BATT_1 = createField("batt_1", org.jooq.impl.SQLDataType.INTEGER, this, "");

	/**
	 * The column <code>system_sms_status.batt_tag_low</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> BATT_TAG_LOW = createField("batt_tag_low", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.n_tag</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> N_TAG = createField("n_tag", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.n_1</code>.
	 */
	public final TableField<SystemSmsStatusRecord, String> N_1 = createField("n_1", org.jooq.impl.SQLDataType.CLOB, this, "");

	/**
	 * The column <code>system_sms_status.n_1_call</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> N_1_CALL = createField("n_1_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.n_2</code>.
	 */
	public final TableField<SystemSmsStatusRecord, String> N_2 = createField("n_2", org.jooq.impl.SQLDataType.CLOB, this, "");

	/**
	 * The column <code>system_sms_status.n_2_call</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> N_2_CALL = createField("n_2_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.n_3</code>.
	 */
	public final TableField<SystemSmsStatusRecord, String> N_3 = createField("n_3", org.jooq.impl.SQLDataType.CLOB, this, "");

	/**
	 * The column <code>system_sms_status.n_3_call</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> N_3_CALL = createField("n_3_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * The column <code>system_sms_status.read</code>.
	 */
	public final TableField<SystemSmsStatusRecord, Integer> READ = createField("read", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

	/**
	 * Create a <code>system_sms_status</code> table reference
	 */
	public SystemSmsStatus() {
		// Uses the table's own name and no aliased table, which produces the unaliased reference;
		// SYSTEM_SMS_STATUS is built this way.
		this("system_sms_status", null);
	}

	/**
	 * Create an aliased <code>system_sms_status</code> table reference
	 */
	public SystemSmsStatus(String alias) {
		// Passing the shared reference instance as the aliased table makes the SQL name the real
		// table and apply the given alias to it.
		this(alias, SYSTEM_SMS_STATUS);
	}

	/**
	 * Delegates with no parameters, since this table takes none.
	 */
	private SystemSmsStatus(String alias, Table<SystemSmsStatusRecord> aliased) {
		this(alias, aliased, null);
	}

	private SystemSmsStatus(String alias, Table<SystemSmsStatusRecord> aliased, Field<?>[] parameters) {
		// Places the table in DefaultSchema.DEFAULT_SCHEMA with an empty comment; a null aliased
		// table is what marks an instance as the real table rather than an alias.
		super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
	}

	@Override
	public Identity<SystemSmsStatusRecord, Integer> getIdentity() {
		// The identity definition in Keys lets jOOQ read back the database-generated value after
		// an insert.
		return Keys.IDENTITY_SYSTEM_SMS_STATUS;
	}

	@Override
	public UniqueKey<SystemSmsStatusRecord> getPrimaryKey() {
		// The primary key from Keys is what updatable records use to find their row when they are
		// updated or deleted.
		return Keys.PK_SYSTEM_SMS_STATUS;
	}

	@Override
	public List<UniqueKey<SystemSmsStatusRecord>> getKeys() {
		// Lists only the primary key, so no further unique constraints are known for this table.
		return Arrays.<UniqueKey<SystemSmsStatusRecord>>asList(Keys.PK_SYSTEM_SMS_STATUS);
	}

	@Override
	public SystemSmsStatus as(String alias) {
		// Aliases relative to this instance, so aliasing an existing alias wraps that alias rather
		// than the base table.
		return new SystemSmsStatus(alias, this);
	}

	/**
	 * Rename this table
	 */
	public SystemSmsStatus rename(String name) {
		// Passing null for the aliased table gives an unaliased reference under the new name with
		// the same columns, not an alias of system_sms_status.
		return new SystemSmsStatus(name, null);
	}
}
