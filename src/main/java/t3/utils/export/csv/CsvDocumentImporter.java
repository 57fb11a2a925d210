/*
 * Turns CSV text from a TextSource into Document2 objects. It either parses delimited columns with
 * Apache Commons CSV or, as a fallback, treats every line as the value of a single field. Before
 * any reading, init(), reset(), resetWithHeader() or resetRaw() must open the reader, skip
 * options.linesToSkip lines and set the field names. If init() hits any exception, it reopens the
 * source in single-column mode and keeps the error. readRecords and readDocumentsWithDepth preview
 * rows, while importDocuments streams the remaining rows to a DocumentHandler and then closes the
 * source. The shared CsvOptions object is read and also written here (singleColumn, replaceDots,
 * fieldNames), so callers see these changes.
 */
package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.export.TextSource;
import t3.utils.export.PathDataSource;
import t3.utils.export.StringDataSource;
import t3.utils.export.formatoptions.CsvOptions;

public final class CsvDocumentImporter {

    /**
     * Holds what made init() fall back to single-column mode; it stays null when the parser and
     * header set up normally, and setError can overwrite it.
     */
    private Throwable error = null;

    private final TextSource source;

    /**
     * Replaced on every reopen; the CSV parser wraps this reader, so lines already skipped or
     * consumed from it never reach the parser.
     */
    private BufferedReader reader;
    final CsvOptions options;
    private CSVParser csvParser;
    private CSVFormat csvFormat;
    private int fieldCount;
    /**
     * Indexed by column position; the same list is searched with indexOf to find a column's type
     * and rename entries.
     */
    private List fieldNames = null;
    /**
     * Records already pulled from the parser that still have to be emitted before iterating the
     * parser again, because the parser's iterator does not replay records; readHeader fills it
     * with the first record when names are generated.
     */
    private List bufferedRecords = new ArrayList<>();
    private long sourceSize;
    /**
     * Character offset of the last imported record, or in single-column mode the running sum of
     * line lengths without line terminators.
     */
    private long position;

    /**
     * Represents parsed header.
     * keys are nested fields and values are maps of indexes of available array elements
     */
    private Map<String, Map<Integer, Integer>> headerIndex;

    /**
     * Opens the reader at once and captures the source size once, but builds no parser and no
     * field names.
     */
    public CsvDocumentImporter(TextSource source,
                               CsvOptions options) throws IOException {
        this.reader = new BufferedReader(source.openReader());
        this.options = options;
        this.source = source;
        sourceSize = source.getSize();
    }

    public static CsvDocumentImporter fromText(String text,
                                               CsvOptions csvOptions) throws IOException {
        return new CsvDocumentImporter(new StringDataSource(text), csvOptions);
    }

    public static CsvDocumentImporter fromPath(String path,
                                               CsvOptions csvOptions) throws IOException {
        return new CsvDocumentImporter(new PathDataSource(path), csvOptions);
    }

    /**
     * Keeps fieldCount in step with the list it stores.
     */
    private void setFieldNames(ArrayList fieldNames) {
        this.fieldNames = fieldNames;
        this.fieldCount = fieldNames.size();
    }

    public List getFieldNames() {
        return fieldNames;
    }

    /**
     * Returns the single-column flag, which is true while whole lines are read instead of parsed
     * columns.
     */
    public boolean isCsvParsing() {
        return options.singleColumn;
    }

    public CsvOptions getOptions() {
        return options;
    }

    private void initCsvParser() throws IOException {
        // The flag is set to true first and cleared only after readHeader succeeds, so if the
        // parser or header read throws, the options are already in single-column mode for init's
        // fallback.
        options.singleColumn = true;
        bufferedRecords.clear();
        // Starts from the Commons CSV default format and overrides only the delimiter and quote
        // character from the options.
        csvFormat = CSVFormat.DEFAULT
                .withDelimiter(options.delimiter)
                .withQuote(options.quote)
        ;
        if (options.escapeWithBackslash) {
            csvFormat = csvFormat.withEscape('\\');
        }

        // unless field names are generated, the CSV parser reads the header from the first record
        if (!options.generateFieldNames) {
            csvFormat = csvFormat.withHeader();
        }

        // CSV parser will read the CSV stream from the current position of reader
        csvParser = new CSVParser(reader, csvFormat);

        // Must run right after the parser is built, because with generated names it consumes the
        // first record from the parser.
        readHeader();

        options.singleColumn = false;
    }

