/*
 * Builds the writer registries that turn Java and BSON values into text, with one factory for each
 * output style. Each factory creates a new MutableWriterRegistry, sets its base codec
 * configuration, and then maps each supported class to a serializer. Container writers receive the
 * registry itself, so they can hand nested values back to it; this is how documents, lists and
 * fields recurse through the same table. The factories differ only in which base configuration and
 * which writer classes they pick, so a new type has to be registered in every factory that should
 * support it.
 */
package t3.utils.json.bson;

import com.mongodb.DBRef;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentModel;
import app.utils.document.ObjectField;
import t3.utils.json.bson.codec.CodecConfig;
import t3.utils.json.bson.codec.CodecConfigs;

/**
 * Holds only static factories. Being abstract, the class cannot be instantiated itself, and each
 * factory call returns a newly built registry rather than a shared one.
 */
public abstract class BsonWriters
{
    
    // Standard registry built on the default codec configuration
    public static WriterRegistry defaultRegistry()
    {
        // Uses the default configuration with the shell flag off. The result is the same table as
        // registryFromConfig(CodecConfigs.defaultConfig()) or defaultRegistryWithFlag(false).
        return buildRegistry(CodecConfigs.defaultConfig(), false);
    }
    
    // Standard registry with the object field flag set as given
    public static WriterRegistry defaultRegistryWithFlag(boolean useShell)
    {
        // The flag reaches only the ObjectFieldWriter; every other entry matches defaultRegistry.
        return buildRegistry(CodecConfigs.defaultConfig(), useShell);
    }

    // Standard registry built on the given codec configuration
    public static WriterRegistry registryFromConfig(CodecConfig cfg)
    {
        // Only the base configuration varies here. The writers are the ones buildRegistry installs
        // with the shell flag off.
        return buildRegistry(cfg, false);
    }

