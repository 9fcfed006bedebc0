package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "b".
 */
public class Code extends Entity {
    /**
     * Stored in c_id: the _id of a row in table "c", not its code.
     */
    private long categoryId;
    /**
     * Stored in b_c, which is UNIQUE and NOT NULL.
     */
    private long code;

    /**
     * Constructor
     */
    public Code() {
        super();
    }

    /**
     * Constructor
     *
     * @param id Id
     * @param categoryId Category id
     * @param code Code
     */
    public Code(long id, long categoryId, long code) {
        super();
        this.id = id;
        this.categoryId = categoryId;
        this.code = code;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }
}
