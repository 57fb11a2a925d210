package t3.utils.mongoquery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The stages of a collection query, in order.
 */
public class StageList implements Iterable<Stage> {

    private final List<Stage> stages = new ArrayList<>();

    public StageList(Stage... stages) {
        for (Stage s : stages) {
            append(s);
        }
    }

    public void append(Stage stage) {
        stages.add(stage);
    }

    /**
     * Removes every stage with the given name.
     */
    public void removeByName(String name) {
        // A null name removes the stages whose name is null.
        stages.removeIf(s -> Objects.equals(s.getName(), name));
    }

    /**
     * @return The first stage with the given name, {@code null} if there is none
     */
    public Stage findByName(String name) {
        // Stages are searched in list order, so with duplicate names the earliest one wins.
        return stages.stream().filter(s -> Objects.equals(s.getName(), name)).findFirst().orElse(null);
    }

    public Stage stageAt(int index) {
        // Throws for an index outside 0..size-1.
        return stages.get(index);
    }

    public boolean isEmpty() {
        return stages.isEmpty();
    }

    public int size() {
        return stages.size();
    }

    public Stream<Stage> stream() {
        return stages.stream();
    }

    /**
     * @return A list with copies of the stages
     */
    public StageList copy() {
        StageList copy = new StageList();
        // Each stage is copied, but its argument objects stay shared with the original.
        stages.forEach(s -> copy.append(s.copy()));
        return copy;
    }

    @Override
    public Iterator<Stage> iterator() {
        // Removing through this iterator changes the list itself.
        return stages.iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal only with equal stages in the same order.
        return o instanceof StageList && stages.equals(((StageList) o).stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
