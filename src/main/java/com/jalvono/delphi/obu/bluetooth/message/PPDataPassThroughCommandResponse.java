/*
 * Parses the payload of a pass-through response: a result byte, a peripheral device index, a
 * 2-byte little-endian length and that many bytes. parseBytes fills this object's fields and
 * returns it, or returns null when a bound fails.
 */
package com.jalvono.delphi.obu.bluetooth.message;

import java.nio.ByteBuffer;

public class PPDataPassThroughCommandResponse implements AnyDataCommandResponse {
	public enum ResponseResult {
		RESULT_SUCCESS((byte)0),
		RESULT_INVALID_PERIPHERAL((byte)1),
		RESULT_UNKNOWN_ERROR((byte)2);
		
		private byte value;
		
		private ResponseResult(byte value) {
			this.value = value;
		}
	}
	
	
	byte result;
	PPDataPassThroughCommand.PeripheralDevice device;
	int payloadLength;
	byte[] payload;
	
	public byte getResult() {
		return result;
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	@Override
	public PPDataPassThroughCommandResponse parseBytes(byte[] bytes) {
		PPDataPassThroughCommandResponse result = this;
		// Accepted input is 4 to 516 bytes, that is the four header bytes plus at most 512 payload
		// bytes.
		if (bytes == null) {
			result = null;
		} else if (bytes.length > 512 + 4 || bytes.length < 4) {
			result = null;
		} else {
			// things seem reasonable, parse it
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			
			// Stored as the raw byte and not checked against ResponseResult.
			this.result = buffer.get();
			// The signed byte indexes PeripheralDevice.values(), so 0 maps to ODB_INTERPRETOR and
			// 1 to RF_TRANSMITER, while bytes 0x80 to 0xFF read as negative and are rejected.
			int deviceIndex = buffer.get();
			PPDataPassThroughCommand.PeripheralDevice[] devices = PPDataPassThroughCommand.PeripheralDevice.values();
			if (deviceIndex < 0 || deviceIndex >= devices.length) {
				// Fields already set stay set when null is returned, so a rejected instance is
				// partly filled.
				result = null;
			} else {
				this.device = devices[deviceIndex];
				this.payloadLength = PayloadLengthUtil.getPayloadSize(buffer);
				// The length must fit in the bytes left after the header; any trailing bytes
				// beyond it are ignored.
				if (payloadLength > 512 || payloadLength > buffer.remaining()) {
					result = null;
				} else {
					this.payload = new byte[payloadLength];
					buffer.get(payload);
				}
			}
		}
		return result;
	}
}
