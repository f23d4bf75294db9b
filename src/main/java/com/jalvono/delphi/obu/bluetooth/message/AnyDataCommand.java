/*
 * Identifies an any-data command by its command id and extended id. equals and hashCode use only
 * these two bytes, so AnyDataMessageParser can use instances as map keys.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public class AnyDataCommand implements Message {
	
	private byte cmdId;
	private byte extCmdId;
	
	public AnyDataCommand(byte cmdId, byte extCmdId) {
		this.cmdId = cmdId;
		this.extCmdId = extCmdId;
	}
	
	public byte getCmdId() {
		return cmdId;
	}

	public byte getExtCmdId() {
		return extCmdId;
	}
	
	/**
	 * Base instances have no body, so AnyDataMessageParser.create returns null for them.
	 */
	public byte[] getBytes() {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(AnyDataCommand.class.isInstance(obj)) {
			AnyDataCommand other = (AnyDataCommand)obj;
			if(other.cmdId == this.cmdId && other.extCmdId == this.extCmdId) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return (cmdId << 8 | extCmdId);
	}
	
}
