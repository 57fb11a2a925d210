/*
 * Describes an export destination as a format plus, for collection exports, a target collection.
 * Instances come only from the static factories, and every factory except forCollection leaves the
 * collection null.
 */
package t3.utils.export.dialog2;

import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.config.model.enums.ExportFormat;

public class ExportSpec {
   private ExportFormat type;
   private CollectionSelection collection;

   public static ExportSpec forCsv() {
      return new ExportSpec(ExportFormat.CSV);
   }

   public static ExportSpec forSql() {
      return new ExportSpec(ExportFormat.SQL);
   }

   public static ExportSpec forCollection(CollectionSelection collection) {
      return new ExportSpec(ExportFormat.COLLECTION, collection);
   }

   public static ExportSpec forJson() {
      return new ExportSpec(ExportFormat.JSON);
   }

   public static ExportSpec forMongoDump() {
      return new ExportSpec(ExportFormat.MONGODUMP);
   }

   private ExportSpec(ExportFormat type) {
      this.type = type;
   }

   /**
    * Delegates to the one-argument constructor so the format is assigned in one place.
    */
   private ExportSpec(ExportFormat type, CollectionSelection collection) {
      this(type);
      this.collection = collection;
   }

   public ExportFormat getType() {
      return this.type;
   }

   /**
    * Null for every format other than COLLECTION unless setCollection has been called.
    */
   public CollectionSelection getCollection() {
      return this.collection;
   }

   public void setCollection(CollectionSelection collection) {
      this.collection = collection;
   }
}
