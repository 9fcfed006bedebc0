package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

/**
 * Entity that do basic read/write operations with table "b".
 */
public class CodeDao {
    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;
    private static final String INSERT = "insert into b(c_id, b_c) values (?, ?)";

    /**
     * Constructor
     *
     * @param database Database
     */
    public CodeDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "b"
     *
     * @param code Code
     * @return Id of the row
     */
    public long insert(Code code) {
        // The statement is shared between calls, so old bindings are cleared before binding again.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, code.getCategoryId());
        this.insertStatement.bindLong(2, code.getCode());
        return this.insertStatement.executeInsert();
    }

    /**
     * Find a row using its code
     *
     * @param codeNumber Code
     * @return Entity
     */
    public Code findByCode(String codeNumber) {
        // Stays null when no row has the code.
        Code result = null;
        // upper() turns the integer b_c into text: "12" matches 12, but "012" does not. b_c is
        // unique, so limit 1 drops nothing.
        String selectStatement = "select _id, c_id, b_c from b where upper(b_c) = ? limit 1";
        Locale locale = Locale.ROOT;
        Cursor cursor = this.database.rawQuery(selectStatement,
                new String[] {codeNumber.toUpperCase(locale)});
        if (cursor.moveToFirst()) {
            result = new Code();
            result.setId(cursor.getLong(0));
            result.setCategoryId(cursor.getLong(1));
            result.setCode(cursor.getLong(2));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }
}
