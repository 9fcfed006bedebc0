/*
 * Creates the language table l, whose l_c text column is unique and required, and rebuilds it on
 * upgrade by dropping and recreating it, which discards its rows.
 */
package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;

public class LanguageTable
{
	public static void createTable(SQLiteDatabase database)
	{
		try
		{
            database.execSQL
			(
				"CREATE TABLE IF NOT EXISTS l (" +
					"_id INTEGER PRIMARY KEY, " +
					"l_c TEXT UNIQUE NOT NULL" +
				");"
			);
		}
		catch (Exception ex)
		{
		}
	}

    public static void upgradeTable(SQLiteDatabase db, int inVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS l");
        createTable(db);
    }
}
