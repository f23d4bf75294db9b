/*
 * Lock command; its no-argument constructor leaves label and payload null for KeylessRideUtil to
 * create reflectively and fill in.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRideLockCommand extends KeylessRideCommand {
    public KeylessRideLockCommand() {
        this(null, null);
    }
    
    public KeylessRideLockCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.LOCK, commandLabelFunction, commandPayload);
    }
}
