package t3.utils.at;

/**
 * A column of a documents table as the table's selection and transfer code see it: its name.
 */
public class ItemValue {

    private final String name;

    public ItemValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
