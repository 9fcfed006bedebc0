package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity that do database schema operations on table "f".
 */
public class DetailSchema {

    /**
     * Create table "f"
     *
     * @param database Database
     */
    public static void createTable(SQLiteDatabase database) {
        try {
            String createStatement = "CREATE TABLE IF NOT EXISTS f (" + "_id INTEGER PRIMARY KEY, " +
                    "l_id INTEGER NOT NULL, " + "e_id INTEGER NOT NULL, " +
                    "f_d TEXT NOT NULL, " + "f_e TEXT NOT NULL, " +
                    "f_f TEXT NULL, " + "f_g TEXT NULL, " +
                    "f_h TEXT NULL, " +
                    "FOREIGN KEY(l_id) REFERENCES l(_id), " +
                    "FOREIGN KEY(e_id) REFERENCES e(_id) " +
                    ");";
            database.execSQL(createStatement);
            // At most one row per (l_id, e_id). A second call throws here, and the catch discards
            // it.
            createStatement = "CREATE UNIQUE INDEX i_f_u ON f (l_id ASC, " +
                    "e_id ASC)";
            database.execSQL(createStatement);
        } catch (Exception e) {
        }
    }

    /**
     * Update table "f".
     * <ul>
     * <li>Drop table if exists.</il>
     * <li>Create table if not exists.</il>
     * </ul
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row of "f" is lost. The version numbers are not consulted.
        database.execSQL("DROP TABLE IF EXISTS f");
        createTable(database);
    }
}
