/*
 * The mongo shell language that IntelliShell parses: JavaScript statements and expressions, the
 * shell helpers "use <db>", "show <what>" and "it", and #hashtag values. Top-level statements are
 * what IntelliShell runs one by one; find/aggregate chains on db.<collection> are recognised on
 * this tree by t3.utils.shell.parse.CollectionResolver.
 */
parser grammar ShellGrammarParser;

options { tokenVocab = ShellLexer; }

@members {
    /** true when a line break lies between the previous token and the next one. */
    protected boolean lineTerminatorAhead() {
        int index = getCurrentToken().getTokenIndex() - 1;
        while (index >= 0) {
            Token token = _input.get(index);
            if (token.getChannel() == Token.DEFAULT_CHANNEL) {
                return false;
            }
            String text = token.getText();
            if (token.getType() == ShellLexer.LineTerminator
                    || (token.getType() == ShellLexer.MultiLineComment && (text.contains("\n") || text.contains("\r")))) {
                return true;
            }
            index--;
        }
        return false;
    }
}

program
    : HashBangLine? statement* EOF
    ;

/* A stored function (system.js): one function expression, or any other program. */
functionProgram
    : anonymousFunction SemiColon? EOF   # functionExpressionProgram
    | statement* EOF                     # otherProgram
    ;

/* One statement; its body is what runs, without the ending semicolon. */
statement
    : statementBody eos
    | SemiColon
    ;

statementBody
    : Use result
    | Show identifierName?
    | block
    | variableStatement
    | ifStatement
    | iterationStatement
    | Continue identifier?
    | Break identifier?
    | Return argumentList?
    | Throw argumentList
    | tryStatement
    | switchStatement
    | functionDeclaration
    | classDeclaration
    | Debugger
    | identifier Colon statement
    | expression
    ;

/* The name a statement switches the shell to: the database of "use <db>". */
result
    : identifierName
    | StringLiteral
    ;

block
    : OpenBrace statement* CloseBrace
    ;

variableStatement
    : varModifier variableDeclaration ( Comma variableDeclaration )*
    ;

varModifier
    : Var
    | Let
    | Const
    ;

variableDeclaration
    : assignable ( Assign expressionBase )?
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteralPattern
    ;

objectLiteralPattern
    : OpenBrace ( objectProperty ( Comma objectProperty )* Comma? )? CloseBrace
    ;

ifStatement
    : If OpenParen argumentList CloseParen statement ( Else statement )?
    ;

iterationStatement
    : Do statement While OpenParen argumentList CloseParen
    | While OpenParen argumentList CloseParen statement
    | For OpenParen ( argumentList | variableStatement )? SemiColon argumentList? SemiColon argumentList? CloseParen statement
    | For OpenParen ( expressionBase | variableStatement ) ( In | Of ) argumentList CloseParen statement
    ;

tryStatement
    : Try block ( Catch ( OpenParen assignable CloseParen )? block ( Finally block )? | Finally block )
    ;

switchStatement
    : Switch OpenParen argumentList CloseParen OpenBrace caseClause* CloseBrace
    ;

caseClause
    : ( Case argumentList | Default ) Colon statement*
    ;

functionDeclaration
    : Async? Function_ Multiply? identifier OpenParen formalParameterList? CloseParen functionBody
    ;

classDeclaration
    : Class identifier ( Extends expressionBase )? OpenBrace classElement* CloseBrace
    ;

classElement
    : Async? Multiply? propertyName OpenParen formalParameterList? CloseParen functionBody
    | SemiColon
    ;

formalParameterList
    : formalParameter ( Comma formalParameter )* Comma?
    ;

formalParameter
    : Ellipsis? assignable ( Assign expressionBase )?
    ;

functionBody
    : OpenBrace statement* CloseBrace
    ;

/* An expression statement: a comma-separated sequence. */
expression
    : argumentList
    ;

argumentList
    : expressionBase ( Comma expressionBase )*
    ;

arguments
    : OpenParen ( argument ( Comma argument )* Comma? )? CloseParen
    ;

argument
    : Ellipsis? expressionBase
    ;

