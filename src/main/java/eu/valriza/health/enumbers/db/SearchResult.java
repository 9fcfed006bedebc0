/*
 * Holds one joined row built by DetailDao.search: the f row's own values, the fields of its e row,
 * and the descriptions from the alias in a and the note in d for the same language. search fills
 * it only through setters, one per select column. There is no constructor, so any field that is
 * not set keeps its default of 0, 0.0 or null.
 */
package eu.valriza.health.enumbers.db;

/**
 * Entity that represent a search result (view of the tables "l", "f", "e", "d", "b", "a" and "c").
 */
public class SearchResult extends Entity {
    /**
     * These seven mirror the columns of table f at cursor indexes 1 to 7; the id from index 0 goes
     * to setId.
     */
    private long languageId;
    private long eNumberId;
    private String detailD;
    private String detailE;
    private String detailF;
    private String detailG;
    private String detailH;

    /**
     * Values copied from table e; the numbers are int here, although ENumber keeps them as long.
     */
    private String eNumberCode;
    /**
     * Holds e_d, the column that search limits to the caller's min and max bounds.
     */
    private int minValue;
    private int valueE;
    private int valueF;
    private int flagG;
    private int flagH;
    private int flagI;
    /**
     * Description of the alias in table a for this row's category, read from cursor index 15.
     */
    private String aDescription;
    /**
     * Description of the note in table d for this row's code, read from cursor index 16; it shares
     * the column name a_d with the alias.
     */
    private String bDescription;
    private int flagJ;
    private int flagK;
    private int flagL;
    /**
     * Comes from e_m, the only column that search reads with getDouble.
     */
    private double amount;

    /**
     * Set the amount
     *
     * @param amount Value
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }


    /**
     * Set the min. value
     *
     * @param minValue Value
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
    /**
     * Set the detail D
     *
     * @param detailD Value
     */
    public void setDetailD(String detailD) {
        this.detailD = detailD;
    }

    public String getDetailD() {
        return this.detailD;
    }

    public void setValueE(int valueE) {
        this.valueE = valueE;
    }

    public void setLanguageId(long value) {
        this.languageId = value;
    }

    public void setDetailE(String value) {
        this.detailE = value;
    }

    public String getDetailE() {
        return this.detailE;
    }

    public void setValueF(int value) {
        this.valueF = value;
    }

    public void setENumberId(long value) {
        this.eNumberId = value;
    }

    public void setDetailF(String value) {
        this.detailF = value;
    }

    public String getDetailF() {
        return this.detailF;
    }

    public void setFlagG(int value) {
        this.flagG = value;
    }
    public void setDetailG(String value) {
        this.detailG = value;
    }
    public String getDetailG() {
        return this.detailG;
    }

    public void setFlagH(int value) {
        this.flagH = value;
    }
    public void setDetailH(String value) {
        this.detailH = value;
    }
    public String getDetailH() {
        return this.detailH;
    }
    public void setFlagI(int value) {
        this.flagI = value;
    }
    public void setENumberCode(String eNumberCode) {
        this.eNumberCode = eNumberCode;
    }

    public String getENumberCode() {
        return this.eNumberCode;
    }
    public void setFlagJ(int value) {
        this.flagJ = value;
    }
    public void setADescription(String value) {
        this.aDescription = value;
    }
    /**
     * Returns e_d as read with getInt in search.
     */
    public int getMinValue() {
        return this.minValue;
    }
    public void setFlagK(int value) {
        this.flagK = value;
    }
    public void setBDescription(String value) {
        this.bDescription = value;
    }
    public int getValueE() {
        return this.valueE;
    }
    public void setFlagL(int value) {
        this.flagL = value;
    }

    public int getValueF() {
        return this.valueF;
    }
    public int getFlagG() {
        return this.flagG;
    }

    public int getFlagH() {
        return this.flagH;
    }

    public int getFlagI() {
        return this.flagI;
    }

    public String getADescription() {
        return this.aDescription;
    }
    public String getBDescription() {
        return this.bDescription;
    }
    public int getFlagJ() {
        return this.flagJ;
    }
    public int getFlagK() {
        return this.flagK;
    }
    public int getFlagL() {
        return this.flagL;
    }
    public double getAmount() {
        return this.amount;
    }
}
