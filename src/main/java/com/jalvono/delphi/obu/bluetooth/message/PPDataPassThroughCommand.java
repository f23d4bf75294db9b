/*
 * Outgoing pass-through request to a peripheral, always keyed by command 0xC2 and extended id 0;
 * getBytes gives the body that AnyDataMessageParser.create frames.
 */
package com.jalvono.delphi.obu.bluetooth.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PPDataPassThroughCommand extends AnyDataCommandMessage {

	public enum PeripheralDevice {
		ODB_INTERPRETOR((byte)0),
		RF_TRANSMITER((byte)1);
		
		private byte value;
		
		private PeripheralDevice(byte value) {
			this.value = value;
		}
	}

	private PeripheralDevice device; 
	private int length;
	private byte[] payload;
	
	public PPDataPassThroughCommand(PeripheralDevice device, int length, byte[] payload) {
		super(AnyDataCommandDefs.AnyDataCommandEnum.PeripheralDevice.byteValue(), AnyDataCommandDefs.PeripheralDeviceEnum.PP_DATA_PASS_THROUGH_REQ.byteValue());
		this.device = device;
		this.length = length;
		this.payload = payload;
	}
	
	@Override
	public byte[] getBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			// The body is the device byte, then the 2-byte little-endian length as given to the
			// constructor rather than taken from the payload, then the payload. For example,
			// RF_TRANSMITER with length 3 and payload a b c gives 01 03 00 a b c.
			baos.write(device.value);
			baos.write(PayloadLengthUtil.convertPayloadSize(length));
			baos.write(payload);
			result = baos.toByteArray();
		} catch (IOException e) {
			
		}
		// Stays null if writing throws, and then create also returns null.
		return result;
	}
}
