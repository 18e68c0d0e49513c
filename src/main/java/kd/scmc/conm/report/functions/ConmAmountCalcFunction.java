/*
 * Extends each order row with computed amounts: the constructor builds the result RowMeta as the
 * source columns, then one amount column per quantity field, then one local amount column per
 * quantity field, and map fills them from the row's price, tax, discount and exchange-rate fields.
 * Missing numeric fields count as zero. Currency precisions come from a map of currency objects
 * keyed by id, and getAmtPrecision and round are shared with ConmExecuteCalcFunction. Amount
 * columns are paired by position with qtyFields, so amountFields and curAmountFields need at least
 * as many entries as qtyFields.
 */
package kd.scmc.conm.report.functions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Adds to each order row, for every quantity field, its amount at the order's tax-included price
 * less the discount, in the settlement currency, and that amount in the local currency. The amount
 * columns come after the row's own, then the local amount columns.
 */
public class ConmAmountCalcFunction extends MapFunction {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private final RowMeta resultMeta;
    private final int srcFieldCount;
    private final String[] qtyFields;
    private final String[] amountFields;
    private final Map<Object, DynamicObject> currencyMap;

    public ConmAmountCalcFunction(RowMeta meta, String[] qtyFields, String[] amountFields, String[] curAmountFields,
            Map<Object, DynamicObject> currencyMap) {
        this.srcFieldCount = meta.getFieldCount();
        this.qtyFields = qtyFields;
        this.amountFields = amountFields;
        this.currencyMap = currencyMap;
        // With 10 source columns and 2 quantity fields, columns 10-11 hold the amounts and 12-13
        // the local amounts.
        Field[] fields = new Field[srcFieldCount + amountFields.length + curAmountFields.length];
        System.arraycopy(meta.getFields(), 0, fields, 0, srcFieldCount);
        for (int i = 0; i < amountFields.length; i++) {
            fields[srcFieldCount + i] = new Field(amountFields[i], DataType.BigDecimalType);
        }
        for (int i = 0; i < curAmountFields.length; i++) {
            fields[srcFieldCount + amountFields.length + i] = new Field(curAmountFields[i], DataType.BigDecimalType);
        }
        this.resultMeta = new RowMeta(fields);
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[resultMeta.getFieldCount()];
        for (int i = 0; i < srcFieldCount; i++) {
            values[i] = row.get(i);
        }
        BigDecimal priceAndTax;
        // With tax-included pricing the tax-included price is used as is; otherwise the net price
        // is grossed up by the tax rate in percent, e.g. 100 at 13 gives 113.
        if (Boolean.TRUE.equals(row.getBoolean("orderistax"))) {
            priceAndTax = nvl(row.getBigDecimal("orderpriceandtax"));
        } else {
            BigDecimal taxRate = nvl(row.getBigDecimal("ordertaxrate"));
            priceAndTax = nvl(row.getBigDecimal("orderprice")).multiply(BigDecimal.ONE.add(taxRate.divide(HUNDRED)));
        }
        String discountType = row.getString("orderdiscountType");
        BigDecimal discountRate = nvl(row.getBigDecimal("orderdiscountrate"));
        BigDecimal exchangeRate = row.getBigDecimal("orderexchangerate");
        Integer precision = getAmtPrecision(currencyMap, row.get("ordersettlecurrency"));
        Integer curPrecision = getAmtPrecision(currencyMap, row.get("ordercurrency"));
        for (int i = 0; i < qtyFields.length; i++) {
            BigDecimal qty = nvl(row.getBigDecimal(qtyFields[i]));
            BigDecimal amount = qty.multiply(priceAndTax);
            // Discount type A is a percentage of the amount (rate 10 on 1130 leaves 1017); B is a
            // fixed discount per unit multiplied by the quantity; any other type applies no
            // discount.
            if ("A".equals(discountType)) {
                amount = amount.subtract(amount.multiply(discountRate).divide(HUNDRED));
            } else if ("B".equals(discountType)) {
                amount = amount.subtract(discountRate.multiply(qty));
            }
            // The amount is rounded to the settlement currency's precision before conversion, so
            // the local amount is the rounded amount times the rate; an unknown currency leaves it
            // unrounded.
            amount = round(amount, precision);
            values[srcFieldCount + i] = amount;
            // Without an exchange rate the local amount equals the settlement amount, then is
            // rounded to the local currency's precision.
            BigDecimal curAmount = exchangeRate == null ? amount : amount.multiply(exchangeRate);
            values[srcFieldCount + amountFields.length + i] = round(curAmount, curPrecision);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultMeta;
    }

    /**
     * The amount precision of the currency with this id; null when the currency is unknown.
     */
    static Integer getAmtPrecision(Map<Object, DynamicObject> currencyMap, Object currencyId) {
        if (currencyId == null || currencyMap == null) {
            return null;
        }
        // Numeric ids are looked up as Long, so an Integer id from a row still finds a Long-keyed
        // currency entry.
        DynamicObject currency = currencyMap.get(currencyId instanceof Number ? ((Number) currencyId).longValue()
                : currencyId);
        return currency == null ? null : currency.getInt("amtprecision");
    }

    static BigDecimal round(BigDecimal value, Integer precision) {
        // HALF_UP: 2.345 at precision 2 gives 2.35; a null precision returns the value at its full
        // scale.
        return precision == null ? value : value.setScale(precision, RoundingMode.HALF_UP);
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
