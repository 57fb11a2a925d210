/*
 * Drives saving, closing and opening of editor content. Save entry points resolve a target path,
 * through a save dialog when needed, serialize the editor and write it either on a background
 * thread or inline. The close flow asks the user through SaveDialog when the editor sits in a tab.
 * It records the answer in the shared SaveRequest flags, then saves and marks the request
 * cancelled if saving fails. Open flows run that close check first and continue only when it was
 * not cancelled; MIME detection, a size limit and stale-tab marking are also offered.
 */
package t3.utils.save;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.dialogs.TextFileTab;
import app.utils.Refreshable;
import t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab;
import app.utils.AppInfo;
import app.utils.Editor;
import app.utils.EditorType;
import app.utils.FileFilters;
import app.utils.NamedThread;
import app.utils.SaveRequest;
import app.utils.TextUtils;
import t3.utils.swt.FileChooser;
import t3.utils.swt.FileSaveDialog;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.shortcut.ActionId;

/**
 * Stateless helper for saving and opening scripts.
 */
public class SaveDialogs {

	/**
	 * Opens a save dialog with the name untitled and the editor's file path as starting location;
	 * a cancelled dialog yields null.
	 */
	private static File chooseSaveFile(Editor editor) {
		FileFilters[] filterList = editor.getType().getFilters();

		String filePath = new FileSaveDialog(AppWindow.getInstance().getShell(), "Save file")
			.setFileName("untitled")
			.setFilterPath(editor.getFilePath())
			.setFilters(filterList)
			.open();

		return filePath == null ? null : new File(filePath);
	}

	/**
	 * Returns false when the editor isn't saveable, no path was chosen or serialization fails.
	 * Otherwise it returns the write result, or true as soon as a background write starts.
	 */
	private static boolean saveScript(Editor editor, boolean includePath, boolean useBackgroundThread) {
		String path = editor.getFilePath();

		if (!editor.isSaveable()) {
			return false;
		}

		path = resolvePath(editor, includePath, path);
		if (path == null) {
			return false;
		}

		String content;
		try {
			// Serialized on the calling thread, before any background thread starts.
			content = editor.serialize();
		} catch (Exception e) {
			editor.reportError("Failed to serialize script", e);
			return false;
		}

		final String targetPath = path;
		// On a successful write the editor takes the chosen path and is marked file-backed and
		// unmodified. A null serialization gives false without writing.
		Callable task = () -> {
			if (content == null) {
				return false;
			}

			if (editor.writeFile(targetPath, content)) {
				editor.setFileBacked(true);
				editor.setFilePath(targetPath);
				editor.setModified(false);
				return true;
			} else {
				return false;
			}
		};

		if (useBackgroundThread) {
			runInBackground(editor, task);
			// True only means the write was started; failures surface later through reportError.
			return true;
		} else {
			try {
				return (boolean)task.call();
			} catch (Exception e) {
				editor.reportError("Failed to save script", e);
				return false;
			}
		}
	}

	/**
	 * The task's boolean result is dropped; exceptions go to the editor's error reporting.
	 */
	private static void runInBackground(Editor editor, Callable task) {
		new NamedThread(() -> {
			try {
				task.call();
			} catch (Exception e) {
				editor.reportError("Failed to save script", e);
			}
		}, "App::saveScript").start();
	}

	@Nullable
	private static String resolvePath(Editor editor, boolean includePath, String path) {
		String resolved;
		// A cancelled chooser gives null, which makes saveScript return false.
		if (needsFileChooser(editor, includePath, path)) {
			File file = chooseSaveFile(editor);
			if (file == null) {
				return null;
			}
			resolved = file.getPath();
		} else {
			resolved = path;
		}
		return resolved;
	}

	private static boolean needsFileChooser(Editor editor, boolean includePath, String filePath) {
		// The chooser is needed when there is no path, the editor is not file-backed, or
		// includePath is set. A file-backed editor with a path and includePath false is written in
		// place.
		return filePath == null || !editor.isFileBacked() || includePath;
	}

	public static void saveCurrent(Editor editor) {
		// includePath true makes needsFileChooser always show the save dialog.
		saveScript(editor, true, true);
	}

	public static void saveAs(Editor editor) {
		// includePath false reuses the existing path when the editor is file-backed.
		saveScript(editor, false, true);
	}

	/**
	 * Does nothing for a null container, a missing active tab or non-editor content; includePath
	 * picks saveCurrent over saveAs.
	 */
	private static void saveFromSession(EditorContainer container, boolean includePath) {
		if (container == null) {
			return;
		}
		ContentTabItem activeItem = container.getActiveTab();
		if (activeItem != null) {
			TabContent content = activeItem.getContent();
			if (content instanceof Editor ed) {
				if (includePath) {
					saveCurrent(ed);
				} else {
					saveAs(ed);
				}
			}
		}
	}

