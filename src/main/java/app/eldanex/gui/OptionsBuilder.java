package app.eldanex.gui;

/**
 * Chainable option flags. Every flag starts false.
 */
public class OptionsBuilder {
    public boolean optionD;
    public boolean optionE;
    public boolean optionF;
    public boolean optionG;
    public boolean optionH;
    public boolean optionI;
    public boolean optionJ;
    public boolean optionK;
    public boolean optionL;
    public boolean optionM;
    public boolean optionN;
    public boolean optionO;
    public boolean optionP;
    public boolean optionQ;
    public boolean optionR;
    public boolean optionS;
    public boolean optionT;

    /**
     * The enable methods only ever set a flag to true. Nothing in this builder clears D through S.
     */
    public OptionsBuilder enableOptionD() {
        this.optionD = true;
        return this;
    }

    public OptionsBuilder enableOptionE() {
        this.optionE = true;
        return this;
    }

    public OptionsBuilder enableOptionF() {
        this.optionF = true;
        return this;
    }

    public OptionsBuilder enableOptionG() {
        this.optionG = true;
        return this;
    }

    public OptionsBuilder enableOptionH() {
        this.optionH = true;
        return this;
    }

    public OptionsBuilder enableOptionI() {
        this.optionI = true;
        return this;
    }

    public OptionsBuilder enableOptionJ() {
        this.optionJ = true;
        return this;
    }

    public OptionsBuilder enableOptionK() {
        this.optionK = true;
        return this;
    }

    public OptionsBuilder enableOptionL() {
        this.optionL = true;
        return this;
    }

    public OptionsBuilder enableOptionM() {
        this.optionM = true;
        return this;
    }

    public OptionsBuilder enableOptionN() {
        this.optionN = true;
        return this;
    }

    public OptionsBuilder enableOptionO() {
        this.optionO = true;
        return this;
    }

    public OptionsBuilder enableOptionP() {
        this.optionP = true;
        return this;
    }

    public OptionsBuilder enableOptionQ() {
        this.optionQ = true;
        return this;
    }

    public OptionsBuilder enableOptionR() {
        this.optionR = true;
        return this;
    }

    public OptionsBuilder enableOptionS() {
        this.optionS = true;
        return this;
    }

    /**
     * Unlike the other flags, T can be set either way, so false can be passed to clear it.
     */
    public OptionsBuilder setOptionT(boolean optionT) {
        this.optionT = optionT;
        return this;
    }
}
