package t3.utils.codegen.ruby;

import com.mongodb.DBRef;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.CodePointTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.y.bson.CodecRegistry;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codegen.LanguageSerializers;

class RubyConverter extends LanguageSerializers {

  public RubyConverter(IndentWriter context) {
    setContext(context);
    register(ArrayList.class, new RubyArraySerializer(this, this, CodecRegistry.getCodec(ArrayList.class)));
    register(Document.class, new RubyHashSerializer(this, this, CodecRegistry.getCodec(Document.class)));
    register(Map.Entry.class, new EntrySerializer(this, this));
    register(DBRef.class, new RubyDbRefSerializer(this, this));
    register(BsonDbPointer.class, new RubyDbRefSerializer(this, this));
    register(CodeWScope.class, new RubyCodeWScopeSerializer(this, this));
    register(CodeWithScope.class, new RubyCodeWScopeSerializer(this, this));
    register(Pattern.class, new RubyRegexSerializer(this, this));
    register(BsonRegularExpression.class, new RubyRegexSerializer(this, this));
    register(ObjectId.class, new RubyObjectIdSerializer(this));
    register(Date.class, new DateSerializer(this));
    register(BsonTimestamp.class, new TimestampSerializer(this));
    register(Binary.class, new RubyBinarySerializer(this));
    register(MaxKey.class, new RubyMaxKeySerializer(this));
    register(MinKey.class, new MinKeySerializer(this));
    register(Symbol.class, new SymbolSerializer(this));
    register(Decimal128.class, new RubyDecimal128Serializer(this));
    register(Integer.class, new RubyIntegerSerializer(this));
    register(Long.class, new LongSerializer(this));
    register(String.class, new RubyStringSerializer(this));
    register(Code.class, new CodeSerializer(this));
    register(Double.class, new RubyDoubleSerializer(this));
    register(Boolean.class, new BooleanSerializer(this));
    register(BsonNull.class, new RubyNullSerializer(this));
    register(null, new RubyNullSerializer(this));
  }

  private static final CharSequenceTranslator stringEscaper
      = new LookupTranslator(new String[][]{
      {"\"", "\\\""},
      {"\\", "\\\\"},
      {"#", "\\#"},
      {"\007", "\\a"},
      {"\b", "\\b"},
      {"\t", "\\t"},
      {"\n", "\\n"},
      {"\u000b", "\\v"},
      {"\f", "\\f"},
      {"\r", "\\r"},
      {"\u001b", "\\e"}
  }).with(new CodePointTranslator() {
    @Override
    public boolean translate(int codePoint, Writer writer) throws IOException {
      if (codePoint <= 0xFFFF) {
        return false;
      }
      writer.write(String.format("\\u{%X}", codePoint));
      return true;
    }
  }, JavaUnicodeEscaper.outsideOf(32, 127));

  public static String toRubySymbol(String s) {
    if (s.matches("^[A-Za-z_][A-Za-z0-9_]*$")) {
      return ":" + s;
    }
    return toRubyString(s);
  }

  public static String toRubyString(String s) {
    return "\"" + stringEscaper.translate(s) + "\"";
  }

  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
}
