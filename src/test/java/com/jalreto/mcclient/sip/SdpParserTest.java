/*
 * Checks SdpParser in both directions: reading a peer's SDP answer for the RTP address, port,
 * packet time and direction flags, and reading back the offers its static builders produce. Each
 * test builds a parser from an SDP text and compares its getters with the values written into that
 * text. One test starts the SipService through AppHost first, because the packet time it expects
 * when the answer has no ptime line is the local one.
 */
package com.jalreto.mcclient.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Reading the peer's SDP (where RTP goes, packet time, direction) and the offers the app sends. */
@RunWith(RobolectricTestRunner.class)
public class SdpParserTest {

    private static final String ANSWER = "v=0\r\n"
            + "o=user1 53655765 2353687637 IN IP4 10.0.0.5\r\n"
            + "s=-\r\n"
            + "c=IN IP4 10.0.0.7\r\n"
            + "t=0 0\r\n"
            + "m=audio 40002 RTP/AVP 0 101\r\n"
            + "c=IN IP4 10.0.0.9\r\n"
            + "a=rtpmap:0 PCMU/8000\r\n"
            + "a=ptime:30\r\n"
            + "a=sendonly\r\n";

    @Test
    public void readsAddressPortPtimeAndDirectionOfTheAnswer() {
        SdpParser sdp = new SdpParser(ANSWER);
        // the session-level connection line comes first and wins
        assertEquals("10.0.0.7", sdp.getRemoteIp());
        // The port is the second field of the m=audio line, 40002.
        assertEquals(40002, sdp.getRemotePort());
        assertEquals(30, sdp.getPtime());
        // a=sendonly must set the send-only flag and leave send-receive unset; the answer has no
        // tunneling attribute either.
        assertTrue(sdp.isSendOnlyIndicated());
        assertFalse(sdp.isSendRecvIndicated());
        assertFalse(sdp.isTcpTunnelingIndicated());
    }

    @Test
    public void withoutPtimeTheLocalPacketTimeApplies() {
        // Destroyed in finally so the running service does not carry over into other tests when an
        // assertion fails.
        ServiceController<SipService> controller = AppHost.startService();
        try {
            // Only the ptime line goes, so the packet time is the one value that changes from the
            // first test.
            String noPtime = ANSWER.replace("a=ptime:30\r\n", "");
            // G.711 by default: 20 ms packets
            assertEquals(20, new SdpParser(noPtime).getPtime());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void theOfferReadsBackAsSent() {
        // Arguments are address, port, packet time and a flag that, by the assertions below, puts
        // a TCP-tunneling indication into the offer.
        SdpParser offer = new SdpParser(SdpParser.buildG711Sdp("127.0.0.1", 18270, 20, true));
        assertEquals("127.0.0.1", offer.getRemoteIp());
        assertEquals(18270, offer.getRemotePort());
        assertEquals(20, offer.getPtime());
        assertTrue(offer.isSendRecvIndicated());
        assertTrue(offer.isTcpTunnelingIndicated());
    }

    @Test
    public void theOptionalIlbcOfferKeepsPcmuForAPeerWithoutIlbc() {
        String offer = SdpParser.buildOptionalIlbcSendRecvSdp("127.0.0.1", 18270, 30, false);
        // The built offer ends lines with a bare LF, and lists payload 97 ahead of PCMU (0) and
        // 101, so a peer that lacks 97 can still pick PCMU from its rtpmap.
        assertTrue(offer.contains("m=audio 18270 RTP/AVP 97 0 101\n"));
        assertTrue(offer.contains("a=rtpmap:0 PCMU/8000\n"));
    }
}
