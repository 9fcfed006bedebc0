/*
 * Writes and looks up rows of table e, each tied to a row of b through b_id and identified by its
 * unique text code e_c. insert binds the twelve ENumber values in the column order of INSERT,
 * through one statement compiled in the constructor. findByENumberCode reads a row back into an
 * ENumber in the same column order.
 */
package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

/**
 * Entity that do basic read/write operations with table "e".
 */
public class ENumberDao {
    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;

    private static final String INSERT = "insert into e(b_id, e_c, e_d, e_e, e_f, e_g, e_h, e_i, e_j, e_k, e_l, e_m) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Constructor
     *
     * @param database Database
     */
    public ENumberDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "e"
     *
     * @param eNumber E
     * @return Id of the row
     */
    public long insert(ENumber eNumber) {
        // Clears values left by the previous call, since the compiled statement is reused.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, eNumber.getCodeId());
        // e_c is UNIQUE in the schema, so SQLite rejects a second row with a code that already
        // exists.
        this.insertStatement.bindString(2, eNumber.getENumberCode());
        this.insertStatement.bindLong(3, eNumber.getMinValue());
        this.insertStatement.bindLong(4, eNumber.getValueE());
        this.insertStatement.bindLong(5, eNumber.getValueF());
        this.insertStatement.bindLong(6, eNumber.getFlagG());
        this.insertStatement.bindLong(7, eNumber.getFlagH());
        this.insertStatement.bindLong(8, eNumber.getFlagI());
        this.insertStatement.bindLong(9, eNumber.getFlagJ());
        this.insertStatement.bindLong(10, eNumber.getFlagK());
        this.insertStatement.bindLong(11, eNumber.getFlagL());
        this.insertStatement.bindDouble(12, eNumber.getAmount());

        return this.insertStatement.executeInsert();
    }

    /**
     * Find a row using its E code
     *
     * @param eNumberCode E Code
     * @return Entity
     */
    public ENumber findByENumberCode(String eNumberCode) {
        ENumber result = null;

        // upper() on the column and toUpperCase on the argument make the match ignore case; for
        // example "e100" and "E100" find the same row.
        String selectStatement = "select _id, b_id, " +
                "e_c, e_d, " +
                "e_e, e_f, " +
                "e_g, e_h, " +
                "e_i, e_j, " +
                "e_k, e_l, " +
                "e_m from e where upper(" +
                "e_c) = ? limit 1";

        // Locale.ROOT keeps the uppercasing independent of the device's language settings.
        Locale locale = Locale.ROOT;
        Cursor cursor = this.database.rawQuery(selectStatement,
                new String[] {eNumberCode.toUpperCase(locale)});
        if (cursor.moveToFirst()) {
            result = new ENumber();
            result.setId(cursor.getLong(0));
            result.setCodeId(cursor.getLong(1));
            result.setENumberCode(cursor.getString(2));
            result.setMinValue(cursor.getLong(3));
            result.setValueE(cursor.getLong(4));
            result.setValueF(cursor.getLong(5));
            result.setFlagG(cursor.getLong(6));
            result.setFlagH(cursor.getLong(7));
            result.setFlagI(cursor.getLong(8));
            result.setFlagJ(cursor.getLong(9));
            result.setFlagK(cursor.getLong(10));
            result.setFlagL(cursor.getLong(11));
            // Indexes 0 to 12 follow the select list; e_m is read with getDouble and every other
            // number with getLong.
            result.setAmount(cursor.getDouble(12));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Null when no row matches.
        return result;
    }
}
