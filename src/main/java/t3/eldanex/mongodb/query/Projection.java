/*
 * Mutable description of one projection entry: the field name, an include flag, an operator, slice
 * counts and a custom value, each with a plain getter and setter. toMap and fromMap use the same
 * six keys and store the operator by its constant name. A map produced by toMap therefore reads
 * back into the same values.
 */
package t3.eldanex.mongodb.query;

import java.util.HashMap;
import java.util.Map;

public class Projection {
    private String fieldName = "";
    private boolean included = true;
    private ProjectionOperator operator = ProjectionOperator.INCLUDE;
    private int elemToSkip = 0;
    /**
     * By default no elements are skipped and one element is returned.
     */
    private int elemToReturn = 1;
    private Object customValue = null;

    public String getFieldName() {
        return fieldName;
    }

    public boolean isIncluded() {
        return included;
    }

    public ProjectionOperator getOperator() {
        return operator;
    }

    public int getElemToSkip() {
        return elemToSkip;
    }

    public int getElemToReturn() {
        return elemToReturn;
    }

    public Object getCustomValue() {
        return customValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setOperator(ProjectionOperator operator) {
        this.operator = operator;
    }

    public void setElemToSkip(int elemToSkip) {
        this.elemToSkip = elemToSkip;
    }

    public void setElemToReturn(int elemToReturn) {
        this.elemToReturn = elemToReturn;
    }

    public void setCustomValue(Object customValue) {
        this.customValue = customValue;
    }

    /**
     * True only when elemToSkip is exactly 0, so a negative count also gives false.
     */
    public boolean hasNoSkip() {
        return this.elemToSkip == 0;
    }

    public Map toMap() {
        Map result = new HashMap<>();
        result.put("fieldName", fieldName);
        result.put("isIncluded", included);
        // Stores name(), such as "SLICE", rather than the display string "slice", because
        // fromString matches on name().
        result.put("projectionOperator", operator.name());
        result.put("elemToSkip", elemToSkip);
        result.put("elemToReturn", elemToReturn);
        result.put("customProjectionValue", customValue);
        return result;
    }

    /**
     * If isIncluded, elemToSkip or elemToReturn is missing, unboxing null throws
     * NullPointerException, and a value of the wrong type throws ClassCastException. A missing or
     * unknown operator keeps the INCLUDE default.
     */
    public static Projection fromMap(Map source) {
        final Projection projection = new Projection();
        projection.setFieldName((String) source.get("fieldName"));
        projection.setIncluded((Boolean) source.get("isIncluded"));
        final ProjectionOperator operator = ProjectionOperator.fromString((String) source.get("projectionOperator"));
        if (operator != null) {
            projection.setOperator(operator);
        }
        projection.setElemToSkip((Integer) source.get("elemToSkip"));
        projection.setElemToReturn((Integer) source.get("elemToReturn"));
        projection.setCustomValue(source.get("customProjectionValue"));
        return projection;
    }
}
