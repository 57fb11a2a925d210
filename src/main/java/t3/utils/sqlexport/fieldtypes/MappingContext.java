package t3.utils.sqlexport.fieldtypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.schema.FieldStats;

/**
 * Represents the mapping state for a field and its descendants. This class contains references to
 * the parent mapping context. When a mapping is considered to be "bound", the parent mapping
 * context should also register the current mapping as a child.
 */
public class MappingContext {

  /**
   * The parent mapping context reference. This property can be null to represent the root
   * document mapping.
   */
  private final MappingContext parent;

  /** How this mapping appears to parent and siblings. */
  private final String name;

  /**
   * Holds the caller's elements in this context's own list. When it is empty, getFirstType and
   * getTypes substitute UNKNOWN.
   */
  private final List types = new ArrayList<>();
  private final boolean multiple;

  /**
   * Creates a new mapping context.
   *
   * @param parent the field's parent mapping context
   * @param name the field's name
   * @param types the field's schematic definitions
   */
  public MappingContext(MappingContext parent, String name, List types) {
    this(parent, name, types, false);
  }

  /**
   * Creates a new mapping context.
   *
   * @param parent the field's parent mapping context
   * @param name the field's name
   * @param type the field's schematic definition
   */
  public MappingContext(MappingContext parent, String name, AbstractFieldType type) {
    this(parent, name, type, false);
  }

  /**
   * Creates a new mapping context.
   *
   * @param parent the field's parent mapping context
   * @param name the field's name
   * @param types the field's schematic definitions
   */
  public MappingContext(
      MappingContext parent, String name, List types, boolean multi) {
    this(parent, name, multi);
    this.types.clear();
    this.types.addAll(types);
  }

  /**
   * Creates a new mapping context.
   *
   * @param parent the field's parent mapping context
   * @param name the field's name
   * @param type the field's schematic definition
   */
  public MappingContext(MappingContext parent, String name, AbstractFieldType type, boolean multi) {
    this(parent, name, multi);
    types.clear();
    types.add(type);
  }

  /** @param multi whether the mapping is multi-typed */
  private MappingContext(MappingContext parent, String name, boolean multi) {
    this.parent = parent;
    this.name = name;
    this.multiple = multi;
  }

  /** Gets the parent mapping context, if defined. */
  public MappingContext getParent() {
    return parent;
  }

  /** Gets the field name. */
  public String getName() {
    return name;
  }

  /** Gets the field path. */
  public String getPath() {
    // The root's name is excluded because the ancestry stops at the node without a parent. For
    // root → "a" → "b" the path is "a.b", and the root itself gives "".
    return ((Deque<MappingContext>) getAncestry()).stream().map(MappingContext::getName).collect(Collectors.joining("."));
  }

  /** Gets the direct ancestry of the mapping, building from top down. */
  public Deque getAncestry() {
    // Walks parent links up to the root but leaves the root out, so a root context yields an empty
    // deque.
    Deque deque = new LinkedList<>();
    MappingContext next = this;
    while (next.getParent() != null) {
      deque.addFirst(next);
      next = next.getParent();
    }
    return deque;
  }

  /**
   * Gets the primary type for this current mapping context, typically the first assigned type.
   *
   * @return the primary schema
   */
  public AbstractFieldType getFirstType() {
    if (!types.isEmpty()) {
      return (AbstractFieldType) (types.get(0));
    } else {
      return StandardFieldType.UNKNOWN;
    }
  }

  /**
   * Gets the field's complete list of types.
   *
   * @return the array of types
   */
  public List getTypes() {
    if (types.isEmpty()) {
      // Returns the live internal list when non-empty, but an immutable single-element list when
      // empty.
      return List.of(StandardFieldType.UNKNOWN);
    }
    return types;
  }

  /**
   * Gets a boolean value indicating whether this mapping is attached to the parent schema.
   *
   * @return True if bound to parent. False otherwise.
   */
  public boolean isBound() {
    // Requires a non-null parent whose first type is a SchemaContainer. Otherwise this throws
    // NullPointerException or ClassCastException. Membership is tested by equality on the child
    // values.
    AbstractFieldType parentType = parent.getFirstType();
    SchemaContainer schema = (SchemaContainer) parentType;
    return schema.containsChild(this);
  }

  /**
   * Gets a boolean value indicating whether this mapping was multi-typed.
   *
   * @return true if multi-typed. false otherwise.
   */
  public boolean isMultiple() {
    return multiple;
  }

  /**
   * Creates a root mapping from a document field.
   *
   * @param field the schema to base typing off of
   * @param inferType true to infer the type from the observed field statistics
   */
  public static MappingContext createRoot(DocumentField field, boolean inferType) {
    return createNode(null, field, inferType);
  }

  public static MappingContext createNode(
      MappingContext parent, DocumentField field, boolean inferType) {
    return createNode(parent, field, inferType, false);
  }

