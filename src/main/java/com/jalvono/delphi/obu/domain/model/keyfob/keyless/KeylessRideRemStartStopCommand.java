/*
 * REM_START_STOP command, built by KeylessRideUtil for each remote stop label; the no-argument
 * form starts with a null label and payload.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRideRemStartStopCommand extends KeylessRideCommand {
    public KeylessRideRemStartStopCommand() {
        this(null, null);
    }
    
    
    public KeylessRideRemStartStopCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.REM_START_STOP, commandLabelFunction, commandPayload);
    }
}
