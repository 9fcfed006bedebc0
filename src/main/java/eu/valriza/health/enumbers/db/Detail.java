package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "f".
 */
public class Detail extends Entity {
    /**
     * Stored in l_id, the _id of a row in table "l".
     */
    private long languageId;
    /**
     * Stored in e_id, the _id of a row in table "e".
     */
    private long eNumberId;
    /**
     * detailD to detailH are stored in f_d to f_h. DetailDao.insert binds each with bindString,
     * which rejects null.
     */
    private String detailD;
    private String detailE;
    private String detailF;
    private String detailG;
    private String detailH;

    /**
     * Constructor
     *
     * @param id Id
     * @param languageId Language id
     * @param eNumberId E id
     * @param detailD Detail D
     * @param detailE Detail E
     * @param detailF Detail F
     * @param detailG Detail G
     * @param detailH Detail H
     */
    public Detail(long id, long languageId, long eNumberId, String detailD, String detailE,
                  String detailF, String detailG, String detailH) {
        super();
        this.id = id;
        this.languageId = languageId;
        this.eNumberId = eNumberId;
        this.detailD = detailD;
        this.detailE = detailE;
        this.detailF = detailF;
        this.detailG = detailG;
        this.detailH = detailH;
    }

    public long getLanguageId() {
        return languageId;
    }

    public long getENumberId() {
        return eNumberId;
    }

    public String getDetailD() {
        return detailD;
    }

    public String getDetailE() {
        return detailE;
    }

    public String getDetailF() {
        return detailF;
    }

    public String getDetailG() {
        return detailG;
    }

    public String getDetailH() {
        return detailH;
    }
}
