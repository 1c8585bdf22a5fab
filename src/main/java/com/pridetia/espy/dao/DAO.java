/*
 * Hands out JDBC connections to one SQLite file in the app's database folder, through a
 * process-wide instance that is built on first use. getConnection opens a new connection on each
 * call and runs the schema script on the instance's first successful call. Both entry points are
 * synchronized, so concurrent first callers cannot run the script twice.
 */
package com.pridetia.espy.dao;

import android.content.Context;

import com.pridetia.espy.R;
import com.pridetia.espy.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens connections to the app's SQLite database through SQLDroid. The first connection creates
 * the tables from res/raw/schema.sql. Every caller closes the connection it gets.
 */
public class DAO {

    private static final String DATABASE_NAME = "espy.db";
    private static DAO instance;

    private final Context context;
    private boolean schemaReady;

    private DAO(Context context) {
        // The application context is kept so that the process-wide instance never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DAO getInstance(Context context) {
        if (instance == null)
            instance = new DAO(context);
        return instance;
    }

    public synchronized Connection getConnection() throws SQLException {
        try {
            Class.forName("org.sqldroid.SQLDroidDriver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        File database = context.getDatabasePath(DATABASE_NAME);
        database.getParentFile().mkdirs();
        Connection connection = DriverManager.getConnection("jdbc:sqldroid:" + database);
        // The flag is set only after the script succeeds, so a failed run is retried on the next
        // call. A new process runs the script again against the existing file, so its statements
        // must tolerate tables that already exist.
        if (!schemaReady) {
            createSchema(connection);
            schemaReady = true;
        }
        return connection;
    }

    private void createSchema(Connection connection) throws SQLException {
        String schema;
        try {
            schema = Utils.Raw.getStringFromRaw(R.raw.schema, context);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        Statement statement = connection.createStatement();
        try {
            // Splitting on every ';' means the script must not put semicolons inside literals or
            // trigger bodies. Blank pieces, such as the one after the last ';', are skipped.
            for (String sql : schema.split(";")) {
                if (!sql.trim().isEmpty())
                    statement.execute(sql);
            }
        } finally {
            statement.close();
        }
    }
}
