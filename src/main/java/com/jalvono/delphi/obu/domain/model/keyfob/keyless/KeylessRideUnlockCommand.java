/*
 * Unlock command; the no-argument constructor leaves label and payload null so reflective creation
 * in KeylessRideUtil can fill them.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRideUnlockCommand extends KeylessRideCommand {
    public KeylessRideUnlockCommand() {
        this(null, null);
    }
    
    public KeylessRideUnlockCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.UNLOCK, commandLabelFunction, commandPayload);
    }
}
