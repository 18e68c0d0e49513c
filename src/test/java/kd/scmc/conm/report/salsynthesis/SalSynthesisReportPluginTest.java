/*
 * Checks the sales synthesis report form where it differs from the purchase one, reusing the
 * purchase test's helpers. A login as user 1 in org 3 precedes each test. Org 3 becomes the
 * default head_org, and the filter columns and sum keys take their sales captions. Pickers follow
 * sales orgs and customers. Queries pass customer ids, and row clicks and links use the sales
 * agreement and contract entities.
 */
package kd.scmc.conm.report.salsynthesis;

import static kd.scmc.conm.report.pursynthesis.PurSynthesisReportPluginTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.FormHost;
import kd.scmc.conm.report.HostDataTest;

/** Where the sales form differs from the purchase one. */
public class SalSynthesisReportPluginTest extends HostDataTest {
    private static final String FORM = "conm_salsynthesisrpt";

    @Before
    public void login() {
        // RequestContext holds its login statically, so this resets any login a previous test
        // made.
        RequestContext.login(1L, 3L);
    }

    @Test
    public void openTakesSalesOrgAndSalesContractCaptions() {
        FormHost form = open(FORM, null);
        assertEquals(3L, id(form, "head_org"));
        // This form has 12 filter columns, one more than the purchase form's 11.
        assertEquals("12 {fieldName=entryinvorg_c.number, fieldCaption=发货组织}", columns(form).size() + " " + columns(form).get(10));
        assertEquals("23 customer_c=客户", item(form, 5));   // prereceiptallamount is not a contract field
        RequestContext.login(1L, 2L);     // org 2 has no sales view: the first permitted org
        assertEquals(1L, id(open(FORM, null), "head_org"));
    }

    @Test
    public void pickersFollowSalesOrgsAndCustomers() {
        FormHost form = open(FORM, "conm");
        // Under app conm only orgs 1 and 3 are offered, and without a chosen org the customer
        // picker lists only 203.
        assertEquals("f7 head_org: [1, 3] / f7 hcustomer: [203]", f7(form, "head_org", "hcustomer"));
        set(form, "head_org", "1,3", "startdate", "2026-01-01", "enddate", "2026-12-31");
        assertEquals("f7 hcustomer: [201, 202, 203] / f7 hbillno: [9001, 9002] / tip: 请选择销售组。 / f7 hoperator: cancelled",
                f7(form, "hcustomer", "hbillno", "hoperator"));
        set(form, "hcustomer", "203", "hvalidstatus", "");
        assertEquals("f7 hbillno: [9002] / f7 hoperatorgroup: [702]", f7(form, "hbillno", "hoperatorgroup"));
        set(form, "head_org", "1");
        // Narrowing the org from 1,3 to 1 clears customer 203.
        assertNull(id(form, "hcustomer"));
        set(form, "head_org", null);
        assertEquals("tip: 请选择销售组织。 / f7 hcustomer: cancelled", f7(form, "hcustomer"));
    }

    @Test
    public void queryAndRowClickUseSalesEntities() {
        FormHost form = open(FORM, null);
        set(form, "head_org", "1", "showsumrow", true, "hcustomer", "201");
        // The sum keys end with the sales receipt amounts instead of the purchase payments.
        assertTrue(form.getModel().getValue("sumkeycols").toString().endsWith(",prereceiptallamount_c,receiptallamount_c"));
        assertEquals("[201]", form.query().getCustomParam().get("customer").toString());
        form.rowClick(0);
        assertEquals("SSA-002 SSA-001 | SEA-001", agreements(form));
        shown(form);
        form.link("supagrtentry", "supagrtbillno", 0);
        form.link("endagrtentry", "endagrtbillno", 0);
        form.link("reportlistap", "billno_c", 2);
        assertEquals("showForm: conm_salsupagrt pk=8202 status=VIEW / showForm: conm_salendagrt pk=8301 status=VIEW / "
                + "showForm: conm_salcontract pk=9002 status=VIEW", shown(form));
    }
}
