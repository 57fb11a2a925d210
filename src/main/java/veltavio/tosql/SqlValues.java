/*
 * Converts document values and field wrappers into SqlValue objects of a chosen SqlType and
 * renders them as readable literal text. toSqlValue checks the value's class against a fixed list
 * of supported classes, unwraps field wrappers into plain objects, then lets the SqlType visit a
 * ValueConverter to produce the stored value. toLiteral uses the same unwrapping and writes
 * shell-style text such as ObjectId(...) and BinData(...), recursing into lists. The other helpers
 * derive dates from ObjectIds and timestamps and build 12-byte ObjectId arrays from longs.
 */
package veltavio.tosql;

import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Longs;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bson.BsonBinary;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.pmw.tinylog.Logger;

import app.utils.FieldTypeResolver;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.export.DumpFormat;
import t3.utils.codec.DocumentConverter;
import t3.utils.json.JsonCodec;

public final class SqlValues {

    /**
     * Checked with isAssignableFrom, so subclasses and implementations also count: Integer passes
     * through Number, and ArrayList through List.
     */
    private static final List supportedTypes;

    static
    {
        supportedTypes = Collections.unmodifiableList (
            Lists.newArrayList (
                DocumentField.class,
                String.class,
                Number.class,
                Date.class,
                Boolean.class,
                Pattern.class,
                byte[].class,
                List.class,
                Code.class,
                CodeWithScope.class,
                Symbol.class,
                org.bson.types.Binary.class,
                ObjectId.class,
                MinKey.class,
                MaxKey.class,
                Decimal128.class,
                DBRef.class,
                BsonBinary.class,
                BsonDbPointer.class,
                BsonRegularExpression.class,
                BsonTimestamp.class,
                Document.class,
                BsonUndefined.class
            )
        );
    }

    
    private SqlValues () { }

    
    public static List getSupportedTypes ()
    {
        return supportedTypes;
    }
    
    public static SqlValue toSqlValue (
        SqlType type,
        DocumentField field
    )
    {
        // The cast to Object selects the general overload instead of calling this one again.
        return toSqlValue (type, (Object)field);
    }
    
    public static SqlValue toSqlValue (
        SqlType sqlType,
        Object value
    )
    {
        try
        {
            // A null value, or one whose wrapper unwraps to null, yields the type-only SqlValue
            // without conversion.
            if (value == null)
                return new SqlValue (sqlType);

            boolean isSupportedType = false;
            
            for (Object type : supportedTypes)
            {
                if (((Class)type).isAssignableFrom (value.getClass ()))
                {
                    isSupportedType = true;
                    break;
                }
            }
            
            if (!isSupportedType)
            {
                throw new IllegalArgumentException (
                    "Value of type '" +
                    value.getClass ().getSimpleName () +
                    "' is not supported."
                );
            }
            
            // Unwrapping happens after the support check, so the check sees the wrapper class,
            // such as a DocumentField, not its contents.
            final Object unwrapped = unwrapValue (value);
            
            if (unwrapped == null)
                return new SqlValue (sqlType);
            
            return new SqlValue (
                sqlType,
                sqlType.visit (new ValueConverter (unwrapped))
            );
        }
        catch (Exception ex)
        {
            // Catches every exception, including the IllegalArgumentException thrown above for
            // unsupported types, so callers never see a failure: it is logged, and the type-only
            // SqlValue is returned.
            Logger.error (ex, "Unexpected exception during value conversion.");
            
            return new SqlValue (sqlType);
        }
    }

    
    /**
     * ObjectIds and BSON timestamps become the Date of their seconds field; for example, an
     * ObjectId timestamp of 60 gives a Date 60,000 ms after the epoch. Anything other than a Date
     * yields empty.
     */
    static Optional asDate (Object value)
    {
        if (value instanceof ObjectId)
            return Optional.of (Date.from (Instant.ofEpochSecond (((ObjectId)value).getTimestamp ())));
        
        if (value instanceof BsonTimestamp)
            return Optional.of (Date.from (Instant.ofEpochSecond (((BsonTimestamp)value).getTime ())));
        
        if (value instanceof Date)
            return Optional.of ((Date)value);
        
        return Optional.empty ();
    }
    
    /**
     * ObjectField becomes a Document and ArrayField a List through DocumentConverter. Any other
     * DocumentField yields its raw value, and non-field values come back unchanged.
     */
    public static Object unwrapValue (Object value)
    {
        final Object retval;
        
        if (value instanceof ObjectField)
        {
            retval = DocumentConverter.toDocument ((ObjectField)value);
        }
        else if (value instanceof ArrayField)
        {
            retval = DocumentConverter.toList ((ArrayField)value);
        }
        else if (value instanceof DocumentField)
            retval = ((DocumentField)value).getValue ();
        else
            retval = value;

        return retval;
    }
    
