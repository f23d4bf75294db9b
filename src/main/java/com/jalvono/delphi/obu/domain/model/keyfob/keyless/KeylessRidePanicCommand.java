/*
 * Panic command; the no-argument constructor gives a null label and payload, which KeylessRideUtil
 * sets after creating it reflectively.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRidePanicCommand extends KeylessRideCommand {
    public KeylessRidePanicCommand() {
        this(null, null);
    }
    
    public KeylessRidePanicCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.PANIC, commandLabelFunction, commandPayload);
    }
}
