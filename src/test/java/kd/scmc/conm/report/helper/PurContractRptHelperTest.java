/*
 * Tests PurContractRptHelper. getFilters builds a query filter only for each filter item that is
 * set, checked by querying contract ids with those filters. getMUConv gives each contract entry
 * the conversion from the material's base unit to the entry unit, or 1/1 when none exists.
 */
package kd.scmc.conm.report.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.host.Entities;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.conm.report.HostDataTest;

public class PurContractRptHelperTest extends HostDataTest {

    /**
     * Runs the helper's filters against the contract entity and returns the matching ids; -1 sets
     * no row limit.
     */
    private static List<Object> contracts(FilterInfo info) {
        return QueryServiceHelper.queryPrimaryKeys("conm_purcontract",
                PurContractRptHelper.getFilters(info).toArray(new QFilter[0]), "id", -1);
    }

    @Test
    public void getFiltersEachOnlyWhenSet() {
        FilterInfo info = new FilterInfo();
        info.addFilterItem("orgfield", Entities.loadById("bd_org", 1L));
        // Org 1 alone matches its three contracts.
        assertEquals(asList(1001L, 1002L, 1003L), contracts(info));
        // the dates widen to the whole day
        info.addFilterItem("startdate", Timestamp.valueOf("2026-04-15 15:00:00"));
        // A start at 15:00 still keeps contracts dated earlier that day.
        assertEquals(asList(1002L, 1003L), contracts(info));
        info.addFilterItem("enddate", Timestamp.valueOf("2026-04-15 08:00:00"));
        // An end at 08:00 still keeps 1002, dated later that same day.
        assertEquals(asList(1002L), contracts(info));
        // Setting an item to null removes its filter again.
        info.addFilterItem("startdate", null);
        info.addFilterItem("enddate", null);
        DynamicObject supplier = Entities.loadById("bd_supplier", 101L);
        DynamicObjectCollection suppliers = new DynamicObjectCollection(supplier.getDataEntityType());
        info.addFilterItem("supplierfield", suppliers);
        // An empty supplier collection matches no contract.
        assertEquals(asList(), contracts(info));
        suppliers.add(supplier);
        assertEquals(asList(1001L, 1003L), contracts(info));
        info.addFilterItem("supplierfield", null);
        info.addFilterItem("typeid", Entities.loadById("conm_type", 602L));
        assertEquals(asList(1002L), contracts(info));
        info.addFilterItem("typeid", null);
        info.addFilterItem("billnoid", Entities.loadById("conm_purcontract", 1003L));
        assertEquals(asList(1003L), contracts(info));
    }

    @Test
    public void getMUConvFromBaseUnitToEntryUnitElseOneToOne() {
        // Entry 10011 converts from base unit 401 to unit 402; 10012 goes the other way; 10031 has
        // no material.
        DataSet contracts = PushConditionRptHelperTest.dataSet(new Field[]{new Field("id", DataType.LongType),
                new Field("entryId", DataType.LongType), new Field("material", DataType.LongType),
                new Field("unit", DataType.LongType), new Field("baseunit", DataType.LongType)},
                new Object[]{1001L, 10011L, 301L, 402L, 401L}, new Object[]{1001L, 10012L, 301L, 401L, 402L},
                new Object[]{1003L, 10031L, null, 402L, 401L});
        // Only 10011 finds a conversion, 1/10; the other two fall back to 1/1.
        assertEquals(asList("10011: 1/10", "10012: 1/1", "10031: 1/1"), convs(contracts));
        // the same names from the contract entity through getMUConvField
        assertEquals(asList("10011: 1/10", "10012: 1/1"), convs(QueryServiceHelper.queryDataSet("test", "conm_purcontract",
                PurContractRptHelper.getMUConvField(), new QFilter("id", "=", 1001L).toArray(), "billentry.id")));
    }

    private static List<String> convs(DataSet contracts) {
        List<String> convs = new ArrayList<>();
        for (Row row : PurContractRptHelper.getMUConv(contracts)) {
            // Formats each result row as entry id, numerator and denominator.
            convs.add(row.get("entryid") + ": " + row.get("numerator") + "/" + row.get("denominator"));
        }
        return convs;
    }
}
