// The host console: plays the platform's part for this project's forms through the stand-in's form
// runtime (kd.bos.host.FormHost). Reads commands, one a line, from the file named by the first argument
// or from stdin, echoes each as "> <line>" and prints what the form showed since.
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.FormHost;
import kd.bos.host.HostDb;
import kd.bos.host.Prop;

/**
 * Drives one form at a time from a command script: main reads and echoes each command, run
 * dispatches it to the open FormHost, and the form's record is printed before the command's own
 * output so lines appear in the order the form produced them.
 */
public class HostConsole {
    /**
     * The form from the last successful open command; null before that and after a failed open,
     * which makes every form command fail with "No form is open".
     */
    private static FormHost form;

    public static void main(String[] args) throws IOException {
        InputStream input = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            // Blank lines and lines starting with # are script comments and are neither echoed nor
            // run.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> output = new ArrayList<>();
            String error = null;
            // A failing command does not stop the script: its message is held, printed after
            // whatever the form recorded, and the loop goes on with the next line.
            try {
                output = run(line);
            } catch (ArrayIndexOutOfBoundsException e) {
                error = "error: missing argument in " + line;
            } catch (RuntimeException e) {
                error = "error: " + (e.getMessage() == null ? e.toString() : e.getMessage());
            }
            // The record is drained even when the command failed, so tips or dialogs shown before
            // the failure still appear; takeNew returns only what was recorded since its previous
            // call.
            if (form != null) {
                form.takeNew().forEach(System.out::println);
            }
            output.forEach(System.out::println);
            if (error != null) {
                System.out.println(error);
            }
        }
    }

    /** Runs one command; returns what it prints besides the view's record (a table, the model's values). */
    private static List<String> run(String line) {
        String[] words = line.split("\\s+");
        List<String> output = new ArrayList<>();
        switch (words[0]) {
            case "data":
                HostDb.runScript(words[1]);
                break;
            case "login":
                RequestContext.login(Long.parseLong(words[1]), Long.parseLong(words[2]));
                break;
            case "open":
                String appId = null;
                Map<String, Object> params = new LinkedHashMap<>();
                // Words after the form id are key=value pairs; appId is taken out for open and the
                // rest become form parameters in script order. A word with no "=" has no pair[1]
                // and ends as the missing-argument error.
                for (int i = 2; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    if ("appId".equals(pair[0])) {
                        appId = pair[1];
                    } else {
                        params.put(pair[0], pair[1]);
                    }
                }
                // Cleared first so that if open throws, the previous form does not stay in place
                // to answer later commands.
                form = null;
                form = FormHost.open(words[1], appId, params);
                break;
            case "set":
                // The value is the rest of the line after the field name, spaces kept, so "set
                // remark a b" sets "a b"; the literal word null clears the field.
                String value = line.split("\\s+", 3)[2];
                form().set(words[1], "null".equals(value) ? null : value);
                break;
            case "click":
                form().click(words[1]);
                break;
            case "f7":
                form().f7(words[1]);
                break;
            case "query":
                // A null query result means no rows were produced (for example when a tip was
                // shown instead); otherwise control falls into rows and prints the header and the
                // result.
                if (form().query() == null) {
                    break;
                }
                // fall through: the rows follow
            case "rows":
                // Header first, then one line per row with the cells in the row map's order, each
                // formatted like the model values of show.
                output.add(String.join(" | ", form().columns()));
                for (Map<String, Object> row : form().rows()) {
                    List<String> cells = new ArrayList<>();
                    row.values().forEach(cell -> cells.add(format(cell)));
                    output.add(String.join(" | ", cells));
                }
                break;
            case "link":
                form().link(words[1], words[2], Integer.parseInt(words[3]));
                break;
            case "rowclick":
                form().rowClick(Integer.parseInt(words[1]));
                break;
            case "op":
                form().operation(words[1]);
                break;
            case "pick":
                // The ids follow the four letters of "pick", separated by commas, spaces or both,
                // so "pick 1001, 1003" picks 1001 and 1003.
                form().pick(Arrays.stream(line.substring(4).trim().split("[,\\s]+"))
                        .mapToLong(Long::parseLong).toArray());
                break;
            case "upload":
                form().upload(words[1]);
                break;
            case "show":
                // Walks the properties of the model's entity type in their declared order; each is
                // cast to Prop to read its name and type.
                for (IDataEntityProperty property : form().getModel().getDataEntityType().getProperties()) {
                    Prop prop = (Prop) property;
                    output.add(prop.name + " = " + show(prop));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + words[0]);
        }
        return output;
    }

    private static FormHost form() {
        if (form == null) {
            throw new IllegalStateException("No form is open");
        }
        return form;
    }

    /** A field's value: basedata as its number (or id), multi-basedata as the list of numbers, entries as row counts. */
    private static String show(Prop prop) {
        // Entry fields print their row count rather than their rows.
        if ("entry".equals(prop.type)) {
            return form.getModel().getEntryEntity(prop.name).size() + " rows";
        }
        Object value = form.getModel().getValue(prop.name);
        if ("basedata".equals(prop.type)) {
            return number(prop, (DynamicObject) value);
        }
        if ("mulbasedata".equals(prop.type)) {
            List<String> numbers = new ArrayList<>();
            // Each multi-basedata row holds the picked object in fbasedataid, printed through
            // number like a single basedata value.
            for (DynamicObject row : form.getModel().getDataEntity().getDynamicObjectCollection(prop.name)) {
                numbers.add(number(prop, row.getDynamicObject("fbasedataid")));
            }
            return numbers.toString();
        }
        return format(value);
    }

    private static String number(Prop prop, DynamicObject object) {
        if (object == null) {
            return "";
        }
        // Uses the property named by numberProp when the referenced entity type has it, otherwise
        // falls back to the primary key.
        boolean hasNumber = object.getDataEntityType().getProperties().get(prop.numberProp) != null;
        return String.valueOf(hasNumber ? object.get(prop.numberProp) : object.getPkValue());
    }

    private static String format(Object value) {
        if (value instanceof Date) {
            // Dates print to the second in the JVM's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // Trailing zeros are dropped and no exponent is used, so 610.2000 prints as 610.2 and
            // 1E+3 as 1000.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : String.valueOf(value);
    }
}
