package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity that do database schema operations on table "a".
 */
public class AliasSchema {

    /**
     * Create table "a"
     *
     * @param database Database
     */
    public static void createTable(SQLiteDatabase database) {
        try {
            String createStatement = "CREATE TABLE IF NOT EXISTS a (" + "_id INTEGER PRIMARY KEY, " +
                    "l_id INTEGER NOT NULL, " + "c_id INTEGER NOT NULL, " +
                    "a_d TEXT NOT NULL, " +
                    "FOREIGN KEY(l_id) REFERENCES l(_id), " +
                    "FOREIGN KEY(c_id) REFERENCES c(_id)" +
                    ");";
            // The table statement runs first. An exception from it or from the index is caught and
            // discarded, and the caller is not told.
            database.execSQL(createStatement);
            // At most one row per (l_id, c_id) pair. Without IF NOT EXISTS, a second call throws
            // here and the catch discards it.
            createStatement = "CREATE UNIQUE INDEX i_a_u ON a (l_id ASC, c_id ASC)";
            database.execSQL(createStatement);
        }
        catch (Exception e) {
        }
    }

    /**
     * Update table "a".
     * <ul>
     *    <li>Drop table if exists.</il>
     *    <li>Create table if not exists.</il>
     * </ul
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row of "a" is lost. oldVersion and newVersion are not consulted.
        database.execSQL("DROP TABLE IF EXISTS a");
        createTable(database);
    }
}
