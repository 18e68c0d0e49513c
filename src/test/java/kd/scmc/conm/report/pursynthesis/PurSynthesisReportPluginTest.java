/*
 * Drives the purchase synthesis report form through the FormHost test host. Each FormHost queues
 * view commands, and takeNew drains them, so every shown() call reports only what happened since
 * the previous call. Several tests call shown() just to discard output. The public static helpers
 * open the form, set field pairs, open pickers, read ids, entries, filter columns and sum-key
 * items. The sales test reuses them via static import. The tests cover defaults on open, picker
 * filtering, dependent-field clearing, query parameters, and the agreement tab with its links.
 */
package kd.scmc.conm.report.pursynthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.host.FormHost;
import kd.bos.report.ReportList;
import kd.scmc.conm.report.HostDataTest;

public class PurSynthesisReportPluginTest extends HostDataTest {
    private static final String FORM = "conm_pursynthesisrpt";

    public static FormHost open(String formId, String appId) {
        FormHost form = FormHost.open(formId, appId, new HashMap<>());
        // Drains the lines produced while opening, so the first shown() in a test sees only later
        // output.
        form.takeNew();
        return form;
    }

    public static void set(FormHost form, Object... pairs) {
        // Arguments alternate name, value. An odd count throws at pairs[i + 1] on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            form.set((String) pairs[i], pairs[i + 1]);
        }
    }

    /** The view's new lines; forms shown in a new tab without list filters in short. */
    public static String shown(FormHost form) {
        return String.join(" / ", form.takeNew()).replace(" showType=MainNewTabPage filters=[] filter=null", "");
    }

    public static String f7(FormHost form, String... fields) {
        for (String field : fields) {
            // Pickers open one per field in the given order, and their outputs come back joined in
            // that order.
            form.f7(field);
        }
        return shown(form);
    }

    public static Object id(FormHost form, String field) {
        DynamicObjectCollection rows = (DynamicObjectCollection) form.getModel().getValue(field);
        // Reads column 2 of the first row only, or null when nothing is chosen. For a
        // multi-basedata value that column is the chosen object's id.
        return rows.isEmpty() ? null : rows.get(0).get(2);
    }

    public static String agreements(FormHost form) {
        // Joins each entry's bill numbers with spaces and the two entries with " | ", so two empty
        // entries give " | ".
        return Stream.of("supagrt", "endagrt").map(entry -> form.getModel().getEntryEntity(entry + "entry").stream()
                .map(row -> row.getString(entry + "billno")).collect(Collectors.joining(" "))).collect(Collectors.joining(" | "));
    }

    public static List<Map<String, Object>> columns(FormHost form) {
        return ((FilterGrid) form.getControl("commonfs")).getFilterColumns();
    }

    /** The count, then value=caption of one sum key item. */
    public static String item(FormHost form, int index) {
        List<ComboItem> items = ((ComboEdit) form.getControl("sumkeycols")).getComboItems();
        // For example "22 supplier_c=供应商" means 22 items, with item 5's value and caption.
        return items.size() + " " + items.get(index).getValue() + "=" + items.get(index).getCaption().getLocaleValue();
    }

    static String time(Object date) {
        // Formats both date and time from the same argument, e.g. "2026-12-31 23:59:59".
        return String.format("%tF %<tT", date);
    }

    @Test
    public void openSetsPermittedOrgTodayFilterColumnsAndSumKeys() {
        FormHost form = open(FORM, null);
        // Expects both dates set to today and head_org holding org 1.
        assertEquals(String.format("%tF %<tF 1", new Date()), String.format("%tF %tF ", form.getModel().getValue("startdate"),
                form.getModel().getValue("enddate")) + id(form, "head_org"));
        List<Map<String, Object>> columns = columns(form);   // of the 18, mapped from the contract and not removed
        assertEquals("11 {fieldName=billtype_c.number, fieldCaption=单据类型} {fieldName=rowclosestatus_c, fieldCaption=行关闭状态}",
                columns.size() + " " + columns.get(0) + " " + columns.get(10));
        assertEquals("22 supplier_c=供应商", item(form, 5));   // paidpreallamount is not a contract field
        RequestContext.login(2L, 1L);     // no permitted org
        assertNull(id(open(FORM, null), "head_org"));
    }

    @Test
    public void pickersNeedOrgAndFollowItsBaseData() {
        FormHost form = open(FORM, null);
        assertEquals("f7 head_org: [1, 2]", f7(form, "head_org"));
        // Opening under app conm lists org 3 as well as 1 and 2.
        assertEquals("f7 head_org: [1, 2, 3]", f7(open(FORM, "conm"), "head_org"));
        // With no operator group chosen, the operator picker shows a tip and is cancelled.
        assertEquals("tip: 请选择采购组。 / f7 hoperator: cancelled", f7(form, "hoperator"));
        set(form, "head_org", "1,2");
        assertEquals("f7 hsupplier: [101, 102, 103] / f7 hmaterial: [311, 312, 313] / f7 hproject: [901, 902]",
                f7(form, "hsupplier", "hmaterial", "hproject"));
        set(form, "head_org", "2");
        assertEquals("f7 hsupplier: [103] / f7 hoperatorgroup: [703]", f7(form, "hsupplier", "hoperatorgroup"));
        set(form, "hoperatorgroup", "703");
        assertEquals("f7 hoperator: [804]", f7(form, "hoperator"));
        set(form, "head_org", null);
        assertEquals("tip: 请选择采购组织。 / f7 hsupplier: cancelled", f7(form, "hsupplier"));
        set(form, "head_org", "1", "startdate", Timestamp.valueOf("2026-04-15 12:00:00"), "enddate", "2026-04-15");
        assertEquals("f7 hbillno: [1002] / f7 hoperatorgroup: [701]", f7(form, "hbillno", "hoperatorgroup"));
        set(form, "startdate", "2026-01-01", "enddate", "2026-12-31", "htype", "601");
        assertEquals("f7 hbillno: [1001, 1003]", f7(form, "hbillno"));
        set(form, "hvalidstatus", ",A,");
        assertEquals("f7 hbillno: [1003]", f7(form, "hbillno"));
        set(form, "hvalidstatus", "");     // none chosen
        assertEquals("f7 hbillno: [1001, 1003]", f7(form, "hbillno"));
        set(form, "hvalidstatus", null, "hsupplier", "102");
        // Supplier 102 together with type 601 leaves no bill.
        assertEquals("f7 hbillno: []", f7(form, "hbillno"));
    }

    @Test
    public void sumRowSetsKeysAndOrgOrGroupClearsDependents() {
        FormHost form = open(FORM, null);
        set(form, "showsumrow", true);
        // Turning the sum row on fills sumkeycols with this fixed list, and turning it off clears
        // it.
        assertEquals("biztime_c,billno_c,settlecurrency_c,totalamount_c,totaltaxamount_c,totalallamount_c,"
                + "paidpreallamount_c,paidallamount_c", form.getModel().getValue("sumkeycols"));
        set(form, "showsumrow", false);
        assertNull(form.getModel().getValue("sumkeycols"));
        set(form, "hsupplier", 101, "hbillno", 1001, "hdept", 1101, "hoperatorgroup", 701, "hoperator", 801,
                "hmaterial", 311, "hproject", 901, "htype", 601, "hoperatorgroup", "701,703");
        // Changing the operator group clears the operator chosen under it.
        assertNull(id(form, "hoperator"));
        set(form, "hoperator", 801, "head_org", "1");   // no real change
        assertEquals(801L, id(form, "hoperator"));
        set(form, "head_org", "2");
        for (String field : new String[]{"hsupplier", "hbillno", "hdept", "hoperatorgroup", "hoperator", "hmaterial", "hproject"}) {
            assertNull(field, id(form, field));
        }
        assertEquals(601L, id(form, "htype"));
    }

    @Test
    public void queryNeedsOrgAndDatesThenPassesParams() {
        FormHost form = open(FORM, null);
        set(form, "startdate", null);
        // A missing required date stops the query with a tip instead of a result.
        assertNull(form.query());
        assertEquals("tip: 请填写必填项。", shown(form));
        set(form, "startdate", "2026-01-01", "head_org", "1", "enddate", "2026-12-31", "hsupplier", "101", "hmaterial", "312", "hvalidstatus", ",A,B,");
        shown(form);
        Map<String, Object> custom = form.query().getCustomParam();
        assertEquals(form.getModel().getValue("head_org"), custom.get("org"));
        // The dates are widened to the start and the end of their days.
        assertEquals("2026-01-01 00:00:00 2026-12-31 23:59:59", time(custom.get("startdate")) + " " + time(custom.get("enddate")));
        assertEquals("[101] [302] [] A,B", custom.get("supplier") + " " + custom.get("material") + " "   // master ids
                + custom.get("billno") + " " + String.join(",", (String[]) custom.get("validstatus")));
        // The query returns five rows and hides the agreement tab.
        assertEquals("5 visible false: tabap", form.rows().size() + " " + shown(form));
    }

    @Test
    public void rowClickLoadsSortedAgreementsAndLinksOpenThem() {
        FormHost form = open(FORM, null);
        form.query();
        shown(form);
        form.rowClick(0);
        assertEquals("updateView: supagrtentry / updateView: endagrtentry / visible true: tabap", shown(form));
        // Supplementary agreements come back in descending bill-number order.
        assertEquals("PSA-003 PSA-002 PSA-001 | PEA-001", agreements(form));
        form.link("supagrtentry", "supagrtbillno", 1);
        form.link("endagrtentry", "endagrtbillno", 0);
        form.link("reportlistap", "billno_c", 2);
        assertEquals("showForm: conm_pursupagrt pk=8002 status=VIEW / showForm: conm_purendagrt pk=8101 status=VIEW / "
                + "showForm: conm_purcontract pk=1002 status=VIEW", shown(form));
        ((ReportList) form.getControl("reportlistap")).getReportModel().getRowData(3).set("billno_c", "PC-999");
        form.link("reportlistap", "billno_c", 3);
        assertEquals("tip: 数据不存在或已被删除。", shown(form));
        form.rowClick(4);                 // PC-004 has none: the earlier rows go
        assertEquals(" | ", agreements(form));
        form.rowClick(0);
        shown(form);
        form.rowClick(-1);
        // A row click with no row hides the tab and also empties both entries.
        assertEquals("visible false: tabap | ", shown(form) + agreements(form));
        form.rowClick(0);
        form.query();                     // a new result empties them too
        assertEquals(" | ", agreements(form));
    }
}
