/*
 * Byte codes for any-data commands: command id 0xC2 together with extended id 0 forms the key that
 * selects pass-through requests and responses.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public class AnyDataCommandDefs {
	
	public enum AnyDataCommandEnum {
		PeripheralDevice((byte)0xC2);
		
		
		private byte value;
		
		private AnyDataCommandEnum(byte value) {
			this.value = value;
		}

		public byte byteValue() {
			return value;
		}
	}

	/**
	 * Extended command ids used with the PeripheralDevice command.
	 **/
	public enum PeripheralDeviceEnum {
		PP_DATA_PASS_THROUGH_REQ((byte)0x0);
		
		private byte value;
		
		private PeripheralDeviceEnum(byte value) {
			this.value = value;
		}
		
		public byte byteValue() {
			return value;
		}
	}

}
