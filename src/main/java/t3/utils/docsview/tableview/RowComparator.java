/*
 * Orders table rows by the value one column finds in each row. Rows are first ranked by the
 * field's type, and only fields of equal rank are compared by value. A row without a field sorts
 * before any row with one. When the column reports the same sort column as this comparator and it
 * is ArrayIndex, rows are ordered by their own field names read as numbers. Any exception while
 * comparing values is logged and the pair counts as equal.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.ComparableNumber;
import app.utils.FieldTypeResolver;
import app.utils.ValueFormatter;
import app.utils.document.ByteNames;
import app.utils.document.DocumentField;

class RowComparator implements Comparator {

    private final ColumnDefinition provider;
    private final ValueFormatter valueHelper;
    private final SortColumn sortColumn;

    public RowComparator( ColumnDefinition provider, SortColumn sortColumn ) {
        Preconditions.checkNotNull( provider );
        Preconditions.checkNotNull( sortColumn );
        this.valueHelper = new ValueFormatter();
        this.sortColumn = sortColumn;
        this.provider = provider;
    }

    public int compareRows( CellContext row1, CellContext row2 ) {
        // The ArrayIndex shortcut needs the column itself to report this comparator's sort column;
        // every other case falls through to the field comparison.
        if ( provider.getSortColumn() == this.sortColumn ) {
            switch ( sortColumn ) {
                case ArrayIndex:
                    return compareNumericNames( row1, row2 );
                default:
                    break;
            }
        }

        // A missing field is null here, and the checks below put it first: (null, field) gives -1,
        // (field, null) gives 1.
        DocumentField f1 = provider.findField( row1 ).orElse( null );
        DocumentField f2 = provider.findField( row2 ).orElse( null );

        if ( f1 == null && f2 == null ) {
            return 0;
        } else if ( f1 == null && f2 != null ) {
            return -1;
        } else if ( f1 != null && f2 == null ) {
            return 1;
        }

        int result = 0;
        // Differing ranks decide by type alone, e.g. a number (3) sorts before a string (4)
        // whatever their values.
        int t1 = typeRank( f1 );
        int t2 = typeRank( f2 );
        if ( t1 < t2 ) {
            result = -1;
        } else if ( t1 > t2 ) {
            result = 1;
        } else if ( t1 == 0 ) {
            result = 0;
        } else if ( t1 == 1 ) {
            result = 0;
        } else if ( t1 == 2 ) {
            result = 0;
        } else {
            try {
                switch ( t1 ) {
                    case 3:
                        // Numbers
                        Optional< Number > n1 = FieldTypeResolver.toNumber( f1.getValue() );
                        Optional< Number > n2 = FieldTypeResolver.toNumber( f2.getValue() );
                        // If either value cannot be turned into a Number, result stays 0.
                        if ( n1.isPresent() && n2.isPresent() ) {
                            result = new ComparableNumber( n1.get() ).compareWith( new ComparableNumber( n2.get() ) );
                        }
                        break;
                    case 4:
                    case 11:
                    case 12:
                    case 13:
                        // Strings, Symbols, Regex, Code, DbRefs
                        String v1 = valueHelper.format( f1 );
                        // Code (12) and DBRef or non-field values (13) share this text comparison
                        // with strings; the compareTo distance is reduced to -1 or 1, e.g. "apple"
                        // vs "banana" gives -1.
                        String v2 = valueHelper.format( f2 );
                        int stringCompare = v1.compareTo( v2 );
                        if ( stringCompare == 0 ) {
                            result = 0;
                        } else {
                            result = stringCompare < 0 ? -1 : 1;
                        }
                        break;

                    case 5: // Objects
                    case 6: { // Arrays
                        // Only the child count matters, so {a:1} and {b:2} compare equal.
                        int l1 = f1.childCount();
                        int l2 = f2.childCount();
                        result = Integer.valueOf( l1 ).compareTo( l2 );
                        break;
                    }
                    case 7:
                        // Binary
                        byte[] o1, o2;
                        // Subtype 0 holds a raw byte array; other subtypes are a Binary whose data
                        // is unwrapped.
                        if ( ByteNames.getBinarySubType( f1 ) == 0 ) {
                            o1 = (byte[]) f1.getValue();
                        } else {
                            o1 = ( (Binary) f1.getValue() ).getData();
                        }
                        if ( ByteNames.getBinarySubType( f2 ) == 0 ) {
                            o2 = (byte[]) f2.getValue();
                        } else {
                            o2 = ( (Binary) f2.getValue() ).getData();
                        }
                        // Compares byte by byte as signed values, so 0xFF (-1) sorts before 0x01.
                        // A prefix sorts first: [1,2] vs [1,2,3] stops at i=2 with -1. Equal
                        // arrays leave 0.
                        int l = Math.max( o1.length, o2.length );
                        for ( int i = 0; i < l; i++ ) {
                            if ( i >= o2.length ) {
                                result = 1;
                                break;
                            } else if ( i >= o1.length ) {
                                result = -1;
                                break;
                            } else {
                                if ( o1[ i ] < o2[ i ] ) {
                                    result = -1;
                                    break;
                                } else if ( o1[ i ] > o2[ i ] ) {
                                    result = 1;
                                    break;
                                }
                            }
                        }
                        break;
                    case 8:
                        result = ( (ObjectId) f1.getValue()
                        ).compareTo( (ObjectId) f2.getValue() );
                        break;
                    case 9:
                        result = ( (Boolean) f1.getValue()
                        ).compareTo( (Boolean) f2.getValue() );
                        break;
                    case 10: {
                        // Dates and timestamps
                        Object rawV1 = f1.getValue();
                        // Like types compare directly. A Date and a timestamp are compared in
                        // seconds, because a timestamp's time is in seconds and getTime is in
                        // milliseconds. Other value classes leave result 0.
                        Object rawV2 = f2.getValue();

                        if ( rawV1 instanceof Date ) {
                            Date d1 = (Date) rawV1;
                            if ( rawV2 instanceof Date ) {
                                result = d1.compareTo( (Date) rawV2 );
                            } else if ( rawV2 instanceof BsonTimestamp ) {
                                BsonTimestamp ts = (BsonTimestamp) rawV2;
                                // e.g. a Date at 5000 ms becomes 5 s; against a timestamp of time
                                // 3 the result is 2.
                                int t = (int) ( d1.getTime() / 1000 );
                                if ( t != ts.getTime() ) {
                                    result = t - ts.getTime();
                                } else {
                                    // On equal seconds the increment decides; negating it keeps
                                    // the Date ahead of a timestamp whose increment is positive,
                                    // matching the mirrored branch below.
                                    result = -ts.getInc();
                                }
                            }
                        } else if ( rawV1 instanceof BsonTimestamp ) {
                            BsonTimestamp ts = (BsonTimestamp) rawV1;
                            if ( rawV2 instanceof Date ) {
                                int t = (int) ( ( (Date) rawV2 ).getTime() / 1000 );
                                if ( ts.getTime() != t ) {
                                    result = ts.getTime() - t;
                                } else {
                                    result = ts.getInc();
                                }
                            } else if ( rawV2 instanceof BsonTimestamp ) {
                                result = ts.compareTo( (BsonTimestamp) rawV2 );
                            }
                        }
                        break;
                    }
                    case 14:
                        // MaxKey
                        result = 0;
                        // All rank-14 fields, MaxKey or an unlisted type, compare equal.
                        break;
                    default:
                        break;
                }
            } catch ( Exception e ) {
                // For example, a ClassCastException when a value's class does not match the cast
                // used for its rank.
                Logger.error( e );
                Logger.warn( "Comparison method might violate its general contract" );
                result = 0;
            }
        }
        return result;
    }

    /**
     * "10" sorts after "9" here, where text order would put it before. A non-numeric name, or a
     * row without a field, makes the pair equal.
     */
    private int compareNumericNames( CellContext row1, CellContext row2 ) {
        try {
            return Long.compare( Long.parseLong( row1.getField().getName() ),
                    Long.parseLong( row2.getField().getName() ) );
        } catch ( Exception e ) {
            return 0;
        }
    }

    /**
     * null gives -1, any non-DocumentField gives 13, unlisted field types give 14.
     */
    private int typeRank( Object f ) {
        if ( f == null ) {
            return -1;
        } else if ( !( f instanceof DocumentField ) ) {
            return 13;
        }
        DocumentField field = (DocumentField) f;
        switch ( field.getFieldType() ) {
            case MIN_KEY:
                return 0;
            case UNDEFINED:
                return 1;
            case NULL:
                return 2;
            case NUMBER:
            case NUMBER_LONG:
            case NUMBER_INT:
            case NUMBER_DECIMAL:
                return 3;
            case SYMBOL:
            case STRING:
                return 4;
            case OBJECT:
                return 5;
            case ARRAY:
                return 6;
            case BINARY:
                return 7;
            case OBJECT_ID:
                return 8;
            case BOOLEAN:
                return 9;
            case DATE:
            case TIMESTAMP:
                return 10;
            case REGEX:
                return 11;
            case CODE:
            case CODE_WITH_SCOPE:
                return 12;
            case DBREF:
                return 13;
            case MAX_KEY:
                return 14;
            default:
                return 14;
        }
    }

    @Override
    public int compare( Object a, Object b ) {
        // Both arguments must be CellContext, or the cast throws.
        return compareRows( (CellContext) a, (CellContext) b );
    }
}
