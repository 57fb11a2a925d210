/*
 * Builds the DocumentSelection that records which document and field actions are enabled for the
 * current table selection. buildFlags first sets flags from the number of selected rows. For a
 * single row it then decides whether the cell belongs to an array, enables the matching group of
 * edit flags and adds flags for the value's type. Finally the column's hidden, locked and embedded
 * state turns flags back off. Later steps override earlier ones, so their order decides the
 * result.
 */
package t3.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewCommand;
import app.utils.docsview.DocumentSelection;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

final class ViewFlagsFactory {

    /**
     * Read-only actions shared by the inline, block, object and array groups below.
     */
    private void applyBaseFlags( DocumentSelection pt ) {
        pt.setCopyValueEnabled( true );
        pt.setCopyJsonEnabled( true );
        pt.setCopyFieldNameEnabled( true );
        pt.setCopyFieldPathEnabled( true );
        pt.setSearchValueEnabled( true );
        pt.setViewDocumentEnabled( true );
        pt.setCopyFieldEnabled( true );
        pt.setFilterByValueEnabled( true );
        pt.setSelectionActionsEnabled( true );
        pt.setViewValueEnabled( true );
    }

    /**
     * A cell outside an array with no field can only gain a field, added or pasted; there is no
     * value to edit.
     */
    private void applyInlineFlags( DocumentSelection pt ) {
        applyBaseFlags( pt );
        pt.setAddFieldEnabled( true );
        pt.setPasteFieldEnabled( true );
    }

    /**
     * An array cell with no field can only gain an element.
     */
    private void applyBlockFlags( DocumentSelection pt ) {
        applyBaseFlags( pt );
        pt.setAddArrayElementEnabled( true );
    }

    private void applyObjectFlags( DocumentSelection pt ) {
        applyBaseFlags( pt );
        pt.setAddFieldEnabled( true );
        pt.setEditValueEnabled( true );
        pt.setRenameFieldEnabled( true );
        pt.setChangeTypeEnabled( true );
        pt.setRemoveFieldEnabled( true );
    }

    private void applyArrayFlags( DocumentSelection pt ) {
        applyBaseFlags( pt );
        pt.setEditValueEnabled( true );
        pt.setRemoveArrayElementEnabled( true );
        pt.setAddArrayElementEnabled( true );
        pt.setChangeTypeEnabled( true );
    }

    private void applyGroupFlag( DocumentSelection pt ) {
        pt.setStepOutEnabled( true );
    }

    private void applyLinkFlags( DocumentSelection pt ) {
        pt.setStepIntoEnabled( true );
        pt.setOpenInNewTabEnabled( true );
    }

    private void applyDbRefFlags( DocumentSelection pt ) {
        pt.setFollowReferenceEnabled( true );
    }

    private void applyBinaryFlags( DocumentSelection pt ) {
        pt.setViewBinaryEnabled( true );
    }

