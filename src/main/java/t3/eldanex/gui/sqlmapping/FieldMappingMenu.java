/*
 * Editing actions for the mapping tree of a MappingTreeView: add a child or sibling, edit, remove,
 * reorder, include or exclude from export, and set or unset a primary key. The constructor binds
 * these actions to keyboard shortcuts, adds a menu listener to the tree's popup menu and makes a
 * change from the view open the edit dialog. Each can* predicate decides whether an action is
 * enabled, both for its shortcut and for its item in the popup menu that fillMenu rebuilds. Every
 * changing action first checks that the SQL_MIGRATION feature is enabled. Children are created or
 * changed through MappingEditDialog and attached to the parent MongoObjectMapping.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import utils.sqlexport.mongomappings.AutoIncrementMapping;
import utils.sqlexport.mongomappings.ColumnFieldMapping;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.MongoObjectMapping;
import utils.sqlexport.mongomappings.PrimitiveMapping;
import utils.sqlexport.mongomappings.ObjectRelationKind;
import utils.sqlexport.mongomappings.ReferenceMapping;

/**
 * simple intermediate container for mapping field editing actions.
 */
public class FieldMappingMenu
{
	/**
	 * Source of the current selection and of the shell that parents every dialog; all actions act
	 * on what this view has selected.
	 */
	final MappingTreeView view;

	//----------------------------------------------------------
	public FieldMappingMenu(MappingTreeView view)
	//----------------------------------------------------------
	{
		this.view=view;

		// A change reported by the view opens the edit dialog, but only while a mapping is
		// selected.
		this.view.addChangeListener(c->{
			if (canEdit())
			{
				editMapping();
			}
		});

		// The tree must already carry a popup menu, since its getMenu() result is used directly;
		// the listener added here rebuilds its items.
		var tree=view.getViewer().getTree();
		ShortcutListeners.attachToControl(tree, buildActions());
		tree.getMenu().addMenuListener(createMenuListener());
	}

	//----------------------------------------------------------
	public boolean canAddChild()
	//----------------------------------------------------------
	{
		var mapping=view.getSelectedMapping();
		// No selection and ignored mappings both rule out a new child.
		if (mapping==null || mapping.isIgnored())
		{
			return false;
		}

		if (mapping instanceof MongoObjectMapping objMapping)
		{
			// Only object mappings can hold children, and only when they allow it; primitive and
			// other mappings return false below.
			return objMapping.canAddChildren();
		}

		return false;
	}

	//----------------------------------------------------------
	public void addChild()
	//----------------------------------------------------------
	{
		// When the feature is disabled the method returns without changing anything; the same
		// check begins every changing action below.
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		var parent=view.getSelectedMapping();
		if (parent instanceof MongoObjectMapping)
		{
			var p=(MongoObjectMapping)parent;

			// The parent supplies a prefilled template for the dialog; null means it offers no new
			// child, and the action ends.
			var template=p.createChildField();
			if (template==null)
			{
				return;
			}

			var shell=view.getShell();

			var dlg=new MappingEditDialog(shell, template);
			// A return value of 0 from open is taken as acceptance; any other result leaves the
			// tree untouched.
			if (dlg.open()==0)
			{
				var input=dlg.getMapping();
				// New object mappings are set to link objects on the parent before they are
				// attached.
				applyParentLink(input);

				p.addField(input);
				view.selectMapping(input, 1);
			}
		}
	}

	//----------------------------------------------------------
	public boolean canAddSibling()
	//----------------------------------------------------------
	{
		var sibling=view.getSelectedMapping();

		if (sibling==null)
		{
			return false;
		}

		// A root mapping has no parent, so it cannot have siblings.
		var p=sibling.getParent4();
		if (p==null)
		{
			return false;
		}

		return p.canAddChildren();
	}

	//----------------------------------------------------------
	public void addSibling()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		var sibling=view.getSelectedMapping();

