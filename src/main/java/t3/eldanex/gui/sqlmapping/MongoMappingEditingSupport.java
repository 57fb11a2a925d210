/*
 * Lets a tree cell pick the mapping type of a Mongo field mapping from a list of choices. The
 * choices are the mapping types that apply to the field's context, and the current choice is the
 * type matching the mapping's class. Applying a different type builds a fresh mapping for the same
 * field and puts it into the parent under the field's name. The new mapping is then selected and,
 * if it has children, fully expanded.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.fieldtypes.MappingContext;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.MongoMappingType;
import utils.sqlexport.mongomappings.MongoObjectMapping;
import utils.sqlexport.mongomappings.ObjectRelationKind;
import t3.utils.widgets.TreeCellEditor;

class MongoMappingEditingSupport extends TreeCellEditor {
    private final TreeViewer treeViewer;

    public MongoMappingEditingSupport(TreeViewer treeViewer) {
        super(treeViewer);
        this.treeViewer = treeViewer;
    }

    @Override
    protected boolean canEdit(Object element) {
        MongoMapping mapping = (MongoMapping) element;
        // Only mappings that are not ignored and that have a parent object can be edited, since a
        // change replaces the mapping inside that parent.
        return !mapping.isIgnored()
            && mapping.getParent4() != null;
    }

    protected String displayTextOf(MongoMappingType mappingType) {
        return mappingType.getDisplayText();
    }

    @Override
    protected String getChoiceLabel(Object element) {
        return displayTextOf((MongoMappingType) element);
    }

    protected MongoMappingType getMappingType(Object element) {
        return MongoMappingType.forClass(((MongoMapping) element).getClass());
    }

    protected void setMappingType(Object element, MongoMappingType mappingType) {
        MongoMapping mapping = (MongoMapping) element;

        // A null type, or one whose mapping class equals the current mapping's class, leaves the
        // tree unchanged, so picking the current type again does nothing.
        if (mappingType != null && !Objects.equals(mapping.getClass(), mappingType.getMappingClass())) {
            MongoObjectMapping parent = mapping.getParent4();
            MappingContext ctx = mapping.getField();
            MongoMapping newMapping = mappingType.createMongoMapping(ctx);
            if (parent == null) {
                return;
            }
            newMapping.setParent(parent);

            if (newMapping instanceof MongoObjectMapping) {
                // A new object mapping is set to link its objects on the parent.
                MongoMapping.applyRelationshipMode(newMapping, ObjectRelationKind.LINK_OBJECTS_ON_PARENT);
            }

            parent.putField(ctx.getName(), newMapping);

            treeViewer.setSelection(new StructuredSelection(newMapping), true);

            // Expansion is posted to the display's event queue, so it runs after the current edit
            // returns; -1 expands every level below the new mapping.
            treeViewer.getTree().getDisplay().asyncExec(() -> {
                if (treeViewer.isExpandable(newMapping)) {
                    treeViewer.expandToLevel(newMapping, -1);
                }
            });

        }
    }

    protected MongoMappingType[] getApplicableTypes(Object element) {
        MongoMapping mapping = (MongoMapping) element;
        MappingContext mappingContext = mapping.getField();
        return Arrays.stream(MongoMappingType.values())
                     .filter(mappingType -> mappingType.isApplicableFor(mappingContext))
                     .toArray(MongoMappingType[]::new);
    }

    @Override
    protected Object[] getChoices(Object element) {
        return getApplicableTypes(element);
    }

    @Override
    protected void applyChoice(Object element, Object value) {
        setMappingType(element, (MongoMappingType) value);
    }

    @Override
    protected Object getSelectedChoice(Object element) {
        return getMappingType(element);
    }

}