    // Builds the standard registry on top of the given codec configuration
    public static WriterRegistry buildRegistry(CodecConfig driverCfg, boolean useShellFormat)
    {
        // Every factory calls setBase before its first register call. Each container writer below
        // is handed this same instance, so it can pass the values it contains back to this table.
        MutableWriterRegistry reg = new MutableWriterRegistry();        
        
        // Context-aware writers
        reg.setBase(driverCfg);
        // Container entries: each of these writers gets the registry so it can write the elements,
        // fields, entries or referenced values it contains through the matching entry.
        reg.register(List.class, new ListWriter(reg));
        reg.register(Map.class, new MapWriter(reg));
        reg.register(DocumentModel.class, new DocumentModelWriter(reg));        
        reg.register(Document2.class, new ShellDocumentWriter(reg));
        reg.register(ArrayField.class, new ArrayFieldWriter(reg));
        // useShellFormat reaches only ObjectFieldWriter; no other writer in this method reads it.
        reg.register(ObjectField.class, new ObjectFieldWriter(reg, useShellFormat));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        // DBRef and BsonDbPointer share the DbRefWriter class, but each entry holds its own
        // instance.
        reg.register(DBRef.class, new DbRefWriter(reg));
        reg.register(BsonDbPointer.class, new DbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ObjectIdWriter());
        // RegexWriter serves both the java.util.regex Pattern and the BSON regular expression
        // class.
        reg.register(Pattern.class, new RegexWriter());
        reg.register(BsonRegularExpression.class, new RegexWriter());
        // The no-argument DateWriter wraps the ISO date-time text in ISODate("...").
        reg.register(Date.class, new DateWriter());
        // Both timestamp classes use TimestampWriter's default form, Timestamp(time, inc).
        reg.register(BSONTimestamp.class, new TimestampWriter());
        reg.register(BsonTimestamp.class, new TimestampWriter());
        // Binary and raw byte[] both go to ShellBinaryWriter here. shellRegistry instead uses
        // BinaryWriter's { "$binary" : ..., "$type" : ... } document form.
        reg.register(Binary.class, new ShellBinaryWriter());
        reg.register(byte[].class, new ShellBinaryWriter());
        // MaxKeyWriter and MinKeyWriter are used here; MinKeyWriter writes the bare word MinKey.
        reg.register(MaxKey.class, new MaxKeyWriter());
        reg.register(MinKey.class, new MinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter());
        // Decimal128, Integer and Long use the Number* writers here. plainShellRegistry writes
        // Integer and Long as plain literals instead.
        reg.register(Decimal128.class, new NumberDecimalWriter());
        reg.register(Integer.class, new NumberIntWriter());
        reg.register(Long.class, new NumberLongWriter());
        reg.register(String.class, new StringValueWriter());
        // EscapedCodeWriter handles plain Code. Both code-with-scope classes go to
        // CodeWScopeWriter, which needs the registry to write the scope document.
        reg.register(Code.class, new EscapedCodeWriter());
        reg.register(CodeWScope.class, new CodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new CodeWScopeWriter(reg));
        // For all double precision
        reg.register(Double.class, new DoubleWriter());
        // Float gets its own FloatWriter rather than sharing DoubleWriter.
        reg.register(Float.class, new FloatWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        // Undefined uses UndefinedTextWriter's default here. Only shellRegistry and
        // legacyExtendedRegistry use UndefinedWriter's { "$undefined" : true } form.
        reg.register(BsonUndefined.class, new UndefinedTextWriter());
        
        return reg;
    }
    
    // Registry for formatting in legacy shell mongo style
    public static WriterRegistry legacyRegistry()
    {
        // Uses the default configuration with the shell flag off, built through
        // buildLegacyRegistry.
        return buildLegacyRegistry(CodecConfigs.defaultConfig(), false);
    }

    /**
     * Uses the same container writers and flag handling as buildRegistry; only scalar writers
     * change. Timestamps, binary, MaxKey, MinKey, Decimal128, Integer, Long, Code and both
     * code-with-scope classes switch to their legacy or shell-call writers. ObjectId, regex, Date,
     * Symbol, String, Double, Float, Boolean and undefined stay the same.
     */
    public static WriterRegistry buildLegacyRegistry(CodecConfig driverCfg, boolean useShellFormat)
    {
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(driverCfg);
        reg.register(List.class, new ListWriter(reg));
        reg.register(Map.class, new MapWriter(reg));
        reg.register(DocumentModel.class, new DocumentModelWriter(reg));        
        reg.register(Document2.class, new ShellDocumentWriter(reg));
        reg.register(ArrayField.class, new ArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ObjectFieldWriter(reg, useShellFormat));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new DbRefWriter(reg));
        reg.register(BsonDbPointer.class, new DbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ObjectIdWriter());
        reg.register(Pattern.class, new RegexWriter());
        reg.register(BsonRegularExpression.class, new RegexWriter());
        reg.register(Date.class, new DateWriter());
        reg.register(BSONTimestamp.class, new LegacyTimestampWriter());
        reg.register(BsonTimestamp.class, new LegacyTimestampWriter());
        reg.register(Binary.class, new LegacyBinaryWriter());
        reg.register(byte[].class, new LegacyBinaryWriter());
        // MaxKeyShellWriter writes the call form MaxKey(), unlike MaxKeyJsonWriter's { "$maxKey" :
        // 1 }.
        reg.register(MaxKey.class, new MaxKeyShellWriter());
        reg.register(MinKey.class, new LegacyMinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter());
        reg.register(Decimal128.class, new LegacyDecimalWriter());
        reg.register(Integer.class, new LegacyNumberIntWriter());
        reg.register(Long.class, new LegacyNumberLongWriter());
        reg.register(String.class, new StringValueWriter());
        // CodeWriter copies the code text into Code("...") without escaping. buildRegistry,
        // plainShellRegistry and extendedRegistry use EscapedCodeWriter instead.
        reg.register(Code.class, new CodeWriter());
        reg.register(CodeWScope.class, new LegacyCodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new LegacyCodeWScopeWriter(reg));
        // For all double precision
        reg.register(Double.class, new DoubleWriter());
        reg.register(Float.class, new FloatWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        reg.register(BsonUndefined.class, new UndefinedTextWriter());
        
        return reg;
    }    
    
    // Extended JSON conventions
    public static WriterRegistry shellRegistry(boolean preserveIntegers)
    {
        // Uses the extended configuration plus the Extended* container writers. Scalars take the
        // $-prefixed forms: BinaryWriter's $binary, LongWriter's $numberLong, MaxKeyJsonWriter's
        // $maxKey and UndefinedWriter's $undefined.
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(CodecConfigs.extendedConfig());
        reg.register(Map.class, new ExtendedMapWriter(reg));
        reg.register(List.class, new ExtendedListWriter(reg));
        reg.register(DocumentModel.class, new ExtendedDocumentModelWriter(reg));        
        reg.register(Document2.class, new DocumentWriter(reg));
        reg.register(ArrayField.class, new ExtendedArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ExtendedObjectFieldWriter(reg));
        // DocumentFieldWriter is registered for DocumentField in every factory of this class.
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new ExtendedDbRefWriter(reg));
        reg.register(BsonDbPointer.class, new ExtendedDbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ExtendedObjectIdWriter());
        reg.register(Pattern.class, new ExtendedRegexWriter());
        reg.register(BsonRegularExpression.class, new ExtendedRegexWriter());
        reg.register(Date.class, new ExtendedDateWriter());
        reg.register(BSONTimestamp.class, new ExtendedTimestampWriter());
        reg.register(BsonTimestamp.class, new ExtendedTimestampWriter());
        reg.register(Binary.class, new BinaryWriter());
        reg.register(byte[].class, new BinaryWriter());
        reg.register(MaxKey.class, new MaxKeyJsonWriter());
        reg.register(MinKey.class, new ExtendedMinKeyWriter());
        reg.register(Symbol.class, new ExtendedSymbolWriter());
        reg.register(Decimal128.class, new ExtendedDecimalWriter());
        // No Integer entry is made in this block. The branch below registers exactly one of two
        // writers for Integer, depending on preserveIntegers.
        reg.register(Long.class, new LongWriter());
        reg.register(String.class, new StringValueWriter());
        reg.register(Code.class, new ExtendedCodeWriter());
        reg.register(CodeWScope.class, new ExtendedCodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new ExtendedCodeWScopeWriter(reg));
        // Integer may be specifically preserved
        if (preserveIntegers == true)
        {
            // With preserveIntegers, an Integer goes to ExtendedIntegerWriter. Otherwise it goes
            // to PlainLiteralWriter, the same writer used for Double, Float and Boolean below.
            reg.register(Integer.class, new ExtendedIntegerWriter());
        }
        else reg.register(Integer.class, new PlainLiteralWriter());
        // For all double precision
        reg.register(Double.class, new PlainLiteralWriter());
        // Double and Float use PlainLiteralWriter here instead of DoubleWriter and FloatWriter, as
        // legacyExtendedRegistry also does.
        reg.register(Float.class, new PlainLiteralWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        reg.register(BsonUndefined.class, new UndefinedWriter());
        
        return reg;
    }

    // Writer conventions for a self-descriptive, plain shell JS output
    public static WriterRegistry plainShellRegistry()
    {
        // Uses the same containers as buildRegistry, except that ObjectFieldWriter is built
        // without the flag. Scalars match buildRegistry apart from Decimal128, which uses
        // ExtendedDecimalWriter, and Integer and Long, which are written as plain literals.
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(CodecConfigs.defaultConfig());
        reg.register(List.class, new ListWriter(reg));
        reg.register(DocumentModel.class, new DocumentModelWriter(reg));
        reg.register(Map.class, new MapWriter(reg));
        reg.register(Document2.class, new ShellDocumentWriter(reg));
        reg.register(ArrayField.class, new ArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ObjectFieldWriter(reg));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new DbRefWriter(reg));
        reg.register(BsonDbPointer.class, new DbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ObjectIdWriter());
        reg.register(Pattern.class, new RegexWriter());
        reg.register(BsonRegularExpression.class, new RegexWriter());
        reg.register(Date.class, new DateWriter());
        reg.register(BSONTimestamp.class, new TimestampWriter());
        reg.register(BsonTimestamp.class, new TimestampWriter());
        reg.register(Binary.class, new ShellBinaryWriter());
        reg.register(byte[].class, new ShellBinaryWriter());
        reg.register(MaxKey.class, new MaxKeyWriter());
        reg.register(MinKey.class, new MinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter());
        reg.register(Decimal128.class, new ExtendedDecimalWriter());
        reg.register(Integer.class, new PlainLiteralWriter());
        reg.register(Long.class, new PlainLiteralWriter());
        reg.register(String.class, new StringValueWriter());
        reg.register(Code.class, new EscapedCodeWriter());
        reg.register(CodeWScope.class, new CodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new CodeWScopeWriter(reg));
        // For all double precision
        reg.register(Double.class, new DoubleWriter());
        reg.register(Float.class, new FloatWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        reg.register(BsonUndefined.class, new UndefinedTextWriter());
        
        return reg;
    }
    
    // Writer conventions for plain text output where values are enclosed in quotes
    public static WriterRegistry quotedRegistry()
    {
        String quote = "\"";
        // Containers match plainShellRegistry except DBRef, which gets ExtendedDbRefWriter.
        // Several scalar entries below pass quote marks as prefix and suffix, so dates, timestamps
        // and symbols come out inside quotes.
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(CodecConfigs.defaultConfig());
        reg.register(List.class, new ListWriter(reg));
        reg.register(DocumentModel.class, new DocumentModelWriter(reg));
        reg.register(Map.class, new MapWriter(reg));
        reg.register(Document2.class, new ShellDocumentWriter(reg));
        reg.register(ArrayField.class, new ArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ObjectFieldWriter(reg));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new ExtendedDbRefWriter(reg));
        reg.register(BsonDbPointer.class, new DbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new StringValueWriter());
        reg.register(Pattern.class, new ExtendedRegexWriter());
        reg.register(BsonRegularExpression.class, new ExtendedRegexWriter());
        // Passing quote marks as prefix and suffix gives the bare ISO date-time in quotes, instead
        // of ISODate(...).
        reg.register(Date.class, new DateWriter("\"", "\""));
        // The true flag makes TimestampWriter write the seconds as an ISO date-time when they form
        // a valid epoch, and the raw seconds otherwise. In both cases the value sits between the
        // quotes and inc is left out.
        reg.register(BSONTimestamp.class, new TimestampWriter("\"", "\"", true));
        reg.register(BsonTimestamp.class, new TimestampWriter("\"", "\"", true));
        reg.register(Binary.class, new QuotedBinaryWriter());
        reg.register(byte[].class, new QuotedBinaryWriter());
        reg.register(MaxKey.class, new MaxKeyJsonWriter());
        reg.register(MinKey.class, new ExtendedMinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter("\"", "\""));
        // DecimalWriter formats a Decimal128 through its double value and NumberFormatter.
        reg.register(Decimal128.class, new DecimalWriter());
        reg.register(Integer.class, new PlainLiteralWriter());
        reg.register(Long.class, new PlainLiteralWriter());
        reg.register(String.class, new StringValueWriter());
        reg.register(Code.class, new ExtendedCodeWriter());
        reg.register(CodeWScope.class, new ExtendedCodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new ExtendedCodeWScopeWriter(reg));
        // For all double precision
        reg.register(Double.class, new PlainDoubleWriter());
        reg.register(Float.class, new FloatWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        // UndefinedTextWriter is given "null" as its text here. The other factories use its
        // no-argument form or UndefinedWriter.
        reg.register(BsonUndefined.class, new UndefinedTextWriter("null"));
        
        return reg;
    }
    
    // Standard writers on top of the extended codec configuration
    public static WriterRegistry extendedRegistry()
    {
        // Uses the extended configuration with the Extended* map, list, model, array and
        // object-field writers. The scalar writers are exactly those of buildRegistry, so values
        // keep shell-call forms such as ObjectId("...") and ISODate("...").
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(CodecConfigs.extendedConfig());
        reg.register(Map.class, new ExtendedMapWriter(reg));
        reg.register(List.class, new ExtendedListWriter(reg));
        reg.register(DocumentModel.class, new ExtendedDocumentModelWriter(reg));
        // Document2 goes to DocumentWriter. It writes { field, field } on one line and sends each
        // field to the DocumentField entry with FormatMode.NONE.
        reg.register(Document2.class, new DocumentWriter(reg));
        reg.register(ArrayField.class, new ExtendedArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ExtendedObjectFieldWriter(reg));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new DbRefWriter(reg));
        reg.register(BsonDbPointer.class, new DbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ObjectIdWriter());
        reg.register(Pattern.class, new RegexWriter());
        reg.register(BsonRegularExpression.class, new RegexWriter());
        reg.register(Date.class, new DateWriter());
        reg.register(BSONTimestamp.class, new TimestampWriter());
        reg.register(BsonTimestamp.class, new TimestampWriter());
        reg.register(Binary.class, new ShellBinaryWriter());
        reg.register(byte[].class, new ShellBinaryWriter());
        reg.register(MaxKey.class, new MaxKeyWriter());
        reg.register(MinKey.class, new MinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter());
        reg.register(Decimal128.class, new NumberDecimalWriter());
        reg.register(Integer.class, new NumberIntWriter());
        reg.register(Long.class, new NumberLongWriter());
        reg.register(String.class, new StringValueWriter());
        reg.register(Code.class, new EscapedCodeWriter());
        reg.register(CodeWScope.class, new CodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new CodeWScopeWriter(reg));
        // For all double precision
        reg.register(Double.class, new DoubleWriter());
        reg.register(Float.class, new FloatWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        reg.register(BsonUndefined.class, new UndefinedTextWriter());
        
        return reg;
    }
    
    // Extended JSON conventions with integers always preserved
    public static WriterRegistry legacyExtendedRegistry()
    {
        // Matches shellRegistry(true) except for these entries: Map and ObjectField (plain
        // writers), Binary and byte[] (ShellBinaryWriter), Symbol (SymbolWriter), Code
        // (CodeWriter), and both code-with-scope classes (LegacyCodeWScopeWriter).
        MutableWriterRegistry reg = new MutableWriterRegistry();
        
        // Context-aware writers
        reg.setBase(CodecConfigs.extendedConfig());
        reg.register(Map.class, new MapWriter(reg));
        reg.register(List.class, new ExtendedListWriter(reg));
        reg.register(DocumentModel.class, new ExtendedDocumentModelWriter(reg));
        reg.register(Document2.class, new DocumentWriter(reg));
        reg.register(ArrayField.class, new ExtendedArrayFieldWriter(reg));
        reg.register(ObjectField.class, new ObjectFieldWriter(reg));
        reg.register(DocumentField.class, new DocumentFieldWriter(reg));
        reg.register(DBRef.class, new ExtendedDbRefWriter(reg));
        reg.register(BsonDbPointer.class, new ExtendedDbRefWriter(reg));
        // Context-free writers
        reg.register(ObjectId.class, new ExtendedObjectIdWriter());
        reg.register(Pattern.class, new ExtendedRegexWriter());
        reg.register(BsonRegularExpression.class, new ExtendedRegexWriter());
        reg.register(Date.class, new ExtendedDateWriter());
        reg.register(BSONTimestamp.class, new ExtendedTimestampWriter());
        reg.register(BsonTimestamp.class, new ExtendedTimestampWriter());
        reg.register(Binary.class, new ShellBinaryWriter());
        reg.register(byte[].class, new ShellBinaryWriter());
        reg.register(MaxKey.class, new MaxKeyJsonWriter());
        reg.register(MinKey.class, new ExtendedMinKeyWriter());
        reg.register(Symbol.class, new SymbolWriter());
        reg.register(Decimal128.class, new ExtendedDecimalWriter());
        reg.register(Long.class, new LongWriter());
        reg.register(String.class, new StringValueWriter());
        reg.register(Code.class, new CodeWriter());
        reg.register(CodeWScope.class, new LegacyCodeWScopeWriter(reg));
        reg.register(CodeWithScope.class, new LegacyCodeWScopeWriter(reg));
        // Integers are always preserved
        reg.register(Integer.class, new ExtendedIntegerWriter());
        // For all double precision
        reg.register(Double.class, new PlainLiteralWriter());
        reg.register(Float.class, new PlainLiteralWriter());
        reg.register(Boolean.class, new PlainLiteralWriter());
        // UndefinedWriter gives { "$undefined" : true } here, the same as shellRegistry.
        reg.register(BsonUndefined.class, new UndefinedWriter());
        
        return reg;
    }      
     
}
