/*
 * SQL dialect of the SQL tab: SQLite's statement grammar, of which only SELECT is translated to a
 * MongoDB find or aggregation (t3.utils.sqlmongo). Every other statement parses so that it can be
 * reported by name. Keywords are case-insensitive; "..." and '...' are string literals, `x` and
 * [x] quoted identifiers, and {...} a JSON document literal.
 */
grammar SqlMongo;

options { caseInsensitive = true; }

@parser::members {
    /** Inside the lower bound of BETWEEN, whose AND ends the bound instead of joining conditions. */
    private int betweenBoundDepth = 0;
}

parse
    : ( sqlStmtList | error )* EOF
    ;

error
    : UNEXPECTED_CHAR+
    ;

sqlStmtList
    : ';'* sqlStmt ( ';'+ sqlStmt )* ';'*
    ;

sqlStmt
    : ( EXPLAIN ( QUERY PLAN )? )? statementBody
    ;

statementBody
    : alterTableStmt
    | analyzeStmt
    | attachStmt
    | beginStmt
    | commitStmt
    | compoundSelectStmt
    | createIndexStmt
    | createTableStmt
    | createTriggerStmt
    | createViewStmt
    | createVirtualTableStmt
    | deleteStmt
    | deleteWithLimitStmt
    | detachStmt
    | dropIndexStmt
    | dropTableStmt
    | dropTriggerStmt
    | dropViewStmt
    | insertStmt
    | pragmaStmt
    | reindexStmt
    | releaseStmt
    | rollbackStmt
    | savepointStmt
    | selectStmt
    | updateStmt
    | updateFromStmt
    | vacuumStmt
    ;

alterTableStmt
    : ALTER TABLE qualifiedTableName ( RENAME TO anyName | ADD COLUMN? columnDef )
    ;

analyzeStmt
    : ANALYZE qualifiedTableName?
    ;

attachStmt
    : ATTACH DATABASE? expr AS anyName
    ;

beginStmt
    : BEGIN ( DEFERRED | IMMEDIATE | EXCLUSIVE )? ( TRANSACTION anyName? )?
    ;

commitStmt
    : ( COMMIT | END ) ( TRANSACTION anyName? )?
    ;

rollbackStmt
    : ROLLBACK ( TRANSACTION anyName? )? ( TO SAVEPOINT? anyName )?
    ;

savepointStmt
    : SAVEPOINT anyName
    ;

releaseStmt
    : RELEASE SAVEPOINT? anyName
    ;

createIndexStmt
    : CREATE UNIQUE? INDEX ( IF NOT EXISTS )? qualifiedTableName ON anyName
      '(' indexedColumn ( ',' indexedColumn )* ')' ( WHERE expr )?
    ;

createTableStmt
    : CREATE ( TEMP | TEMPORARY )? TABLE ( IF NOT EXISTS )? qualifiedTableName
      ( '(' columnDef ( ',' columnDef )* ( ',' tableConstraint )* ')' | AS compoundSelect )
    ;

createTriggerStmt
    : CREATE ( TEMP | TEMPORARY )? TRIGGER ( IF NOT EXISTS )? qualifiedTableName
      ( BEFORE | AFTER | INSTEAD OF )? ( DELETE | INSERT | UPDATE ( OF columnName ( ',' columnName )* )? )
      ON qualifiedTableName ( FOR EACH ROW )? ( WHEN expr )?
      BEGIN ( ( updateStmt | insertStmt | deleteStmt | selectStmt ) ';' )+ END
    ;

createViewStmt
    : CREATE ( TEMP | TEMPORARY )? VIEW ( IF NOT EXISTS )? qualifiedTableName AS compoundSelect
    ;

createVirtualTableStmt
    : CREATE VIRTUAL TABLE ( IF NOT EXISTS )? qualifiedTableName USING anyName
      ( '(' expr ( ',' expr )* ')' )?
    ;

deleteStmt
    : withClause? DELETE FROM qualifiedTableName ( WHERE expr )?
    ;