    /**
     * Forcing replaceDots makes a header line such as "a.b" become the flat key "a_b" instead of a
     * nested object.
     */
    private void initSingleColumn() throws IOException {
        options.singleColumn = true;
        options.replaceDots = true;
        bufferedRecords.clear();
        fieldCount = 1;
        fieldNames = new ArrayList();
        // If the source is empty after the skipped lines, readLines returns an empty list and
        // get(0) throws.
        if (options.generateFieldNames) {
            // generate field name
            fieldNames.add("Field_0");
        } else {
            // header is from first line
            fieldNames.add(readLines(1).get(0));
        }
        // remember field names at the time of constructing options
        options.fieldNames = fieldNames;
    }

    /**
     * With generated names, one record is read only to count its columns and is kept in
     * bufferedRecords so it is still imported; a first record "x,y,z" yields Field_0, Field_1 and
     * Field_2. An empty input makes next() throw NoSuchElementException, which is rethrown as
     * IOException.
     */
    private void readHeader() throws IOException {
        assert csvParser != null && csvFormat != null && reader != null;
        if (options.generateFieldNames) {
            try {
                CSVRecord csvRecord = csvParser.iterator().next();
                bufferedRecords.add(csvRecord);

                fieldCount = csvRecord.size();
                fieldNames = new ArrayList(fieldCount);

                for (int i = 0; i < fieldCount; ++i) {
                    fieldNames.add("Field_" + i);
                }
            } catch (NoSuchElementException e) {
                throw new IOException(e);
            }

        } else {
            Map headerMap = csvParser.getHeaderMap();
            if (headerMap == null) {
                throw new IOException("Cannot parse header");
            }
            fieldCount = headerMap.size();
            fieldNames = new ArrayList(fieldCount);

            for (Map.Entry entry : (Set<Map.Entry>) headerMap.entrySet()) {
                String key = (String) entry.getKey();
                key = trimValue(key);

                Integer val = (Integer) entry.getValue();
                // Inserting at the header's column index keeps each name aligned with its position
                // in the records; List.add(index, value) requires the index to be no larger than
                // the number of names added so far.
                fieldNames.add(val, key);
            }

            // validate and index nested header
            headerIndex = TypeInference.buildFieldIndexes(fieldNames);
        }
        assert fieldNames != null;
        // to remember field names at time of configuring import options
        options.fieldNames = fieldNames;
    }

