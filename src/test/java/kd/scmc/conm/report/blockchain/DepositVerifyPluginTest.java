/*
 * Tests the deposit verification form: the verification type switches the attachment panel, the
 * bill picker depends on the chosen business object, and the verify operation refuses missing
 * input. It then reports one result message for bill checks against the newest chain log and for
 * file checks against the hash of a signature attachment. Each test logs in and opens a fresh
 * form; verify fills the fields, discards what those steps recorded and returns only what the
 * operation recorded.
 */
package kd.scmc.conm.report.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.FormHost;
import kd.scmc.conm.report.HostDataTest;

public class DepositVerifyPluginTest extends HostDataTest {
    /**
     * A signed sample file uploaded for file verification; its content matches the record of
     * contract PC-001.
     */
    private static final String SIGNED = "example/sign.txt";

    private FormHost form;

    /**
     * Runs before each test, so every test starts with user 1 in org 1 and an empty form.
     */
    @Before
    public void login() {
        RequestContext.login(1L, 1L);
        form = FormHost.open("conm_depositverify", null, new HashMap<>());
    }

    /**
     * A null file skips the upload; draining the effects before the operation keeps field-change
     * effects out of the returned list.
     */
    private List<String> verify(String type, String bizobj, String billno, String file) {
        form.set("radiogroup", type);
        form.set("bizobj", bizobj);
        form.set("billno", billno);
        if (file != null) {
            form.upload(file);
        }
        form.takeNew();
        form.operation("verify");
        return form.takeNew();
    }

    /**
     * The single message the verify operation records when it gets as far as a result.
     */
    private static List<String> result(String text) {
        return Collections.singletonList("message: 核验结果 | " + text + " | Default");
    }

    /**
     * Counts the files currently held by the attachment panel.
     */
    private int attachments() {
        return ((AttachmentPanel) form.getControl("attachmentpanelap")).getAttachmentData().size();
    }

    @Test
    public void typeSwitchesThePanelAndBillsArePickedFromTheBusinessObject() {
        form.upload(SIGNED);
        form.set("radiogroup", "A");
        // Switching to type A removes the file uploaded just before.
        assertEquals(0, attachments());
        form.set("radiogroup", "B");
        // Type A disables the panel and B enables it, each followed by a view refresh.
        assertEquals(Arrays.asList("enable false: attachmentpanelap", "updateView: attachmentpanelap",
                "enable true: attachmentpanelap", "updateView: attachmentpanelap"), form.takeNew());
        form.click("billno");
        // Without a business object the bill field cannot open a picker and only gives a tip.
        assertEquals(Collections.singletonList("tip: 请选择业务对象。"), form.takeNew());
        form.set("bizobj", "conm_purcontract");
        form.click("billno");
        // The picker is limited to bills with validstatus B in orgs 1 and 2.
        assertEquals(Collections.singletonList("showForm: conm_purcontract pk=null status=null showType=null"
                + " filters=[validstatus = 'B', org in (1, 2)] filter=null"), form.takeNew());
        form.pick(1001L, 1002L);
        // Several picked bills are stored as their numbers joined by a semicolon.
        assertEquals("PC-001;PC-002", form.getModel().getValue("billno"));
        form.upload(SIGNED);
        form.set("bizobj", "conm_purcontract");
        // Setting the same business object again keeps the bill numbers.
        assertEquals("PC-001;PC-002", form.getModel().getValue("billno"));
        form.set("bizobj", "conm_salcontract");
        // A different business object clears both the bill numbers and the uploaded files.
        assertNull(form.getModel().getValue("billno"));
        assertEquals(0, attachments());
    }

    @Test
    public void verifyRefusesMissingTypeBillOrFile() {
        // The checks run in the order type, bill, file; the first missing one gives its tip and
        // cancels the operation.
        assertEquals(Arrays.asList("tip: 请选择核验类型。", "op verify: cancelled"), verify(null, null, null, null));
        assertEquals(Arrays.asList("tip: 请选择单据编号。", "op verify: cancelled"), verify("A", "conm_purcontract", null, null));
        assertEquals(Arrays.asList("tip: 请先上传文件。", "op verify: cancelled"), verify("B", "conm_purcontract", "PC-001", null));
    }

    @Test
    public void billVerificationAsksTheChainForTheNewestLog() {
        // A bill field holding two numbers, such as "PC-001;PC-002", can still succeed.
        assertEquals(result("核验成功。"), verify("A", "conm_purcontract", "PC-001;PC-002", null));
        assertEquals(result("数据不一致，核验失败。"), verify("A", "conm_purcontract", "PC-002", null));
        assertEquals(result("当前核验的单据无上链记录。"), verify("A", "conm_purcontract", "PC-004", null));
    }

    @Test
    public void fileVerificationComparesTheHashOfTheMappedSignatureField() throws Exception {
        assertEquals(result("核验成功。"), verify("B", "conm_purcontract", "PC-001", SIGNED));
        File other = File.createTempFile("unsigned", ".txt");
        other.deleteOnExit();
        Files.write(other.toPath(), "another contract".getBytes(StandardCharsets.UTF_8));
        // Type A clears the earlier upload, so only the unsigned file is on the panel when verify
        // switches back to B.
        form.set("radiogroup", "A");
        assertEquals(result("数据不一致，核验失败。"), verify("B", "conm_purcontract", "PC-001", other.getPath()));
        assertEquals(result("存证实体未配置签章附件字段。"), verify("B", "conm_purcontract", "PC-002", SIGNED));
        assertEquals(result("业务关联缺失。"), verify("B", "conm_salcontract", "SC-001", SIGNED));
    }
}
