/*
 * Builds the binary frames the push client sends: a 2-byte version and a 2-byte op. Packets other
 * than heartbeats add a 2-byte header length and newline-separated key:value text, then an
 * optional 4-byte content length and the concatenated PacketAttachment bytes. The op is kept both
 * as a field and as the "op" header; toBytes reads it back from the header, and encodeHeaders
 * leaves it out of the text. getMsgType separately classifies a message's JSON body.
 */
package com.qihoo.pushsdk.message;

import android.text.TextUtils;

import com.qihoo.pushsdk.utils.QFormatUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version(2)+OpCode(2)
 * +HeaderLength(2) optional +Header optional
 * +ContentLength(4) optional +Content optional
 */
public class MessagePacket {
    private short version;
    private Map<String, String> headers;
    private List<PacketAttachment> attachments;

    /**
     * Set only by the two-argument constructor; the no-argument one leaves it 0.
     */
    private int op;

    public MessagePacket(short version, int op) {
        this.version = version;
        this.op = op;
        headers = new HashMap<String, String>();
        attachments = new ArrayList<PacketAttachment>();
        // Stored as a header as well, because toBytes parses the op from here and encodeHeaders
        // skips this key.
        headers.put("op", String.valueOf(op));
    }

    public MessagePacket() {
        // Defaults to version 5, the same version PacketFactory uses, and adds no op header.
        this.version = 5;
        headers = new HashMap<String, String>();
        attachments = new ArrayList<PacketAttachment>();
    }

    public int getOp() {
        return op;
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void addAttachment(PacketAttachment attachment) {
        attachments.add(attachment);
    }

    public List<PacketAttachment> getAttachments() {
        return attachments;
    }

    public byte[] toBytes() {
        int index = 0;
        byte[] data = null;

        // The op is parsed from the header as a short; 0 means heartbeat, which is sent as only
        // the 4 bytes of version and op.
        short op = Short.valueOf(getHeader("op"));
        if (op == 0) { // heartbeat
            data = new byte[2 + 2];
            byte[] versionData = QFormatUtil.short2Stream(version);
            for (index = 0; index < versionData.length; index++) {
                data[index] = versionData[index];
            }

            byte[] opData = QFormatUtil.short2Stream(op);
            for (index = 0; index < opData.length; index++) {
                data[2 + index] = opData[index];
            }
        } else {
            byte[] headerPayload = encodeHeaders();
            byte[] contentPayload = encodeAttachments();

            // The content length field is written only when there are attachments. For example, 12
            // bytes of header text and one 17-byte attachment give 2+2+2+4+12+17 = 39 bytes; with
            // no attachments it would be 2+2+2+12 = 18.
            if (contentPayload.length != 0)
                data = new byte[2 + 2 + 2 + 4 + headerPayload.length + contentPayload.length];
            else
                data = new byte[2 + 2 + 2 + headerPayload.length + contentPayload.length];

            byte[] versionData = QFormatUtil.short2Stream(version);
            for (index = 0; index < versionData.length; index++) {
                data[index] = versionData[index];
            }

            byte[] opData = QFormatUtil.short2Stream(op);
            for (index = 0; index < opData.length; index++) {
                data[2 + index] = opData[index];
            }

            // The byte count of the encoded header text is written as a 2-byte value at offset 4.
            byte[] headerLength = QFormatUtil.short2Stream((short) headerPayload.length);

            for (index = 0; index < headerLength.length; index++) {
                data[4 + index] = headerLength[index];
            }

            for (index = 0; index < headerPayload.length; index++) {
                data[6 + index] = headerPayload[index];
            }

            // The content section starts straight after the header text, at byte 6 plus the header
            // length.
            int offset = 6 + headerPayload.length;

            if (contentPayload.length != 0) {
                byte[] contentLength = QFormatUtil.int2Stream(contentPayload.length);
                for (index = 0; index < contentLength.length; index++) {
                    data[offset + index] = contentLength[index];
                }
                offset += contentLength.length;
                for (index = 0; index < contentPayload.length; index++) {
                    data[offset + index] = contentPayload[index];
                }
                offset += contentPayload.length;
            }
        }

        return data;
    }

    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(toBytes());
    }

    private byte[] encodeHeaders() {
        // Joins every header except op as key:value lines separated by newlines, in HashMap
        // iteration order, so the order is not fixed. It returns an empty array when op is the
        // only header. getBytes uses the platform default charset.
        String headerPayload = "";

        for (String key : headers.keySet()) {
            if (!key.equals("op")) {
                if (headerPayload != "") {
                    headerPayload += "\n";
                }
                headerPayload += key + ":" + headers.get(key);
            }
        }

        if (headerPayload == "")
            return new byte[0];

        return headerPayload.getBytes();
    }

    private byte[] encodeAttachments() {
        // The first pass adds up each attachment's encoded size to size the array; the second
        // copies them back to back in list order.
        int length = 0;
        for (int i = 0; i < attachments.size(); i++) {
            length += attachments.get(i).toBytes().length;
        }

        byte[] attachmentData = new byte[length];

        int offset = 0;
        for (int i = 0; i < attachments.size(); i++) {
            for (int j = 0; j < attachments.get(i).toBytes().length; j++) {
                attachmentData[offset] = attachments.get(i).toBytes()[j];
                offset++;
            }
        }

        return attachmentData;
    }

    @Override
    public String toString() {
        // Lists the version and every header, op included, then each attachment in brackets on the
        // next line.
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        sb.append("version:" + version);
        sb.append(" ");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            sb.append(" " + entry.getKey() + ":" + entry.getValue());
        }

        sb.append("]");
        sb.append("\n");

        for (PacketAttachment attachment : attachments) {
            sb.append("[");
            sb.append(attachment.toString());
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * 获取消息类型
     *
     * @param messageContent
     * @return unknown      : 错误消息或未知消息
     * transmission : 透传消息
     * notification : 通知消息
     */
    public static String getMsgType(String messageContent) {
        // A msgtype of 1 gives notification and 0 gives transmission. A missing field, other
        // values, empty input or invalid JSON give unknown. A msgtype that is not a number reads
        // as 0 through optInt and so becomes transmission.
        String type = "unknown";

        if (TextUtils.isEmpty(messageContent)) {
            return type;
        }

        try {
            JSONObject jsonBody = new JSONObject(messageContent);
            if (jsonBody.has("msgtype")) {
                int msgType = jsonBody.optInt("msgtype");
                if (msgType == 1) {
                    type = "notification";
                } else if (msgType == 0) {
                    type = "transmission";
                }
            }
        } catch (JSONException e) {
        }

        return type;
    }

}
