package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "c".
 */
public class Category extends Entity {
    /**
     * Stored in column c_c. CategoryDao.findByCode matches its text argument against this value.
     */
    private long code;
    private String name;

    /**
     * Constructor
     */
    public Category() {
        super();
    }

    /**
     * Constructor
     *
     * @param id Id
     * @param code Code
     * @param name Name
     */
    public Category(long id, long code, String name) {
        super();
        // The id field is inherited from Entity and assigned directly, so this constructor does
        // not go through setId.
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * Set the name
     *
     * @param name Value
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the code
     *
     * @return Value
     */
    public long getCode() {
        return code;
    }

    /**
     * Set the code
     *
     * @param code Value
     */
    public void setCode(long code) {
        this.code = code;
    }

    /**
     * Get the name
     *
     * @return Value
     */
    public String getName() {
        return name;
    }
}
