/* Stand-in for the Helpshift support SDK's metadata (Metadata): custom fields and tags for the support screen. */
package com.helpshift.support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Metadata {
    final Map<String, Object> fields;
    final String[] tags;

    public Metadata(Map<String, Object> fields, String[] tags) {
        this.fields = fields == null ? new HashMap<String, Object>() : new HashMap<String, Object>(fields);
        this.tags = tags == null ? null : tags.clone();
    }

    @Override
    public String toString() {
        return "Metadata{fields=" + fields + ", tags=" + Arrays.toString(tags) + "}";
    }
}
