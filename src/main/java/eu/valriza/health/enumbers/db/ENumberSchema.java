package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity that do database schema operations on table "e".
 */
public class ENumberSchema {

    /**
     * Create table "e"
     *
     * @param database Database
     */
    public static void createTable(SQLiteDatabase database) {
        try {
            String createStatement = "CREATE TABLE IF NOT EXISTS e (" + "_id INTEGER PRIMARY KEY, " +
                    "b_id INTEGER NOT NULL, " + "e_c TEXT UNIQUE NOT NULL, " +
                    "e_d INTEGER NOT NULL, " + "e_e INTEGER NOT NULL, " +
                    "e_f INTEGER NOT NULL, " + "e_g INTEGER NOT NULL, " +
                    "e_h INTEGER NOT NULL, " + "e_i INTEGER NOT NULL, " +
                    "e_j INTEGER NOT NULL, " + "e_k INTEGER NOT NULL, " +
                    "e_l INTEGER NOT NULL, " + "e_m DOUBLE NOT NULL, " +
                    "FOREIGN KEY(b_id) REFERENCES b(_id) " +
                    ");";
            database.execSQL(createStatement);
        } catch (Exception e) {
        }
    }

    /**
     * Update table "e".
     * <ul>
     *    <li>Drop table if exists.</il>
     *    <li>Create table if not exists.</il>
     * </ul
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row of "e" is lost. The version numbers are not consulted.
        database.execSQL("DROP TABLE IF EXISTS e");
        createTable(database);
    }
}
