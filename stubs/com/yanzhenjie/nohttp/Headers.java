/*
 * Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp), which no registry serves: the response
 * headers of a request, names compared without case.
 */
package com.yanzhenjie.nohttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {

    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void add(String name, String value) {
        values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    public String getValue(String name, int index) {
        List<String> list = values.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public String getContentType() {
        return getValue("Content-Type", 0);
    }

    public long getContentLength() {
        String length = getValue("Content-Length", 0);
        return length == null ? 0 : Long.parseLong(length);
    }
}
