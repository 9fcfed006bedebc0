package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "d".
 */
public class Note extends Entity {
    private long itemId;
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
     * @param itemId Item id
     * @param codeD Code id
     * @param description Description
     */
    public Note(long id, long itemId, long codeD, String description) {
        // There are no setters for itemId, codeId or description, so they can only be set here.
        super();
        this.id = id;
        this.itemId = itemId;
        this.codeId = codeD;
        this.description = description;
    }

    /**
     * Get the item id
     *
     * @return ID
     */
    public long getItemId() {
        return itemId;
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
