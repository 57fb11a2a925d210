/*
 * Renders JavaScript code with a scope as a Ruby BSON::CodeWithScope constructor call, accepting
 * either the older CodeWScope type or CodeWithScope. The code text becomes a Ruby string literal,
 * and the scope document is written through the converter on its own indented lines.
 */
package t3.utils.codegen.ruby;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class RubyCodeWScopeSerializer extends ReferenceSerializer
{
	final RubyConverter context;

	public RubyCodeWScopeSerializer(RubyConverter serializer, WriterRegistry container)
	{
		super(serializer, container);
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		CodeWithScope asCws = null;
		Document scope = null;
		String code = null;

		if (value instanceof CodeWScope)
		{
			CodeWScope deprecated = (CodeWScope)value;
			code = deprecated.getCode();
			// The older type exposes its scope through toMap. That map is copied into a Document,
			// so both branches hand the same kind of value to writeValue.
			scope = new Document(deprecated.getScope().toMap());
		}
		else if (value instanceof CodeWithScope)
		{
			asCws = (CodeWithScope)value;
			code = asCws.getCode();
			scope = asCws.getScope();
		}
		else
		{
			// Any other type logs a warning and writes nothing, leaving sb unchanged.
			Logger.warn("Invalid CodeWScope serialization: " + value);
			return;
		}

		this.context.addRequire("bson");
		this.appendText(sb, "BSON::CodeWithScope.new(");
		this.increaseIndent();
		this.context.newLine(sb);
		this.appendText(sb, RubyConverter.toRubyString(code) + ",");
		this.context.newLine(sb);
		this.writeValue(scope, sb, mode);
		// The indent is lowered before the final line break, matching the increase above; the
		// closing parenthesis follows that break.
		this.decreaseIndent();
		this.context.newLine(sb);
		this.appendText(sb, ")");
	}
}
