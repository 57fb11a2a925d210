package app.veltavio;

/**
 * Visitor over the SQL dialects: every version of a database goes to the method of its dialect;
 * Sybase, whose server descends from SQL Server, goes to visitSqlServer.
 */
public interface SqlFormatVisitor extends SqlFormatVersionVisitor {

    Object visitMySql();

    Object visitMicrosoftSql();

    Object visitOracle();

    Object visitPostgreSql();

    Object visitSqlServer();

    Object visitDb2();

    @Override
    default Object forMySql() {
        return visitMySql();
    }

    @Override
    default Object forMySql57() {
        return visitMySql();
    }

    @Override
    default Object forMsSql() {
        return visitMicrosoftSql();
    }

    @Override
    default Object forMsSql2016() {
        return visitMicrosoftSql();
    }

    @Override
    default Object forOracle() {
        return visitOracle();
    }

    @Override
    default Object forOracle12c() {
        return visitOracle();
    }

    @Override
    default Object forOracle12_2cPlus() {
        return visitOracle();
    }

    @Override
    default Object forPostgre() {
        return visitPostgreSql();
    }

    @Override
    default Object forPostgre9_2() {
        return visitPostgreSql();
    }

    @Override
    default Object forSybase() {
        return visitSqlServer();
    }

    @Override
    default Object forDb2() {
        return visitDb2();
    }
}
