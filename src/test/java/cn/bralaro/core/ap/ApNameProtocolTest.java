/*
 * Checks the SSID scheme that carries the hotspot's IP code and nickname, and the side effect
 * matchSsidIp has on the stored code.
 */
package cn.bralaro.core.ap;

import static org.junit.Assert.*;

import cn.bralaro.core.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApNameProtocolTest {
    @Test
    public void encodeDecodeAndIpCodes() {
        String ssid = ApNameProtocol.encodeApName("ADH");
        assertTrue(ApNameProtocol.isAdhSsid(ssid));
        assertFalse(ApNameProtocol.isBralaroSsid(ssid));
        // Decoding returns the IP code, then the nickname; surrounding quotes, as the platform
        // adds them, are ignored.
        String[] decoded = ApNameProtocol.decodeApName(ssid);
        assertEquals(AppConfig.getApIpCode(), decoded[0]);
        assertEquals(AppConfig.getNickname(), decoded[1]);
        assertArrayEquals(decoded, ApNameProtocol.decodeApName("\"" + ssid + "\""));

        assertTrue(ApNameProtocol.matchSsidIp("ADYZabc", "192.168.42.1"));
        assertEquals("Z", AppConfig.getApIpCode());
        assertFalse(ApNameProtocol.matchSsidIp("ADYZabc", "10.0.0.1"));
        assertEquals("F", AppConfig.getApIpCode());
        assertTrue(ApNameProtocol.matchSsidIp("\"ADYZabc\"", "192.168.42.1"));

        assertTrue(ApNameProtocol.ipForCode("Y").matches("192\\.168\\.43\\.\\d+"));
        // F maps to no address, so the result is empty.
        assertEquals("", ApNameProtocol.ipForCode("F"));
    }
}