	public static void saveActive(EditorContainer container) {
		saveFromSession(container, true);
	}

	public static void saveActiveAs(EditorContainer container) {
		saveFromSession(container, false);
	}

	// --- Confirm-close flow ----------------------------------------------------

	private static void confirmCloseOrCancel(Editor editor, SaveRequest saveRequest, boolean forceSave,
		Supplier saveAsFile) {
		// forceSave carries the save-as-file choice and forces a synchronous saveScript. Otherwise
		// an object-bound text tab saves its bound object, and any other editor runs the supplier.
		boolean saved;
		if (!forceSave) {
			if (editor instanceof TextFileTab tab && tab.isBoundToObject()) {
				saved = tab.saveBoundObject();
			} else {
				saved = (boolean)saveAsFile.get();
			}
		} else {
			saved = saveScript(editor, false, false);
		}

		if (!saved) {
			// Saving the script failed. Cancel and return.
			saveRequest.cancelled = true;
		}
	}

	public static void confirmClose(Editor editor, SaveRequest saveRequest) {
		// An earlier discard-all answer, or an editor without changes, skips both prompting and
		// saving.
		if (saveRequest.discardAll) {
			return;
		}
		if (!editor.hasChanges()) {
			return;
		}

		boolean saveAs = false;
		// Saving is the default, which an editor outside a tab gets without a prompt.
		boolean saveChanges = true;
		Supplier saveAsFile = () -> {
			return saveScript(editor, false, false);
		};

		// Only prompt when the editor is shown in a tab; otherwise save without asking.
		if (isPromptable(editor)) {
			Control ctrl = (Control)editor;
			UiThread.update(ctrl);

			String buttonText = closeButtonLabel(saveRequest);
			String noPromptSubText = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();

			boolean bindable = false;
			boolean isQuery = false;
			// For a text tab not yet bound to an object, the dialog offers binding, and a plain
			// save answer calls saveBoundObject instead of saveScript.
			if (editor instanceof TextFileTab tab && !tab.isBoundToObject()) {
				isQuery = tab.isQuery();
				saveAsFile = tab::saveBoundObject;
				bindable = true;
			}

			String msg = buildPromptMessage(editor, noPromptSubText);
			SaveChangesChoice choice = SaveDialog.show(ctrl.getShell(), buttonText, msg, saveRequest.closingMany,
				bindable, isQuery);

			// SAVE_AS_FILE later forces saveScript. DISCARD, DISCARD_ALL and CANCEL turn saving
			// off, and the last two also set flags on the shared request.
			saveAs = choice == SaveChangesChoice.SAVE_AS_FILE;
			saveChanges = shouldSave(choice);
			applyChoice(saveRequest, choice);
		}

		// Save changes to disk, if requested.
		if (saveChanges) {
			confirmCloseOrCancel(editor, saveRequest, saveAs, saveAsFile);
		}
	}

	private static boolean isPromptable(Editor editor) {
		// Prompting needs the editor to be an SWT Control placed in a tab item.
		return editor instanceof Control ctrl && UiThread.findTabItem(ctrl) != null;
	}

	private static void applyChoice(SaveRequest saveRequest, SaveChangesChoice choice) {
		switch (choice) {
			case DISCARD_ALL -> saveRequest.discardAll = true;
			case CANCEL -> saveRequest.cancelled = true;
			default -> { /* SAVE_AS_FILE and others are handled by the caller */ }
		}
	}

	private static boolean shouldSave(SaveChangesChoice choice) {
		return choice != SaveChangesChoice.DISCARD
				&& choice != SaveChangesChoice.DISCARD_ALL
				&& choice != SaveChangesChoice.CANCEL;
	}