expressionBase
    : anonymousFunction                                                            # functionExpression
    | Class identifier? ( Extends expressionBase )? OpenBrace classElement* CloseBrace # classExpression
    | expressionBase OpenBracket argumentList CloseBracket                         # memberIndexExpression
    | expressionBase QuestionMark? Dot Hashtag? identifierName                     # memberDotExpression
    | expressionBase arguments                                                     # callExpression
    | New expressionBase arguments?                                                # newExpression
    | expressionBase TemplateStringLiteral                                         # taggedTemplateExpression
    | expressionBase ( PlusPlus | MinusMinus )                                     # postfixExpression
    | Delete expressionBase                                                        # unaryExpression
    | Void expressionBase                                                          # unaryExpression
    | Typeof expressionBase                                                        # unaryExpression
    | ( PlusPlus | MinusMinus ) expressionBase                                     # unaryExpression
    | ( Plus | Minus | BitNot | Not ) expressionBase                               # unaryExpression
    | Await expressionBase                                                         # awaitExpression
    | <assoc=right> expressionBase Power expressionBase                            # powerExpression
    | expressionBase ( Multiply | Divide | Modulus ) expressionBase                # multiplicativeExpression
    | expressionBase ( Plus | Minus ) expressionBase                               # additiveExpression
    | expressionBase ( LeftShiftArithmetic | RightShiftArithmetic | RightShiftLogical ) expressionBase # bitShiftExpression
    | expressionBase ( LessThan | MoreThan | LessThanEquals | GreaterThanEquals ) expressionBase # relationalExpression
    | expressionBase Instanceof expressionBase                                     # instanceofExpression
    | expressionBase In expressionBase                                             # inExpression
    | expressionBase ( Equals_ | NotEquals | IdentityEquals | IdentityNotEquals ) expressionBase # equalityExpression
    | expressionBase BitAnd expressionBase                                         # bitExpression
    | expressionBase BitXOr expressionBase                                         # bitExpression
    | expressionBase BitOr expressionBase                                          # bitExpression
    | expressionBase And expressionBase                                            # logicalExpression
    | expressionBase Or expressionBase                                             # logicalExpression
    | <assoc=right> expressionBase QuestionMark expressionBase Colon expressionBase # ternaryExpression
    | <assoc=right> expressionBase Assign expressionBase                           # assignmentExpression
    | <assoc=right> expressionBase assignmentOperator expressionBase               # assignmentExpression
    | Yield expressionBase?                                                        # yieldExpression
    | This                                                                         # thisExpression
    | Super                                                                        # superExpression
    | identifier                                                                   # dbReference
    | ( NullLiteral | BooleanLiteral | StringLiteral | OpenStringLiteral | TemplateStringLiteral | OpenTemplateStringLiteral | RegularExpressionLiteral | numericLiteral ) # literal
    | hashtag                                                                      # hashtagExpression
    | arrayLiteral                                                                 # arrayExpression
    | OpenBrace ( objectProperty ( Comma objectProperty )* Comma? )? CloseBrace     # objectLiteral
    | OpenParen argumentList CloseParen                                            # parenthesizedExpression
    ;

assignmentOperator
    : MultiplyAssign | DivideAssign | ModulusAssign | PlusAssign | MinusAssign
    | LeftShiftArithmeticAssign | RightShiftArithmeticAssign | RightShiftLogicalAssign
    | BitAndAssign | BitXorAssign | BitOrAssign | PowerAssign
    ;

/* A #name value, e.g. { created: #today } */
hashtag
    : Hashtag identifier
    ;

anonymousFunction
    : Async? Function_ Multiply? identifier? OpenParen formalParameterList? CloseParen functionBody
    | Async? arrowFunctionParameters ARROW ( functionBody | expressionBase )
    ;

arrowFunctionParameters
    : identifier
    | OpenParen formalParameterList? CloseParen
    ;

arrayLiteral
    : OpenBracket ( Comma* arrayElement ( Comma+ arrayElement )* )? Comma* CloseBracket
    ;

arrayElement
    : Ellipsis? expressionBase
    ;

/* key: value, a method, ...spread, or the shorthand { name }. */
objectProperty
    : propertyName Colon expressionBase
    | OpenBracket expressionBase CloseBracket Colon expressionBase
    | Async? Multiply? propertyName OpenParen formalParameterList? CloseParen functionBody
    | Ellipsis expressionBase
    | result
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    ;

numericLiteral
    : DecimalLiteral
    | HexIntegerLiteral
    | OctalIntegerLiteral
    | BinaryIntegerLiteral
    ;

identifierName
    : identifier
    | reservedWord
    ;

identifier
    : Identifier
    | Async
    | Of
    | Use
    | Show
    ;

reservedWord
    : NullLiteral | BooleanLiteral
    | Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return
    | Void | Continue | For | Switch | While | Debugger | Function_ | This | Default | If
    | Throw | Delete | In | Try | Await | Class | Extends | Super | Const | Let | Yield
    ;

/* A statement ends at a semicolon, the end of input, a closing brace or a line break. */
eos
    : SemiColon
    | EOF
    | { lineTerminatorAhead() }?
    | { _input.LT(1).getType() == CloseBrace }?
    ;
