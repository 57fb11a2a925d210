package app.veltavio;

/**
 * Visitor over the {@link SqlFormat} constants: {@link SqlFormat#visit} calls the method for its
 * constant and returns the result.
 */
public interface SqlFormatVersionVisitor {

    Object forMySql();

    Object forMySql57();

    Object forMsSql();

    Object forMsSql2016();

    Object forOracle();

    Object forOracle12c();

    Object forOracle12_2cPlus();

    Object forPostgre();

    Object forPostgre9_2();

    Object forSybase();

    Object forDb2();
}
