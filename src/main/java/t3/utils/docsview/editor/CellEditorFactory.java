/*
 * Maps a document field type to the control used to edit it: an inline JFace cell editor, an input
 * wrapper backed by a validator, or a modal dialog editor. Each method is a stateless switch that
 * builds a new instance on every call and hands a fresh ValueCodec to targets that take one. Types
 * without a case yield null, so callers must check the result. The three number subtypes (long,
 * int, decimal) reuse the generic number editor and the generic number validator.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.wrapper.FormattedEditorWrapper;
import t3.utils.docsview.editor.wrapper.TypedEditorWrapper;
import app.utils.document.FieldType;

public class CellEditorFactory {


	/**
	 * Telemetry is logged before the switch, so an edit start is recorded even when null comes
	 * back. This happens, for example, for ARRAY or OBJECT, which have no inline cell editor.
	 */
	public static CellEditor createCellEditor(FieldType fieldType, Composite parent) {
		t3.utils.telemetry.TelemetryLogger.INSTANCE.logInlineEditStarted();
		return switch (fieldType) {
		case STRING -> new StringCellEditor(parent);
		case CODE -> new t3.utils.docsview.types.editor.CodeCellEditor(parent, new ValueCodec());
		case CODE_WITH_SCOPE -> new t3.utils.docsview.types.editor.CodeWithScopeCellEditor(parent, new ValueCodec());
		case DATE -> new DateCellEditor(parent);
		case NUMBER -> new NumberCellEditor(parent);
		case BOOLEAN -> new BooleanCellEditor(parent);
		case BINARY -> new t3.utils.docsview.types.editor.BinaryCellEditor(parent, new ValueCodec());
		case OBJECT_ID -> new t3.utils.docsview.types.editor.ObjectIdCellEditor(parent);
		case TIMESTAMP -> new t3.utils.docsview.types.editor.TimestampCellEditor(parent);
		case REGEX -> new RegexCellEditor(parent);
		case DBREF -> new t3.utils.docsview.types.editor.DbRefCellEditor(parent, new ValueCodec());
		case NUMBER_LONG -> new NumberCellEditor(parent);
		case NUMBER_INT -> new NumberCellEditor(parent);
		case NUMBER_DECIMAL -> new NumberCellEditor(parent);
		case SYMBOL -> new t3.utils.docsview.types.editor.SymbolCellEditor(parent);
		default -> null;
		};
	}

	/**
	 * STRING alone gets a TextEditorWrapper. CODE, CODE_WITH_SCOPE, BINARY, REGEX, DBREF, ARRAY
	 * and OBJECT get a TypedEditorWrapper told its type. The remaining scalar types get a
	 * FormattedEditorWrapper with a validator for that type. Unlisted types return null.
	 */
	public static t3.utils.docsview.editor.inputs.SearchInput createEditorWrapper(FieldType fieldType, Composite parent) {
		return switch (fieldType) {
		case STRING -> new t3.utils.docsview.editor.wrapper.TextEditorWrapper(parent, new t3.utils.docsview.editor.validation.TextValidator(), FieldType.STRING, new ValueCodec());
		case CODE -> new TypedEditorWrapper(parent, FieldType.CODE, new ValueCodec());
		case CODE_WITH_SCOPE -> new TypedEditorWrapper(parent, FieldType.CODE_WITH_SCOPE, new ValueCodec());
		case DATE -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.DateValidator(), new ValueCodec());
		case NUMBER -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.NumberValidator(), new ValueCodec());
		case BOOLEAN -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.BooleanValidator(), new ValueCodec());
		case BINARY -> new TypedEditorWrapper(parent, FieldType.BINARY, new ValueCodec());
		case OBJECT_ID -> new FormattedEditorWrapper(parent, new  t3.utils.docsview.types.editor.validation.ObjectIdValidator(), new ValueCodec());
		case TIMESTAMP -> new FormattedEditorWrapper(parent, new  t3.utils.docsview.types.editor.validation.TimestampValidator(), new ValueCodec());
		case REGEX -> new TypedEditorWrapper(parent, FieldType.REGEX, new ValueCodec());
		case DBREF -> new TypedEditorWrapper(parent, FieldType.DBREF, new ValueCodec());
		case NUMBER_LONG -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.NumberValidator(), new ValueCodec());
		case NUMBER_INT -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.NumberValidator(), new ValueCodec());
		case NUMBER_DECIMAL -> new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.NumberValidator(), new ValueCodec());
		case SYMBOL -> new FormattedEditorWrapper(parent, new  t3.utils.docsview.types.editor.validation.SymbolValidator(), new ValueCodec());
		case ARRAY -> new TypedEditorWrapper(parent, FieldType.ARRAY, new ValueCodec());
		case OBJECT -> new TypedEditorWrapper(parent, FieldType.OBJECT, new ValueCodec());
		default -> null;
		};
	}

	/**
	 * Only eight types have a dialog editor; DATE, NUMBER, BOOLEAN and every other type return
	 * null. The same flags object is passed to each dialog.
	 */
	public static ValueEditorDialog createDialogEditor(FieldType fieldType, Shell shell, app.capture.CaptureFlags flags) {
		return switch (fieldType) {
		case STRING -> new MultilineDialogEditor(shell, flags);
		case ARRAY -> new t3.utils.docsview.types.editor.ArrayDialogEditor(shell, new ValueCodec(), flags);
		case CODE -> new t3.utils.docsview.types.editor.CodeDialogEditor(shell, new ValueCodec(), flags);
		case CODE_WITH_SCOPE -> new t3.utils.docsview.types.editor.CodeWithScopeDialogEditor(shell, new ValueCodec(), flags);
		case OBJECT -> new t3.utils.docsview.types.editor.ObjectDialogEditor(shell, new ValueCodec(), flags);
		case REGEX -> new RegexDialogEditor(shell, new ValueCodec(), flags);
		case BINARY -> new t3.utils.docsview.types.editor.BinaryDialogEditor(shell, new ValueCodec(), flags);
		case DBREF -> new t3.utils.docsview.types.editor.DbRefDialogEditor(shell, new ValueCodec(), flags);
		default -> null;
		};
	}

	/**
	 * List entries are edited as free text through the text validator.
	 */
	public static t3.utils.docsview.editor.inputs.SearchInput createListEditor(Composite parent) {
		return new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.TextValidator(), new ValueCodec());
	}

	/**
	 * Map entries are edited through the regex validator rather than the text validator used for
	 * lists.
	 */
	public static t3.utils.docsview.editor.inputs.SearchInput createMapEditor(Composite parent) {
		return new FormattedEditorWrapper(parent, new t3.utils.docsview.editor.validation.RegexValidator(), new ValueCodec());
	}
	
}