	@NotNull
	private static String buildPromptMessage(Editor editor, String noPromptSubText) {
		String msg;
		if (editor instanceof TextFileTab tab) {
			boolean boundToObject = tab.isBoundToObject();
			msg = promptMessage(tab, noPromptSubText, boundToObject);
		} else {
			// A blank file name falls back to Current file; other names are shortened by
			// TextUtils.
			final String scriptId = StringUtils.isBlank(editor.getFileName())
					? "Current file"
					: "File '" + TextUtils.shortenPath(editor.getFileName()) + "'";
			msg = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)"
				.formatted(scriptId, noPromptSubText);
		}
		return msg;
	}

	private static String closeButtonLabel(SaveRequest saveRequest) {
		String buttonText;
		// A non-empty closeLabel wins; otherwise closingMany with tabCount 3 gives Close 3 tabs.
		if (StringUtils.isNotEmpty(saveRequest.closeLabel)) {
			buttonText = saveRequest.closeLabel;
		} else {
			buttonText = saveRequest.closingMany
				? "Close " + saveRequest.tabCount + " tabs"
				: "Close tab";
		}
		return buttonText;
	}

	@NotNull
	private static String promptMessage(TextFileTab tab, String noPromptSubText, boolean boundToObject) {
		String msg;
		// Object-bound tabs show the object's capitalized type and its name; other tabs say query
		// or script.
		if (boundToObject) {
			String objType = StringUtils.capitalize(tab.getTarget().getObject().getType().toString());
			String objName = tab.getTarget().getObject().getName();
			msg = "%s '%s' contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)"
					.formatted(objType, objName, noPromptSubText);
		} else {
			String scriptId = tab.isQuery() ? "query" : "script";
			msg = "The current %s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)"
					.formatted(scriptId, noPromptSubText);
		}
		return msg;
	}

	// --- Open / file-choosing helpers

	private static List chooseOpenFiles(Editor editor) {
		EditorType type = editor.getType();
		FileFilters[] filterList = type.getFilters();

		// Each chosen file is opened in the editor here, and the same list is also returned to the
		// caller.
		List<File> files = new FileChooser(AppWindow.getInstance().getShell(), "Open " + type.getName())
			.setFilters(filterList)
			.openMultiple();

		files.stream().map(File::getPath).forEach(editor::openFile);

		return files;
	}

	// --- Editor lookup / stale marking

	/**
	 * Marks the tab items that show the given editor as stale.
	 */
	public static void markSaved(Editor editor) {
		// Only Control editors take part, and they are cast to TabContent. Items are matched by
		// identity, so only tabs holding this exact instance are marked.
		if (editor instanceof Control ctrl) {
			TabContent content = (TabContent)ctrl;
			Composite parent = content.getParent();
			if (parent instanceof TabFolder folder) {
				ContentTabItem[] tabItems = folder.getContents();
				for (ContentTabItem tabItem : tabItems) {
					markSavedIfMatch(tabItem, content);
				}
			}
		}
	}

	private static void markSavedIfMatch(ContentTabItem tabItem, TabContent content) {
		TabContent itemContent = tabItem.getContent();
		if (itemContent == content) {
			tabItem.setStale(true);
		}
	}

	// --- Content detection and size guard

	public static Pair detectContentType(File file) {
		try {
			Tika tika = new Tika();
			String mimeType = tika.detect(file);
			return new Pair(!mimeType.startsWith("text/") && !mimeType.equals("application/javascript"), mimeType);
		} catch (IOException ioex) {
			// An unreadable file is reported as (true, null).
			return new Pair(true, null);
		}
	}

	public static boolean isTooLarge(File file) {
		try {
			// 20 MiB
			return Files.size(file.toPath()) > 20971520L;
		} catch (IOException ioex) {
			// A size that can't be read counts as too large.
			return true;
		}
	}

	// --- Save-to-file and general open

	public static void saveToFile(Editor editor, String path) {
		// Returns silently when the editor's feature is unavailable.
		if (!AppInfo.isFeatureAvailable(editor.getShell(), editor.getAppFeature())) {
			return;
		}

		SaveRequest saveRequest = new SaveRequest();
		// A fresh SaveRequest lets the close check prompt and save first; a cancel stops before
		// anything is opened.
		SaveDialogs.confirmClose(editor, saveRequest);
		if (saveRequest.cancelled) {
			return;
		}

		File file = new File(path);
		// Opens the file at path through the main window.
		AppWindow.getInstance().openFiles(editor, List.of(file));
	}

	public static void openFiles(Editor editor) {
		if (!AppInfo.isFeatureAvailable(editor.getShell(), editor.getAppFeature())) {
			return;
		}

		SaveRequest saveRequest = new SaveRequest();
		SaveDialogs.confirmClose(editor, saveRequest);
		if (saveRequest.cancelled) {
			return;
		}

		List files = chooseOpenFiles(editor);

		// The chosen files go to the main window after chooseOpenFiles has already passed each
		// path to the editor.
		AppWindow.getInstance().openFiles(editor, files);
	}

	public static void openActiveSessionFiles(TabFolder folder) {
		EditorContainer controller = folder.getController();
		if (controller == null) {
			return;
		}
		ContentTabItem activeItem = controller.getActiveTab();
		if (activeItem != null) {
			TabContent content = activeItem.getContent();
			// This tab type is unwrapped to its script editor so the open flow applies to it.
			if (content instanceof IntelliShellScriptTab sqlTab) {
				content = sqlTab.getScriptEditor();
			}

			if (content instanceof Editor editor) {
				openFiles(editor);
			} else if (content instanceof Refreshable refreshable) {
				refreshable.refresh();
			}
		}
	}

}
