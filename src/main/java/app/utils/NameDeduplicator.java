/*
 * Makes names unique in three ways, all comparing case-insensitively: in place within groups of
 * items, against a list of used names, or for a single name.
 */
package app.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Generates unique names.
 */
public class NameDeduplicator {

    /**
     * Last suffix number used per base name; static and cleared at the start of each uniqueNames
     * call.
     */
    private final static HashMap nameCounts = new HashMap();

    /**
     * Trims every name, then renames later duplicates within the same group key. Three items named
     * "A" in one group become "A", "A (1)" and "A (2)".
     */
    public static void dedupeInPlace(Collection items, NameAccessor naming) {
        // The first pass registers every trimmed name of each group, so a generated name never
        // takes a name that a later item already holds.
        Map nxs = new HashMap();
        items.forEach((c) -> {
            String ct = naming.getGroupKey(c);
            Map nms = (Map) nxs.getOrDefault(ct, new HashMap());

            String cn = naming.getName(c).trim();
            naming.setName(c, cn);
            nms.put(cn.toLowerCase(), 0);

            nxs.put(ct, nms);
        });

        items.forEach((c) -> {
            String nm = naming.getName(c);
            String nlc = nm.toLowerCase();
            Map counts = (Map) nxs.get(naming.getGroupKey(c));
            Integer count = (Integer) counts.get(nlc);

            // A count of 0 marks a name's first occurrence, which keeps its name; later
            // occurrences loop upward until the suffixed name is free.
            if (count > 0) {
                String newName = nm + " (" + count + ")";
                while (counts.containsKey(newName.toLowerCase())) {
                    newName = nm + " (" + count++ + ")";
                }

                counts.put(nlc, count);

                nm = newName;
                nlc = nm.toLowerCase();

                naming.setName(c, nm);
            }

            // Marks the final name as taken for the rest of the group.
            counts.put(nlc, 1);
        });
    }

    /**
     * Renames only names found among the used names or earlier results. With used "conn", the
     * names "Conn" and "Conn" become "Conn (1)" and "Conn (2)". A name "Conn (3)" drops its suffix
     * and the character before it, and continues from 4 as "Conn (4)".
     */
    public static List uniqueNames(List connectionNames, List usedNamesList) {
        nameCounts.clear();
        List lowerCaseUsedNames = (List)usedNamesList.stream().map(m -> ((String) m).trim().toLowerCase()).collect(Collectors.toList());
        ArrayList uniqueNames = new ArrayList();
        connectionNames.forEach((Consumer<String>) (name) -> {
            if (lowerCaseUsedNames.contains(name.trim().toLowerCase())) {
                Pattern pattern = Pattern.compile("\\([0-9]+\\)$");
                Matcher matcher = pattern.matcher(name);
                String namePart = "";
                if (matcher.find()) {
                    if (matcher.start() > 0) {
                        namePart = name.substring(0, matcher.start() - 1);
                    }
                    int number = Integer.parseInt(matcher.group(0).replaceAll("\\((.*?)\\)", "$1"));
                    name = uniqueName(namePart, (Integer) nameCounts.getOrDefault(namePart, number) + 1, lowerCaseUsedNames);
                } else {
                    namePart = name;
                    Integer number = (Integer) nameCounts.getOrDefault(namePart, 1);

                    name = uniqueName(namePart, number > 1 ? ++number : number, lowerCaseUsedNames);
                }
            }

            uniqueNames.add(name);
            // Each result counts as used, so later duplicates within the same call get renamed
            // too.
            lowerCaseUsedNames.add(name.trim().toLowerCase());
        });

        return uniqueNames;
    }

    /**
     * Tries name (integer), name (integer+1) and so on until one is not used, recording each
     * number tried in nameCounts.
     */
    private static String uniqueName(String name, Integer integer, List usedNamesToLowerCase) {
        String newName;
        do {
            newName = MessageFormat.format("{0} ({1})", name, integer);
            nameCounts.put(name, integer);
            integer++;
        } while (usedNamesToLowerCase.contains(newName.trim().toLowerCase()));

        return newName;
    }

    /**
     * Tries name, then "name (1)", "name (2)" and so on, ignoring case; with used "a" and "A (1)",
     * "A" gives "A (2)".
     */
    public static String uniqueNameFor(String name, Collection usedNames) {
    	String uniqueName = name;
    	int count = 0;
    	while (usedNames.stream().map(n -> ((String) n).toLowerCase()).toList().contains(uniqueName.toLowerCase())) {
    		uniqueName = name + String.format(" (%s)", ++count);
    	}
    	return uniqueName;
    }
}
