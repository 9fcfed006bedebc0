package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

/**
 * Entity that do basic read/write operations with table "c".
 */
public class CategoryDao {
    private SQLiteDatabase database;
    /**
     * Compiled once per DAO and reused by every insert call.
     */
    private SQLiteStatement insertStatement;
    private static final String INSERT = "insert into c(c_c,c_d) values (?, ?)";

    /**
     * Constructor
     *
     * @param database Database
     */
    public CategoryDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "c"
     *
     * @param category Category
     * @return Id of the row
     */
    public long insert(Category category) {
        // The statement is shared between calls, so bindings left by the previous insert are
        // cleared first.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, category.getCode());
        // bindString does not accept null, so the name must be set before inserting.
        this.insertStatement.bindString(2, category.getName());
        // Returns the new rowid, or -1 if the row was not inserted.
        return this.insertStatement.executeInsert();
    }

    /**
     * Find a row using its id
     *
     * @param id Id
     * @return Entity
     */
    public Category findById(long id) {
        // Stays null when no row has the given id.
        Category result = null;

        Cursor cursor = this.database.query("c",
                new String[] {"_id", "c_c", "c_d"},
                "_id = ?", new String[] {String.valueOf(id)},
                null, null, null, "1");

        if (cursor.moveToFirst()) {
            result = new Category();
            result.setId(cursor.getLong(0));
            result.setCode(cursor.getLong(1));
            result.setName(cursor.getString(2));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Find a row whose code matches the given text, ignoring case
     *
     * @param code Text compared with the code
     * @return Entity
     */
    public Category findByCode(String code) {
        Category result = null;
        String selectStatement = "select _id, c_c, c_d from c where upper(c_c) = ? limit 1";
        Locale locale = Locale.ROOT;
        // Both sides are upper-cased, so the match ignores case for ASCII letters. A null argument
        // throws NullPointerException before the query runs.
        Cursor cursor = this.database.rawQuery(selectStatement,
                new String[] {code.toUpperCase(locale)});
        if (cursor.moveToFirst()) {
            result = new Category();
            result.setId(cursor.getLong(0));
            result.setCode(cursor.getLong(1));
            result.setName(cursor.getString(2));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }
}