  /**
   * Creates a mapping context based on the parent and target document field.
   *
   * @param parent the field's parent mapping context
   * @param field the document field target to build mapping from
   * @param inferType a boolean flag indicating whether the type of this mapping is a result of
   *     whether inference was attempted
   */
  public static MappingContext createNode(
      MappingContext parent, DocumentField field, boolean inferType, boolean includeNull) {
    // For OBJECT and ARRAY, buildType creates its own context with the same parent and name, and
    // the children's getParent() points there rather than to the context returned here.
    AbstractFieldType type = buildType(parent, field, inferType, includeNull);
    return new MappingContext(parent, field.getName(), type);
  }

  public static MappingContext createNodeWithTypes(
      MappingContext parent, DocumentField field, boolean inferType, boolean typed, 
      boolean includeNull) {
    List fieldTypes;
    // With typed set, there is one schema per observed type that passes the filter. Otherwise
    // there is a single primary type.
    if (typed) {
      fieldTypes = buildTypes(parent, field, inferType, includeNull);
    } else {
      fieldTypes = new ArrayList();
      fieldTypes.add(buildType(parent, field, inferType, includeNull));
    }
    return new MappingContext(parent, field.getName(), fieldTypes);
  }

  public static AbstractFieldType resolveRootType(DocumentField field, boolean inferType) {
    return buildType(null, field, inferType, false);
  }
  
  public static AbstractFieldType resolveType(
      DocumentField field, boolean inferType, boolean includeNull) {
    return buildType(null, field, inferType, includeNull);  
  }

  /**
   * Placeholder and container markers that inference skips. NULL passes only when includeNull is
   * set.
   */
  private static final Set IGNORED_TYPES =
      new HashSet(
          Arrays.asList(
              FieldType.NULL,
              FieldType.UNDEFINED,
              FieldType.UNKNOWN,
              FieldType.MULTIPLE,
              FieldType.COLLECTION));

  /**
   * Builds the field's primary schematic type.
   *
   * @param field the document field to build type from
   * @param inferType a boolean flag indicating whether the type of this mapping is a result of
   *     whether inference was attempted
   * @return the field's primary schematic type
   */
  public static AbstractFieldType buildType(
      MappingContext parent, DocumentField field, boolean inferType, boolean includeNull) {
    FieldType ft = field.getFieldType();
    // Inference replaces the declared type with the first observed type in the map's iteration
    // order. With none, the result is UNKNOWN, which maps to MIXED.
    if (inferType) {
      ft = inferType(field, includeNull);
    }
    return mapFieldType(parent, field, ft, inferType, includeNull);
  }

  /**
   * Builds the fields full list of schematic types.
   *
   * @param field the document field to build types from
   * @param inferType a boolean flag indicating whether the types of this mapping are a result of
   *     whether inference was attempted
   * @return the field's full array of schematic types.
   */
  public static List buildTypes(
      MappingContext parent, DocumentField field, boolean inferType, boolean includeNull) {
    List schemas = new ArrayList();
    if (inferType) {
      // need to build a type for each field
      List fieldTypes = inferTypes(field, includeNull);
      for (FieldType ft : (List<FieldType>) fieldTypes) {
        AbstractFieldType ab =
            mapFieldType(parent, field, ft, true, includeNull);
        schemas.add(ab);
      }
    } else {
      AbstractFieldType type = mapFieldType(parent, field, field.getFieldType(), false, includeNull);
      schemas.add(type);
    }
    return schemas;
  }

