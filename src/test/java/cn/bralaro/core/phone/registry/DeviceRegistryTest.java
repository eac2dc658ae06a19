/*
 * Checks DeviceRegistry as a list of peers keyed by id. A repeated id replaces its entry, and the
 * local device is kept out of name lookups and out of size. toJson adds the local device at the
 * end.
 */
package cn.bralaro.core.phone.registry;

import static org.junit.Assert.*;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.phone.model.DeviceEntry;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistryTest {
    @Test
    public void registerAddAllFindAndJson() throws Exception {
        DeviceRegistry registry = DeviceRegistry.getInstance();
        // The registry is a singleton, so entries left by other tests are cleared first.
        registry.clear();
        registry.register(new DeviceEntry("a", "one", "127.0.0.1", "android"));
        registry.register(new DeviceEntry("b", "two", "127.0.0.2", "ios"));
        // A reused id replaces the entry in its first place.
        registry.register(new DeviceEntry("a", "uno", "127.0.0.3", "android"));
        assertArrayEquals(new String[]{"uno", "two"}, registry.names());
        registry.addAll(Arrays.asList(new DeviceEntry(AppConfig.getLocalDeviceId(), "me", "127.0.0.4", "android"),
                new DeviceEntry("c", "three", "127.0.0.5", "android")));
        // Of the four entries given, size counts three: uno, two and three. The entry carrying the
        // local id is not counted, and findByName("me") misses it.
        assertEquals(3, registry.size());
        assertEquals("127.0.0.2", registry.findByName("two").getIp());
        assertNull(registry.findByName("me"));

        JSONArray json = new JSONArray(registry.toJson());
        // toJson gives four objects: the three peers in order, then the local device, named by
        // AppConfig.getNickname rather than "me".
        assertEquals(4, json.length());
        assertEquals("ios", json.getJSONObject(1).getString("deviceType"));
        assertEquals(AppConfig.getLocalDeviceId(), json.getJSONObject(3).getString("id"));
        assertEquals(AppConfig.getNickname(), json.getJSONObject(3).getString("name"));
        assertEquals("android", json.getJSONObject(3).getString("deviceType"));
    }
}
