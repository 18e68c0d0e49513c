/*
 * Tests ConmExecuteCalcFunction, which converts a base quantity into the contract unit and an
 * amount into the settlement currency. The quantity uses the ratio qty to baseqty, or numerator
 * over denominator when baseqty is zero, and the amount is divided by the exchange rate and
 * rounded to the settlement currency's precision. With target columns the results go there;
 * without them the sources are overwritten, and the column count stays the same either way.
 */
package kd.scmc.conm.report.functions;

import static kd.scmc.conm.report.functions.ConmAmountCalcFunctionTest.assertDecimal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;

public class ConmExecuteCalcFunctionTest {

    /**
     * Ten columns: the contract ratio, the unit conversion, the exchange rate and currency, then
     * the source and target columns.
     */
    private static final Field[] FIELDS = { new Field("qty", DataType.BigDecimalType),
            new Field("baseqty", DataType.BigDecimalType), new Field("numerator", DataType.IntegerType),
            new Field("denominator", DataType.IntegerType), new Field("exchangerate", DataType.BigDecimalType),
            new Field("settlecurrency", DataType.LongType), new Field("orderbaseqty", DataType.BigDecimalType),
            new Field("ordercuramount", DataType.BigDecimalType), new Field("orderqty", DataType.BigDecimalType),
            new Field("orderamount", DataType.BigDecimalType) };

    /**
     * Values follow the order of FIELDS; withTargets false passes null target names, so results
     * are written back into orderbaseqty and ordercuramount.
     */
    private static Row calc(boolean withTargets, Object... values) {
        DataSet dataSet = ConmAmountCalcFunctionTest.dataSet(FIELDS, values);
        String[] qtyTargets = withTargets ? new String[] { "orderqty" } : null;
        String[] amountTargets = withTargets ? new String[] { "orderamount" } : null;
        DataSet result = dataSet.map(new ConmExecuteCalcFunction(dataSet.getRowMeta(), new String[] { "orderbaseqty" },
                new String[] { "ordercuramount" }, qtyTargets, amountTargets, ConmAmountCalcFunctionTest.currencies()));
        assertEquals(FIELDS.length, result.getRowMeta().getFieldCount());
        return result.iterator().next();
    }

    private static BigDecimal d(String value) {
        return new BigDecimal(value);
    }

    @Test
    public void qtyByContractRatioOrUnitConversion() {
        // contract 6 pieces for 3 base units: 5 base units are 10 pieces
        Row byContract = calc(true, d("6"), d("3"), 7, 9, null, 1L, d("5"), null, d("1"), d("1"));
        assertDecimal("10", byContract.get("orderqty"));
        assertDecimal("5", byContract.get("orderbaseqty"));
        assertNull(byContract.get("orderamount"));
        // baseqty 0: 5 x 2 / 3
        assertDecimal("3.3333333333", calc(true, d("6"), d("0"), 2, 3, null, 1L, d("5"), null, null, null)
                .get("orderqty"));
        // no conversion found: 1/1
        assertDecimal("5", calc(true, d("6"), d("0"), null, null, null, 1L, d("5"), null, null, null)
                .get("orderqty"));
    }

    @Test
    public void amountByExchangeRateAndPrecision() {
        // 100 / 3 = 33.33 (two decimals) in the target
        Row withTargets = calc(true, d("1"), d("1"), 1, 1, d("3"), 1L, d("1"), d("100"), null, null);
        assertDecimal("33.33", withTargets.get("orderamount"));
        assertDecimal("100", withTargets.get("ordercuramount"));
        // no targets: back into the sources; 100 / 3 = 33 (no decimals)
        Row noTargets = calc(false, d("2"), d("1"), 1, 1, d("3"), 2L, d("4"), d("100"), null, null);
        assertDecimal("33", noTargets.get("ordercuramount"));
        assertDecimal("8", noTargets.get("orderbaseqty"));
        assertNull(noTargets.get("orderamount"));
        // exchange rate 0 leaves the amount as it is; a null quantity stays null
        Row noRate = calc(false, d("1"), d("1"), 1, 1, d("0"), 1L, null, d("100"), null, null);
        assertDecimal("100", noRate.get("ordercuramount"));
        assertNull(noRate.get("orderbaseqty"));
    }
}
