/*
 * Narrows a list of commands, in their input order, to those whose description or any category
 * name along the category path contains the filter term, ignoring case.
 */
package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CommandFilter {
	/**
	 * Filter the given commands by the given filter term
	 */
	public static List<ActionId> filterCommands(List<ActionId> actionIds, String filter) {
		return actionIds.stream()
				.filter(e -> matchesCommand(e, filter))
				.collect(Collectors.toList());
	}

	private static boolean matchesCommand(ActionId command, String filter) {
		List<String> terms = new ArrayList<>();
		terms.add(command.getDescription());
		// The whole path counts, so the term "file" matches every command under
		// MAIN_MENU_FILE_LOAD.
		terms.addAll(command.getCategory().getPath().stream().map(Category::getDisplayString).collect(Collectors.toList()));
		return terms.stream().anyMatch(x -> StringUtils.containsIgnoreCase(x, filter));
	}
}