    /**
     * selectedRows must not be null; col and arrayValue may be. A null arrayValue always ends with
     * add-array-element disabled.
     */
    DocumentSelection buildFlags( DocsViewNode table, ColumnDefinition col, List< CellContext > selectedRows, DocsTableViewState treeViewState, ArrayField arrayValue ) {
        DocumentSelection pt = new DocumentSelection( table.getNode()
                .isReadOnly() );
        pt.setSelectionActionsEnabled( !selectedRows.isEmpty() );
        pt.setViewDocumentEnabled( true );

        // Several rows get bulk actions only. With no rows, selection actions are off and the
        // single-row block is skipped.
        if ( selectedRows.size() > 1 ) {
            pt.setRemoveSelectedEnabled( true );
            pt.setCopyDocumentsEnabled( true );
            pt.setDeleteDocumentsEnabled( true );
            pt.setExportDocumentsEnabled( true );
        } else if ( selectedRows.size() == 1 ) {
            pt.setEditDocumentEnabled( true );
            pt.setCloneDocumentEnabled( true );

            CellContext rowCtx = selectedRows.get( 0 );
            DocumentField rowField = rowCtx.getField();
            DocumentField selectedField = Optional.ofNullable( col )
                    .flatMap( c -> c.findField( rowCtx ) )
                    .orElse( null );
            boolean inArray = false;
            boolean hitIndex = false;

            // A data column that found a value takes the answer from the field itself.
            if ( ( selectedField != null ) && ( col != null ) && col.getSortColumn()
                    .isDataColumn() ) {
                inArray = selectedField.isInArray();
            } else {
                // Otherwise start from whether the table's own path is an array, then refine
                // below.
                inArray = table.getFieldPath()
                        .effectiveType() == FieldType.ARRAY;

                if ( ( rowField != null ) && ( col != null ) ) {
                    ArrayField p = col.findDocument( rowCtx ).orElse( null );
                    if ( p != null ) {
                        // e.g. a column named "2" whose row document is an ArrayField is an index
                        // cell; a name like "tags" throws and keeps the earlier value.
                        try {
                            // a numeric column name marks an array index
                            Integer.parseInt( col.getBasePath().getName() );
                            inArray = true;
                            hitIndex = true;
                        } catch ( NumberFormatException e ) {}
                    }
                }

                // Without an index hit, a table of array elements counts the cell as in the array
                // unless a non-array data column is selected. Elsewhere, only an array-value data
                // column sets it, and nothing turns true back to false.
                if ( !hitIndex ) {
                    if ( table.isArrayElement() ) {
                        inArray = col == null || !col.getSortColumn()
                                .isDataColumn() || col.getSortColumn()
                                .isArrayValueColumn();
                    } else if ( ( col != null ) && col.getSortColumn()
                            .isDataColumn() && col.getSortColumn()
                            .isArrayValueColumn() ) {
                        inArray = true;
                    }
                }
            }

            if ( !inArray ) {
                if ( selectedField == null ) {
                    applyInlineFlags( pt );
                } else {
                    applyObjectFlags( pt );
                    if ( table.isContainer( selectedField ) ) {
                        applyLinkFlags( pt );
                    }
                }

                // A known element type other than OBJECT, e.g. a table of strings, takes back the
                // edit and remove flags just set; an empty element type keeps them.
                if ( table.getElementType()
                        .map( t -> t != FieldType.OBJECT )
                        .orElse( false ) ) {
                    clearCommonFlags( pt );
                }
            } else {
                if ( selectedField == null ) {
                    applyBlockFlags( pt );
                } else {
                    applyArrayFlags( pt );
                    if ( table.isContainer( selectedField ) ) {
                        applyLinkFlags( pt );
                    }
                }

                // Same check for array cells, against ARRAY.
                if ( table.getElementType()
                        .map( t -> t != FieldType.ARRAY )
                        .orElse( false ) ) {
                    clearCommonFlags( pt );
                }
            }

            // Binary values can be viewed and DBRefs followed. An ObjectId is followed as a
            // reference only in a data column.
            if ( selectedField != null ) {
                switch ( selectedField.getFieldType() ) {
                    case BINARY:
                        applyBinaryFlags( pt );
                        break;
                    case DBREF:
                        applyDbRefFlags( pt );
                        break;
                    case OBJECT_ID:
                        if ( ( col != null ) && col.getSortColumn()
                                .isDataColumn() ) {
                            applyDbRefFlags( pt );
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // The toggle offers the opposite of what is currently shown.
        if ( col != null ) {
            if ( treeViewState.isShowingEmbeddedFields( table, col ) ) {
                pt.setEmbeddedFieldsCommand( DocsViewCommand.COLLECTION_HIDE_EMBEDDED_FIELDS );
            } else {
                pt.setEmbeddedFieldsCommand( DocsViewCommand.COLLECTION_SHOW_EMBEDDED_FIELDS );
            }
        }

        // Step-out depends only on the table having a parent, so it applies even with no rows
        // selected.
        if ( table.hasParent() ) {
            applyGroupFlag( pt );
        }

        // A hidden column drops editing, though it can still add array elements when arrayValue is
        // set.
        if ( col != null ) {
            if ( col.isHidden() ) {
                pt.setEditValueEnabled( false );
                pt.setRenameFieldEnabled( false );
                pt.setRemoveFieldEnabled( false );
                pt.setRemoveArrayElementEnabled( false );
                pt.setPasteFieldEnabled( false );
                if ( arrayValue != null ) {
                    pt.setAddArrayElementEnabled( true );
                }
                // A locked id column also loses the embedded-fields toggle set above.
                if ( col.isDocumentIdColumn() ) {
                    pt.setStepIntoEnabled( false );
                    pt.setOpenInNewTabEnabled( false );
                    if ( col.isLocked() ) {
                        pt.setEmbeddedFieldsCommand( null );
                    }
                } else if ( !col.isLocked() && col.getTable()
                        .getParent()
                        .isPresent() ) {
                    pt.setStepIntoEnabled( false );
                    pt.setOpenInNewTabEnabled( false );
                }
            }
            // Locked columns never allow inserting or adding fields.
            if ( col.isLocked() ) {
                pt.setInsertFieldEnabled( false );
                pt.setAddFieldEnabled( false );
            }

            // Runs after the toggle was set, so an embedded-field column ends with no toggle, no
            // links and no editing.
            if ( treeViewState.isEmbeddedFieldColumn( col ) ) {
                clearEmbeddedFlags( pt );
            }
        }

        // Runs last, undoing any earlier step that enabled adding an element when there is no
        // array to add to.
        if ( arrayValue == null ) {
            pt.setAddArrayElementEnabled( false );
        }
        return pt;
    }

    private void clearEmbeddedFlags( DocumentSelection pt ) {
        pt.setChangeTypeEnabled( false );
        pt.setRemoveArrayElementEnabled( false );
        pt.setViewBinaryEnabled( false );
        pt.setFollowReferenceEnabled( false );
        clearCommonFlags( pt );
        clearLinkFlags( pt );
    }

    /**
     * Also removes the embedded-fields command, not only the link flags.
     */
    private void clearLinkFlags( DocumentSelection pt ) {
        pt.setStepIntoEnabled( false );
        pt.setOpenInNewTabEnabled( false );
        pt.setEmbeddedFieldsCommand( null );
    }

    private void clearCommonFlags( DocumentSelection pt ) {
        pt.setEditValueEnabled( false );
        pt.setRenameFieldEnabled( false );
        pt.setRemoveFieldEnabled( false );
        pt.setRemoveArrayElementEnabled( false );
        pt.setRemoveSelectedEnabled( false );
        pt.setPasteFieldEnabled( false );
    }
}
