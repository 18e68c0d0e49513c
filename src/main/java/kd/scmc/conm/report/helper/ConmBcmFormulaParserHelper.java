package kd.scmc.conm.report.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the report formulas: their parameter names come from formula/formulas.json, their values
 * from a formula written as =NUMBER("v1","v2",...).
 */
public class ConmBcmFormulaParserHelper {

    private static final String FORMULA_RESOURCE = "/formula/formulas.json";

    /**
     * The parameter names of the formula in order; empty for an unknown formula.
     */
    public static List<String> getFormulaParamNameList(String formulaNumber) {
        JSONArray paramNames = formulaNumber == null ? null : loadFormulas().getJSONArray(formulaNumber);
        return paramNames == null ? new ArrayList<>() : paramNames.toJavaList(String.class);
    }

    /**
     * Parameter name to value of a formula of that number; empty when the formula is null or not of
     * that form. Values are split on "," between quotes, so a value may hold commas.
     */
    public static Map<String, String> explainFormulaValue(String formulaNumber, String formula) {
        Map<String, String> fieldValueMap = new LinkedHashMap<>();
        if (formulaNumber == null || formula == null) {
            return fieldValueMap;
        }
        String head = "=" + formulaNumber + "(\"";
        String text = formula.trim();
        if (!text.regionMatches(true, 0, head, 0, head.length()) || !text.endsWith("\")")
                || text.length() < head.length() + 2) {
            return fieldValueMap;
        }
        String[] values = text.substring(head.length(), text.length() - 2).split("\",\"", -1);
        List<String> paramNames = getFormulaParamNameList(formulaNumber);
        for (int i = 0; i < Math.min(values.length, paramNames.size()); i++) {
            fieldValueMap.put(paramNames.get(i), values[i]);
        }
        return fieldValueMap;
    }

    private static JSONObject loadFormulas() {
        try (InputStream in = ConmBcmFormulaParserHelper.class.getResourceAsStream(FORMULA_RESOURCE)) {
            return JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
