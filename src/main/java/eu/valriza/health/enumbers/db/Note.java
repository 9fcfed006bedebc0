package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "d".
 */
public class Note extends Entity {
    private long languageId;
    /**
     * Written to b_id. DetailDao.search joins this column to b._id.
     */
    private long codeId;
    private String description;

    /**
     * Constructor
     */
    public Note() {
        super();
    }

    /**
     * Constructor
     *
     * @param id Id
     * @param languageId Language id
     * @param codeId Code id
     * @param description Description
     */
    public Note(long id, long languageId, long codeId, String description) {
        // There are no setters for languageId, codeId or description, so they can only be set here.
        super();
        this.id = id;
        this.languageId = languageId;
        this.codeId = codeId;
        this.description = description;
    }

    /**
     * Get the language id
     *
     * @return ID
     */
    public long getLanguageId() {
        return languageId;
    }

    /**
     * Get the code id
     *
     * @return ID
     */
    public long getCodeId() {
        return codeId;
    }

    /**
     * Get the description
     *
     * @return Description
     */
    public String getDescription() {
        return description;
    }
}
