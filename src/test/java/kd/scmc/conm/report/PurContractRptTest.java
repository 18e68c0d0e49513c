/*
 * Drives the purchase contract report forms through FormHost on the sample host data and checks
 * default orgs and dates, queries, pickers, field clearing and the bill-number link. Each test
 * opens fresh forms; queried sets the date range to the whole sample year and requires a non-null
 * query, and cells flattens the result rows into pipe-joined strings of chosen columns so whole
 * tables compare in one assert. takeNew drains what the form showed, so each assert on it sees
 * only messages since the previous call.
 */
package kd.scmc.conm.report;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormHost;

public class PurContractRptTest extends HostDataTest {

    private static FormHost open(String formId, String appId) {
        return FormHost.open(formId, appId, new HashMap<>());
    }

    /**
     * The org field's primary key, or null when no org is set.
     */
    private static Object org(FormHost form) {
        DynamicObject org = (DynamicObject) form.getModel().getValue("orgfield");
        return org == null ? null : org.getPkValue();
    }

    /** Org 1, 2026. */
    private static FormHost queried(String formId) {
        FormHost form = open(formId, null);
        form.set("startdate", "2026-01-01");
        form.set("enddate", "2026-12-31");
        assertNotNull(form.query());
        return form;
    }

    private static List<String> cells(FormHost form, String columns) {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> row : form.rows()) {
            StringJoiner line = new StringJoiner("|");
            for (String column : columns.split(",")) {
                Object value = row.get(column);
                // Empty cells become empty strings and decimals lose trailing zeros, so 610.20
                // compares as 610.2.
                line.add(value == null ? "" : value instanceof BigDecimal
                        ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString());
            }
            lines.add(line.toString());
        }
        return lines;
    }

    @Test
    public void openDefaultsOrgAndDates() {
        // User 1 at org 2 gets org 2 as the report org, and start and end dates both default to
        // today.
        RequestContext.login(1L, 2L);
        FormHost form = open("conm_purcontractrpt", null);
        assertEquals(2L, org(form));
        Date start = (Date) form.getModel().getValue("startdate");
        assertEquals(start, form.getModel().getValue("enddate"));
        assertEquals(String.format("%tF", new Date()), String.format("%tF", start));
        // At org 3 the same user gets org 1.
        RequestContext.login(1L, 3L);
        assertEquals(1L, org(open("conm_purcontractrpt", null)));
        // user 3 has sale orgs 1 and 3 only: pcm falls back to them
        RequestContext.login(3L, 3L);
        // Under pcm the current org 3 is kept; under conm no org is set.
        assertEquals(3L, org(open("conm_purcontractrpt", "pcm")));
        assertNull(org(open("conm_purcontractrpt", "conm")));
        RequestContext.login(3L, 2L);
        // At org 2, which user 3 lacks, the execute detail report under pcm takes org 1.
        assertEquals(1L, org(open("conm_purexecutedetailrpt", "pcm")));
    }

    @Test
    public void queryNeedsOrgThenSummaryRowPerContractEntry() {
        FormHost form = open("conm_purcontractrpt", null);
        form.set("orgfield", null);
        // Without an org, query returns null and shows one tip instead of rows.
        assertNull(form.query());
        assertEquals(asList("tip: 请选择采购组织。"), form.takeNew());
        // 10011: baseqty 0, units 1/10, finap 0 gives payable; PC-002: JPY, precision 0; PC-003: no order
        assertEquals(asList("PC-003|10031||||||||||||",
                "PC-002|10021|1|1000|10333|0|0|0|0|0|0|0|0|0",
                "PC-001|10011|10|100|1017|6|60|610.2|1|10|101.7|6|60|610.2",
                "PC-001|10012|300|300|2617.6|200|200|1717.6|5|5|45|300|300|2712"),
                cells(queried("conm_purcontractrpt"), "billno,entryid,orderqty,orderbaseqty,orderamount,invqty,invbaseqty,"
                        + "invamount,returnqty,returnbaseqty,returnamount,finapqty,finapbaseqty,finapamount"));
    }

    @Test
    public void detailChainsMergedConvertedAndSorted() {
        // One line per execution chain per contract, contracts in descending bill number; a
        // contract with no executions keeps one empty line, and returns carry negative quantities
        // and amounts.
        assertEquals(asList("PC-003||||||||||||",
                "PC-002|PO-003|1|10333|||||||||",
                "PC-001||||||||||AP-005|300|2712",
                "PC-001|PO-001|10|1017|IN-001|6|610.2||||AP-001|5|508.5",
                "PC-001|PO-001|10|1017|IN-001|6|610.2||||AP-002|1|101.7",
                "PC-001|PO-001|10|1017|IN-001|6|610.2|RT-001|-1|-101.7|||",
                "PC-001|PO-001|200|1717.6|IN-002|200|1717.6||||AP-003|200|0",
                "PC-001|PO-002|100|900|||||||AP-004|100|900",
                "PC-001|PO-002|100|900||||RT-002|-5|-45|||"),
                cells(queried("conm_purexecutedetailrpt"), "billno,orderbillno,orderbaseqty,orderamount,in_billno,invbaseqty,"
                        + "invamount,return_billno,returnbaseqty,returnamount,finap_billno,finapbaseqty,finapamount"));
    }

    @Test
    public void pickersNeedOrgAndFollowTheFilters() {
        FormHost form = open("conm_purcontractrpt", null);
        form.set("orgfield", null);
        form.f7("billnoid");
        form.f7("supplierfield");
        // With no org each picker only shows the tip and its lookup is cancelled.
        assertEquals(asList("tip: 请选择采购组织。", "f7 billnoid: cancelled", "tip: 请选择采购组织。",
                "f7 supplierfield: cancelled"), form.takeNew());
        form.set("orgfield", 1L);
        form.set("startdate", "2026-03-01");
        form.set("enddate", "2026-05-31");
        // In this date range the contract picker offers 1001 to 1003; contract type 601 narrows it
        // to 1001 and 1003, and after clearing the type, supplier 102 narrows it to 1002.
        form.f7("billnoid");
        form.set("typeid", 601L);
        form.f7("billnoid");
        form.set("typeid", null);
        form.set("supplierfield", new Object[]{102L});
        form.f7("billnoid");
        assertEquals(asList("f7 billnoid: [1001, 1002, 1003]", "f7 billnoid: [1001, 1003]", "f7 billnoid: [1002]"),
                form.takeNew());
    }

    @Test
    public void orgClearsSuppliersAndContractTypeClearsContract() {
        FormHost form = open("conm_purcontractrpt", null);
        form.set("typeid", 601L);
        form.set("supplierfield", "101");
        form.set("billnoid", 1001L);
        form.set("orgfield", 1L);
        // Org 1 is already the form's org, so setting it clears nothing; a new contract type
        // clears the contract only, and a new org clears both contract and suppliers.
        assertEquals("false false", cleared(form));
        form.set("typeid", 602L);
        assertEquals("true false", cleared(form));
        form.set("billnoid", 1001L);
        form.set("orgfield", 2L);
        assertEquals("true true", cleared(form));
    }

    private static String cleared(FormHost form) {
        // Prints whether the contract is empty and whether the supplier list is empty, e.g. "true
        // false".
        return (form.getModel().getValue("billnoid") == null) + " "
                + ((DynamicObjectCollection) form.getModel().getValue("supplierfield")).isEmpty();
    }

    @Test
    public void billnoLinkOpensContract() {
        FormHost form = queried("conm_purcontractrpt");
        // Discards what the query recorded, so the assert sees only the links' output.
        form.takeNew();
        // Only the billno link opens a form; row index 2 is the first PC-001 entry, so contract
        // 1001 opens for editing in a new tab.
        form.link("reportlistap", "billname", 0);
        form.link("reportlistap", "billno", 2);
        assertEquals(asList("showForm: conm_purcontract pk=1001 status=EDIT showType=MainNewTabPage filters=[] filter=null"),
                form.takeNew());
    }
}
