package app.utils.docsview;


/**
 * What the current selection in a documents view allows: one flag per action (set by the view
 * that builds it), the number of selected values and documents, and the query that produced them.
 * Menus and toolbars read it to enable their items.
 */
public class DocumentSelection {

    /**
     * This is fixed at construction. Every getter consults it on each call, so a selection can
     * never switch between read-only and editable.
     */
    private final boolean readOnly;
    private int valueCount;
    private int documentCount;
    private Object query;
    private DocsViewCommand embeddedFieldsCommand;

    private boolean addArrayElementEnabled;
    private boolean addFieldEnabled;
    private boolean changeTypeEnabled;
    private boolean cloneDocumentEnabled;
    private boolean copyDocumentsEnabled;
    private boolean copyFieldEnabled;
    private boolean copyFieldNameEnabled;
    private boolean copyFieldPathEnabled;
    private boolean copyJsonEnabled;
    private boolean copyValueEnabled;
    private boolean deleteDocumentsEnabled;
    private boolean editDocumentEnabled;
    private boolean editValueEnabled;
    private boolean exportDocumentsEnabled;
    private boolean filterByValueEnabled;
    private boolean followReferenceEnabled;
    private boolean insertFieldEnabled;
    private boolean openInNewTabEnabled;
    private boolean pasteFieldEnabled;
    private boolean removeArrayElementEnabled;
    private boolean removeFieldEnabled;
    private boolean removeSelectedEnabled;
    private boolean renameFieldEnabled;
    private boolean searchValueEnabled;
    private boolean selectionActionsEnabled;
    private boolean stepIntoEnabled;
    private boolean stepOutEnabled;
    private boolean viewBinaryEnabled;
    private boolean viewDocumentEnabled;
    private boolean viewValueEnabled;

