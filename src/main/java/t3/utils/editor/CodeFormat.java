package t3.utils.editor;

/**
 * The language a code editor highlights.
 */
public enum CodeFormat {
    /**
     * RUBY is highlighted with the Python keywords and # comments; JAVA_JSON, MEGASHELL, PHP and
     * CSHARP use the JavaScript keywords.
     */
    NO_LANGUAGE, JAVA_JSON, MEGASHELL, SQL, PYTHON, PHP, RUBY, CSHARP
}
