// Part of the platform stand-in: reads form and entity metadata, metadata/<id>.json on the class
// path, with fastjson. An entity without a file gets its table's columns as plain properties.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

import org.apache.commons.io.IOUtils;

public final class Metadata {
    private static final Map<String, JSONObject> JSONS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Metadata() {
    }

    /** The metadata file of a form or entity, or null when there is none. */
    public static synchronized JSONObject json(String id) {
        if (!JSONS.containsKey(id)) {
            try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + id + ".json")) {
                JSONS.put(id, in == null ? null : JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), Feature.OrderedField));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return JSONS.get(id);
    }

    /** The type of a form or entity: its fields, then its entries. */
    public static synchronized MainEntityType entity(String id) {
        MainEntityType type = TYPES.get(id);
        if (type == null) {
            type = new MainEntityType(id);
            JSONObject json = json(id);
            if (json == null) {
                for (String column : HostDb.columns(id)) {
                    type.getProperties().add(new Prop(column, "text", null, null, null));
                }
            } else {
                if (!json.containsKey("plugins")) {
                    type.getProperties().add(new Prop("id", "long", null, null, null));
                }
                addFields(type, json.getJSONObject("fields"));
                JSONObject entries = json.getJSONObject("entries");
                if (entries != null) {
                    for (String entry : entries.keySet()) {
                        Prop prop = new Prop(entry, "entry", null, null, null);
                        prop.itemType = new DynamicObjectType(entry);
                        prop.itemType.getProperties().add(new Prop("id", "long", null, null, null));
                        addFields(prop.itemType, entries.getJSONObject(entry).getJSONObject("fields"));
                        type.getProperties().add(prop);
                    }
                }
            }
            TYPES.put(id, type);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            JSONObject field = fields.getJSONObject(name);
            Prop prop = Prop.of(name, field.getString("type"), field.getString("caption"),
                    field.getString("entity"), field.getString("numberProp"));
            if ("mulbasedata".equals(prop.type)) {
                prop.itemType = new DynamicObjectType(prop.entity);
                prop.itemType.getProperties().add(new Prop("pkid", "long", null, null, null));
                prop.itemType.getProperties().add(new BasedataProp("fbasedataid", null, prop.entity, prop.numberProp));
                prop.itemType.getProperties().add(new Prop("fbasedataid_id", "long", null, null, null));
            }
            type.getProperties().add(prop);
        }
    }
}