  /**
   * Maps a field type to a schema type.
   *
   * @param parent the parent mapping context
   * @param field the field to build schematic definitions from
   * @param ft the field type to map
   * @param inferType a boolean flag indicating whether the types of this mapping are a result of
   *     whether inference was attempted
   * @return the mapped schematic definition
   */
  public static AbstractFieldType mapFieldType(
      MappingContext parent, DocumentField field, FieldType ft, boolean inferType,
                                               boolean includeNull) {
    String fieldName = field.getName();
    // Types without a case, such as UNKNOWN, MULTIPLE and COLLECTION, fall back to MIXED, and so
    // does NULL when includeNull is false.
    AbstractFieldType schema = StandardFieldType.MIXED;
    switch (ft) {
      case OBJECT_ID:
        schema = StandardFieldType.OBJECT_ID;
        break;
      case DBREF:
        schema = StandardFieldType.DBREF;
        break;
      case STRING:
        schema = StandardFieldType.STRING;
        break;
      case NUMBER:
        schema = StandardFieldType.NUMBER;
        break;
      case NUMBER_INT:
        schema = StandardFieldType.NUMBER_INT;
        break;
      case NUMBER_LONG:
        schema = StandardFieldType.NUMBER_LONG;
        break;
      case NUMBER_DECIMAL:
        schema = StandardFieldType.NUMBER_DECIMAL;
        break;
      case BOOLEAN:
        schema = StandardFieldType.BOOLEAN;
        break;
      case DATE:
        schema = StandardFieldType.DATE;
        break;
      case TIMESTAMP:
        schema = StandardFieldType.TIMESTAMP;
        break;
      case CODE:
        schema = StandardFieldType.CODE;
        break;
      case CODE_WITH_SCOPE:
        schema = StandardFieldType.CODE_WITH_SCOPE;
        break;
      case REGEX:
        schema = StandardFieldType.REGEX;
        break;
      case BINARY:
        schema = StandardFieldType.BINARY;
        break;
      case SYMBOL:
        schema = StandardFieldType.SYMBOL;
        break;
      case MIN_KEY:
        schema = StandardFieldType.MIN_KEY;
        break;
      case MAX_KEY:
        schema = StandardFieldType.MAX_KEY;
        break;
      case OBJECT:
        ObjectSchema objSchema = new ObjectSchema();
        // build a list of children
        MappingContext objParent = new MappingContext(parent, fieldName, objSchema);
        // Only children whose stats record an OBJECT parent become object members. Children
        // without FieldStats are skipped.
        field
            .getChildren()
            .stream()
            .filter(
                (f) -> {
                  Optional opt = f.findAttribute(FieldStats.class);
                  if (opt.isEmpty()) {
                    return false;
                  } else {
                    FieldStats stats = (FieldStats) opt.get();
                    return stats.countsByParentType.containsKey(FieldType.OBJECT);
                  }
                })
            .map((child) -> createNode(objParent, child, inferType, includeNull))
            .forEach(objSchema::addChild);
        schema = objSchema;
        break;
      case ARRAY:
        ArraySchema arraySchema = new ArraySchema();
        // build a list of children
        MappingContext arrayParent = new MappingContext(parent, fieldName, arraySchema);
        // Only children observed under an ARRAY parent become array children. Each addChild also
        // adds that child's first type to the item types.
        List<MappingContext> arrayTypes =
            field
                .getChildren()
                .stream()
                .filter(
                    (f) -> {
                      Optional opt = f.findAttribute(FieldStats.class);
                      if (opt.isEmpty()) {
                        return false;
                      } else {
                        FieldStats stats = (FieldStats) opt.get();
                        return stats.countsByParentType.containsKey(FieldType.ARRAY);
                      }
                    })
                .map((child) -> createNode(arrayParent, child, inferType, includeNull))
                .collect(Collectors.toList());
        arrayTypes.forEach(arraySchema::addChild);

        // add the observed item types that no child mapping covers yet
        Set traversed =
            arrayTypes
                .stream()
                .map(MappingContext::getFirstType)
                .map(AbstractFieldType::getFieldType)
                .collect(Collectors.toSet());
        Stream fieldStream =
            field
                .getChildren()
                .stream()
                .flatMap((child) -> getObservedTypes(child).keySet().stream());
        Set<FieldType> itemTypes = (Set<FieldType>) fieldStream.collect(Collectors.toSet());
        Set mapped =
            itemTypes
                .stream()
                .filter((type) -> !traversed.contains(type))
                .filter(typeFilter(includeNull))
                .map((type) -> new DocumentField(field, type.toEnumString(), type))
                .map((f) -> mapFieldType(arrayParent, f, f.getFieldType(), inferType, includeNull))
                .collect(Collectors.toSet());
        arraySchema.addItemTypes(mapped);
        schema = arraySchema;
        break;
      case UNDEFINED:
        schema = StandardFieldType.UNDEFINED;
        break;
      case NULL:
        // Without includeNull, NULL keeps the MIXED default.
        if (includeNull) {
          schema = StandardFieldType.NULL;
        }
        break;
      default:
        break;
    }
    return schema;
  }

  private static Predicate<FieldType> typeFilter(boolean includeNull) {
    return type -> {
      // NULL is admitted before the ignore check only when includeNull is set.
      if (includeNull && type == FieldType.NULL) {
        // include nulls if directed
        return true;
      }
      // exclude ignored types
      return !IGNORED_TYPES.contains(type);
    };
  }

  private static FieldType inferType(DocumentField field, boolean includeNull) {
    List observedTypes = inferTypes(field, includeNull);
    FieldType inferred = FieldType.UNKNOWN;
    if (observedTypes.size() > 0) {
      inferred = (FieldType) observedTypes.get(0);
    }
    return inferred;
  }

  private static List inferTypes(DocumentField field, boolean includeNull) {
    Map observedTypes = getObservedTypes(field);
    return
        (List) observedTypes
            .keySet()
            .stream()
            .filter(typeFilter(includeNull))
            .collect(Collectors.toList());
  }

  public static Map getObservedTypes(DocumentField field) {
    // Calling this mutates the field: a missing FieldStats is created and attached, giving an
    // empty map.
    FieldStats stats = (FieldStats) field.getOrCreateAttribute(FieldStats.class, FieldStats::new);
    return stats.countsByType;
  }
}
