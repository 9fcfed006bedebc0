package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Entity that do basic read/write operations with table "a".
 */
public class AliasDao {
    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;
    private static final String INSERT = "insert into a(l_id, c_id, a_d) values (?, ?, ?)";

    /**
     * Constructor
     *
     * @param database Database
     */
    public AliasDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "a"
     *
     * @param alias Alias
     * @return Id of the row
     */
    public long insert(Alias alias) {
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, alias.getLanguageId());
        this.insertStatement.bindLong(2, alias.getCategoryId());
        // bindString rejects null, so the description must be set before inserting.
        this.insertStatement.bindString(3, alias.getDescription());
        return this.insertStatement.executeInsert();
    }

    /**
     * Get all aliases linked to a language
     *
     * @param parameters Filtering parameters, the first one is the language id
     * @return List of entities
     */
    public List<Alias> findByLanguage(String[] parameters) {
        // Returns an empty list, never null, when no alias matches.
        List<Alias> result = new ArrayList<Alias>();

        String selectStatement = "select tab_a._id, tab_a.l_id, tab_a.c_id, tab_a.a_d from a as tab_a " +
                "where upper(tab_a.l_id) = ? ";

        Locale locale = Locale.ROOT;
        // Only parameters[0] is read, and an empty array throws. Upper-casing leaves a numeric id
        // unchanged.
        String[] selectionArgs = new String[] {parameters[0].toUpperCase(locale)};

        Cursor cursor = this.database.rawQuery(selectStatement, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                Alias alias = new Alias();

                alias.setId(cursor.getLong(0));
                alias.setLanguageId(cursor.getLong(1));
                alias.setCategoryId(cursor.getLong(2));
                alias.setDescription(cursor.getString(3));

                result.add(alias);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }
}
