/*
 * Implements DataAccess on one writable SQLite database opened through DatabaseHelper, forwarding
 * each lookup to a DAO built on that same connection.
 */
package eu.valriza.health.enumbers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.List;

public class SqliteDataAccess implements DataAccess
{
	private Context context;
	private SQLiteDatabase database;
	private LanguageDao languageDao;
	private CategoryDao categoryDao;
    private AliasDao aliasDao;
    private DetailDao detailDao;

	public SqliteDataAccess(Context context, Handler handler)
	{
		try
		{
			this.context = context;
			// Opening the database runs DatabaseHelper.onCreate or onUpgrade when needed, and
			// these start filling the tables in the background without this constructor waiting
			// for them. If opening fails, the exception is swallowed and the DAO fields stay null.
			this.database = new DatabaseHelper(context, handler).getWritableDatabase();
			// Makes LIKE comparisons on this connection ignore the case of ASCII letters.
			database.execSQL("PRAGMA case_sensitive_like=OFF");

			this.languageDao = new LanguageDao(database);
			this.categoryDao = new CategoryDao(database);
            this.aliasDao = new AliasDao(database);
            this.detailDao = new DetailDao(database);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public Language findLanguage(String name)
	{
		return languageDao.findByName(name);
	}

	@Override
	public Category findCategory(long categoryId)
	{
		return categoryDao.findById(categoryId);
	}

    @Override
    public List<Alias> findCategoryAliases(String[] parameters)
    {
        return aliasDao.findByLanguage(parameters);
    }

    @Override
    public List<SearchResult> findDetails(String[] parameters)
    {
        return detailDao.search(parameters);
    }
}
