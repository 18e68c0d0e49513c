// Stand-in for the platform's class kd.bos.algo.DataType: the column types of a data set.
package kd.bos.algo;

public enum DataType {
    StringType("VARCHAR"), LongType("BIGINT"), IntegerType("INT"), BigDecimalType("DECIMAL(38,10)"),
    BooleanType("BOOLEAN"), DateType("TIMESTAMP"), TimestampType("TIMESTAMP");

    private final String sqlType;

    DataType(String sqlType) {
        this.sqlType = sqlType;
    }

    /** The H2 column type this data type is stored as. */
    public String getSqlType() {
        return sqlType;
    }
}
