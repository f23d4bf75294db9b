/*
 * Converts between framed any-data messages and message objects. parse reads a 2-byte
 * little-endian length, a command id, an extended id and the payload. It picks a response class
 * from a static table keyed by the id pair, creates it reflectively and has it parse the payload.
 * create writes the same frame around an outgoing command's body, and the static initializer fills
 * the outgoing table as the inverse of the incoming one.
 */
package com.jalvono.delphi.obu.bluetooth.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AnyDataMessageParser {
	/**
	 * Lookups with a freshly built key succeed because AnyDataCommand equality compares only the
	 * two id bytes.
	 */
	private static final HashMap<AnyDataCommand, Class<? extends Message>> anyDataIncomingMessages =
			new HashMap<AnyDataCommand, Class<? extends Message>>();
	
	private static final HashMap<Class<? extends Message>, AnyDataCommand> anyDataOutgoingMessages =
			new HashMap<Class<? extends Message>, AnyDataCommand>();
	
	static {
		anyDataIncomingMessages.put(new AnyDataCommand(AnyDataCommandDefs.AnyDataCommandEnum.PeripheralDevice.byteValue(), AnyDataCommandDefs.PeripheralDeviceEnum.PP_DATA_PASS_THROUGH_REQ.byteValue()), PPDataPassThroughCommandResponse.class);
		
		// Add items to outgoing map
		Set<Map.Entry<AnyDataCommand, Class<? extends Message>>> set = anyDataIncomingMessages.entrySet();
		Iterator<Map.Entry<AnyDataCommand, Class<? extends Message>>> i = set.iterator();
		// If two id pairs ever share a class, the inverse map keeps whichever entry HashMap
		// iteration visits last.
		while(i.hasNext()) {
			Map.Entry<AnyDataCommand, Class<? extends Message>> me = i.next();
			Class<? extends Message> theClass = me.getValue();
			AnyDataCommand command = me.getKey();
			anyDataOutgoingMessages.put(theClass, command);
		}
		
	}

	public static AnyDataCommandResponse parse(byte[] message) {
		AnyDataCommandResponse result = null;
		if (message != null && message.length >= 2) {
			ByteBuffer buffer = ByteBuffer.wrap(message);
			//get the payload size
			final int payloadSizeInInteger = PayloadLengthUtil.getPayloadSize(buffer);
			// Example: 05 00 C2 00 plus five payload bytes gives size 5, and 7 bytes remain after
			// the length, enough for both ids and the payload. Payloads of four bytes or fewer are
			// rejected, and bytes past the payload are ignored.
			if (payloadSizeInInteger > 4 && buffer.remaining() >= payloadSizeInInteger + 2) {
				//get the commandId  
				byte cmdId = buffer.get();
				byte extCmdId = buffer.get();
				//get the payload
				final byte[] payload = new byte[payloadSizeInInteger];
				buffer.get(payload);
				// get the message type
				AnyDataCommand key = new AnyDataCommand(cmdId, extCmdId);
				Class<? extends Message> responseMessageClass = anyDataIncomingMessages.get(key);
				// if the type is unknown, we simply discard it
				if (responseMessageClass != null) {
					Message instance = null;
					try {
						// Needs an accessible no-argument constructor; a failure is printed and
						// parse returns null.
						instance = responseMessageClass.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						return null;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return null;
					}
					// parseBytes fills the instance in place, and a null return means its payload
					// was rejected.
					if (((AnyDataCommandResponse) instance).parseBytes(payload) == null) {
						return null;
					}
					result = (AnyDataCommandResponse) instance;
				}
			}
		}
		return result;
	}

	public static byte[] create(AnyDataCommandMessage anyDataCommandMessage) {
		byte[] result = null;
		if (anyDataCommandMessage != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] data = anyDataCommandMessage.getBytes();
			if (data != null) {
				try {
				
					// The length counts only the body, not the two id bytes, which matches what
					// parse expects.
					baos.write(PayloadLengthUtil.convertPayloadSize(data.length));
					//get the cmdid
					baos.write(anyDataCommandMessage.getCmdId());
					baos.write(anyDataCommandMessage.getExtCmdId());
					baos.write(data);
				} catch (IOException e) {
					e.printStackTrace();
					return result;
				}
				result = baos.toByteArray();
			}
		}
		return result;
	}
}
