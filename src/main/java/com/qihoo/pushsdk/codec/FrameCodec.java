/*
 * Reassembles push frames from socket reads into MessagePackets. decode appends each read to one
 * static 1 MiB buffer shared by all instances, whose bytes from 0 up to its limit are the pending
 * data. parse then walks that data frame by frame, using the read position as its state. A
 * complete frame is added to the result and the rest is compacted to the buffer start, while an
 * incomplete frame returns early and stays pending, to be parsed again from its first byte after
 * the next append.
 */
package com.qihoo.pushsdk.codec;

import com.qihoo.pushsdk.message.PacketAttachment;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.protocol.MessageDecoder;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FrameCodec implements MessageDecoder<MessagePacket> {
	private static final String TAG = FrameCodec.class.getSimpleName();

	private static ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);

	static {
		// A limit of 0 marks the buffer as empty before the first append.
		buffer.limit(0);
	}

	@Override
	public List<MessagePacket> decode(ByteBuffer originBuffer, int size) {
		ByteBuffer sampBuffer = append(originBuffer, size);
		return parse(sampBuffer);
	}

	// frame layout: version(2) opCode(2) property length(2), properties, then attachments
	private List<MessagePacket> parse(ByteBuffer srcBuffer) {
		List<MessagePacket> rawMessageList = new ArrayList<MessagePacket>();

		try {
			MessagePacket rawMessage = null;

			short version = 5;

			short funcCode = 0;

			// property length
			short plen = 0;

			// The switch keys on the read position: 0 reads version and op, 4 the property length,
			// 6 the properties, and any later position the attachment section. Each branch
			// consumes its field and breaks, or returns when too few bytes remain.
			while (srcBuffer.hasRemaining()) {
				switch (srcBuffer.position()) {
				case 0:
					if (srcBuffer.remaining() >= 4) {
						version = srcBuffer.getShort();

						LogUtils.v(TAG, "version:" + version);

						funcCode = srcBuffer.getShort();

						LogUtils.v(TAG, "opCode:" + funcCode);

						rawMessage = new MessagePacket(version, funcCode);

						LogUtils.v(TAG, String.format(Locale.ENGLISH, "new message version:%d,opCode:%d", version, funcCode));

						// Only version 5 with op 0 to 20 is accepted; anything else empties the
						// buffer and throws, which the catch below turns into returning the
						// packets decoded so far.
						if (funcCode < 0 || funcCode > 20 || version != 5) {

							reset();

							throw new IllegalArgumentException(String.format(Locale.ENGLISH, "opCode:%d is incorrect", funcCode));
						}

						// Opcode 1 is header-only (4 bytes); compacting restarts the position at 0
						// so the next frame begins at case 0.
						if (funcCode == 1) {

							rawMessage.putHeader("op", String.valueOf(1));
							rawMessageList.add(rawMessage);
							if (srcBuffer.hasRemaining()) {
								srcBuffer = compact(srcBuffer);
							} else {
								reset();
							}
						}
						break;
					} else {
						return rawMessageList;
					}
				case 4:
					if (srcBuffer.remaining() >= 2) {
						plen = srcBuffer.getShort();
						break;
					} else {
						return rawMessageList;
					}
				case 6:
					if (rawMessage == null) {
						rawMessage = new MessagePacket(version, funcCode);
					}

					rawMessage.putHeader("op", String.valueOf(funcCode));

					// A positive property length with all of its bytes present is required;
					// otherwise parsing stops and the frame waits for more data.
					if (plen > 0 && srcBuffer.remaining() >= plen) {
						// property
						byte[] contents = new byte[plen];

						srcBuffer.get(contents);

						String propContent = new String(contents, 0, plen, Charset.defaultCharset());
						LogUtils.v(TAG, "propContent" + " : " + propContent);

						String[] propertys = propContent.split("\n");

						for (int j = 0; j < propertys.length; j++) {
							String property = null;
							try {
								property = new String(propertys[j].getBytes(), "UTF-8");
							} catch (Exception e) {
								property = new String(propertys[j].getBytes());
							}
							LogUtils.v(TAG, String.format("push message property:%s", property));
							// Each line is key:value, and for keys starting with addr the value
							// keeps its colon, so addr:host:5222 gives key addr and value
							// host:5222. A single part gets an empty value; other part counts are
							// dropped.
							String[] propertyArray = propertys[j].split(":");
							if (propertyArray[0].startsWith("addr")) {
								if (propertyArray.length == 3) {
									rawMessage.putHeader(propertyArray[0], propertyArray[1] + ":" + propertyArray[2]);
								}
							} else {
								if (propertyArray.length == 2) {
									rawMessage.putHeader(propertyArray[0], propertyArray[1]);
								} else if (propertyArray.length == 1) {
									rawMessage.putHeader(propertyArray[0], "");
								}
							}
						}

						LogUtils.d(TAG, "message parser : " + rawMessage.toString());
						// Ops 4, 6, 7, 9, 16 and 17 end after their properties; any other op needs
						// a 4-byte attachment length next, read in the default branch.
						if (funcCode != 6 && funcCode != 7 && funcCode != 9 && funcCode != 4
								&& funcCode != 16
								&& funcCode != 17) {
							if (srcBuffer.remaining() >= 4) {
								break;
							} else {
								return rawMessageList;
							}

						} else {
							rawMessageList.add(rawMessage);
							if (srcBuffer.hasRemaining()) {
								srcBuffer = compact(srcBuffer);
							} else {
								reset();
							}
							break;
						}
					} else {
						return rawMessageList;
					}
				default:
					// message body buffer
					if (srcBuffer.position() >= 6 && srcBuffer.remaining() >= 4) {
						LogUtils.d(TAG, String.format(Locale.ENGLISH, "property length:%d,position:%d,length:%d", plen, srcBuffer.position(), srcBuffer.limit()));

						// Attachments are a 4-byte total length, then entries of an 8-byte push
						// id, 4-byte client id, 4-byte content length and the content, each
						// counting 16 plus its content length. For a total of 26, one entry with
						// 10 content bytes leaves remain at 26 and ends the loop.
						int attachmentLength = srcBuffer.getInt();

						if (attachmentLength == 0) {
							rawMessageList.add(rawMessage);
							if (srcBuffer.hasRemaining()) {
								srcBuffer = compact(srcBuffer);
							} else {
								reset();
							}
							break;
						} else {
							if (attachmentLength > 0 && srcBuffer.remaining() >= attachmentLength) {
								int remain = 0;

								// The loop needs more than 16 bytes left and stops at the first
								// entry whose content length is not positive or not yet fully
								// received.
								while (srcBuffer.remaining() > 16 && remain < attachmentLength) {
									long pushId = srcBuffer.getLong();
									int cliId = srcBuffer.getInt();
									int contentLength = srcBuffer.getInt();
									if (srcBuffer.remaining() >= contentLength && contentLength > 0) {
										byte[] contents = new byte[contentLength];

										srcBuffer.get(contents);

										remain += 16 + contentLength;
										rawMessage.addAttachment(new PacketAttachment(pushId, cliId, contents));
									} else {
										break;
									}
								}

								if (srcBuffer.hasRemaining()) {
									srcBuffer = compact(srcBuffer);
								} else {
									if (rawMessage != null) {
										reset();
										rawMessageList.add(rawMessage);
									}
									break;
								}

								rawMessageList.add(rawMessage);
								break;
							} else {
								return rawMessageList;
							}
						}
					} else {
						return rawMessageList;
					}
				}

			}
		} catch (Exception ex) {
			// reset all
			reset();
		}

		return rawMessageList;
	}

	// Moves the unparsed rest to the start of the shared buffer and returns a view of it, so the
	// next append parses on from there and not again from the frames already delivered.
	private static ByteBuffer compact(ByteBuffer srcBuffer) {
		// Places the shared buffer at the view's first unread byte, since the view ends at the
		// buffer's limit; compact and flip then leave only those bytes, from 0 to the new limit.
		buffer.position(buffer.limit() - srcBuffer.remaining());
		buffer.compact().flip();
		return buffer.slice();
	}

	@Override
	public synchronized void reset() {
		buffer.position(0);
		buffer.limit(0);
	}

	// appends the received bytes to the shared frame buffer and rewinds it for parsing
	private synchronized ByteBuffer append(ByteBuffer originBuffer, int size) {
		// A negative size, or one larger than the free space after the pending bytes, drops all
		// pending data and returns the emptied buffer, so that read yields no packets.
		if (size < 0 || size > buffer.capacity() - buffer.limit()) {
			LogUtils.e(TAG, String.format(Locale.ENGLISH, "frame buffer overflow, pending:%d,incoming:%d", buffer.limit(), size));
			reset();
			return buffer;
		}
		buffer.position(buffer.limit());
		buffer.limit(buffer.limit() + size);
		// Copies from index 0 of the backing array, so originBuffer must be array-backed with the
		// read bytes at its start.
		buffer.put(originBuffer.array(), 0, size);
		buffer.position(0);

		byte[] arr = buffer.array();

		LogUtils.v(TAG, "!===start==append======================!");
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		// Logs every pending byte as a signed decimal, comma separated.
		for (int i = 0; i < buffer.limit(); i++) {
			builder.append(arr[i] + Integer.valueOf(0).intValue() + ",");
		}
		builder.append("]");
		LogUtils.v(TAG, builder.toString());
		LogUtils.v(TAG, "!===end==append======================!");

		return buffer;
	}
}
