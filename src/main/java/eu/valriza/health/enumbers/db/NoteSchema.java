package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity that do database schema operations on table "d".
 */
public class NoteSchema {

    /**
     * Create table "d"
     *
     * @param database Database
     */
    public static void createTable(SQLiteDatabase database) {
        try {
            String createStatement = "CREATE TABLE IF NOT EXISTS d (" + "_id INTEGER PRIMARY KEY, " +
                    "l_id INTEGER NOT NULL, " + "b_id INTEGER NOT NULL, " +
                    "a_d TEXT NOT NULL, " +
                    "FOREIGN KEY(l_id) REFERENCES l(_id), " +
                    "FOREIGN KEY(b_id) REFERENCES b(_id)" +
                    ");";
            database.execSQL(createStatement);
            // At most one row per (l_id, b_id) pair. On a repeated call this throws, and the catch
            // discards it.
            createStatement = "CREATE UNIQUE INDEX i_d_u ON d (l_id ASC, b_id ASC)";
            database.execSQL(createStatement);
        } catch (Exception e) {
        }
    }

    /**
     * Update table "d".
     * <ul>
     * <li>Drop table if exists.</il>
     * <li>Create table if not exists.</il>
     * </ul
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row of "d" is lost. The version numbers are not consulted.
        database.execSQL("DROP TABLE IF EXISTS d");
        createTable(database);
    }
}