		if (sibling==null)
		{
			return;
		}

		var p=sibling.getParent4();
		if (p==null)
		{
			return;
		}

		var parent=p;

		// The template comes from the selected mapping's parent, not from the selection itself, so
		// the new field sits at the same level.
		var template=parent.createChildField();
		if (template==null)
		{
			return;
		}

		var shell=view.getShell();

		var dlg=new MappingEditDialog(shell, template);
		if (dlg.open()==0)
		{
			var input=dlg.getMapping();
			applyParentLink(input);

			// The selected mapping is passed to the parent as the reference point for where the
			// new field is inserted.
			parent.insertField(input, sibling);
			view.selectMapping(input, 1);
		}
	}

	//----------------------------------------------------------
	public boolean canRemove()
	//----------------------------------------------------------
	{
		// prevent mixed operations on selected items with differing parents. also
		// prevent operations on root items, aka no parent.
		var p=parentsOf(view.getSelectedMappings());
		// Example: two fields under the same object give one distinct parent, so removal is
		// allowed; fields under two objects give two parents; a selected root adds null; an empty
		// selection gives size 0; the last three cases return false.
		return p.size()==1 && !p.contains(null);
	}

	//----------------------------------------------------------
	private List<MongoObjectMapping> parentsOf(List<MongoMapping> mappings)
	//----------------------------------------------------------
	{
		// distinct relies on the parents' equals, so one parent reached through several selected
		// children appears once.
		return mappings.stream()
			.map(MongoMapping::getParent4)
			.distinct()
			.collect(Collectors.toList());
	}

	//----------------------------------------------------------
	public void removeMappings()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		// The same checks as canRemove are repeated here, with an explicit empty check, so a call
		// made without that predicate still cannot remove across parents or at the root.
		var selection=view.getSelectedMappings();
		if (selection.isEmpty())
		{
			return;
		}

		var p=parentsOf(selection);
		if (p.size()!=1 || p.contains(null))
		{
			return;
		}

		// The first selected mapping names the field in the single-item message and anchors the
		// selection that follows the removal.
		var child=selection.get(0);
		var context=child.getField();
		var childName=context.getName();
		var parent=child.getParent4();

		var shell=view.getShell();
		var title="Delete Field Mapping";
		var msg="Do you really want to delete the mapping for field \""+childName+"\"?";
		if (selection.size()>1)
		{
			title="Delete Field Mappings";
			msg="Do you really want to delete "+selection.size()+" selected mappings?";
		}

		if (MessageDialogs.confirm(shell, title, msg))
		{
			// The new selection is worked out from the field order before removal changes it.
			// Example: fields a, b, c with b removed: index 1 < 2, so c is selected; with c
			// removed: index 2 is not < 2 but > 0, so b is selected; with only field a: the parent
			// is selected.
			var sorted=parent.getFields();
			var index=sorted.indexOf(child);

			MongoMapping newSel;
			if (index<sorted.size()-1)
			{
				// select next mapping
				newSel=sorted.get(index+1);
			}
			else if (index>0)
			{
				// select previous mapping
				newSel=sorted.get(index-1);
			}
			else
			{
				// this was the last mapping, so select parent
				newSel=parent;
			}

			// A single selection goes through removeField, a multiple one through removeFields
			// with the whole list.
			if (selection.size()==1)
			{
				parent.removeField(child);
			}
			else
			{
				parent.removeFields(selection);
			}

			view.setSelection(newSel);
		}
	}

	//----------------------------------------------------------
	public boolean canEdit()
	//----------------------------------------------------------
	{
		return view.getSelectedMapping()!=null;
	}

	//----------------------------------------------------------
	public void editMapping()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		// The same mapping that enabled the action via canEdit is read again here, since the view
		// may be changed between the two calls.
		var edited=view.getSelectedMapping();
		if (edited==null)
		{
			return;
		}

		var shell=view.getShell();

		var dlg=new MappingEditDialog(shell, edited);
		if (dlg.open()==0)
		{
			var input=dlg.getMapping();

			// Field, key and parent are read from the mapping as it was before the dialog, so any
			// replacement is stored under the original field name.
			var context=edited.getField();
			var key=context.getName();
			var parent=edited.getParent4();

			// Three outcomes: same field and same class is edited in place; same field with
			// another class is replaced under the old key; a changed field always gets a
			// replacement, which takes over the old children when the class matches.
			if (context.equals(input.getField()))
			{
				if (edited.getClass().isInstance(input))
				{
					// if the selected mapping originally was of the same class (field vs. object) as
					// the one created by the options panel (i.e. same type was selected), that object
					// is edited directly.
					edited.assignFrom(input);
					view.setSelection(edited);
				}
				else
				{
					// in case of different classes used, the original mapping is replaced with
					// the newly created one under the same key.
					applyParentLink(input);
					parent.putField(key, input);
					view.selectMapping(input, 1);
				}
			}
			else
			{
				// the field has changed, so the old mapping is replaced by the new one.
				// if source mapping (edited) was of the same class as the new mapping (input),
				// existing child mappings are transferred to the new one.
				if (edited.getClass().isInstance(input))
				{
					// Only in this branch do the old mapping's children move to the new one; the
					// new mapping gets no parent link mode here.
					copyChildren(input, edited);
				}
				else
				{
					applyParentLink(input);
				}

				// putField under the old key replaces the old mapping even though the new
				// mapping's field differs.
				parent.putField(key, input);
				view.selectMapping(input, 1);
			}
		}
	}

	//----------------------------------------------------------
	protected void applyParentLink(MongoMapping mapping)
	//----------------------------------------------------------
	{
		// Only object mappings get the parent link mode; primitive mappings pass through
		// unchanged.
		if (mapping instanceof MongoObjectMapping)
		{
			MongoMapping.applyRelationshipMode(mapping, ObjectRelationKind.LINK_OBJECTS_ON_PARENT);
		}
	}

	//----------------------------------------------------------
	protected void copyChildren(MongoMapping leftTree, MongoMapping rightTree)
	//----------------------------------------------------------
	{
		// Nothing is copied unless both sides are object mappings. rightTree's fields move to
		// leftTree, which leaves rightTree without them.
		if ((leftTree instanceof MongoObjectMapping) && (rightTree instanceof MongoObjectMapping))
		{
			var lTree=(MongoObjectMapping)leftTree;
			var rTree=(MongoObjectMapping)rightTree;
			lTree.addFields(rTree.getFields());
		}
	}

	//----------------------------------------------------------
	public boolean canMoveUp()
	//----------------------------------------------------------
	{
		var selMapping=view.getSelectedMapping();
		if (selMapping==null)
		{
			return false;
		}

		// Root mappings cannot be moved; for others the parent decides whether there is room
		// above.
		var parentMapping=selMapping.getParent4();
		if (parentMapping==null)
		{
			return false;
		}

		return parentMapping.canMoveUp(selMapping);
	}

	//----------------------------------------------------------
	public final void moveUp()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		// The selection is expected to be non-null here, the condition under which canMoveUp
		// enables this action.
		var selMapping=view.getSelectedMapping();
		var parentMapping=selMapping.getParent4();

		if (parentMapping!=null)
		{
			parentMapping.moveFieldUp(selMapping);
			// Setting the selection again keeps the moved mapping selected at its new position.
			view.setSelection(selMapping);
		}
	}

	//----------------------------------------------------------
	public boolean canMoveDown()
	//----------------------------------------------------------
	{
		var selMapping=view.getSelectedMapping();
		if (selMapping==null)
		{
			return false;
		}

		var parentMapping=selMapping.getParent4();
		if (parentMapping==null)
		{
			return false;
		}

		return parentMapping.canMoveDown(selMapping);
	}

	//----------------------------------------------------------
	public void moveDown()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		var selMapping=view.getSelectedMapping();
		var parentMapping=selMapping.getParent4();

		if (parentMapping!=null)
		{
			parentMapping.moveFieldDown(selMapping);
			// Reselected for the same reason as in moveUp.
			view.setSelection(selMapping);
		}
	}

	//----------------------------------------------------------
	public boolean canToggleInclude()
	//----------------------------------------------------------
	{
		// prevent mixed operations on selected items with differing parents. also
		// prevent operations on root items, aka no parent.
		var p=parentsOf(view.getSelectedMappings());
		return p.size()==1 && !p.contains(null);
	}

	//----------------------------------------------------------
	public boolean isIncluded()
	//----------------------------------------------------------
	{
		// Example: two selected fields, one ignored: noneIgnored is false, so isIncluded returns
		// false and the toggle action includes both.
		var noneIgnored=view.getSelectedMappings().stream()
			.noneMatch(MongoMapping::isIgnored);
		// canToggleInclude applies the same parent rule as canRemove, so a mixed or root selection
		// also reports not included.
		return canToggleInclude() && noneIgnored;
	}

	//----------------------------------------------------------
	public void setIncluded(boolean newState)
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		if (canToggleInclude())
		{
			// Each selected mapping gets the same state, so a mixed selection becomes uniform.
			view.getSelectedMappings()
				.forEach(m->{ m.setIgnored(!newState); });
		}
	}

	//----------------------------------------------------------
	private boolean canSetPrimaryKey()
	//----------------------------------------------------------
	{
		var mapping=view.getSelectedMapping();
		// Only PrimitiveMapping selections qualify. They are refused when the owner's relationship
		// already references this very mapping.
		if (mapping instanceof PrimitiveMapping)
		{
			var obj=(PrimitiveMapping)mapping;
			// Assumes the owner and its relationship are never null for a PrimitiveMapping.
			var ref=obj.getParent4().getRelationship().getLink();
			if (ref instanceof ReferenceMapping)
			{
				// Identity comparison: setting is refused only when the link already targets this
				// exact mapping object; a non-reference link always allows it.
				return ((ReferenceMapping)ref).getTarget()!=obj;
			}
			return true;
		}
		return false;
	}

	//----------------------------------------------------------
	final void setPrimaryKey()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		var mapping=view.getSelectedMapping();
		// The cast holds when reached through the menu, which shows this item only for
		// PrimitiveMapping selections and enables it via canSetPrimaryKey.
		var owner=((PrimitiveMapping)mapping).getParent4();
		// Whether the owner equals the relationship's source mapping picks between setting the
		// schema's primary key field and replacing the relationship link.
		if (owner.equals(mapping.getRelationship().getSourceMapping()))
		{
			// the owner is the source mapping itself, so set its primary key field directly
			((DatabaseSchemaMapping)owner).setPrimaryKeyField((ColumnFieldMapping)mapping);
		}
		else
		{
			// otherwise the owner's relationship is pointed at this field
			owner.getRelationship().setLink(new ReferenceMapping(mapping.getField().getPath(), mapping));
		}
	}

	//----------------------------------------------------------
	private boolean canUnsetPrimaryKey()
	//----------------------------------------------------------
	{
		var mapping=view.getSelectedMapping();
		if (mapping instanceof PrimitiveMapping)
		{
			var obj=(PrimitiveMapping)mapping;
			var ref=obj.getParent4().getRelationship().getLink();
			if (ref instanceof ReferenceMapping)
			{
				// Enabled only when the owner's link is a reference to this very mapping, so for
				// any reference link set and unset are never enabled together.
				return ((ReferenceMapping)ref).getTarget()==mapping;
			}
		}
		return false;
	}

	//----------------------------------------------------------
	final void unsetPrimaryKey()
	//----------------------------------------------------------
	{
		if (!AppInfo.isFeatureEnabled(view.getShell(), AppFeature.SQL_MIGRATION))
		{
			return;
		}

		var mapping=view.getSelectedMapping();
		var owner=((PrimitiveMapping)mapping).getParent4();
		if (owner.equals(mapping.getRelationship().getSourceMapping()))
		{
			// the owner is the source mapping itself, so clear its primary key field
			((DatabaseSchemaMapping)owner).setPrimaryKeyField((ColumnFieldMapping)null);
		}
		else
		{
			// otherwise the owner's relationship falls back to an auto increment key
			owner.getRelationship().setLink(new AutoIncrementMapping(mapping.getDefaultPrimaryKeyValue()));
		}
	}

	//----------------------------------------------------------
	private ShortcutTable buildActions()
	//----------------------------------------------------------
	{
		// Each command pairs its enabled predicate with its action; the popup menu items use the
		// same predicates and shortcut ids.
		var t=new ShortcutTable();

		t.bindCommand(ActionId.MIGRATION_TO_SQL_ADD_CHILD)
			.enabledWhen(p->canAddChild())
			.onAction(this::addChild);

		t.bindCommand(ActionId.MIGRATION_TO_SQL_ADD_SIBLING)
			.enabledWhen(p->canAddSibling())
			.onAction(this::addSibling);

		t.bindCommand(ActionId.MIGRATION_TO_SQL_EDIT_MAPPING)
			.enabledWhen(p->canEdit())
			.onAction(this::editMapping);

		t.bindCommand(ActionId.GENERAL_REMOVE_ITEM)
			.enabledWhen(p->canRemove())
			.onAction(this::removeMappings);

		t.bindCommand(ActionId.MIGRATION_TO_SQL_MOVE_UP)
			.enabledWhen(p->canMoveUp())
			.onAction(this::moveUp);

		t.bindCommand(ActionId.MIGRATION_TO_SQL_MOVE_DOWN)
			.enabledWhen(p->canMoveDown())
			.onAction(this::moveDown);

		t.bindCommand(ActionId.MIGRATION_TO_SQL_TOGGLE_MAPPING)
			.enabledWhen(p->canToggleInclude())
			.onAction(()->{
				// If every selected mapping is included the toggle excludes them all; otherwise,
				// including a mixed selection, it includes them all.
				setIncluded(!isIncluded());
			});

		return t;
	}

	//----------------------------------------------------------
	private MenuListener createMenuListener()
	//----------------------------------------------------------
	{
		// One listener instance is created per menu, sharing this object with every menu item it
		// produces.
		return new MenuListenerImpl(this);
	}

	//----------------------------------------------------------
	final void fillMenu(Menu popupMenu)
	//----------------------------------------------------------
	{
		// the menu is reused, so the previous items are disposed first.
		for (var item:popupMenu.getItems())
		{
			item.dispose();
		}

		// Only the first selected element decides whether items are built; if it is not a mapping
		// the menu stays empty after the old items are disposed.
		Object selected=view.getViewer().getStructuredSelection().getFirstElement();
		if (selected instanceof MongoMapping)
		{
			MongoMapping selMapping=(MongoMapping)selected;

			// Every item's listener calls back into this object, and its enabled state is taken
			// from the matching predicate when the menu is filled, not when it is clicked.
			MenuItem editItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			editItem.setText("Edit");
			editItem.addSelectionListener(new EditMappingListener(this));
			ShortcutSupport.setMenuAccelerator(editItem, ActionId.MIGRATION_TO_SQL_EDIT_MAPPING);
			editItem.setImage(IconManager.getIcon(IconKey.Edit));

			editItem.setEnabled(canEdit());

			MenuItem addSubItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			addSubItem.setText("Add Child");
			addSubItem.setImage(IconManager.getIcon(IconKey.AddChildMapping));
			addSubItem.addSelectionListener(new AddChildListener(this));
			ShortcutSupport.setMenuAccelerator(addSubItem, ActionId.MIGRATION_TO_SQL_ADD_CHILD);

			addSubItem.setEnabled(canAddChild());

			MenuItem addFieldItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			addFieldItem.setText("Add Sibling");
			addFieldItem.setImage(IconManager.getIcon(IconKey.AddSiblingMapping));
			addFieldItem.addSelectionListener(new AddSiblingListener(this));
			ShortcutSupport.setMenuAccelerator(addFieldItem, ActionId.MIGRATION_TO_SQL_ADD_SIBLING);

			addFieldItem.setEnabled(canAddSibling());

			MenuItem removeItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			removeItem.setText("Remove");
			removeItem.setImage(IconManager.getIcon(IconKey.Delete));
			removeItem.addSelectionListener(new RemoveMappingListener(this));
			ShortcutSupport.setMenuAccelerator(removeItem, ActionId.GENERAL_REMOVE_ITEM);

			removeItem.setEnabled(canRemove());

			new MenuItem(popupMenu, SWT.SEPARATOR);

			MenuItem toggleExport=new ContextMenuItem(popupMenu, SWT.CHECK);
			toggleExport.setText("Include in Export");
			toggleExport.setImage(IconManager.getIcon(IconKey.IncludeMapping));
			toggleExport.addSelectionListener(new ToggleExportListener(this, toggleExport));
			ShortcutSupport.setMenuAccelerator(toggleExport, ActionId.MIGRATION_TO_SQL_TOGGLE_MAPPING);

			toggleExport.setEnabled(canToggleInclude());
			// The check mark and icon both follow isIncluded, so a mixed selection shows
			// unchecked.
			toggleExport.setSelection(isIncluded());

			toggleExport.setImage(IconManager.getIcon(toggleExport.getSelection()
				?IconKey.IncludeMappingToggled
				:IconKey.IncludeMapping));

			new MenuItem(popupMenu, SWT.SEPARATOR);

			MenuItem moveUpItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			moveUpItem.setText("Move Up");
			moveUpItem.setImage(IconManager.getIcon(IconKey.MoveUp));
			moveUpItem.addSelectionListener(new MoveUpListener(this));
			ShortcutSupport.setMenuAccelerator(moveUpItem, ActionId.MIGRATION_TO_SQL_MOVE_UP);

			moveUpItem.setEnabled(canMoveUp());

			MenuItem moveDownItem=new ContextMenuItem(popupMenu, SWT.PUSH);
			moveDownItem.setText("Move Down");
			moveDownItem.setImage(IconManager.getIcon(IconKey.MoveDown));
			moveDownItem.addSelectionListener(new MoveDownListener(this));
			ShortcutSupport.setMenuAccelerator(moveDownItem, ActionId.MIGRATION_TO_SQL_MOVE_DOWN);

			moveDownItem.setEnabled(canMoveDown());

			// Primary key items appear only for PrimitiveMapping selections.
			if (selMapping instanceof PrimitiveMapping)
			{
				new MenuItem(popupMenu, SWT.SEPARATOR);

				MenuItem setPrimaryKey=new ContextMenuItem(popupMenu, SWT.PUSH);
				setPrimaryKey.setText("Set Primary Key");
				setPrimaryKey.setImage(IconManager.getIcon(IconKey.Key));
				setPrimaryKey.addSelectionListener(new SetPrimaryKeyListener(this));

				// The set and unset primary key items have no shortcut, unlike the items above.
				setPrimaryKey.setEnabled(canSetPrimaryKey());

				MenuItem unsetPrimaryKey=new ContextMenuItem(popupMenu, SWT.PUSH);
				unsetPrimaryKey.setText("Unset Primary Key");
				unsetPrimaryKey.setImage(IconManager.getIcon(IconKey.KeyDelete));
				unsetPrimaryKey.addSelectionListener(new UnsetPrimaryKeyListener(this));

				unsetPrimaryKey.setEnabled(canUnsetPrimaryKey());
			}
		}
	}
}
