/*
 * Outgoing command type accepted by AnyDataMessageParser.create; subclasses supply its body
 * through getBytes.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public class AnyDataCommandMessage extends AnyDataCommand implements Message {

	public AnyDataCommandMessage(byte cmdId, byte extCmdId) {
		super(cmdId, extCmdId);
	}

}
