package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a row of the table "e".
 */
public class ENumber extends Entity {
    /**
     * Stored in b_id, the _id of a row in table "b".
     */
    private long codeId;
    /**
     * Stored in e_c, which is UNIQUE and NOT NULL. ENumberDao.insert binds it with bindString,
     * which rejects null.
     */
    private String eNumberCode;
    /**
     * Stored in e_d. DetailDao.search keeps rows whose e_d lies between its min and max
     * parameters, both bounds inclusive.
     */
    private long minValue;
    /**
     * valueE is stored in e_e, and valueF in e_f.
     */
    private long valueE;
    private long valueF;
    /**
     * The flags map to e_g through e_l in field order. DetailDao.search counts a flag as set only
     * when its column equals exactly 1, so a stored 2 does not match.
     */
    private long flagG;
    private long flagH;
    private long flagI;
    private long flagJ;
    private long flagK;
    private long flagL;
    /**
     * Stored in e_m. It is bound and read as a double, unlike the other columns.
     */
    private double amount;

    /**
     * Constructor
     */
    public ENumber() {
        super();
    }

    /**
     * Constructor
     *
     * @param id Id
     * @param codeId Code id
     * @param eCode E Code
     * @param minValue Min. value
     * @param valueE Value E
     * @param valueF Value F
     * @param flagG Flag G
     * @param flagH Flag H
     * @param flagI Flag I
     * @param flagJ Flag J
     * @param flagK Flag K
     * @param flagL Flag L
     * @param amount Amount
     */
    public ENumber(long id, long codeId, String eCode, long minValue, long valueE,
                   long valueF, long flagG, long flagH, long flagI, long flagJ,
                   long flagK, long flagL, double amount) {
        super();
        // The inherited id is assigned directly rather than through setId.
        this.id = id;
        this.codeId = codeId;
        this.eNumberCode = eCode;
        this.minValue = minValue;
        this.valueE = valueE;
        this.valueF = valueF;
        this.flagG = flagG;
        this.flagH = flagH;
        this.flagI = flagI;
        this.flagJ = flagJ;
        this.flagK = flagK;
        this.flagL = flagL;
        this.amount = amount;
    }

    /**
     * Set the amount
     *
     * @param amount Value
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Set the E Code
     *
     * @param code Value
     */
    public void setENumberCode(String code) {
        this.eNumberCode = code;
    }


    /**
     * Get the code id
     *
     * @return Value
     */
    public long getCodeId() {
        return codeId;
    }

    /**
     * Set the code id
     *
     * @param codeId Value
     */
    public void setCodeId(long codeId) {
        this.codeId = codeId;
    }

    /**
     * Get the E Code
     *
     * @return Value
     */
    public String getENumberCode() {
        return this.eNumberCode;
    }

    /**
     * Set the min. value
     *
     * @param minValue Value
     */
    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    /**
     * Get the min. value
     *
     * @return Value
     */
    public long getMinValue() {
        return minValue;
    }

    /**
     * Set the value E
     *
     * @param valueE Value
     */
    public void setValueE(long valueE) {
        this.valueE = valueE;
    }

    /**
     * Get the value E
     *
     * @return Value
     */
    public long getValueE() {
        return valueE;
    }

    /**
     * Set the value F
     *
     * @param valueF Value
     */
    public void setValueF(long valueF) {
        this.valueF = valueF;
    }

    /**
     * Get the value F
     *
     * @return Value
     */
    public long getValueF() {
        return valueF;
    }

    /**
     * Set the flag G
     *
     * @param flagG Value
     */
    public void setFlagG(long flagG) {
        this.flagG = flagG;
    }

    /**
     * Get the flag G
     *
     * @return Value
     */
    public long getFlagG() {
        return flagG;
    }

    /**
     * Set the flag H
     *
     * @param flagH Value
     */
    public void setFlagH(long flagH) {
        this.flagH = flagH;
    }

    /**
     * Get the flag H
     *
     * @return Value
     */
    public long getFlagH() {
        return flagH;
    }

    /**
     * Set the flag I
     *
     * @param flagI Value
     */
    public void setFlagI(long flagI) {
        this.flagI = flagI;
    }

    /**
     * Get the flag I
     *
     * @return Value
     */
    public long getFlagI() {
        return flagI;
    }

    /**
     * Set the flag J
     *
     * @param flagJ Value
     */
    public void setFlagJ(long flagJ) {
        this.flagJ = flagJ;
    }

    /**
     * Get the flag J
     *
     * @return Value
     */
    public long getFlagJ() {
        return flagJ;
    }

    /**
     * Set the flag K
     *
     * @param flagK Value
     */
    public void setFlagK(long flagK) {
        this.flagK = flagK;
    }

    /**
     * Get the flag K
     *
     * @return Value
     */
    public long getFlagK() {
        return flagK;
    }

    /**
     * Set the flag L
     *
     * @param flagL Value
     */
    public void setFlagL(long flagL) {
        this.flagL = flagL;
    }

    /**
     * Get the flag L
     *
     * @return Value
     */
    public long getFlagL() {
        return flagL;
    }

    /**
     * Get the amount
     *
     * @return Value
     */
    public double getAmount() {
        return amount;
    }
}
