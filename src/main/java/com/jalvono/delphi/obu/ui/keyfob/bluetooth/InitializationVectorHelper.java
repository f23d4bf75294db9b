/*
 * Builds a 16-byte initialization vector from a counter by writing the count eight times as
 * little-endian shorts. ByteBuffer.wrap shares the array, so array() returns the filled bytes.
 */
package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.InitializationVector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InitializationVectorHelper {
	public static InitializationVector createInitializationVector(Count count) {
		// fill the 16 byte vector with the count repeated as eight little endian shorts
		byte[] bytes = new byte[16];
		final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// The cast keeps the low 16 bits. Example: a count of 0x0102 gives the bytes 02 01
		// repeated eight times.
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		byteBuffer.putShort((short) count.getValue());
		return new InitializationVector(byteBuffer.array());
	}
}
