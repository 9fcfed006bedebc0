package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "a".
 */
public class Alias extends Entity {
    /**
     * Stored in l_id. AliasDao.findByLanguage filters on this column.
     */
    private long languageId;
    /**
     * Stored in c_id: the _id of a row in table "c", not its code.
     */
    private long categoryId;
    /**
     * Stored in a_d, which is NOT NULL. AliasDao.insert binds it with bindString, which rejects
     * null.
     */
    private String description;

    /**
     * Constructor
     */
    public Alias() {
        super();
    }

    /**
     * Constructor
     *
     * @param id Id
     * @param languageId Language id
     * @param categoryId Category id
     * @param description Description
     */
    public Alias(long id, long languageId, long categoryId, String description) {
        super();
        // The inherited id is assigned directly rather than through setId.
        this.id = id;
        this.languageId = languageId;
        this.categoryId = categoryId;
        this.description = description;
    }

    /**
     * Set the description
     *
     * @param description Value
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the language id
     *
     * @return Value
     */
    public long getLanguageId() {
        return languageId;
    }

    /**
     * Set the language id
     *
     * @param languageId Value
     */
    public void setLanguageId(long languageId) {
        this.languageId = languageId;
    }

    /**
     * Get the category id
     *
     * @return Value
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Set the category id
     *
     * @param categoryId Value
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Get the description
     *
     * @return Value
     */
    public String getDescription() {
        return description;
    }
}