deleteWithLimitStmt
    : withClause? DELETE FROM qualifiedTableName ( WHERE expr )? orderByClause? limitClause
    ;

/* DETACH names the database by an expression. */
detachStmt
    : DETACH DATABASE? expression
    ;

expression
    : expr
    ;

dropIndexStmt
    : DROP INDEX ( IF EXISTS )? qualifiedTableName
    ;

dropTableStmt
    : DROP TABLE ( IF EXISTS )? qualifiedTableName
    ;

dropTriggerStmt
    : DROP TRIGGER ( IF EXISTS )? qualifiedTableName
    ;

dropViewStmt
    : DROP VIEW ( IF EXISTS )? qualifiedTableName
    ;

insertStmt
    : withClause? ( INSERT ( OR ( REPLACE | ROLLBACK | ABORT | FAIL | IGNORE ) )? | REPLACE ) INTO
      qualifiedTableName ( '(' columnName ( ',' columnName )* ')' )?
      ( VALUES '(' exprList ')' ( ',' '(' exprList ')' )* | compoundSelect | DEFAULT VALUES )
    ;

pragmaStmt
    : PRAGMA qualifiedTableName ( '=' pragmaValue | '(' pragmaValue ')' )?
    ;

pragmaValue
    : signedNumber
    | anyName
    | stringLiteral
    ;

reindexStmt
    : REINDEX qualifiedTableName?
    ;

updateStmt
    : withClause? UPDATE ( OR ( ROLLBACK | ABORT | REPLACE | FAIL | IGNORE ) )? qualifiedTableName
      SET columnName '=' expr ( ',' columnName '=' expr )* ( WHERE expr )?
    ;

updateFromStmt
    : withClause? UPDATE ( OR ( ROLLBACK | ABORT | REPLACE | FAIL | IGNORE ) )? qualifiedTableName
      SET columnName '=' expr ( ',' columnName '=' expr )* FROM tableOrSubquery ( WHERE expr )?
    ;

vacuumStmt
    : VACUUM
    ;

/* ---- SELECT ---- */

/* Two or more cores joined by UNION, INTERSECT or EXCEPT. */
compoundSelectStmt
    : withClause? selectCore ( compoundOperator selectCore )+ orderByClause? limitClause?
    ;

selectStmt
    : withClause? selectCore ( compoundOperator selectCore )* orderByClause? limitClause?
    ;

/* A select inside another statement or an expression. */
compoundSelect
    : selectCore ( compoundOperator selectCore )* orderByClause? limitClause?
    ;

selectCore
    : SELECT distinctKeyword? resultColumnClause sourceClause joinSourceClause? groupByClause?    # simpleSelectCore
    | sourceClause joinSourceClause? groupByClause? ( SELECT distinctKeyword? resultColumnClause )? # fromSelect
    | '(' innerSelect orderByClause? limitClause? ')'                                            # orderedSelect
    ;

innerSelect
    : selectCore
    ;

distinctKeyword
    : DISTINCT
    ;

resultColumnClause
    : ALL? resultColumn ( ',' resultColumn )*
    ;

resultColumn
    : '*'
    | anyName '.' '*'
    | expr ( AS? columnAlias )?
    ;

columnAlias
    : identifier
    | STRING_LITERAL
    ;

/* The FROM collection and the WHERE filter on it. */
sourceClause
    : FROM tableOrSubquery ( ',' tableOrSubquery )* whereClause?
    ;

whereClause
    : WHERE expr
    ;

joinSourceClause
    : joinOperator tableOrSubquery joinConstraint? whereClause?
    ;

joinOperator
    : ','
    | NATURAL? ( LEFT OUTER? | INNER | CROSS )? JOIN
    ;

joinConstraint
    : ON expr
    | USING '(' columnName ( ',' columnName )* ')'
    ;

tableOrSubquery
    : qualifiedTableName ( AS? tableAlias )?
    | '(' compoundSelect ')' ( AS? tableAlias )?
    ;

