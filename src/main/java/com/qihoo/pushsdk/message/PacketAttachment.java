/*
 * One content item of a MessagePacket, serialized as an 8-byte message id, a 4-byte body length
 * and the body bytes. appId appears only in toString and is not written to the bytes.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.utils.QFormatUtil;

/**
 * Content = Messageid(8)+length(4)+body(length)
 */
public class PacketAttachment {

    private long messageId;
    private long appId;

    private byte[] content;

    public PacketAttachment(long messageId, long appId, byte[] payload) {
        this.messageId = messageId;
        this.appId = appId;
        this.content = payload;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContentText() {
        // Decodes the body with the platform default charset.
        return new String(content);
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] toBytes() {
        byte[] messageIdData = QFormatUtil.long2Stream(messageId);
        byte[] lengthData = QFormatUtil.int2Stream(content.length);

        byte[] body = new byte[8 + 4 + content.length];

        int offset = 0;
        for (int i = 0; i < messageIdData.length; i++) {
            // Right-aligns the id within its 8 bytes, so a stream shorter than 8 leaves the
            // leading bytes zero.
            body[offset + (8 - messageIdData.length) + i] = messageIdData[i];
        }

        offset += 8;

        // Length and body follow straight after the 8-byte id; for example, a 5-byte body gives
        // 8+4+5 = 17 bytes.
        for (int i = 0; i < lengthData.length; i++, offset++) {
            body[offset] = lengthData[i];
        }

        for (int i = 0; i < content.length; i++, offset++) {
            body[offset] = content[i];
        }

        return body;
    }

    @Override
    public String toString() {
        String str = "messageId:" + messageId + " ";
        str += "appId:" + appId + " ";
        str += "content:" + getContentText() + " ";
        return str;
    }
}
