package kd.scmc.conm.report;

import org.junit.BeforeClass;

import kd.bos.host.HostDb;

/**
 * Base of the tests that run on the sample host data (example/data/host.sql, on the class path).
 */
public abstract class HostDataTest {

    @BeforeClass
    public static void data() {
        HostDb.runScript("classpath:/host.sql");
    }
}
