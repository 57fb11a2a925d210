package app.utils;

/**
 * The MongoDB shells: the legacy mongo shell and mongosh.
 */
public enum ShellProduct {
    /**
     * The declared order fixes ordinal() and the order of values(), and adding constants in
     * between changes both.
     */
    MONGO,
    MONGOSH
}
