/*
 * Reads and writes the unsigned 16-bit little-endian length and count fields used by the message
 * frames and the encrypted envelope.
 */
package com.jalvono.delphi.obu.bluetooth.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PayloadLengthUtil {
	public static byte[] convertPayloadSize(int payloadSize) {
		// Only the low 16 bits survive the short cast: 300 gives 2C 01, and 70000 gives 70 11,
		// which reads back as 4464.
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)payloadSize).array();
	}
	
	public static int getPayloadSize(ByteBuffer buffer) {
		int result = 0;
		//get the payload size
		byte[] bufferInBytes = buffer.array();
		result = getPayloadSize(bufferInBytes, buffer.position());
		//increment the position of the buffer
		((Buffer) buffer).position(buffer.position() + 2);		
		return result;
	}
	
	public static int getPayloadSize(byte[] buffer, int idx) {
		int result = 0;
		if (buffer != null) {
			if (buffer.length < idx + 2) {
				throw new IndexOutOfBoundsException("buffer size '" + buffer.length + "' is to small to extract payload size value");
			}
			result = extractBytesAndConvertToInteger(buffer, idx, 2);
			
		}
		return result;
	}
	
	public static int getCountFromPayload(byte[] buffer, int idx) {
		int result = 0;
		if (buffer != null) {
			if (buffer.length < idx + 2) {
				throw new IndexOutOfBoundsException("buffer size '" + buffer.length + "' is to small to extract count value");
			}
			result = extractBytesAndConvertToInteger(buffer, idx, 2);
			
		}
		return result;
	}
	
	private static int extractBytesAndConvertToInteger(byte[] buffer, int idx, int bytesToExtract) {
		// The two bytes land at the low end of a zeroed 4-byte array, so the value is 0 to 65535
		// and never negative; FF FF gives 65535.
		byte[] extractedBytes = new byte[4];
		ByteBuffer.wrap(buffer, idx, bytesToExtract).get(extractedBytes, 0, bytesToExtract);
		return ByteBuffer.wrap(extractedBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
}
