/*
 * Tests the formula parameter form opened with a formula type and formula text: opening it refills
 * the org, material, operator and date fields from the formula. Confirming rebuilds the formula
 * from the fields, returns it and closes the form, and an end date before the start date gives
 * only a tip. Each test opens its own form through open, then checks field values through ids and
 * id or the recorded effects drained by takeNew.
 */
package kd.scmc.conm.report.bcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormHost;
import kd.scmc.conm.report.HostDataTest;

public class BcmFormulaFormTplPluginTest extends HostDataTest {

    /**
     * The only effect expected when the end date is earlier than the start date.
     */
    private static final String TIP = "tip: 结束日期必须大于开始日期，请重新选择。";

    /**
     * Passes the formula type and text as the "accttype" and "formula" open parameters, the two
     * values the form reads when it loads.
     */
    private static FormHost open(String accttype, String formula) {
        Map<String, Object> params = new HashMap<>();
        params.put("accttype", accttype);
        params.put("formula", formula);
        return FormHost.open("conm_purformulaparam", null, params);
    }

    /**
     * Reads a multi-valued base data field as the list of referenced ids, taken from each row's
     * "fbasedataid_id"; an empty field gives an empty list.
     */
    private static List<Long> ids(FormHost form, String field) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) form.getModel().getValue(field)) {
            ids.add(row.getLong("fbasedataid_id"));
        }
        return ids;
    }

    /**
     * Returns the primary key of a single base data field, or null when nothing is set.
     */
    private static Long id(FormHost form, String field) {
        DynamicObject value = (DynamicObject) form.getModel().getValue(field);
        return value == null ? null : (Long) value.getPkValue();
    }

    @Test
    public void openWithFormulaRefillsFields() {
        FormHost form = open("CONM_PURAMOUNT",
                "=CONM_PURAMOUNT(\"ORG-01,ORG-02\",\"MAT-001\",\"OP-01\",\"2026-01-01\",\"2026-12-31\")");
        // The two org numbers in the first argument, separated by a comma, become the ids 1 and 2
        // in that order.
        assertEquals(Arrays.asList(1L, 2L), ids(form, "org"));
        assertEquals(Long.valueOf(301L), id(form, "material"));
        // operators 801 and 802 share OP-01: the first id alone
        assertEquals(Collections.singletonList(801L), ids(form, "operator"));
        assertEquals("2026-01-01", String.format("%tF", form.getModel().getValue("begindate")));
        assertEquals("2026-12-31", String.format("%tF", form.getModel().getValue("enddate")));
    }

    @Test
    public void fieldsStayEmptyWithoutFormulaNumberOrMatch() {
        // With no formula type, no field is refilled, although the formula text would match.
        FormHost form = open(null, "=CONM_PURAMOUNT(\"ORG-01\",\"MAT-001\",\"OP-01\",\"2026-01-01\",\"2026-12-31\")");
        assertEquals(Collections.emptyList(), ids(form, "org"));
        assertNull(id(form, "material"));
        assertNull(form.getModel().getValue("begindate"));

        // Numbers with no match are skipped, so only OP-02 becomes operator 803, and empty date
        // strings leave the dates null.
        form = open("CONM_PURAMOUNT", "=CONM_PURAMOUNT(\"ORG-09\",\"MAT-999\",\"OP-02,OP-09\",\"\",\"\")");
        assertEquals(Collections.emptyList(), ids(form, "org"));
        assertNull(id(form, "material"));
        assertEquals(Collections.singletonList(803L), ids(form, "operator"));
        assertNull(form.getModel().getValue("begindate"));
    }

    @Test
    public void confirmReturnsFormulaAndCloses() {
        String formula = "=CONM_PURAMOUNT(\"ORG-01,ORG-02\",\"MAT-001\",\"OP-01\",\"2026-01-01\",\"2026-12-31\")";
        FormHost form = open("CONM_PURAMOUNT", formula);
        form.click("btn_confirm");
        // The rebuilt text equals the text the form was opened with, so reading a formula and
        // writing it back round-trips.
        assertEquals(Arrays.asList("returnData: " + formula, "close"), form.takeNew());

        // empty fields give "", equal dates pass
        form = open("CONM_PURAMOUNT", null);
        form.set("begindate", "2026-06-01");
        form.set("enddate", "2026-06-01");
        form.click("btn_confirm");
        assertEquals(Arrays.asList("returnData: =CONM_PURAMOUNT(\"\",\"\",\"\",\"2026-06-01\",\"2026-06-01\")", "close"),
                form.takeNew());

        // a parameter the form has no field for (customer) gives ""
        form = open("CONM_SALAMOUNT", null);
        form.set("enddate", "2026-06-01");
        form.click("btn_confirm");
        // The sales formula has six parameters, so five empty strings come before the only date
        // that was set.
        assertEquals(Arrays.asList("returnData: =CONM_SALAMOUNT(\"\",\"\",\"\",\"\",\"\",\"2026-06-01\")", "close"),
                form.takeNew());
    }

    @Test
    public void endDateBeforeStartDateReturnsNothing() {
        FormHost form = open("CONM_PURAMOUNT", null);
        form.set("begindate", "2026-06-01");
        form.set("enddate", "2026-05-31");
        form.click("btn_confirm");
        // No returnData and no close: the check stops the confirm before anything is returned.
        assertEquals(Collections.singletonList(TIP), form.takeNew());
    }
}
