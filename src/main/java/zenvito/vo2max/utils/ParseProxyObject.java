/*
 * Copies the text, number, boolean and date values of a ParseObject into a serializable map when
 * built, and reads them back by key. Values of other types, such as pointers or arrays, are left
 * out.
 */
package zenvito.vo2max.utils;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A ParseObject can't travel in an Intent: this copy of its plain values (text, numbers, booleans,
 * dates) can. Its getters answer as ParseObject's getters do for the same value.
 */
public class ParseProxyObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> values = new HashMap<String, Object>();

    public ParseProxyObject(ParseObject object) {
        for (String key : object.keySet()) {
            Object value = object.get(key);
            // A key whose value is of any other type, or null, is not copied, so every getter
            // returns its default for it.
            if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date) {
                values.put(key, value);
            }
        }
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Double getDouble(String key) {
        Object value = values.get(key);
        // The int 0 is widened and boxed, so a missing number gives 0.0, never null.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = values.get(key);
        return value instanceof Date ? (Date) value : null;
    }
}
