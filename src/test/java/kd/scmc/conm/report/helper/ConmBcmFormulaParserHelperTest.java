/*
 * Tests ConmBcmFormulaParserHelper, which lists a formula type's parameter names in order and
 * reads a formula's quoted arguments back into values keyed by those names.
 */
package kd.scmc.conm.report.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ConmBcmFormulaParserHelperTest {

    @Test
    public void paramNamesOfFormula() {
        // CONM_PURAMOUNT has five parameters in this order; an unknown type gives an empty list.
        assertEquals(Arrays.asList("org", "material", "operator", "begindate", "enddate"),
                ConmBcmFormulaParserHelper.getFormulaParamNameList("CONM_PURAMOUNT"));
        assertTrue(ConmBcmFormulaParserHelper.getFormulaParamNameList("NONE").isEmpty());
    }

    @Test
    public void formulaReadBackIntoValues() {
        Map<String, String> values = ConmBcmFormulaParserHelper.explainFormulaValue("CONM_PURAMOUNT",
                "=CONM_PURAMOUNT(\"O1,O2\",\"M1\",\"\",\"2026-01-01\",\"2026-12-31\")");
        // Each quoted argument is stored whole, so "O1,O2" stays one value and an empty argument
        // becomes an empty string.
        assertEquals("{org=O1,O2, material=M1, operator=, begindate=2026-01-01, enddate=2026-12-31}",
                values.toString());
        // Text that is not a call of the named formula gives an empty map.
        assertTrue(ConmBcmFormulaParserHelper.explainFormulaValue("CONM_PURAMOUNT", "SUM(A1)").isEmpty());
    }
}
