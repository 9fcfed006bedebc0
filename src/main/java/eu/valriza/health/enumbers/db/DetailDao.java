/*
 * Stores and queries rows of table f, which pairs a language (l_id) with a row of table e (e_id)
 * and holds five text columns. insert writes one row through a statement compiled once in the
 * constructor and reused. search joins f to its language, its e row, and the note in d and the
 * alias in a for that same language, then turns each joined row into a SearchResult. Its
 * parameters array is positional: the first five are always bound, the sixth adds a category
 * filter, and the last six switch on flag filters.
 */
package eu.valriza.health.enumbers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity that do basic read/write operations with table "f".
 */
public class DetailDao {
    private SQLiteDatabase database;
    /**
     * Compiled once against INSERT and rebound on every insert call.
     */
    private SQLiteStatement insertStatement;

    private static final String INSERT = "insert into f(l_id, e_id, f_d, f_e, f_f, f_g, f_h" +
            ") values (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Constructor
     *
     * @param database Database
     */
    public DetailDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "f"
     *
     * @param detail Detail
     * @return Id of the row
     */
    public long insert(Detail detail) {
        // Clearing first means no value from the previous insert stays bound.
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, detail.getLanguageId());
        this.insertStatement.bindLong(2, detail.getENumberId());
        // bindString rejects null, so detailD through detailH must all be non-null here.
        this.insertStatement.bindString(3, detail.getDetailD());
        this.insertStatement.bindString(4, detail.getDetailE());
        this.insertStatement.bindString(5, detail.getDetailF());
        this.insertStatement.bindString(6, detail.getDetailG());
        this.insertStatement.bindString(7, detail.getDetailH());

        // The unique index on (l_id, e_id) lets each language hold only one f row per e row.
        return this.insertStatement.executeInsert();
    }

    /**
     * Find a rows using several filters
     *
     * @param parameters filter parameters
     * @return List of entities
     */
    public List<SearchResult> search(String[] parameters) {
        List<SearchResult> result = new ArrayList<SearchResult>();
        List<String> bindValues = new ArrayList<String>();

        // The inner joins drop any f row whose language has no note in d for the e row's code (b),
        // or no alias in a for that code's category (c), because tab_b and tab_c must each match
        // two sides at once. With the unique indexes that NoteSchema and AliasSchema create, each
        // f row gives at most one result row.
        String selectStatement = "select tab_f._id" +
                ", tab_f.l_id" +
                ", tab_f.e_id" +
                ", tab_f.f_d" +
                ", tab_f.f_e" +
                ", tab_f.f_f" +
                ", tab_f.f_g" +
                ", tab_f.f_h" +
                ", tab_e.e_c" +
                ", tab_e.e_d" +
                ", tab_e.e_e" +
                ", tab_e.e_f" +
                ", tab_e.e_g" +
                ", tab_e.e_h" +
                ", tab_e.e_i" +
                ", tab_a.a_d" +
                ", tab_d.a_d" +
                ", tab_e.e_j" +
                ", tab_e.e_k" +
                ", tab_e.e_l" +
                ", tab_e.e_m" +
                " from l as tab_l " +
                "join f as tab_f on tab_f.l_id = tab_l._id " +
                "join e as tab_e on tab_e._id = tab_f.e_id" +
                " join d as tab_d on tab_d.l_id = tab_l._id" +
                " join b as tab_b on tab_b._id = tab_d.b_id" +
                " and tab_b._id = tab_e.b_id" +
                " join a as tab_a on tab_a.l_id = tab_l._id" +
                " join c as tab_c on tab_c._id = tab_a.c_id" +
                " and tab_c._id = tab_b.c_id" +
                " where" +
                " (tab_f.l_id)" +
                " = ?" +
                " and (tab_e.e_c)" +
                " like ?" +
                " and (tab_e.e_d)" +
                " >= ?" +
                " and (tab_e.e_d)" +
                " <= ?" +
                " and (tab_f.f_d) like ? ";

        // bindValues must follow the placeholder order in selectStatement: these five fill the
        // fixed where clause.
        bindValues.add(parameters[0]); // Language id
        // The caller passes the code without its leading E and may include LIKE wildcards; for
        // example "10%" becomes "E10%" and matches e_c values starting with E10.
        bindValues.add("E" + parameters[1]); // E Code
        // Both bounds are inclusive and apply to e_d, the column later read into minValue.
        bindValues.add(parameters[2]); // Min. value
        bindValues.add(parameters[3]); // Max. value
        bindValues.add(parameters[4]); // Detail D

        // The string "0" means no category filter. Any other value is appended as a sixth
        // placeholder after the five fixed ones, so its bind position stays right. parameters
        // needs at least twelve entries, and entries 5 to 11 must not be null, or this code
        // throws.
        if (!parameters[5].equals("0")) { // Category id
            selectStatement += " and (tab_a.c_id) = ? ";
            bindValues.add(parameters[5]);
        }

        // Each non-zero parameter restricts the result to rows with the matching flag set
        if (!parameters[6].equals("0")) {
            // These clauses hold no placeholder, so nothing is added to bindValues for them.
            selectStatement += " and (tab_e.e_g) = 1 ";
        }
        if (!parameters[7].equals("0")) {
            selectStatement += " and (tab_e.e_j) = 1 ";
        }
        if (!parameters[8].equals("0")) {
            selectStatement += " and (tab_e.e_k) = 1 ";
        }
        if (!parameters[9].equals("0")) {
            selectStatement += " and (tab_e.e_h) = 1 ";
        }
        if (!parameters[10].equals("0")) {
            selectStatement += " and (tab_e.e_i) = 1 ";
        }
        if (!parameters[11].equals("0")) {
            selectStatement += " and (tab_e.e_l) = 1 ";
        }

        Cursor cursor = this.database.rawQuery(selectStatement, bindValues.toArray(new String[bindValues.size()]));
        if (cursor.moveToFirst()) {
            do {
                // Cursor indexes follow the select list: 0 to 7 come from f, 8 to 14 and 17 to 20
                // from e, 15 from the alias in a, and 16 from the note in d.
                SearchResult searchResult = new SearchResult();

                searchResult.setId(cursor.getLong(0));
                searchResult.setLanguageId(cursor.getLong(1));
                searchResult.setENumberId(cursor.getLong(2));
                searchResult.setDetailD(cursor.getString(3));
                searchResult.setDetailE(cursor.getString(4));
                searchResult.setDetailF(cursor.getString(5));
                searchResult.setDetailG(cursor.getString(6));
                searchResult.setDetailH(cursor.getString(7));

                searchResult.setENumberCode(cursor.getString(8));
                searchResult.setMinValue(cursor.getInt(9));
                searchResult.setValueE(cursor.getInt(10));
                searchResult.setValueF(cursor.getInt(11));
                searchResult.setFlagG(cursor.getInt(12));
                searchResult.setFlagH(cursor.getInt(13));
                searchResult.setFlagI(cursor.getInt(14));
                searchResult.setADescription(cursor.getString(15));
                searchResult.setBDescription(cursor.getString(16));
                searchResult.setFlagJ(cursor.getInt(17));
                searchResult.setFlagK(cursor.getInt(18));
                searchResult.setFlagL(cursor.getInt(19));
                searchResult.setAmount(cursor.getDouble(20));

                result.add(searchResult);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // An empty match returns an empty list, never null.
        return result;
    }


}
