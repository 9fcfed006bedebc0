package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Entity that do database schema operations on table "b".
 */
public class CodeSchema {

    /**
     * Create table "b"
     *
     * @param database Database
     */
    public static void createTable(SQLiteDatabase database) {
        try {
            // Uniqueness of b_c comes from the column constraint. This table gets no separate
            // index.
            String createStatement = "CREATE TABLE IF NOT EXISTS b (" + "_id INTEGER PRIMARY KEY, " +
                    "c_id INTEGER NOT NULL, " + "b_c INTEGER UNIQUE NOT NULL, " +
                    "FOREIGN KEY(c_id) REFERENCES c(_id) " +
                    ");";
            database.execSQL(createStatement);
        }
        catch (Exception e) {
        }
    }

    /**
     * Update table "b".
     * <ul>
     *    <li>Drop table if exists.</il>
     *    <li>Create table if not exists.</il>
     * </ul
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row of "b" is lost. The version numbers are not consulted.
        database.execSQL("DROP TABLE IF EXISTS b");
        createTable(database);
    }
}
