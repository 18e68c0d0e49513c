/*
 * Rewrites quantity and amount columns of each row in place, keeping the source layout: base
 * quantities become contract-unit quantities and local amounts become settlement-currency amounts.
 * The conversion factor is chosen once per row, from the contract's qty and baseqty or else the
 * unit numerator and denominator, then applied to every listed base quantity field. Amounts are
 * divided by the row's exchange rate and rounded to the settlement currency precision found
 * through ConmAmountCalcFunction.getAmtPrecision. setValue writes each result into its target
 * column by name, converted to that column's Java type.
 */
package kd.scmc.conm.report.functions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Converts the executed base quantities into the contract's unit (contract qty/baseqty, or the
 * unit conversion numerator/denominator when baseqty is zero) and the local amounts into the
 * contract's currency (divided by its exchange rate, rounded to its precision). Results go to the
 * target fields, or back to the source fields when no targets are given.
 */
public class ConmExecuteCalcFunction extends MapFunction {

    /**
     * Scale of the quantity division, and of the amount division when the currency precision is
     * unknown.
     */
    private static final int DIVIDE_SCALE = 10;

    private final RowMeta meta;
    private final String[] baseQtyFields;
    private final String[] localAmountFields;
    private final String[] targetQtyFields;
    private final String[] targetAmountFields;
    private final Map<Object, DynamicObject> currencyMap;

    public ConmExecuteCalcFunction(RowMeta meta, String[] baseQtyFields, String[] localAmountFields,
            String[] targetQtyFields, String[] targetAmountFields, Map<Object, DynamicObject> currencyMap) {
        this.meta = meta;
        this.baseQtyFields = baseQtyFields;
        this.localAmountFields = localAmountFields;
        // Null target arrays make results overwrite the source columns; given arrays are paired
        // with the sources by position.
        this.targetQtyFields = targetQtyFields == null ? baseQtyFields : targetQtyFields;
        this.targetAmountFields = targetAmountFields == null ? localAmountFields : targetAmountFields;
        this.currencyMap = currencyMap;
    }

    @Override
    public Object[] map(Row row) {
        // Every column is copied first so that only the target columns change.
        Object[] values = new Object[meta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        BigDecimal conmBaseQty = row.getBigDecimal("baseqty");
        BigDecimal multiplier;
        BigDecimal divisor;
        // With contract qty 10 and baseqty 100, a base quantity of 60 becomes 60 × 10 / 100 = 6; a
        // missing or zero baseqty falls back to numerator/denominator, each defaulting to 1.
        if (conmBaseQty != null && conmBaseQty.signum() != 0) {
            multiplier = nvl(row.getBigDecimal("qty"));
            divisor = conmBaseQty;
        } else {
            BigDecimal numerator = row.getBigDecimal("numerator");
            BigDecimal denominator = row.getBigDecimal("denominator");
            multiplier = numerator == null ? BigDecimal.ONE : numerator;
            divisor = denominator == null ? BigDecimal.ONE : denominator;
        }
        BigDecimal exchangeRate = row.getBigDecimal("exchangerate");
        // A missing or zero rate counts as 1, so the amount division leaves the local amount's
        // value unchanged.
        if (exchangeRate == null || exchangeRate.signum() == 0) {
            exchangeRate = BigDecimal.ONE;
        }
        Integer precision = ConmAmountCalcFunction.getAmtPrecision(currencyMap, row.get("settlecurrency"));
        for (int i = 0; i < baseQtyFields.length; i++) {
            BigDecimal baseQty = row.getBigDecimal(baseQtyFields[i]);
            BigDecimal qty = baseQty == null ? null
                    : baseQty.multiply(multiplier).divide(divisor, DIVIDE_SCALE, RoundingMode.HALF_UP);
            setValue(values, targetQtyFields[i], qty);
        }
        for (int i = 0; i < localAmountFields.length; i++) {
            BigDecimal localAmount = row.getBigDecimal(localAmountFields[i]);
            BigDecimal amount = localAmount == null ? null
                    : localAmount.divide(exchangeRate, precision == null ? DIVIDE_SCALE : precision,
                            RoundingMode.HALF_UP);
            setValue(values, targetAmountFields[i], amount);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return meta;
    }

    /**
     * Writes the value with the Java type of the target column.
     */
    private void setValue(Object[] values, String field, BigDecimal value) {
        // The target column is found by name; Long and Integer columns get the value rounded
        // half-up to a whole number (2.5 becomes 3), other types keep the BigDecimal.
        int index = meta.getFieldIndex(field);
        DataType dataType = meta.getField(index).getDataType();
        if (value == null) {
            values[index] = null;
        } else if (dataType == DataType.LongType) {
            values[index] = value.setScale(0, RoundingMode.HALF_UP).longValue();
        } else if (dataType == DataType.IntegerType) {
            values[index] = value.setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            values[index] = value;
        }
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