tableAlias
    : identifier
    ;

qualifiedTableName
    : ( anyName '.' )? anyName
    ;

groupByClause
    : GROUP BY expr ( ',' expr )* ( HAVING expr )?
    ;

orderByClause
    : ORDER BY orderingTerm ( ',' orderingTerm )*
    ;

orderingTerm
    : expr ( COLLATE collationName )? ( ASC | DESC )?
    ;

limitClause
    : LIMIT expr ( ( OFFSET | ',' ) expr )?
    ;

compoundOperator
    : UNION ALL?
    | INTERSECT
    | EXCEPT
    ;

withClause
    : WITH RECURSIVE? commonTableExpression ( ',' commonTableExpression )*
    ;

commonTableExpression
    : anyName ( '(' columnName ( ',' columnName )* ')' )? AS '(' compoundSelect ')'
    ;

/* ---- expressions, loosest binding last ---- */

expr
    : literalValue                                                      # literalExpr
    | BIND_PARAMETER                                                    # bindParameter
    | nameList                                                          # qualifiedName
    | unaryOperator expr                                                # unaryExpr
    | expr '||' expr                                                    # operationExpr
    | expr ( '*' | '/' | '%' ) expr                                     # operationExpr
    | expr ( '+' | '-' ) expr                                           # operationExpr
    | expr ( '<<' | '>>' | '&' | '|' ) expr                             # operationExpr
    | expr ( '<' | '<=' | '>' | '>=' ) expr                             # comparisonExpr
    | expr ( '=' | '==' | '!=' | '<>' ) expr                            # comparisonExpr
    | expr IS NOT? expr                                                 # isExpr
    | expr NOT? IN '(' ( compoundSelect | exprList )? ')'               # inExpr
    | expr NOT? ( LIKE | GLOB | REGEXP | MATCH ) expr ( ESCAPE expr )?  # likeExpr
    | expr ( ISNULL | NOTNULL | NOT NULL )                              # nullTest
    | expr NOT? BETWEEN { betweenBoundDepth++; } expr { betweenBoundDepth--; } AND expr # betweenExpr
    | NOT expr                                                          # unaryExpr
    | expr { betweenBoundDepth == 0 }? AND expr                         # andExpr
    | expr OR expr                                                      # orExpr
    | functionName '(' ( DISTINCT? exprList | '*' )? ')'                # functionCall
    | '(' expr ')'                                                      # parenExpr
    | CAST '(' expr AS typeName ')'                                     # operationExpr
    | expr COLLATE collationName                                        # collateExpr
    | ( NOT? EXISTS )? '(' compoundSelect ')'                           # subqueryExpr
    | CASE expr? ( WHEN expr THEN expr )+ ( ELSE expr )? END            # caseExpr
    | raiseFunction                                                     # raiseExpr
    ;

exprList
    : expr ( ',' expr )*
    ;

nameList
    : columnName ( '.' columnName )*
    ;

raiseFunction
    : RAISE '(' ( IGNORE | ( ROLLBACK | ABORT | FAIL ) ',' stringLiteral ) ')'
    ;

literalValue
    : numericLiteral
    | stringLiteral
    | blobLiteral
    | NULL
    | CURRENT_TIME
    | CURRENT_DATE
    | CURRENT_TIMESTAMP
    | booleanLiteral
    | documentLiteral
    ;

numericLiteral
    : NUMERIC_LITERAL
    ;

signedNumber
    : ( '+' | '-' )? NUMERIC_LITERAL
    ;

stringLiteral
    : STRING_LITERAL
    ;

blobLiteral
    : BLOB_LITERAL
    ;

booleanLiteral
    : TRUE
    | FALSE
    ;

documentLiteral
    : DOCUMENT_LITERAL
    ;

unaryOperator
    : '-'
    | '+'
    | '~'
    ;

