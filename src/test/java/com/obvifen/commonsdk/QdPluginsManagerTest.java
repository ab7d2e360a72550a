/*
 * Checks that QdPluginsManager reads every type bit of a listed plugin and gives each plugin only
 * the params of its own config section. load creates QdPlatInfo with the activity before building
 * the manager.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvifen.plugin.Probe.QdPlugin;

import org.junit.Test;

public class QdPluginsManagerTest extends SdkTestBase {

    private QdPluginsManager load() {
        QdPlatInfo.getInstance(activity);
        return QdPluginsManager.getInstance(activity, null);
    }

    @Test
    public void everyTypeBitOfAPluginCounts() {
        // A single plugin carrying both the PAY and REALFACE bits must count for both kinds. The
        // Webus plugin comes from the default config.
        withProbe(IPlugin.QD_PLUGIN_TYPE_PAY | IPlugin.QD_PLUGIN_TYPE_REALFACE);
        QdPluginsManager plugins = load();
        assertTrue(plugins.hasPayPlugin());
        assertTrue(plugins.hasRealFacePlugin());
        assertTrue(plugins.hasWebusPlugin());
    }

    @Test
    public void eachPluginGetsTheParamsOfItsOwnSection() {
        withProbe(0);
        load().onCreate();
        assertEquals("probe", QdPlugin.params.get("ProbeKey"));
        assertNull(QdPlugin.params.get("WebusId"));
    }
}
