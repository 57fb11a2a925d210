/*
 * Tokens of the mongo shell language that IntelliShell parses: JavaScript (ES2017 subset) plus the
 * shell helper commands (use, show, it, exit) and #hashtag values. ignoreErrors(true) drops
 * characters that start no token instead of passing them to the parser; lenient(true) accepts a
 * string, template or comment that the input ends inside of.
 */
lexer grammar ShellLexer;

@members {
    private boolean ignoreErrors = false;
    private boolean lenient = false;

    /** Lexes the given shell input. */
    public ShellLexer(String input) {
        this(CharStreams.fromString(input));
    }

    /** true: characters that start no token are skipped instead of being handed on as errors. */
    public ShellLexer ignoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
        return this;
    }

    /** true: a string, template or comment left open at the end of the input is still a token. */
    public ShellLexer lenient(boolean lenient) {
        this.lenient = lenient;
        return this;
    }

    /** The configured lexer, as token source for the parser. */
    public ShellLexer build() {
        return this;
    }

    private Token lastToken = null;

    @Override
    public Token nextToken() {
        Token next = super.nextToken();
        if (next.getChannel() == Token.DEFAULT_CHANNEL) {
            lastToken = next;
        }
        return next;
    }

    /** A slash starts a regular expression unless it follows a value, where it divides. */
    private boolean regexAllowed() {
        if (lastToken == null) {
            return true;
        }
        switch (lastToken.getType()) {
            case Identifier:
            case NullLiteral:
            case BooleanLiteral:
            case This:
            case CloseBracket:
            case CloseParen:
            case StringLiteral:
            case TemplateStringLiteral:
            case DecimalLiteral:
            case HexIntegerLiteral:
            case OctalIntegerLiteral:
            case BinaryIntegerLiteral:
            case PlusPlus:
            case MinusMinus:
                return false;
            default:
                return true;
        }
    }
}

HashBangLine       : { getCharPositionInLine() == 0 && _tokenStartCharIndex == 0 }? '#!' ~[\r\n]* -> channel(HIDDEN);
MultiLineComment   : '/*' .*? '*/' -> channel(HIDDEN);
OpenMultiLineComment : { lenient }? '/*' .*? EOF -> channel(HIDDEN);
SingleLineComment  : '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN);
RegularExpressionLiteral
    : { regexAllowed() }? '/' RegexFirstChar RegexChar* '/' [a-z]*
    ;

OpenBracket  : '[';
CloseBracket : ']';
OpenParen    : '(';
CloseParen   : ')';
OpenBrace    : '{';
CloseBrace   : '}';
SemiColon    : ';';
Comma        : ',';
Assign       : '=';
QuestionMark : '?';
Colon        : ':';
Ellipsis     : '...';
Dot          : '.';
PlusPlus     : '++';
MinusMinus   : '--';
Plus         : '+';
Minus        : '-';
BitNot       : '~';
Not          : '!';
Multiply     : '*';
Divide       : '/';
Modulus      : '%';
Power        : '**';
RightShiftArithmetic : '>>';
LeftShiftArithmetic  : '<<';
RightShiftLogical    : '>>>';
LessThan     : '<';
MoreThan     : '>';
LessThanEquals    : '<=';
GreaterThanEquals : '>=';
Equals_           : '==';
NotEquals         : '!=';
IdentityEquals    : '===';
IdentityNotEquals : '!==';
BitAnd : '&';
BitXOr : '^';
BitOr  : '|';
And    : '&&';
Or     : '||';
MultiplyAssign   : '*=';
DivideAssign     : '/=';
ModulusAssign    : '%=';
PlusAssign       : '+=';
MinusAssign      : '-=';
LeftShiftArithmeticAssign  : '<<=';
RightShiftArithmeticAssign : '>>=';
RightShiftLogicalAssign    : '>>>=';
BitAndAssign : '&=';
BitXorAssign : '^=';
BitOrAssign  : '|=';
PowerAssign  : '**=';
ARROW        : '=>';

NullLiteral    : 'null';
BooleanLiteral : 'true' | 'false';

DecimalLiteral
    : DecimalIntegerLiteral '.' [0-9]* ExponentPart?
    | '.' [0-9]+ ExponentPart?
    | DecimalIntegerLiteral ExponentPart?
    ;
HexIntegerLiteral   : '0' [xX] [0-9a-fA-F]+;
OctalIntegerLiteral : '0' [oO] [0-7]+;
BinaryIntegerLiteral: '0' [bB] [01]+;

Break      : 'break';
Do         : 'do';
Instanceof : 'instanceof';
Typeof     : 'typeof';
Case       : 'case';
Else       : 'else';
New        : 'new';
Var        : 'var';
Catch      : 'catch';
Finally    : 'finally';
Return     : 'return';
Void       : 'void';
Continue   : 'continue';
For        : 'for';
Switch     : 'switch';
While      : 'while';
Debugger   : 'debugger';
Function_  : 'function';
This       : 'this';
Default    : 'default';
If         : 'if';
Throw      : 'throw';
Delete     : 'delete';
In         : 'in';
Of         : 'of';
Try        : 'try';
Async      : 'async';
Await      : 'await';
Class      : 'class';
Extends    : 'extends';
Super      : 'super';
Const      : 'const';
Let        : 'let';
Yield      : 'yield';

/* shell helper commands; they are keywords only at the start of a statement (see the parser) */
Use  : 'use';
Show : 'show';

Hashtag : '#';

Identifier : IdentifierStart IdentifierPart*;

StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;
OpenStringLiteral
    : { lenient }? ( '"' DoubleStringCharacter* | '\'' SingleStringCharacter* ) EOF
    ;

TemplateStringLiteral : '`' ( '\\' . | ~'`' )* '`';
OpenTemplateStringLiteral : { lenient }? '`' ( '\\' . | ~'`' )* EOF;

WhiteSpaces    : [\t\u000B\u000C\u0020\u00A0]+ -> channel(HIDDEN);
LineTerminator : [\r\n\u2028\u2029] -> channel(HIDDEN);

UnexpectedCharacter : . { if (ignoreErrors) setChannel(HIDDEN); };

fragment DoubleStringCharacter : ~["\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment SingleStringCharacter : ~['\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment EscapeSequence : ~[\r\n] | 'u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F];
fragment LineContinuation : '\\' [\r\n\u2028\u2029];
fragment DecimalIntegerLiteral : '0' | [1-9] [0-9_]*;
fragment ExponentPart : [eE] [+-]? [0-9]+;
fragment IdentifierStart : [\p{L}] | [$_] | '\\' 'u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F];
fragment IdentifierPart : IdentifierStart | [\p{Mn}] | [\p{Nd}] | [\p{Pc}] | '\u200C' | '\u200D';
fragment RegexFirstChar : ~[*\r\n\u2028\u2029\\/[] | RegexBackslashSequence | '[' RegexClassChar* ']';
fragment RegexChar : ~[\r\n\u2028\u2029\\/[] | RegexBackslashSequence | '[' RegexClassChar* ']';
fragment RegexClassChar : ~[\r\n\u2028\u2029\]\\] | RegexBackslashSequence;
fragment RegexBackslashSequence : '\\' ~[\r\n\u2028\u2029];