columnDef
    : columnName typeName? ( CONSTRAINT anyName )? ( PRIMARY KEY ( ASC | DESC )? AUTOINCREMENT? | NOT NULL | NULL | UNIQUE | DEFAULT ( signedNumber | literalValue | '(' expr ')' ) | COLLATE collationName )*
    ;

tableConstraint
    : ( CONSTRAINT anyName )? ( PRIMARY KEY | UNIQUE ) '(' indexedColumn ( ',' indexedColumn )* ')'
    ;

indexedColumn
    : columnName ( COLLATE collationName )? ( ASC | DESC )?
    ;

typeName
    : identifier+ ( '(' signedNumber ( ',' signedNumber )? ')' )?
    ;

functionName
    : anyName
    ;

collationName
    : anyName
    ;

/* A keyword parses as a name only to be reported as one. */
columnName
    : identifier
    | keyword
    ;

anyName
    : identifier
    | keyword
    ;

identifier
    : IDENTIFIER
    ;

keyword
    : ABORT | ADD | AFTER | ALTER | ANALYZE | AND | AS | ASC | ATTACH | AUTOINCREMENT | BEFORE
    | BEGIN | BETWEEN | BY | CASE | CAST | COLLATE | COLUMN | COMMIT | CONSTRAINT | CREATE
    | CROSS | DATABASE | DEFAULT | DEFERRED | DELETE | DESC | DETACH | DROP | EACH | ELSE
    | END | ESCAPE | EXCEPT | EXCLUSIVE | EXISTS | EXPLAIN | FAIL | FOR | GLOB | GROUP | HAVING
    | IF | IGNORE | IMMEDIATE | IN | INDEX | INNER | INSERT | INSTEAD | INTERSECT | INTO | IS
    | ISNULL | JOIN | KEY | LEFT | LIKE | LIMIT | MATCH | NATURAL | NOTNULL | OF | OFFSET | ON
    | OR | ORDER | OUTER | PLAN | PRAGMA | PRIMARY | QUERY | RAISE | RECURSIVE | REGEXP
    | REINDEX | RELEASE | RENAME | REPLACE | ROLLBACK | ROW | SAVEPOINT | SET | TABLE | TEMP
    | TEMPORARY | THEN | TO | TRANSACTION | TRIGGER | UNION | UNIQUE | UPDATE | USING | VACUUM
    | VALUES | VIEW | VIRTUAL | WHEN | WHERE | WITH
    ;

/* ---- lexer ---- */

