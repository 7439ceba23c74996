/* Stand-in for the Helpshift support SDK's metadata (obfuscated n_2): custom fields and tags for the support screen. */
package com.helpshift.support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class n_2 {
    final Map<String, Object> fields;
    final String[] tags;

    public n_2(Map<String, Object> fields, String[] tags) {
        this.fields = fields == null ? new HashMap<String, Object>() : new HashMap<String, Object>(fields);
        this.tags = tags == null ? null : tags.clone();
    }

    @Override
    public String toString() {
        return "n_2{fields=" + fields + ", tags=" + Arrays.toString(tags) + "}";
    }
}
