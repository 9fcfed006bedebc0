/*
 * Creates the category table c, with a unique integer code c_c and a required text c_d per row,
 * and rebuilds it on upgrade by dropping and recreating it, which discards its rows.
 */
package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

public class CategoryTable
{
	public static void createTable(SQLiteDatabase database)
	{
		try
		{
			database.execSQL
			(
				"CREATE TABLE IF NOT EXISTS c (" +
					"_id INTEGER PRIMARY KEY, " +
					"c_c INTEGER UNIQUE NOT NULL," +
					"c_d TEXT NOT NULL" +
				");"
			);
		}
		catch (Exception ex)
		{
		}
	}

    public static void upgradeTable(SQLiteDatabase db, int inVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS c");
        createTable(db);
    }
}
