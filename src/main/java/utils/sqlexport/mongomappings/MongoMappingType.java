/*
 * Catalogue of mapping kinds that can be offered for a document field. Each constant pairs a
 * display label, the mapping class, a test on the field's first schema type, a constructor and an
 * icon. isApplicableFor and createMongoMapping call the stored functions, forClass finds a
 * constant from its class, and getIconImage loads the icon on first use.
 */
package utils.sqlexport.mongomappings;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.utils.Lifecycle;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;

public enum MongoMappingType implements Lifecycle{

   /**
    * The applicability test checks the first schema type, while creation builds an
    * ObjectFieldsMapping.
    */
   SCHEMA("Document", DatabaseSchemaMapping.class,
         baseType -> baseType.getFirstType() instanceof IdObjectSchema,
         ObjectFieldsMapping::new,
         IconKey.MapSchema)
   ,
   PRIMITIVE("Column", PrimitiveMapping.class,
         baseType -> baseType.getFirstType() instanceof StandardFieldType,
         PrimitiveMapping::new,
         IconKey.TableCell)
         ,

   OBJECT("Object Fields", ObjectFieldsMapping.class,
         baseType -> baseType.getFirstType() instanceof ObjectSchema,
         ObjectFieldsMapping::new,
         IconKey.MapObjectFields),

   /**
    * The two array constants share the same test, so an array field is offered both the rows and
    * the columns mapping.
    */
   ARRAY_ELEMENTS_TO_ROWS("Array Elements To Rows", ArrayElementsMapping.class,
         baseType -> baseType.getFirstType() instanceof ArraySchema,
         ArrayElementsMapping::new,
         IconKey.MapArrayToRows)
   ,
   ARRAY_ELEMENTS_TO_COLUMNS("Array Elements To Columns", ArrayToColumnsMapping.class,
         baseType -> baseType.getFirstType() instanceof  ArraySchema,
         ArrayToColumnsMapping::new,
         IconKey.MapObjectFields)
   ;
   private final String displayText;
   /**
    * Stored as raw Function values, so callers cast the results to Boolean and MongoMapping.
    */
   private final Function applicabilityFunction;
   private final Function creationFunction;
   private final Class mappingClass;
   private final IconKey icon;
   /**
    * Loaded lazily by getIconImage and then cached on the constant for all later calls.
    */
   private Image iconImage;

   MongoMappingType(String displayText,
                    Class mappingClass,
                    Function<MappingContext, Boolean> applicabilityFunction,
                    Function<MappingContext, MongoMapping> creationFunction,
                    IconKey icon) {
      iconImage = null;
      this.displayText = displayText;
      this.mappingClass = mappingClass;
      this.applicabilityFunction = applicabilityFunction;
      this.creationFunction = creationFunction;
      this.icon = icon;
   }

   public String getDisplayText() {
      return displayText;
   }

   public Class getMappingClass() {
      return mappingClass;
   }

   public boolean isApplicableFor(MappingContext key) {
      return (Boolean) applicabilityFunction.apply(key);
   }

   public MongoMapping createMongoMapping(MappingContext key) {
      return (MongoMapping) creationFunction.apply(key);
   }

   public Image getIconImage() {
      if (iconImage == null) {
         iconImage = ImageLoader.load(IconManager.getIconPath(icon));
      }
      return iconImage;
   }

   /**
    * Compares classes exactly, so subclasses do not match; returns null when no constant lists the
    * class, and the last match when several do.
    */
   public static MongoMappingType forClass(Class checkClass) {
      MongoMappingType matchingType = null;
      for (MongoMappingType mappingType : values()) {
         Class mappingClass = mappingType.getMappingClass();
         if (mappingClass.equals(checkClass)) {
            matchingType = mappingType;
         }
      }
      return matchingType;
   }

}
