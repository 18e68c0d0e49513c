package kd.scmc.conm.report;

import org.junit.Before;
import org.junit.BeforeClass;

import kd.bos.context.RequestContext;
import kd.bos.host.HostDb;

/**
 * Base of the tests that run on the sample host data (example/data/host.sql, on the class path),
 * logged in as user 1 at org 1 unless a test class logs in otherwise.
 */
public abstract class HostDataTest {

    @BeforeClass
    public static void data() {
        HostDb.runScript("classpath:/host.sql");
    }

    @Before
    public void login() {
        RequestContext.login(1L, 1L);
    }
}
