/*
 * Adapts transport connection events to a PushEventListener. Sent packets are routed by the op
 * code in their "op" header, received packets by getOp(), and connect and disconnect events are
 * forwarded unchanged. Op codes without a matching case reach no callback.
 */
package com.qihoo.pushsdk.codec;

import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.observer.PushEventListener;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;
import java.util.List;

public class ConnectionListener implements com.qihoo.pushsdk.protocol.ConnectionListener<MessagePacket> {

	private static final String TAG = ConnectionListener.class.getSimpleName();

	private PushEventListener<MessagePacket> callback;

	public ConnectionListener(PushEventListener<MessagePacket> callback) {
		this.callback = callback;
	}

	@Override
	public void onMessageSent(MessagePacket packet, boolean isSuccess) {

		LogUtils.v(TAG, "onMessageSendFinished");
		// The op header is parsed as a decimal int, so a non-numeric value makes parseInt throw
		// before any callback runs.
		int PT = Integer.parseInt(packet.getHeader("op"));
		switch (PT) {
		case 0:
			callback.onSendPing(packet, isSuccess);
			break;
		case 2:
			callback.onSendBind(packet, isSuccess);
			break;
		case 4:
			callback.onSendMsgAck(packet, isSuccess);
			break;
		case 5:
			callback.onSendUnBind(packet, isSuccess);
			break;
		default:
			break;
		}

	}

	@Override
	public void onMessagesReceived(List<MessagePacket> rawMessageList) {
		LogUtils.v(TAG, "onMessageRawRecv");

		// A null or empty batch is logged and ignored; otherwise packets are dispatched in list
		// order, and ops other than 1, 3, 6, 7, 16 and 17 are skipped.
		if (rawMessageList == null || rawMessageList.isEmpty()) {
			LogUtils.e(TAG, "onMessageRawRecv rawMessage is null");
			return;
		}

		for (MessagePacket rawMessage : rawMessageList) {
			switch (rawMessage.getOp()) {
			case 1:
				callback.onRecvPong(rawMessage);
				break;
			case 3:
				callback.onRecvMessage(rawMessage);
				break;
			case 6:
				callback.onRecvBindAck(rawMessage);
				break;
			case 7:
				callback.onRecvUnbindAck(rawMessage);
				break;
			case 16:
				callback.onRecvManufacturerTokenAck(rawMessage);
				break;
			case 17:
				callback.onRecvAliasAck(rawMessage);
				break;
			}
		}
	}

	@Override
	public void onConnected(SocketChannel sc) {
		callback.onConnected(sc);
	}

	@Override
	public void onDisconnected() {
		LogUtils.d(TAG, "StackProcessor onDisconnected");
		callback.onDisconnected();
	}
}
