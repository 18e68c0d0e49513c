/*
 * Tests the performance tracking report's filter form. Opening it fills default dates and an org;
 * a query with a missing filter returns null with a tip; and the pickers follow the user's
 * permitted orgs and the chosen org. Changing the org clears the chosen bills, and a bill number
 * link opens the detail report. open drains the effects of opening, so each later takeNew sees
 * only what the test did.
 */
package kd.scmc.conm.report.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;
import kd.scmc.conm.report.HostDataTest;

public class PerformTrackRptPluginTest extends HostDataTest {

    /**
     * Drains the effects recorded while the form loads.
     */
    private static FormHost open() {
        FormHost form = FormHost.open("conm_performtrackrpt", null, new HashMap<>());
        form.takeNew();
        return form;
    }

    /**
     * Returns the id of the chosen org, or null when none is set.
     */
    private static Object orgId(FormHost form) {
        DynamicObject org = (DynamicObject) form.getModel().getValue("org");
        return org == null ? null : org.getPkValue();
    }

    @Test
    public void openSetsDefaultsAndQueryRefusesMissingFilters() {
        FormHost form = open();
        Calendar start = Calendar.getInstance();
        start.setTime((java.util.Date) form.getModel().getValue("starttime"));
        Calendar end = Calendar.getInstance();
        end.setTime((java.util.Date) form.getModel().getValue("endtime"));
        Calendar now = Calendar.getInstance();
        // The default start is January 1 of the current year at midnight.
        assertEquals(Arrays.asList(now.get(Calendar.YEAR), 0, 1, 0, 0, 0, 0), Arrays.asList(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY),
                start.get(Calendar.MINUTE), start.get(Calendar.SECOND), start.get(Calendar.MILLISECOND)));
        // The default end is the last millisecond of today.
        assertEquals(Arrays.asList(now.get(Calendar.DAY_OF_YEAR), 23, 59, 59, 999), Arrays.asList(end.get(Calendar.DAY_OF_YEAR),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND), end.get(Calendar.MILLISECOND)));
        // Under the login set up by the test base the default org is 1.
        assertEquals(1L, orgId(form));

        // Without a chain status the query returns nothing and only that tip is given.
        assertNull(form.query());
        assertEquals(Collections.singletonList("tip: 请选择上链状态。"), form.takeNew());
        form.set("hstatus", "A");
        form.set("endtime", null);
        assertNull(form.query());
        form.set("endtime", "2026-12-31");
        form.set("starttime", null);
        assertNull(form.query());
        // A missing end date and a missing start date each give the same date tip.
        assertEquals(Arrays.asList("tip: 请选择上链日期。", "tip: 请选择上链日期。"), form.takeNew());
        form.set("starttime", "2026-01-01");
        form.set("org", null);
        // Drains the effects of clearing the org so only the query's tip is checked.
        form.takeNew();
        assertNull(form.query());
        assertEquals(Collections.singletonList("tip: 请选择采购组织。"), form.takeNew());
        form.set("org", 1L);
        // With status, both dates and an org set, the query runs.
        assertNotNull(form.query());
    }

    @Test
    public void defaultOrgIsTheLoginOrgWhenPermittedElseTheFirst() {
        // User 1 in org 2 gets org 2; in org 3, which is not offered, gets org 1; user 2 gets no
        // org at all.
        RequestContext.login(1L, 2L);
        assertEquals(2L, orgId(open()));
        RequestContext.login(1L, 3L);
        assertEquals(1L, orgId(open()));
        RequestContext.login(2L, 1L);
        assertNull(orgId(open()));
    }

    @Test
    public void pickersFollowPermissionsAndOrgAndOrgChangeClearsBills() {
        FormHost form = open();
        form.f7("org");
        form.f7("bills");
        // The org picker offers orgs 1 and 2, and the bill picker offers the bills of default org
        // 1.
        assertEquals(Arrays.asList("f7 org: [1, 2]", "f7 bills: [1001, 1002, 1003]"), form.takeNew());
        form.set("org", 2L);
        form.f7("bills");
        // Changing the org refreshes the bills field, and the picker then lists only org 2's bill
        // 1004.
        assertEquals(Arrays.asList("updateView: bills", "f7 bills: [1004]"), form.takeNew());
        form.set("bills", new Object[]{1004L});
        form.set("org", 2L);
        // Setting the same org again keeps the chosen bill; a different org empties the list.
        assertEquals(1, form.getModel().getDataEntity().getDynamicObjectCollection("bills").size());
        form.set("org", 1L);
        assertTrue(form.getModel().getDataEntity().getDynamicObjectCollection("bills").isEmpty());
        form.set("org", null);
        form.takeNew();
        form.f7("bills");
        // Without an org the bill picker shows an error and is cancelled.
        assertEquals(Arrays.asList("error: 请选择采购组织。", "f7 bills: cancelled"), form.takeNew());
    }

    @Test
    public void billNumberLinkOpensTheDetailReport() {
        FormHost form = open();
        form.set("hstatus", "A");
        form.query();
        form.takeNew();
        // The link in row 0 opens the detail report in a new tab, filtered by that row's bill
        // number PC-001.
        form.link("reportlistap", "bizbillno", 0);
        assertEquals(Collections.singletonList("showForm: conm_upchaindetail pk=null status=null showType=MainNewTabPage"
                + " filters=[] filter=null query={hbillno=PC-001}"), form.takeNew());
    }
}
