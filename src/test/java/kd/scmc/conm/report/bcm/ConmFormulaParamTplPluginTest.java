/*
 * Tests the material and customer pickers of the purchase and sales formula parameter forms. It
 * checks that the material picker lists every material while no org is chosen and only the chosen
 * orgs' materials after one is.
 */
package kd.scmc.conm.report.bcm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.host.FormHost;
import kd.scmc.conm.report.HostDataTest;

/** The pickers of PurConmFormulaParamTplPlugin and SalConmFormulaParamTplPlugin. */
public class ConmFormulaParamTplPluginTest extends HostDataTest {

    @Test
    public void purchaseMaterialPickerFollowsChosenOrgs() {
        FormHost form = FormHost.open("conm_purformulaparam", null, new HashMap<>());
        form.f7("material");
        // Choosing org 2 alone narrows the next material picker to material 303.
        form.set("org", new Object[]{2L});
        form.f7("material");
        // With orgs 1 and 2 both chosen the picker lists the union, the same three materials as
        // with no org.
        form.set("org", new Object[]{1L, 2L});
        form.f7("material");
        assertEquals(Arrays.asList("f7 material: [301, 302, 303]", "f7 material: [303]",
                "f7 material: [301, 302, 303]"), form.takeNew());
    }

    @Test
    public void salesPickers() {
        FormHost form = FormHost.open("conm_salformulaparam", null, new HashMap<>());
        form.f7("customer");
        form.f7("material");
        form.set("org", new Object[]{2L});
        form.f7("material");
        assertEquals(Arrays.asList("f7 customer: [201]", "f7 material: [301, 302, 303]", "f7 material: [303]"),
                form.takeNew());
    }
}
