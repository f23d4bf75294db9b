/*
 * Trunk command; KeylessRideUtil creates it through the no-argument constructor, then sets the
 * label and payload left null there.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

public class KeylessRideTrunkCommand extends KeylessRideCommand {
    
    public KeylessRideTrunkCommand() {
        this(null, null);
    }
    
    public KeylessRideTrunkCommand(String commandLabelFunction, byte[] commandPayload) {
        super(KeylessRideGeneralizedCommand.TRUNK, commandLabelFunction, commandPayload);
    }
}
