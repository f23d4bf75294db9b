/*
 * Remote start command; the no-argument form, used reflectively by KeylessRideUtil, starts with a
 * null label and payload until they are set.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRideRemStartCommand extends KeylessRideCommand {
    public KeylessRideRemStartCommand() {
        this(null, null);
    }
    
    public KeylessRideRemStartCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.REM_START, commandLabelFunction, commandPayload);
    }
}
