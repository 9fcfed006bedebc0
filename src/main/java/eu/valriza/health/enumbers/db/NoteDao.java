package eu.valriza.health.enumbers.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Entity that do basic read/write operations with table "d".
 */
public class NoteDao {
    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;
    /**
     * This class only inserts. DetailDao.search reads "d" through its join.
     */
    private static final String INSERT = "insert into d(l_id, b_id, a_d) values (?, ?, ?)";

    /**
     * Constructor
     *
     * @param database Database
     */
    public NoteDao(SQLiteDatabase database) {
        this.database = database;
        this.insertStatement = this.database.compileStatement(INSERT);
    }

    /**
     * Add a row to table "d"
     *
     * @param note Note
     * @return Id of the row
     */
    public long insert(Note note) {
        this.insertStatement.clearBindings();
        this.insertStatement.bindLong(1, note.getLanguageId());
        this.insertStatement.bindLong(2, note.getCodeId());
        // bindString rejects null, so the description must be set before inserting.
        this.insertStatement.bindString(3, note.getDescription());
        return this.insertStatement.executeInsert();
    }
}
