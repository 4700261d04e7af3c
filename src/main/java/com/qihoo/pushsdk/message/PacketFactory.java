/*
 * Creates the MessagePacket for each client request, all at version 5: login (op 2) with account,
 * timestamps and device details; session (op 17); device token (op 16); heartbeat (op 0, no
 * headers); and ack (op 4). buildReportPacket is a login packet whose client timestamp comes from
 * the next endpoint, or from the current client time when there is none.
 */
package com.qihoo.pushsdk.message;

import android.os.Build;

import com.qihoo.pushsdk.model.BindRequest;
import com.qihoo.pushsdk.config.ClientState;
import com.qihoo.pushsdk.config.IpEndpoint;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;

public class PacketFactory {

    public static MessagePacket buildLoginPacket(String account,
                                                 String accountDomain, String present) {
        MessagePacket packet = new MessagePacket((short) 5, 2);
        // Account and domain are joined with "@" into one header value.
        packet.putHeader("u", account + "@" + accountDomain);
        // ts is the device's wall-clock milliseconds, while t carries whatever present value the
        // caller passed.
        packet.putHeader("ts", String.valueOf(System.currentTimeMillis()));//当前时间
        packet.putHeader("t", present); //client timestamp
        packet.putHeader("di", AndroidUtils.getDeviceInfo()); //device info
        packet.putHeader("dv", ""+AndroidUtils.getManufactureSdkVersionCode(AppContext.getContext())); //rom版本号
        packet.putHeader("db", Build.BRAND); //device rom brand
        packet.putHeader("net", ""+AndroidUtils.getDetailNetworkTypeCode(AppContext.getContext())); //client net
        // Numeric and boolean values become header strings by concatenation with an empty string.
        packet.putHeader("issup", ""+AndroidUtils.isSupportManufacturerPushService(AppContext.getContext())); //是否支持厂商推送服务
        return packet;
    }

    public static MessagePacket buildSessionPacket(String sessionId) {
        MessagePacket packet = new MessagePacket((short) 5, 17);
        packet.putHeader("sa", sessionId);
        return packet;
    }

    public static MessagePacket buildDeviceTokenPacket(String deviceToken) {
        MessagePacket packet = new MessagePacket((short) 5, 16);
        packet.putHeader("dt", deviceToken); //device token
        packet.putHeader("db", Build.BRAND); //device rom brand
        packet.putHeader("dv", ""+AndroidUtils.getManufactureSdkVersionCode(AppContext.getContext())); //rom版本号
        return packet;
    }

    public static MessagePacket buildReportPacket(BindRequest bindRequest, IpEndpoint nextIpEndpoint) {
            // Both values are in whole seconds, for example 90500 ms becomes "90". The endpoint's
            // timestamp is used when an endpoint is given, otherwise the ClientState time.
            String now = String.valueOf(ClientState.getInstance().getCurrentTimeMillis() / 1000);
            String timestamp = nextIpEndpoint != null ? String.valueOf(nextIpEndpoint.getTimestamp() / 1000) : now;
            return PacketFactory.buildLoginPacket(bindRequest.getAccount(), bindRequest.getAccountDomain(), String.valueOf(timestamp));
    }

    public static MessagePacket buildHeartbeatPacket() {
        // Carries no header besides op, so toBytes emits only the 4-byte heartbeat frame.
        return new MessagePacket((short) 5, 0);
    }

    public static MessagePacket buildAckPacket(String ack) {
        MessagePacket packet = new MessagePacket((short) 5, 4);
        packet.putHeader("ack", ack);
        return packet;
    }

}