    /**
     * In single-column mode the remaining lines are read straight from the reader. Otherwise
     * buffered records go first, then the rest of the parser. The finally block closes the source
     * on success or failure, so a second call needs reset(), init() or reopen() first.
     */
    public final void importDocuments(DocumentHandler documentHandler)
            throws InterruptedException, ImportException {
        assert fieldNames != null;
        if (options.singleColumn) {
            assert bufferedRecords.isEmpty();
            importLines(documentHandler);
            return;
        }

        try {
            for (CSVRecord record : (List<CSVRecord>) bufferedRecords) {
                // Interruption is checked only while draining buffered records; the parser loop
                // below does not check it.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("CSV document importer is interrupted");
                }
                importRecord(record, documentHandler);
            }
            bufferedRecords.clear();

            for (CSVRecord record : csvParser) {
                importRecord(record, documentHandler);
            }
        }
        finally {
            // don't need a file more
            close();
        }
    }

    /**
     * Each line becomes a one-field document named after the single field name, typed and renamed
     * through addField.
     */
    private void importLines(DocumentHandler documentHandler)
            throws InterruptedException, ImportException {

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Document2 d = new Document2();
                addField(d, (String) fieldNames.get(0), line, -1);
                documentHandler.handle(d);
                position += line.length();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void importRecord(CSVRecord record, DocumentHandler documentHandler)
            throws InterruptedException, ImportException {
        // The position is updated before the handler runs, so during handle() getPosition already
        // reports this record.
        Document2 d = toDocument(record, -1);
        position = record.getCharacterPosition();
        documentHandler.handle(d);
    }

    /**
     * Excluded or skipped columns are left out. Columns missing from a short record go to the
     * empty-field strategy. Empty values are dropped only under the EXCLUDE strategy. A dotted
     * header such as "tags.0.name" is built through addNestedField only when flatKeys is off and
     * one of its prefixes is an indexed array path; every other header goes through addField.
     */
    private Document2 toDocument(CSVRecord record, int depthLimit) {
        Document2 d = new Document2();

        for (int i = 0; i < fieldCount; ++i) {
            if (options.excludedFields != null && options.excludedFields[i]
                    || options.skippedFields != null && options.skippedFields[i]) {
                continue;
            }

            if (i >= record.size()) {
                // empty field, missing from record
                options.emptyFieldStrategy.addFieldToDocument(fieldNames, d, i);
                continue;
            }

            if (!record.get(i).isEmpty()
                    ||
                    options.emptyFieldStrategy != CsvOptions.EmptyFieldImportStrategy.EXCLUDE) {

                String header = (String) fieldNames.get(i);
                if (options.flatKeys || !isNestedKey(header)) {
                    addField(d, header, trimValue(record.get(i)), depthLimit);
                }
                else {
                    addNestedField(d, header, record, depthLimit);
                }
            }
        }

        // Flat keys create no arrays, so pruning is needed only for nested output.
        if (!options.flatKeys) {
            pruneEmptyArrays(d);
        }
        return d;
    }

    /**
     * Any exception while building a row becomes a document whose only field is "error", so a
     * preview shows the failing row instead of aborting.
     */
    private Document2 toDocumentSafe(CSVRecord record, int depthLimit) {
        Document2 d;
        try {
            d = toDocument(record, depthLimit);
        }
        catch (Exception ex) {
            // will include the error in the document for further inspection
            d = new Document2();
            d.add(new DocumentField(
                    "error",
                    FieldType.STRING,
                    ex.getLocalizedMessage() + "\nThe document will ignored during import"));
        }
        return d;
    }

    /**
     * True when at least one prefix of the key, as produced by TypeInference.prefixesOf, is an
     * indexed array path; always false without a parsed header index.
     */
    private boolean isNestedKey(final String key) {
        List<String> prefixes = TypeInference.prefixesOf(key);
        Set prefixSet = prefixes.stream()
                .collect(Collectors.toSet()
                );

        if ( headerIndex == null || prefixSet.isEmpty()) {
            return false;
        }

        prefixSet.retainAll(headerIndex.keySet());

        if (prefixSet.isEmpty()) {
            return false;
        }
        return true;
    }

    private boolean hasNestedHeader(String header) {
        if (headerIndex == null) {
            return false;
        }
        else {
            return headerIndex.containsKey(header);
        }
    }

    /**
     * Walks the dot-separated header and creates a container for each segment except the last. A
     * segment whose path is in headerIndex becomes an ArrayField sized by the number of indexed
     * elements; any other segment becomes an ObjectField. Containers already created by earlier
     * columns of the same record are reused. The last segment receives the value, parsed by type
     * when fieldTypes is set.
     */
    private void addNestedField(Document2 d,
                                String header,
                                CSVRecord record,
                                int maxNestingLevel) {
        assert d != null;

        DocumentNode parent = d;
        DocumentField currentField;
        String[] headerElements = header.split("\\."); // split by dot
        // A header with as many segments as the limit, or more, counts as too deep; with a limit
        // of 3, "a.b.c" is rejected; -1 means no limit.
        if (maxNestingLevel != -1 && headerElements.length >= maxNestingLevel) {
            // the header contains nesting to the depth exceeding the limit
            d.add(new DocumentField(
                    "error",
                    FieldType.STRING,
                    "Document depth exceeds the limit (" + maxNestingLevel + ")."
            ));
            return;
        }

        // читаем все но последний, создавая объекты и массивы
        for (int i = 0; i < headerElements.length - 1; ++i) {
            final String currentElement = headerElements[i];
            currentField = parent.getField(currentElement);
            // The prefix path of the current segment, as built by TypeInference.joinRange, is what
            // gets looked up in headerIndex.
            String elementPath = TypeInference.joinRange(headerElements, 0, i);

            if (currentField == null) {
                if (hasNestedHeader(elementPath)) {
                    final Map<Integer, Integer> subHeader = headerIndex.get(elementPath);
                    final int arraySize = subHeader.size();
                    currentField = new ArrayField(currentElement, arraySize);
                }
                else {
                    currentField = new ObjectField(currentElement);
                }

                if (parent instanceof ObjectField) {
                    ((ObjectField)parent).add(currentField);
                }
                else if (parent instanceof ArrayField) {
                    ((ArrayField)parent).setElement(currentElement, currentField);
                }
            }

            // (previously created) object can be replaced by array on later calls
            if (parent.getType() == FieldType.ARRAY && hasNestedHeader(elementPath)
                    && currentField.getType() == FieldType.OBJECT) {
                // replace object at[idx] with array at [idx]
                final Map<Integer, Integer> subHeader = headerIndex.get(elementPath);
                final int arraySize = subHeader.size();
                currentField = new ArrayField("placeholder", arraySize);
                ArrayField a = (ArrayField) parent;
                a.setElement(currentElement, currentField);
            }

            if (currentField.getType() == FieldType.ARRAY) {
                parent = (ArrayField)currentField;
            }
            else if (currentField.getType() == FieldType.OBJECT) {
                parent = (ObjectField)currentField;
            }
            else {
                // Only object and array containers are created in this loop, so a primitive at a
                // container position means two headers disagree about the shape.
                throw new RuntimeException("Logic error: unexpected child element type "
                        + currentField.getType());
            }
        }
        // обработка последнего примитивного элемента
        if (parent == null) {
            return;
        }

        final String name = headerElements[headerElements.length - 1];
        // This lookup uses the header name, so it depends on the parser's header map rather than
        // the column index.
        final String rawValue = trimValue(record.get(header));

        FieldType fType = FieldType.STRING;
        Object value = rawValue;
        if (options.fieldTypes != null) {
            final int index = fieldNames.indexOf(header);
            final Optional<Pair<FieldType, Object>> parseValue = TypeInference.parseField(
                    options.fieldTypes[index],
                    rawValue,
                    options.emptyFieldStrategy);
            if (parseValue.isPresent()) {
                fType = parseValue.get().getFirst();
                value = parseValue.get().getSecond();
            }
            else {
                // An empty Optional from type parsing means the value is dropped from the document
                // entirely.
                return;
            }
        }

        // последний потомок
        // записываем значение
        if (parent.getType() == FieldType.OBJECT) {
            ((ObjectField)parent).add(new DocumentField(headerElements[headerElements.length - 1], fType, value));
        }
        // могут быть поля- массивы: массив в массиве
        else if (parent.getType() == FieldType.ARRAY) {
            // For an array parent, the last segment is the element index as text, and the element
            // is stored under that index string.
            final String arrayName = TypeInference.joinRange(
                    headerElements,
                    0,
                    headerElements.length - 2
            );
            String index = headerElements[headerElements.length - 1];

            // the lookup fails for an array index missing from the header
            final int at = headerIndex.get(arrayName).get(Integer.parseInt(index));
            ((ArrayField)parent).setElement(name, new DocumentField("irrelevant", fType, value));
        }
    }

    /**
     * Parses the value by column type, applies any rename by column position, then takes one of
     * three routes: a plain name is added as is, dots become underscores when replaceDots is on,
     * or otherwise the dotted name is nested into objects. For example, the renamed field "a.b.c"
     * with replaceDots off yields {a:{b:{c:value}}}.
     */
    private void addField(Document2 d, String field, String value, int maxNestingLevel) {
        assert d != null;
        Object dfValue = value;
        FieldType fType = FieldType.STRING;

        if (options.fieldTypes != null) {
            assert fieldNames != null;
            final int index = fieldNames.indexOf(field);
            // With types configured, a field name that is not among the column names is dropped.
            if (index == -1) {
                return;
            }
            final Optional<Pair<FieldType, Object>> opt = TypeInference.parseField(
                    options.fieldTypes[index],
                    value,
                    options.emptyFieldStrategy);
            if (opt.isPresent()) {
                fType = opt.get().getFirst();
                dfValue = opt.get().getSecond();
            }
            else {
                return;
            }
        }

        String newFieldName = options.renamedFields == null ? field : (String) options.renamedFields.get(fieldNames.indexOf(field));

        if (!newFieldName.contains(".")) {
            d.add(new DocumentField(newFieldName, fType, dfValue));
            return;
        }

        if (options.replaceDots) {
            d.add(new DocumentField(
                            // replacing dots in key
                            newFieldName.replaceAll("\\.", "_"),
                            fType,
                            dfValue
                    )
            );
            return;
        }

        String[] headerElements = newFieldName.split("\\.");
        if (maxNestingLevel != -1 && headerElements.length >= maxNestingLevel) {
            // the header contains nesting to the depth exceeding the limit
            d.add(new DocumentField(
                    "error",
                    FieldType.STRING,
                    "Document depth exceeds the limit (" + maxNestingLevel + ")."
            ));
            return;
        }

        ObjectField parent = d;
        DocumentField currentField;

        for (int i = 0; i < headerElements.length - 1; ++i) {
            final String currentElement = headerElements[i];

            currentField = parent.getField(currentElement);
            if (currentField == null) {
                currentField = new ObjectField(currentElement);
                parent.add(currentField);
            }

            // A prefix that already holds a primitive value, for example columns "a" and "a.b",
            // cannot also become an object.
            if (!(currentField instanceof ObjectField)) {
                throw new IllegalArgumentException("Cannot create JSON");
            }
            parent = (ObjectField)currentField;
        }

        if (parent == null) {
            return;
        }

        // Just add the last element of the name and the value to the parent document
        parent.add(new DocumentField(headerElements[headerElements.length - 1], fType, dfValue));
    }


    /**
     * Returns raw rows as lists of strings for preview. In single-column mode each line becomes a
     * one-element row. Otherwise buffered records come first, and the count limit applies only to
     * records taken from the parser. Rows read here are consumed, so importing them again needs a
     * reset.
     */
    public List readRecords(int numberOfRecords) throws IOException {
        ArrayList rawResult = new ArrayList();

        if (options.singleColumn) {
            readLines(numberOfRecords).forEach(line -> {
                // csvRecord represents a line from CSV
                // it is represented by a list of fields
                ArrayList csvRecord = new ArrayList();
                csvRecord.add(line);

                rawResult.add(csvRecord);
            });
            return rawResult;
        }

        Iterable records = csvParser;

        List tmp = new ArrayList<>(bufferedRecords);
        bufferedRecords.clear();

        int num = 0;
        for (Object o : records) {
            CSVRecord record = (CSVRecord)o;
            tmp.add(record);
            ++num;
            // Since num is at least 1 when compared, a count of zero or less never matches and the
            // whole input is read.
            if (num == numberOfRecords) {
                break;
            }
        }
        tmp.forEach(o -> {
            ArrayList list = new ArrayList();
            ((CSVRecord) o).forEach(s -> list.add(s));
            rawResult.add(list);
        });

        return rawResult;
    }

    public List readDocuments(int numberOfDocuments) {
        return readDocumentsWithDepth(numberOfDocuments, -1);
    }

    /**
     * Drains buffered records first and returns early when they alone reach the limit; otherwise
     * it continues from the parser. A limit of zero or less reads to the end of the input. Failing
     * rows become error documents instead of throwing.
     */
    public List readDocumentsWithDepth(int numberOfDocuments, int depthLimit) {
        if (options.singleColumn) {
            return readLinesAsDocuments(numberOfDocuments);
        }

        List result = new ArrayList();
        int num = 0;

        for (CSVRecord record : (List<CSVRecord>) bufferedRecords) {
            result.add(toDocumentSafe(record, depthLimit));
            if (++num == numberOfDocuments) {
                break;
            }
        }
        bufferedRecords.clear();

        if (num > 0 && num == numberOfDocuments) {
            return result;
        }

        for (CSVRecord record : csvParser) {
            result.add(toDocumentSafe(record, depthLimit));
            if (++num == numberOfDocuments) {
                break;
            }
        }

        return result;
    }

    private List readLinesAsDocuments(int numberOfDocuments) {
        final ArrayList docs = new ArrayList<>();

        assert bufferedRecords.isEmpty();

        // Stream.limit throws IllegalArgumentException on a negative count; zero yields no
        // documents.
        reader.lines().limit(numberOfDocuments).forEach(line -> {
            Document2 d = new Document2();
            addField(d, (String) fieldNames.get(0), line, -1);
            docs.add(d);
        });
        return docs;
    }

    private List readLines(int numberOfLines) throws IOException {
        ArrayList lines = new ArrayList();
        int read;
        String line;
        // The counter is checked before each read, so at most numberOfLines lines are consumed,
        // fewer at end of input; zero or less reads none.
        for (read = 0; read++ < numberOfLines && (line = reader.readLine()) != null;) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Prunes the array that can consist of empty objects.
     *
     * Assume we have the array named `abc`, the subfield `def` and the depth is 3,
     *  this means that nested keys can be like `abc.def.some_key`. Then we may have double array
     *  when reading abc.1, which means that `abc` is an array and `abc.def` is an array branch.
     *  For instance, we have `field`, fields can be `field.0`, `field.0`, `field.0`.
     *  Having only 0th and 2nd, we will get 3rd empty: `field: [..., {}]`.
     *  This cannot be controlled in CSV, but can here - in an imported document.
     */
    private void pruneEmptyArrays(Document2 d) {
        DocumentNode parent = d;

        if (headerIndex == null) {
            return;
        }

        ArrayField arr;
        // Each indexed array path is walked from the document root through objects and arrays
        // until the array itself is reached.
        for (Map.Entry<String, Map<Integer, Integer>> entry : headerIndex.entrySet()) {
            // every array path is navigated from the document root
            parent = d;

            // array key elements, like `field, 1` in `field.1.value`
            String[] arrayParts = entry.getKey().split("\\.");

            // navigate to an array holding fields, like `field.1`
            for (int i = 0; i < arrayParts.length; ++i) {
                DocumentField df = parent.getField(arrayParts[i]);
                if (df == null) {
                    return;
                }
                if (df.getType() == FieldType.ARRAY) {
                    parent = (ArrayField) df;
                }
                else if (df.getType() == FieldType.OBJECT) {
                    parent = (ObjectField) df;
                }
                else {
                    throw new RuntimeException("Logic error");
                }
            }
            assert parent instanceof ArrayField;

            // we are located on the array level we want
            arr = (ArrayField)parent;

            // After a removal, both the index and the bound step back so the element that shifted
            // into this slot is checked next; with [{}, x, {}] and size 3, i=0 removes, x is kept
            // at i=0, and i=1 removes the last {}.
            int actualFieldSize = entry.getValue().size();
            // throw away all empty objects from the array
            for (int i = 0; i < actualFieldSize; ++i) {
                DocumentField arrayField = arr.getElement(i);

                if (arrayField instanceof ObjectField && ! arrayField.hasValue()) {
                    arr.removeElement(i);
                    --i;
                    --actualFieldSize;
                }
            }

        }
    }

    public long getPosition() {
        return position;
    }

    /**
     * Both sides use String.trim(), which strips characters up to and including the space; one
     * side alone uses strip, which follows Character.isWhitespace.
     */
    private String trimValue(String in) {
        if (options.trimLeading && options.trimTrailing) {
            return in.trim();
        }
        else if (options.trimLeading) {
            return in.stripLeading();
        }
        else if (options.trimTrailing) {
            return in.stripTrailing();
        }
        else {
            return in;
        }
    }

    /**
     * Close failures are only logged, so callers can always call this, even on a partly set up
     * importer.
     */
    public void close() {
        try {
            if (csvParser != null) {
                csvParser.close();
            }
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    public long getSourceSize() {
        return sourceSize;
    }

    /**
     * A non-forced restart in single-column mode reopens raw lines; any other case retries full
     * CSV parsing through init().
     */
    private void restart(boolean force) throws IOException {
        if (!force && isCsvParsing()) {
            resetRaw();
        }
        else {
            init();
        }
    }

    /**
     * Resets importer to the initial state - start from the beginning of source.
     */
    public void reset() throws IOException {
        restart(true);
    }

    /**
     * Reopens and reinitialises in the current mode, which still consumes a header row when there
     * is one, then replaces the names just read with the trimmed names saved in the options.
     * options.fieldNames keeps the untrimmed saved list. fieldCount follows the saved list's size.
     */
    public void resetWithHeader() throws IOException {
        close();

        reader = new BufferedReader(this.source.openReader());
        skipLines(reader, options.linesToSkip);

        final List<String> savedFieldNames = options.fieldNames;

        if (options.singleColumn) {
            initSingleColumn();
        }
        else {
            initCsvParser();
        }

        final ArrayList collected = savedFieldNames.stream()
                .map(this::trimValue)
                .collect(Collectors.toCollection(ArrayList::new));
        setFieldNames(collected);
        // restore fields known at the time of import options
        options.fieldNames = savedFieldNames;
    }

    /**
     * Resets to try parse input records again but treat every line as a single field value.
     * @throws IOException
     */
    public void resetRaw() throws IOException {
        close();

        reader = new BufferedReader(source.openReader());
        skipLines(reader, options.linesToSkip);
        // Reinitialising sets up the single field again and forces replaceDots on.
        initSingleColumn();
    }

    /**
     * Initializes the importer and the parser in accordance to the current options.
     * Source data reader will be reopened.
     * Option isCsvParsing can be changed after the call if a serious error has occurred.
     * @throws IOException
     */
    public void init() throws IOException {
        try {
            if (reader != null) {
                reader.close();
            }
            reader = new BufferedReader(source.openReader());
            skipLines(reader, options.linesToSkip);
            initCsvParser();
        }
        catch (Throwable ex) {
            // The fallback reopens the source from the start, so any lines the failed parser
            // consumed are read again as plain lines.
            reader = new BufferedReader(source.openReader());
            skipLines(reader, options.linesToSkip);
            initSingleColumn();
            error = ex;

            // A duplicate-header message from the parser is wrapped with column indexes added by
            // TypeInference.addColumnIndexes, and the original exception is kept as the cause.
            if (ex.getMessage().startsWith("The header contains a duplicate name")) {
                error = new Exception(TypeInference.addColumnIndexes(ex.getMessage()), ex);
            }

            assert isCsvParsing();
        }
    }



    /**
     * Forcing CSV parsing, or being out of single-column mode, goes through init(), which can
     * itself fall back to single-column mode.
     */
    public void reopen(boolean forceCsvParsing) throws IOException {
        if(forceCsvParsing || !options.singleColumn ) {
            init();
        }
        else {
            // Reopens the source from the beginning in single-column mode.
            resetRaw();
        }
    }

    /**
     * Consumes the leading lines on the given BufferedReader itself, so any parser or line read
     * that follows starts after them.
     */
    private static void skipLines(BufferedReader reader, int numberOfLinesToSkip) {
        if (numberOfLinesToSkip > 0) {
            reader.lines()
                    .limit(numberOfLinesToSkip)
                    .forEach((x) -> {})
            ;
        }
    }


    /**
     * Non-null after init() fell back to single-column mode, unless cleared through setError.
     */
    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
