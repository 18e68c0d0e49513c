/*
 * Tests ConmAmountCalcFunction, which adds an amount and a converted amount to each row from
 * quantity, price, tax, discount and exchange rate. The amount is rounded to the settlement
 * currency's precision and the converted amount to the currency's. currencies and dataSet are
 * shared helpers that other function tests reuse, and assertDecimal compares values while ignoring
 * scale.
 */
package kd.scmc.conm.report.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Prop;

public class ConmAmountCalcFunctionTest {

    /** Currency 1 keeps two decimals, currency 2 none. */
    static Map<Object, DynamicObject> currencies() {
        DynamicObjectType type = new DynamicObjectType("bd_currency");
        type.getProperties().add(Prop.of("id", "long", null, null, null));
        type.getProperties().add(Prop.of("amtprecision", "integer", null, null, null));
        Map<Object, DynamicObject> currencyMap = new HashMap<>();
        for (long id = 1; id <= 2; id++) {
            DynamicObject currency = new DynamicObject(type);
            currency.set("id", id);
            currency.set("amtprecision", id == 1 ? 2 : 0);
            currencyMap.put(id, currency);
        }
        return currencyMap;
    }

    /**
     * Builds an in-memory data set with the given columns, one row per array in the given order.
     */
    static DataSet dataSet(Field[] fields, Object[]... rows) {
        RowMeta meta = new RowMeta(fields);
        kd.bos.algo.DataSetBuilder builder = Algo.create("test").createDataSetBuilder(meta);
        Arrays.stream(rows).forEach(builder::append);
        return builder.build();
    }

    /**
     * Strips trailing zeros on both sides so 23 and 23.00 compare equal; actual must be a
     * BigDecimal.
     */
    static void assertDecimal(String expected, Object actual) {
        assertEquals(new BigDecimal(expected).stripTrailingZeros(), ((BigDecimal) actual).stripTrailingZeros());
    }

    /** qty, istax, priceandtax, price, taxrate, discount type, discount rate, exchange rate, currencies. */
    private static Row calc(String qty, boolean isTax, String priceAndTax, String price, String taxRate,
            String discountType, String discountRate, String exchangeRate, long settleCurrency, long currency) {
        // The ten input columns, in the order the value arguments are passed.
        Field[] fields = { new Field("orderqty", DataType.BigDecimalType), new Field("orderistax", DataType.BooleanType),
                new Field("orderpriceandtax", DataType.BigDecimalType), new Field("orderprice", DataType.BigDecimalType),
                new Field("ordertaxrate", DataType.BigDecimalType), new Field("orderdiscountType", DataType.StringType),
                new Field("orderdiscountrate", DataType.BigDecimalType),
                new Field("orderexchangerate", DataType.BigDecimalType),
                new Field("ordersettlecurrency", DataType.LongType), new Field("ordercurrency", DataType.LongType) };
        DataSet dataSet = dataSet(fields, new Object[] { new BigDecimal(qty), isTax, decimal(priceAndTax),
                decimal(price), decimal(taxRate), discountType, decimal(discountRate), decimal(exchangeRate),
                settleCurrency, currency });
        // orderqty is the quantity source; orderamount and ordercuramount are the names of the two
        // new columns.
        DataSet result = dataSet.map(new ConmAmountCalcFunction(dataSet.getRowMeta(), new String[] { "orderqty" },
                new String[] { "orderamount" }, new String[] { "ordercuramount" }, currencies()));
        String[] names = result.getRowMeta().getFieldNames();
        // The new columns come after the ten inputs, at indexes 10 and 11.
        assertArrayEquals(new String[] { "orderamount", "ordercuramount" }, Arrays.copyOfRange(names, 10, 12));
        return result.iterator().next();
    }

    private static BigDecimal decimal(String value) {
        return value == null ? null : new BigDecimal(value);
    }

    @Test
    public void amountByPriceAndTaxRoundedToCurrencies() {
        // 3 x 10.005 = 30.015 -> 30.02 (two decimals); x 6.5 = 195.13 -> 195 (no decimals)
        Row taxIncluded = calc("3", true, "10.005", "99", "99", null, null, "6.5", 1, 2);
        assertDecimal("30.02", taxIncluded.get("orderamount"));
        assertDecimal("195", taxIncluded.get("ordercuramount"));
        // 2 x 10 x 1.13 = 22.6 -> 23 (no decimals); no exchange rate keeps it
        Row withoutTax = calc("2", false, "99", "10", "13", null, null, null, 2, 1);
        assertDecimal("23", withoutTax.get("orderamount"));
        assertDecimal("23", withoutTax.get("ordercuramount"));
    }

    @Test
    public void discountByRateOrPerUnit() {
        // 4 x 25 = 100 less 10 % = 90; less 2 per unit = 92
        assertDecimal("90", calc("4", true, "25", null, null, "A", "10", "1", 1, 1).get("orderamount"));
        // Type A takes the rate as a percentage of the amount, type B as an amount off each unit:
        // 4 x (25 - 2).
        assertDecimal("92", calc("4", true, "25", null, null, "B", "2", "1", 1, 1).get("orderamount"));
    }
}