    /**
     * All action flags start false, so an action stays disabled until the view sets it.
     */
    public DocumentSelection(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Sets how many values (fields) and documents are selected, and the query they came from.
     */
    public DocumentSelection withSelection(int values, int documents, Object query) {
        // The counts are stored without checks. Zero or a negative count makes both the single and
        // the multiple tests false for that kind.
        this.valueCount = values;
        this.documentCount = documents;
        // The query is kept as given, and it may be null. Returning this lets the call be chained
        // after the constructor and setters.
        this.query = query;
        return this;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Object getQuery() {
        return query;
    }

    public boolean isSingleValue() {
        // Exactly one value counts as single. Zero counts as neither single nor multiple, so
        // callers testing "any selection" must check both.
        return valueCount == 1;
    }

    public boolean isMultipleValues() {
        return valueCount > 1;
    }

    public boolean isSingleDocument() {
        // The same rule applies to documents: 1 is single, more than 1 is multiple, and 0 is
        // neither.
        return documentCount == 1;
    }

    public boolean isMultipleDocuments() {
        return documentCount > 1;
    }

    public boolean hasSingleFieldSelection() {
        // This is the same test as isSingleValue, and the three methods below mirror their
        // counterparts in the same way. Changing one pair's rule needs the other changed with it.
        return isSingleValue();
    }

    public boolean hasMultipleFieldSelection() {
        return isMultipleValues();
    }

    public boolean hasSingleDocumentSelection() {
        return isSingleDocument();
    }

    public boolean hasMultipleDocumentSelection() {
        return isMultipleDocuments();
    }

    /**
     * A view can be refreshed from the menu when it shows documents, selected or not.
     */
    public boolean canRefresh() {
        // This reads the stored view-document flag, so refreshing is possible with zero documents
        // counted once that flag is set. Read-only does not affect it.
        return viewDocumentEnabled || documentCount > 0;
    }

    /**
     * An empty cell matches when a field could be added there.
     */
    public boolean matchesEmpty() {
        // This reads the stored fields, not the getters, so the read-only mask does not apply. It
        // is also true when only filtering by value is on.
        return addFieldEnabled || filterByValueEnabled;
    }

    /**
     * A cell holding a value matches when its value can be used as a filter.
     */
    public boolean matchesValue() {
        // This reads the stored field directly, so it stays true in a read-only view. That matches
        // isFilterByValueEnabled, since FilterByValue is not a write label.
        return filterByValueEnabled;
    }

    public void setEmbeddedFieldsCommand(DocsViewCommand command) {
        this.embeddedFieldsCommand = command;
    }

    public boolean isAddArrayElementEnabled() {
        // Every getter follows this pattern. It returns the stored flag unless the view is
        // read-only and the label is a write action. For example, after
        // setAddArrayElementEnabled(true) on a read-only selection this returns false.
        return addArrayElementEnabled && !(readOnly && isWriteFlag("AddArrayElement"));
    }

    public void setAddArrayElementEnabled(boolean enabled) {
        // The setter stores the flag as given, with no read-only check. Masking happens only when
        // the flag is read, so setting a write flag on a read-only selection is harmless.
        this.addArrayElementEnabled = enabled;
    }

    public boolean isAddFieldEnabled() {
        return addFieldEnabled && !(readOnly && isWriteFlag("AddField"));
    }

    public void setAddFieldEnabled(boolean enabled) {
        this.addFieldEnabled = enabled;
    }

    public boolean isChangeTypeEnabled() {
        return changeTypeEnabled && !(readOnly && isWriteFlag("ChangeType"));
    }

    public void setChangeTypeEnabled(boolean enabled) {
        this.changeTypeEnabled = enabled;
    }

    public boolean isCloneDocumentEnabled() {
        return cloneDocumentEnabled && !(readOnly && isWriteFlag("CloneDocument"));
    }

    public void setCloneDocumentEnabled(boolean enabled) {
        this.cloneDocumentEnabled = enabled;
    }

    public boolean isCopyDocumentsEnabled() {
        return copyDocumentsEnabled && !(readOnly && isWriteFlag("CopyDocuments"));
    }

    public void setCopyDocumentsEnabled(boolean enabled) {
        this.copyDocumentsEnabled = enabled;
    }

    public boolean isCopyFieldEnabled() {
        return copyFieldEnabled && !(readOnly && isWriteFlag("CopyField"));
    }

    public void setCopyFieldEnabled(boolean enabled) {
        this.copyFieldEnabled = enabled;
    }

    public boolean isCopyFieldNameEnabled() {
        return copyFieldNameEnabled && !(readOnly && isWriteFlag("CopyFieldName"));
    }

    public void setCopyFieldNameEnabled(boolean enabled) {
        this.copyFieldNameEnabled = enabled;
    }

    public boolean isCopyFieldPathEnabled() {
        return copyFieldPathEnabled && !(readOnly && isWriteFlag("CopyFieldPath"));
    }

    public void setCopyFieldPathEnabled(boolean enabled) {
        this.copyFieldPathEnabled = enabled;
    }

    public boolean isCopyJsonEnabled() {
        return copyJsonEnabled && !(readOnly && isWriteFlag("CopyJson"));
    }

    public void setCopyJsonEnabled(boolean enabled) {
        this.copyJsonEnabled = enabled;
    }

    public boolean isCopyValueEnabled() {
        return copyValueEnabled && !(readOnly && isWriteFlag("CopyValue"));
    }

    public void setCopyValueEnabled(boolean enabled) {
        this.copyValueEnabled = enabled;
    }

    public boolean isDeleteDocumentsEnabled() {
        return deleteDocumentsEnabled && !(readOnly && isWriteFlag("DeleteDocuments"));
    }

    public void setDeleteDocumentsEnabled(boolean enabled) {
        this.deleteDocumentsEnabled = enabled;
    }

    public boolean isEditDocumentEnabled() {
        return editDocumentEnabled && !(readOnly && isWriteFlag("EditDocument"));
    }

    public void setEditDocumentEnabled(boolean enabled) {
        this.editDocumentEnabled = enabled;
    }

    public boolean isEditValueEnabled() {
        return editValueEnabled && !(readOnly && isWriteFlag("EditValue"));
    }

    public void setEditValueEnabled(boolean enabled) {
        this.editValueEnabled = enabled;
    }

    public boolean isExportDocumentsEnabled() {
        return exportDocumentsEnabled && !(readOnly && isWriteFlag("ExportDocuments"));
    }

    public void setExportDocumentsEnabled(boolean enabled) {
        this.exportDocumentsEnabled = enabled;
    }

    public boolean isFilterByValueEnabled() {
        return filterByValueEnabled && !(readOnly && isWriteFlag("FilterByValue"));
    }

    public void setFilterByValueEnabled(boolean enabled) {
        this.filterByValueEnabled = enabled;
    }

    public boolean isFollowReferenceEnabled() {
        return followReferenceEnabled && !(readOnly && isWriteFlag("FollowReference"));
    }

    public void setFollowReferenceEnabled(boolean enabled) {
        this.followReferenceEnabled = enabled;
    }

    public boolean isInsertFieldEnabled() {
        return insertFieldEnabled && !(readOnly && isWriteFlag("InsertField"));
    }

    public void setInsertFieldEnabled(boolean enabled) {
        this.insertFieldEnabled = enabled;
    }

    public boolean isOpenInNewTabEnabled() {
        return openInNewTabEnabled && !(readOnly && isWriteFlag("OpenInNewTab"));
    }

    public void setOpenInNewTabEnabled(boolean enabled) {
        this.openInNewTabEnabled = enabled;
    }

    public boolean isPasteFieldEnabled() {
        return pasteFieldEnabled && !(readOnly && isWriteFlag("PasteField"));
    }

    public void setPasteFieldEnabled(boolean enabled) {
        this.pasteFieldEnabled = enabled;
    }

    public boolean isRemoveArrayElementEnabled() {
        return removeArrayElementEnabled && !(readOnly && isWriteFlag("RemoveArrayElement"));
    }

    public void setRemoveArrayElementEnabled(boolean enabled) {
        this.removeArrayElementEnabled = enabled;
    }

    public boolean isRemoveFieldEnabled() {
        return removeFieldEnabled && !(readOnly && isWriteFlag("RemoveField"));
    }

    public void setRemoveFieldEnabled(boolean enabled) {
        this.removeFieldEnabled = enabled;
    }

    public boolean isRemoveSelectedEnabled() {
        return removeSelectedEnabled && !(readOnly && isWriteFlag("RemoveSelected"));
    }

    public void setRemoveSelectedEnabled(boolean enabled) {
        this.removeSelectedEnabled = enabled;
    }

    public boolean isRenameFieldEnabled() {
        return renameFieldEnabled && !(readOnly && isWriteFlag("RenameField"));
    }

    public void setRenameFieldEnabled(boolean enabled) {
        this.renameFieldEnabled = enabled;
    }

    public boolean isSearchValueEnabled() {
        return searchValueEnabled && !(readOnly && isWriteFlag("SearchValue"));
    }

    public void setSearchValueEnabled(boolean enabled) {
        this.searchValueEnabled = enabled;
    }

    public boolean isSelectionActionsEnabled() {
        return selectionActionsEnabled && !(readOnly && isWriteFlag("SelectionActions"));
    }

    public void setSelectionActionsEnabled(boolean enabled) {
        this.selectionActionsEnabled = enabled;
    }

    public boolean isStepIntoEnabled() {
        return stepIntoEnabled && !(readOnly && isWriteFlag("StepInto"));
    }

    public void setStepIntoEnabled(boolean enabled) {
        this.stepIntoEnabled = enabled;
    }

    public boolean isStepOutEnabled() {
        return stepOutEnabled && !(readOnly && isWriteFlag("StepOut"));
    }

    public void setStepOutEnabled(boolean enabled) {
        this.stepOutEnabled = enabled;
    }

    public boolean isViewBinaryEnabled() {
        return viewBinaryEnabled && !(readOnly && isWriteFlag("ViewBinary"));
    }

    public void setViewBinaryEnabled(boolean enabled) {
        this.viewBinaryEnabled = enabled;
    }

    public boolean isViewDocumentEnabled() {
        return viewDocumentEnabled && !(readOnly && isWriteFlag("ViewDocument"));
    }

    public void setViewDocumentEnabled(boolean enabled) {
        this.viewDocumentEnabled = enabled;
    }

    public boolean isViewValueEnabled() {
        return viewValueEnabled && !(readOnly && isWriteFlag("ViewValue"));
    }

    public void setViewValueEnabled(boolean enabled) {
        this.viewValueEnabled = enabled;
    }

    /**
     * Actions that change data are off in a read-only view, whatever flag was set.
     */
    private static boolean isWriteFlag(String flag) {
        // Each label here must match, letter for letter, the string its getter passes in. A
        // misspelt label falls to the default branch, so that action stays enabled in a read-only
        // view.
        switch (flag) {
            case "AddArrayElement": case "AddField": case "ChangeType": case "CloneDocument":
            case "DeleteDocuments": case "EditDocument": case "EditValue": case "InsertField":
            case "PasteField": case "RemoveArrayElement": case "RemoveField": case "RemoveSelected":
            case "RenameField":
                return true;
            // Labels not listed are never masked, so copy, export, filter, search, follow, step,
            // open and view actions keep whatever flag was set, even in a read-only view.
            default:
                return false;
        }
    }
}
