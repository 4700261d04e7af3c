package com.qihoo.pushsdk.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.message.PacketAttachment;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/** Push frames: a message frame read in two parts is decoded once it is complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameCodecTest {
    @Test
    public void messageFrameSplitAcrossReadsIsDecoded() throws Exception {
        byte[] header = "ack:99".getBytes("UTF-8");
        byte[] content = "{\"msgtype\":0}".getBytes("UTF-8");
        ByteBuffer frame = ByteBuffer.allocate(6 + header.length + 4 + 16 + content.length);
        frame.putShort((short) 5).putShort((short) 3).putShort((short) header.length).put(header);
        frame.putInt(16 + content.length).putLong(1234L).putInt(1).putInt(content.length).put(content);
        byte[] bytes = frame.array();

        FrameCodec codec = new FrameCodec();
        codec.reset();
        byte[] first = Arrays.copyOfRange(bytes, 0, 9);
        byte[] rest = Arrays.copyOfRange(bytes, 9, bytes.length);
        assertTrue(codec.decode(ByteBuffer.wrap(first), first.length).isEmpty());
        List<MessagePacket> packets = codec.decode(ByteBuffer.wrap(rest), rest.length);

        assertEquals(1, packets.size());
        MessagePacket packet = packets.get(0);
        assertEquals(3, packet.getOp());
        assertEquals("99", packet.getHeader("ack"));
        PacketAttachment attachment = packet.getAttachments().get(0);
        assertEquals(1234L, attachment.getMessageId());
        assertEquals("{\"msgtype\":0}", attachment.getContentText());
    }

    /** A frame as the push server writes it: a bind ack (no content) or a message with one entry. */
    private static byte[] frame(int op, String header, long pushId, String content) throws Exception {
        byte[] text = header.getBytes("UTF-8");
        byte[] body = content == null ? new byte[0] : content.getBytes("UTF-8");
        ByteBuffer frame = ByteBuffer.allocate(6 + text.length + (content == null ? 0 : 20 + body.length));
        frame.putShort((short) 5).putShort((short) op).putShort((short) text.length).put(text);
        if (content != null) {
            frame.putInt(16 + body.length).putLong(pushId).putInt(0).putInt(body.length).put(body);
        }
        return frame.array();
    }

    @Test
    public void framesDeliveredBeforeAnUnfinishedOneAreNotDeliveredAgain() throws Exception {
        ByteBuffer first = ByteBuffer.allocate(1024);
        first.put(frame(6, "r:0", 0, null)).put(frame(3, "ack:9001", 9001L, "{\"msgtype\":0}"));
        byte[] next = frame(3, "ack:9002", 9002L, "{\"msgtype\":1}");
        first.put(next, 0, 9);

        FrameCodec codec = new FrameCodec();
        codec.reset();
        List<MessagePacket> packets = codec.decode(first, first.position());
        assertEquals(2, packets.size());
        packets = codec.decode(ByteBuffer.wrap(Arrays.copyOfRange(next, 9, next.length)), next.length - 9);

        assertEquals(1, packets.size());
        assertEquals("9002", packets.get(0).getHeader("ack"));
    }
}
