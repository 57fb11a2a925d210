/*
 * Maps an array onto numbered columns, one column per element, whose field names are the decimal
 * strings "1", "2" and so on. New fields are named one past the highest numeric name. Key matching
 * is done against the preceding numbered column, and the mapping refuses to accept new fields or
 * parents. toMap tags the result with the ARRAY_ELEMENTS_TO_COLUMNS type so it can be rebuilt.
 */
package utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.fieldtypes.MappingContext;

public class ArrayToColumnsMapping extends GroupMapping {

   public ArrayToColumnsMapping(MappingContext key) {
      super(key);
   }

   public ArrayToColumnsMapping(ArrayToColumnsMapping toCopy) {
      super(toCopy);
   }

   public ArrayToColumnsMapping copy() {
      return new ArrayToColumnsMapping(this);
   }

   @Override
   protected String uniqueFieldName(String desiredName) {
      int maxNum = 0;
      for (Object obj : getFields()) {
         MongoMapping field = (MongoMapping) obj;
         String fieldName = field.getField().getName();
         try {
            int fieldNum = Integer.parseInt(fieldName);
            maxNum = Math.max(fieldNum, maxNum);
         } catch (NumberFormatException nfx) {

         }
      }
      return Integer.toString(maxNum + 1);
   }

   @Override
   public boolean acceptsField(MongoMapping field) {
      return false;
   }

   @Override
   public boolean acceptsParent(MongoMapping parentMapping) {
      return false;
   }

   @Override
   protected boolean matchesKey(MongoMapping tableField, MongoMapping valueForKey) {
      // The supplied value is discarded; matching is done against the column numbered below
      // tableField instead.
      return super.matchesKey(tableField, findPreviousColumn(tableField));
   }

   /**
    * Returns the last field, in getFields order, whose number is smaller than this field's number.
    * For "3" with fields "1","2","3" that is "2". A non-numeric name or no smaller number gives
    * null.
    */
   private MongoMapping findPreviousColumn(MongoMapping field) {
      MongoMapping result = null;
      String fieldName = field.getField().getName();
      try {
         int fieldIndex = Integer.parseInt(fieldName);
         for (Object obj : getFields()) {
            MongoMapping prevField = (MongoMapping) obj;
            String prevFieldName = prevField.getField().getName();
            try {
               int prevIndex = Integer.parseInt(prevFieldName);
               if (prevIndex < fieldIndex) {
                  result = prevField;
               }
            } catch (NumberFormatException nfx) {

            }
         }
      } catch (NumberFormatException nfx) {

      }
      return result;
   }

   @Override
   public MappingChecker createChecker() {
      return new NumericNameMapping(this);
   }

   @Override
   public Map toMap() {
      Map result = super.toMap();
      result.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS.name());
      return result;
   }

   /**
    * The parent is attached before fromMap so stored values override the defaults set on binding.
    */
   public static ArrayToColumnsMapping create(MongoObjectMapping parent, Map valuesMap) {
      MappingContext baseType = MongoMapping.resolveField(parent, valuesMap);
      ArrayToColumnsMapping result = new ArrayToColumnsMapping(baseType);
      result.setParent(parent);
      result.fromMap(valuesMap);
      return result;
   }

   @Override
   public MongoMapping duplicate() {
      return copy();
   }

   @Override
   public MappingTreeNode copyNode() {
      return copy();
   }

}
