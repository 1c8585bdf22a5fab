/*
 * Describes the device table for jOOQ queries through one shared DEVICE instance, typed column
 * fields, and the identity and primary key taken from Keys. Each instance builds its own column
 * fields through createField, so an aliased copy gets columns qualified by its alias rather than
 * by the table name. Every constructor ends in the private three-argument one, which hands
 * TableImpl the name, the owning DefaultSchema, and the table being aliased, or null for a base
 * table. as() and rename() return new instances and leave DEVICE unchanged.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Identity;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

public class Device extends TableImpl<DeviceRecord> {

    /**
     * The reference instance of <code>device</code>
     */
    public static final Device DEVICE = new Device();
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 497635389;
    /**
     * The column <code>device.id_device</code>.
     */
    public final TableField<DeviceRecord, Integer> ID_DEVICE = createField("id_device", org.jooq.impl.SQLDataType.INTEGER.nullable(false), this, "");
    /**
     * The column <code>device.device_cnumber</code>.
     */
    public final TableField<DeviceRecord, String> DEVICE_CNUMBER = createField("device_cnumber", org.jooq.impl.SQLDataType.CLOB.nullable(false), this, "");
    /**
     * The column <code>device.device_name</code>.
     */
    public final TableField<DeviceRecord, String> DEVICE_NAME = createField("device_name", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>device.imei</code>.
     */
    public final TableField<DeviceRecord, String> IMEI = createField("imei", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>device.n_1</code>.
     */
    public final TableField<DeviceRecord, String> N_1 = createField("n_1", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>device.n_1_call</code>.
     */
    public final TableField<DeviceRecord, Integer> N_1_CALL = createField("n_1_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>device.n_2</code>.
     */
    public final TableField<DeviceRecord, String> N_2 = createField("n_2", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>device.n_2_call</code>.
     */
    public final TableField<DeviceRecord, Integer> N_2_CALL = createField("n_2_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>device.n_3</code>.
     */
    public final TableField<DeviceRecord, String> N_3 = createField("n_3", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>device.n_3_call</code>.
     */
    public final TableField<DeviceRecord, Integer> N_3_CALL = createField("n_3_call", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");
    /**
     * The column <code>device.n_tag</code>.
     */
    public final TableField<DeviceRecord, Integer> N_TAG = createField("n_tag", org.jooq.impl.SQLDataType.INTEGER.defaulted(true), this, "");

    /**
     * The only caller passes null for parameters; the last argument is the table comment.
     */
    private Device(String alias, Table<DeviceRecord> aliased, Field<?>[] parameters) {
        super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
    }

    /**
     * Create an aliased <code>device</code> table reference
     */
    public Device(String alias) {
        // Aliases the shared DEVICE so that one query can refer to the table twice under different
        // names, as in a self-join.
        this(alias, DEVICE);
    }

    /**
     * Create a aliased <code>device</code> table reference
     */
    private Device(String alias, Table<DeviceRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * Create a <code>device</code> table reference
     */
    public Device() {
        // Passing null as the aliased table makes this the base table named device rather than an
        // alias.
        this("device", null);
    }

    public Class<DeviceRecord> getRecordType() {
        return DeviceRecord.class;
    }

    @Override
    public Identity<DeviceRecord, Integer> getIdentity() {
        // jOOQ consults this identity to fetch the database-generated key after a DeviceRecord is
        // inserted.
        return Keys.IDENTITY_DEVICE;
    }

    @Override
    public UniqueKey<DeviceRecord> getPrimaryKey() {
        return Keys.PK_DEVICE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UniqueKey<DeviceRecord>> getKeys() {
        // Only the primary key is listed, so jOOQ knows of no other unique constraint on this
        // table.
        return Arrays.<UniqueKey<DeviceRecord>>asList(Keys.PK_DEVICE);
    }

    @Override
    public Device as(String alias) {
        // Passing this rather than DEVICE lets the alias wrap whichever instance it is called on,
        // including a renamed one.
        return new Device(alias, this);
    }

    /**
     * Rename this table
     */
    public Device rename(String name) {
        // Passing null makes the result a base table under the new name, not an alias, so SQL
        // refers to that name directly.
        return new Device(name, null);
    }
}