    /**
     * Builds a display literal for any supported value. The branch order decides the output:
     * ObjectIds print as ObjectId(...) before the date branch could turn them into a date, and
     * values matching no branch print as "null", just like null itself.
     */
    static String toLiteral (Object value)
    {
        final Object unwrapped = unwrapValue (value);

        if (unwrapped == null)
            return "null";
        
        final StringBuilder builder = new StringBuilder ();
        
        if (unwrapped instanceof String)
        {
            // Strings are appended as they are, without quotes or escaping.
            builder.append ((String)unwrapped);
        }
        else if (unwrapped instanceof Code || unwrapped instanceof CodeWithScope)
        {
            // The cast covers both types because CodeWithScope extends Code in the BSON library.
            builder.append (stripIndent (((Code)unwrapped).getCode ()));
        }
        else if (unwrapped instanceof Symbol)
        {
            builder.append ("Symbol(").append (((Symbol)unwrapped).getSymbol ()).append (")");
        }
        else if (unwrapped instanceof Decimal128)
        {
            // Decimal128 is tested before the general Number branch so that it goes through
            // FieldTypeResolver; if asNumber yields nothing, the literal is empty.
            FieldTypeResolver.asNumber (unwrapped).ifPresent (n -> builder.append (FieldTypeResolver.toText (n)));
        }
        else if (unwrapped instanceof Number)
        {
            builder.append (((Number)unwrapped).toString ());
        }
        else if (unwrapped instanceof Boolean)
        {
            builder.append (((boolean)unwrapped) ? "true" : "false");
        }
        else if (unwrapped instanceof BsonUndefined)
        {
            builder.append ("undefined");
        }
        else if (unwrapped instanceof MaxKey)
        {
            builder.append ("[object MaxKey]");
        }
        else if (unwrapped instanceof MinKey)
        {
            builder.append ("[object MinKey]");
        }
        else if (unwrapped instanceof Pattern || unwrapped instanceof BsonRegularExpression)
        {
            builder.append (new JsonCodec ().withFormat (DumpFormat.JSON_MONGO_SHELL).encode (unwrapped).text);
        }
        else if (unwrapped instanceof Document || unwrapped instanceof ObjectField)
        {
            // Documents produce an empty literal.
        }
        else if (unwrapped instanceof Binary)
        {
            builder.append (binDataLiteral (((Binary)unwrapped).getType (), ((Binary)unwrapped).getData ()));
        }
        else if (unwrapped instanceof BsonBinary)
        {
            builder.append (binDataLiteral (((BsonBinary)unwrapped).getType (), ((BsonBinary)unwrapped).getData ()));
        }
        else if (unwrapped instanceof ObjectId)
        {
            builder.append ("ObjectId(\"" + ((ObjectId)unwrapped).toHexString () + "\")");
        }
        else if (unwrapped instanceof List)
        {
            // Members are joined by commas without spaces, each rendered by a recursive call. For
            // example, a list of 1, "a" and null gives 1,a,null, and an empty list gives an empty
            // literal.
            boolean prependComma = false;
            
            for (Object m : (List)unwrapped)
            {
                if (prependComma)
                    builder.append (",");
                
                builder.append (toLiteral (m));
                
                prependComma = true;
            }
        }
        else if (unwrapped instanceof DBRef || unwrapped instanceof BsonDbPointer)
        {
            builder.append (new JsonCodec ().withFormat (DumpFormat.JSON_MONGO_SHELL).encode (unwrapped).text);
        }
        else if (asDate (unwrapped).isPresent ())
        {
            // Dates print in UTC with US day and month names, and the z and Z patterns write the
            // zone as UTC+0000. BsonTimestamp values reach this branch, but ObjectIds do not.
            // asDate is called twice because the first call only selects the branch.
            final SimpleDateFormat f = new SimpleDateFormat ("EEE MMM d yyyy HH:mm:ss.SSS zZ", java.util.Locale.US);
            f.setTimeZone (TimeZone.getTimeZone ("UTC"));
            builder.append (f.format (asDate (unwrapped).get ()));
        }
        else
            return "null";
        
        return builder.toString ();
    }

    // Drops the leading whitespace of every line as well as carriage returns.
    private static String stripIndent (String s)
    {
        final StringBuilder builder = new StringBuilder ();
        
        boolean isStartOfLine = true;
        
        for (int i = 0; i < s.length (); i ++)
        {
            final char c = s.charAt (i);
            
            // A newline is appended here because the start-of-line check below would drop it as
            // whitespace; carriage returns only reset the flag. For example, "  a\r\n  b" becomes
            // "a\nb", and blank lines stay as bare newlines.
            if (c == '\n' || c == '\r')
            {
                isStartOfLine = true;
                
                if (c == '\n')
                    builder.append (c);
            }
            
            if (isStartOfLine)
            {
                if (!Character.isWhitespace (c))
                {
                    isStartOfLine = false;
                    builder.append (c);
                }
            }
            else
                builder.append (c);
        }
        
        return builder.toString ();
    }
    
    private static String binDataLiteral (
        final byte type,
        final byte[] data
    )
    {
        // The mask prints the subtype as unsigned, so byte -128 shows as 128. The data is standard
        // Base64; for example, subtype 0 with bytes 1, 2, 3 gives BinData(0, "AQID").
        return "BinData(" + (type & 0xff) + ", \"" + BaseEncoding.base64 ().encode (data) + "\")";
    }
    
    static byte[] longToObjectIdBytes (long value)
    {
        // Longs.toByteArray gives 8 big-endian bytes, which the padding places after 4 zero bytes;
        // for example, 1 becomes eleven zero bytes followed by 0x01.
        byte[] result = Longs.toByteArray (value);
        return padToObjectIdLength (result);
    }

    static byte[] padToObjectIdLength (byte[] source)
    {
        // Shorter input is right-aligned behind leading zeros, and empty input gives 12 zero
        // bytes. Longer input keeps only its first 12 bytes.
        int fromPos = Math.min (12, source.length);
        byte[] result = new byte[12];
        System.arraycopy (source, 0, result, 12 - fromPos, fromPos);
        return result;
    }
    
}