ABORT : 'ABORT'; ADD : 'ADD'; AFTER : 'AFTER'; ALL : 'ALL'; ALTER : 'ALTER'; ANALYZE : 'ANALYZE';
AND : 'AND'; AS : 'AS'; ASC : 'ASC'; ATTACH : 'ATTACH'; AUTOINCREMENT : 'AUTOINCREMENT';
BEFORE : 'BEFORE'; BEGIN : 'BEGIN'; BETWEEN : 'BETWEEN'; BY : 'BY'; CASE : 'CASE'; CAST : 'CAST';
COLLATE : 'COLLATE'; COLUMN : 'COLUMN'; COMMIT : 'COMMIT'; CONSTRAINT : 'CONSTRAINT';
CREATE : 'CREATE'; CROSS : 'CROSS'; CURRENT_DATE : 'CURRENT_DATE'; CURRENT_TIME : 'CURRENT_TIME';
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP'; DATABASE : 'DATABASE'; DEFAULT : 'DEFAULT';
DEFERRED : 'DEFERRED'; DELETE : 'DELETE'; DESC : 'DESC'; DETACH : 'DETACH'; DISTINCT : 'DISTINCT';
DROP : 'DROP'; EACH : 'EACH'; ELSE : 'ELSE'; END : 'END'; ESCAPE : 'ESCAPE'; EXCEPT : 'EXCEPT';
EXCLUSIVE : 'EXCLUSIVE'; EXISTS : 'EXISTS'; EXPLAIN : 'EXPLAIN'; FAIL : 'FAIL'; FALSE : 'FALSE';
FOR : 'FOR'; FROM : 'FROM'; GLOB : 'GLOB'; GROUP : 'GROUP'; HAVING : 'HAVING'; IF : 'IF';
IGNORE : 'IGNORE'; IMMEDIATE : 'IMMEDIATE'; IN : 'IN'; INDEX : 'INDEX'; INNER : 'INNER';
INSERT : 'INSERT'; INSTEAD : 'INSTEAD'; INTERSECT : 'INTERSECT'; INTO : 'INTO'; IS : 'IS';
ISNULL : 'ISNULL'; JOIN : 'JOIN'; KEY : 'KEY'; LEFT : 'LEFT'; LIKE : 'LIKE'; LIMIT : 'LIMIT';
MATCH : 'MATCH'; NATURAL : 'NATURAL'; NOT : 'NOT'; NOTNULL : 'NOTNULL'; NULL : 'NULL'; OF : 'OF';
OFFSET : 'OFFSET'; ON : 'ON'; OR : 'OR'; ORDER : 'ORDER'; OUTER : 'OUTER'; PLAN : 'PLAN';
PRAGMA : 'PRAGMA'; PRIMARY : 'PRIMARY'; QUERY : 'QUERY'; RAISE : 'RAISE'; RECURSIVE : 'RECURSIVE';
REGEXP : 'REGEXP'; REINDEX : 'REINDEX'; RELEASE : 'RELEASE'; RENAME : 'RENAME'; REPLACE : 'REPLACE';
ROLLBACK : 'ROLLBACK'; ROW : 'ROW'; SAVEPOINT : 'SAVEPOINT'; SELECT : 'SELECT'; SET : 'SET';
TABLE : 'TABLE'; TEMP : 'TEMP'; TEMPORARY : 'TEMPORARY'; THEN : 'THEN'; TO : 'TO';
TRANSACTION : 'TRANSACTION'; TRIGGER : 'TRIGGER'; TRUE : 'TRUE'; UNION : 'UNION'; UNIQUE : 'UNIQUE';
UPDATE : 'UPDATE'; USING : 'USING'; VACUUM : 'VACUUM'; VALUES : 'VALUES'; VIEW : 'VIEW';
VIRTUAL : 'VIRTUAL'; WHEN : 'WHEN'; WHERE : 'WHERE'; WITH : 'WITH'; WITHOUT : 'WITHOUT';

IDENTIFIER
    : '`' ( ~'`' | '``' )* '`'
    | '[' ~']'* ']'
    | [A-Z_] [A-Z_0-9$]*
    ;

NUMERIC_LITERAL
    : DIGIT+ ( '.' DIGIT* )? ( 'E' [-+]? DIGIT+ )?
    | '.' DIGIT+ ( 'E' [-+]? DIGIT+ )?
    ;

BIND_PARAMETER
    : '?' DIGIT*
    | [:@$] [A-Z_0-9]+
    ;

STRING_LITERAL
    : '\'' ( ~'\'' | '\'\'' )* '\''
    | '"' ( ~'"' | '""' )* '"'
    ;

BLOB_LITERAL
    : 'X' '\'' [0-9A-F]* '\''
    ;

DOCUMENT_LITERAL
    : DOCUMENT
    ;

SINGLE_LINE_COMMENT
    : '--' ~[\r\n]* -> channel(HIDDEN)
    ;

MULTILINE_COMMENT
    : '/*' .*? ( '*/' | EOF ) -> channel(HIDDEN)
    ;

SPACES
    : [ \u000B\t\r\n] -> channel(HIDDEN)
    ;

UNEXPECTED_CHAR
    : .
    ;

fragment DIGIT : [0-9];

fragment DOCUMENT
    : '{' ( DOCUMENT | '"' ( ~[\\"] | '\\' . )* '"' | '\'' ( ~[\\'] | '\\' . )* '\'' | ~[{}"'] )* '}'
    ;
