/*
 * Checks how ConfigParser treats comments, inline blocks, unclosed tags and bad ports, and which
 * of the remote, port and proto lines decides the profile's server, port and transport.
 */
package com.ralsadex.vpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralsadex.vpn.VpnProfile;

import org.junit.Test;

import java.io.StringReader;

public class ConfigParserTest {

    private static VpnProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void parserRulesTheProfileRestsOn() throws Exception {
        // a remote inside an inline block or a comment is no remote
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\n;remote a.example\n<ca>\nremote 10.0.0.1\n</ca>\n"));
        // An unclosed block fails even though a valid remote came before it.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote a.example\n<ca>\nnever closed\n"));
        // A port that isn't a number is refused.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote a.example https\n"));

        // The port and proto options apply because the remote line has neither. The blank line and
        // the options the profile doesn't use are ignored.
        VpnProfile p = parse("# comment\nport 1195\nproto tcp-client\nremote vpn.example\n<ca>\nLINE1\nLINE2\n</ca>\n"
                + "push-peer-info\n\nsetenv UV_test2 abc\n");
        assertEquals("vpn.example", p.mServerName);
        assertEquals("1195", p.mServerPort);
        assertFalse(p.mUseUdp);
        assertEquals("LINE1\nLINE2\n", p.mCaCert);

        // The first remote's own port and protocol win over the proto option and over the second
        // remote.
        p = parse("proto tcp\nremote vpn.example 443 udp\nremote other.example 80\n");
        assertEquals("443", p.mServerPort);
        assertTrue(p.mUseUdp);
    }
}
