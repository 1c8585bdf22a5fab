/*
 * Maps system_sms_raw for jOOQ. Each row holds an integer id that cannot be null, an inc_sms_time
 * text, an id_device integer and a message_body text column. The identity and primary key come
 * from Keys, so inserts can rely on the database to generate the key. Code uses the shared
 * SYSTEM_SMS_RAW instance directly, while as() and rename() give new instances whose columns are
 * built afresh.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsRawRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Identity;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

public class SystemSmsRaw extends TableImpl<SystemSmsRawRecord> {

    /**
     * The reference instance of <code>system_sms_raw</code>
     */
    public static final SystemSmsRaw SYSTEM_SMS_RAW = new SystemSmsRaw();
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -711895421;
    /**
     * The column <code>system_sms_raw.id_system_sms_raw</code>.
     */
    public final TableField<SystemSmsRawRecord, Integer> ID_SYSTEM_SMS_RAW = createField("id_system_sms_raw", org.jooq.impl.SQLDataType.INTEGER.nullable(false), this, "");
    /**
     * The column <code>system_sms_raw.inc_sms_time</code>.
     */
    public final TableField<SystemSmsRawRecord, String> INC_SMS_TIME = createField("inc_sms_time", org.jooq.impl.SQLDataType.CLOB, this, "");
    /**
     * The column <code>system_sms_raw.id_device</code>.
     */
    public final TableField<SystemSmsRawRecord, Integer> ID_DEVICE = createField("id_device", org.jooq.impl.SQLDataType.INTEGER, this, "");
    /**
     * The column <code>system_sms_raw.message_body</code>.
     */
    public final TableField<SystemSmsRawRecord, String> MESSAGE_BODY = createField("message_body", org.jooq.impl.SQLDataType.CLOB, this, "");

    private SystemSmsRaw(String alias, Table<SystemSmsRawRecord> aliased, Field<?>[] parameters) {
        // aliased is the table being aliased, or null when this instance is a base table.
        super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
    }

    /**
     * Create an aliased <code>system_sms_raw</code> table reference
     */
    public SystemSmsRaw(String alias) {
        // Aliases SYSTEM_SMS_RAW so the table can appear under a second name in a query.
        this(alias, SYSTEM_SMS_RAW);
    }

    /**
     * Create a aliased <code>system_sms_raw</code> table reference
     */
    private SystemSmsRaw(String alias, Table<SystemSmsRawRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * Create a <code>system_sms_raw</code> table reference
     */
    public SystemSmsRaw() {
        // Base table named system_sms_raw; SYSTEM_SMS_RAW is created through this constructor.
        this("system_sms_raw", null);
    }

    public Class<SystemSmsRawRecord> getRecordType() {
        return SystemSmsRawRecord.class;
    }

    @Override
    public Identity<SystemSmsRawRecord, Integer> getIdentity() {
        // jOOQ uses this identity to fetch back the key the database generated for an inserted
        // row.
        return Keys.IDENTITY_SYSTEM_SMS_RAW;
    }

    @Override
    public UniqueKey<SystemSmsRawRecord> getPrimaryKey() {
        return Keys.PK_SYSTEM_SMS_RAW;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UniqueKey<SystemSmsRawRecord>> getKeys() {
        // Just the primary key is listed, so no other unique key is known to jOOQ for this table.
        return Arrays.<UniqueKey<SystemSmsRawRecord>>asList(Keys.PK_SYSTEM_SMS_RAW);
    }

    @Override
    public SystemSmsRaw as(String alias) {
        // Wrapping this instance means an alias of a renamed table still refers to the renamed
        // name.
        return new SystemSmsRaw(alias, this);
    }

    /**
     * Rename this table
     */
    public SystemSmsRaw rename(String name) {
        // Null for aliased gives a base table under name, independent of this instance.
        return new SystemSmsRaw(name, null);
    }
}
