/*
 * A fluent builder of boolean feature flags. All flags start false, and each enableOption method
 * switches exactly one flag on and returns this so calls can be chained. No method turns a flag
 * off again, except setOptionT, which takes the value.
 */
package app.eldanex.gui;

public class OptionsBuilder {
    public boolean collectionTabEnabled;
    public boolean aggregationEnabled;
    public boolean intelliShellEnabled;
    public boolean mapReduceEnabled;
    public boolean vqbEnabled;
    public boolean aiHelperEnabled;
    public boolean editorEnabled;
    public boolean otherEditorEnabled;
    public boolean viewItemsEnabled;
    public boolean fileEditor;
    public boolean queryEditor;
    public boolean scriptEditor;
    public boolean taskEditor;
    public boolean loadTarget;
    public boolean scriptLoadTarget;
    public boolean extraItemsEnabled;
    public boolean optionT;

    /**
     * The letters do not match the field names. D sets collectionTabEnabled and E sets
     * aggregationEnabled, continuing in field order to S, which sets extraItemsEnabled.
     */
    public OptionsBuilder enableOptionD() {
        this.collectionTabEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionE() {
        this.aggregationEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionF() {
        this.intelliShellEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionG() {
        this.mapReduceEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionH() {
        this.vqbEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionI() {
        this.aiHelperEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionJ() {
        this.editorEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionK() {
        this.otherEditorEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionL() {
        this.viewItemsEnabled = true;
        return this;
    }

    public OptionsBuilder enableOptionM() {
        this.fileEditor = true;
        return this;
    }

    public OptionsBuilder enableOptionN() {
        this.queryEditor = true;
        return this;
    }

    public OptionsBuilder enableOptionO() {
        this.scriptEditor = true;
        return this;
    }

    public OptionsBuilder enableOptionP() {
        this.taskEditor = true;
        return this;
    }

    public OptionsBuilder enableOptionQ() {
        this.loadTarget = true;
        return this;
    }

    public OptionsBuilder enableOptionR() {
        this.scriptLoadTarget = true;
        return this;
    }

    public OptionsBuilder enableOptionS() {
        this.extraItemsEnabled = true;
        return this;
    }

    /**
     * Unlike the enable methods, this one can also clear its flag. Passing false after true leaves
     * optionT false.
     */
    public OptionsBuilder setOptionT(boolean optionT) {
        this.optionT = optionT;
        return this;
    }
}
