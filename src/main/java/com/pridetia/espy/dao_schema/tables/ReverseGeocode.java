/*
 * Gives jOOQ the reverse_geocode table, which pairs a geohash text that cannot be null with
 * optional resolved_address text. Ordinary queries use the one shared REVERSE_GEOCODE instance,
 * while as() and rename() produce separate instances whose columns follow the new name. The table
 * declares a primary key from Keys but no identity, so jOOQ reads nothing back after an insert.
 */
package com.pridetia.espy.dao_schema.tables;

import com.pridetia.espy.dao_schema.DefaultSchema;
import com.pridetia.espy.dao_schema.Keys;
import com.pridetia.espy.dao_schema.tables.records.ReverseGeocodeRecord;

import java.util.Arrays;
import java.util.List;

import org.jooq.Field;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.TableImpl;

public class ReverseGeocode extends TableImpl<ReverseGeocodeRecord> {

    /**
     * The reference instance of <code>reverse_geocode</code>
     */
    public static final ReverseGeocode REVERSE_GEOCODE = new ReverseGeocode();
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -1516127140;
    /**
     * The column <code>reverse_geocode.geohash</code>.
     */
    public final TableField<ReverseGeocodeRecord, String> GEOHASH = createField("geohash", org.jooq.impl.SQLDataType.CLOB.nullable(false), this, "");
    /**
     * The column <code>reverse_geocode.resolved_address</code>.
     */
    public final TableField<ReverseGeocodeRecord, String> RESOLVED_ADDRESS = createField("resolved_address", org.jooq.impl.SQLDataType.CLOB, this, "");

    private ReverseGeocode(String alias, Table<ReverseGeocodeRecord> aliased, Field<?>[] parameters) {
        // Every instance, aliased or not, belongs to DefaultSchema.DEFAULT_SCHEMA.
        super(alias, DefaultSchema.DEFAULT_SCHEMA, aliased, parameters, "");
    }

    /**
     * Create an aliased <code>reverse_geocode</code> table reference
     */
    public ReverseGeocode(String alias) {
        // Wraps the shared REVERSE_GEOCODE so the table can appear under a second name in one
        // query.
        this(alias, REVERSE_GEOCODE);
    }

    /**
     * Create a aliased <code>reverse_geocode</code> table reference
     */
    private ReverseGeocode(String alias, Table<ReverseGeocodeRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * Create a <code>reverse_geocode</code> table reference
     */
    public ReverseGeocode() {
        // Null as the aliased table makes this the base reverse_geocode table.
        this("reverse_geocode", null);
    }

    public Class<ReverseGeocodeRecord> getRecordType() {
        return ReverseGeocodeRecord.class;
    }

    /**
     * getIdentity is not overridden, so jOOQ's default of no identity applies and no generated
     * value is fetched after inserts.
     */
    @Override
    public UniqueKey<ReverseGeocodeRecord> getPrimaryKey() {
        return Keys.PK_REVERSE_GEOCODE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<UniqueKey<ReverseGeocodeRecord>> getKeys() {
        // Only the primary key is declared here, so jOOQ sees no other unique constraint on this
        // table.
        return Arrays.<UniqueKey<ReverseGeocodeRecord>>asList(Keys.PK_REVERSE_GEOCODE);
    }

    @Override
    public ReverseGeocode as(String alias) {
        return new ReverseGeocode(alias, this);
    }

    /**
     * Rename this table
     */
    public ReverseGeocode rename(String name) {
        // Creates a fresh base table called name whose columns are rebuilt for that instance; this
        // instance is left unchanged.
        return new ReverseGeocode(name, null);
    }
}
