/*
 * Inserts language rows through one precompiled statement and looks a language up by name,
 * ignoring case.
 */
package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

public class LanguageDao
{
	private SQLiteDatabase database;
	private SQLiteStatement insertStatement;

	public LanguageDao(SQLiteDatabase database)
	{
		super();
		this.database = database;

		// Compiled once per DAO so repeated inserts reuse it; clearing the bindings before each
		// insert keeps earlier values out.
		this.insertStatement = database.compileStatement("insert into l(l_c) values (?)");
	}
	
	public long insert(Language language)
	{
		insertStatement.clearBindings();
		insertStatement.bindString(1, language.getName());

		return insertStatement.executeInsert();
	}

    public Language findByName(String name)
    {
	    Locale locale = Locale.ROOT;
	    Language language = null;
	    // Uppercasing with Locale.ROOT and comparing against upper(l_c) makes the match
	    // case-insensitive without locale-specific case rules, e.g. "EN" finds the stored "en".
	    name = name.toUpperCase(locale);
	    Cursor cursor = database.rawQuery("select _id, l_c from l where upper(l_c) = ? limit 1", new String[] { name });
	    
	    if (cursor.moveToFirst())
	    {
	    	language = new Language();
	    	language.setId(cursor.getLong(0));
	    	language.setName(cursor.getString(1));
	    }
	    
	    if (!cursor.isClosed())
		{
			cursor.close();
		}
	    
	    // Null when no row matches.
	    return language;
    }
}
