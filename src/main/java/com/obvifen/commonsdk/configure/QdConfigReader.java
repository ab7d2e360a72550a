package com.obvifen.commonsdk.configure;

import android.content.Context;

import com.obvifen.sourcecodes.QdConfigIni;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the sdk's ini, which is compiled into QdConfigIni: its sections are filled once, while
 * the map is still empty.
 */
public class QdConfigReader {
    private final Map<String, HashMap<String, String>> sections;

    public QdConfigReader(Context context, String fileName) {
        if (QdConfigIni.getParams().isEmpty()) {
            QdConfigIni.initParams();
        }
        sections = QdConfigIni.getParams();
    }

    /** The section's map, or null when there is no such section. */
    public Map<String, String> get(String section) {
        return sections.get(section);
    }

    /** The value, or null when the section or the key is missing. */
    public String get(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
