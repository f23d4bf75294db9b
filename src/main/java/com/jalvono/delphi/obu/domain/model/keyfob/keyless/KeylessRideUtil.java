/*
 * Maps label-function strings to concrete keyless ride command classes and builds commands from
 * them. A static block loads every label of the six public lists into one HashMap when the class
 * loads, so createKeylessRideCommandBasedOnLabelFunction needs only a map lookup before
 * instantiating the matched class reflectively and setting the label and decoded payload.
 * createDefaultKeylessRideCommand instead picks the class from a generalized command kind and
 * leaves label and payload null. Unknown input is logged at debug level and yields null.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

import android.util.Base64;

import java.util.HashMap;

import roboguice.util.Ln;

public class KeylessRideUtil {
    
    /**
     * Entries are exact, case-sensitive map keys, so a label such as "panic1" would not match
     * "Panic1".
     */
    public static final String[] PANIC_COMMAND_LIST = { "Panic_Button", "Panic1", "Panic1_3S", "Panic3" };
    
    public static final String[] LOCK_COMMAND_LIST = { "Lock_Button", "L" };
    
    public static final String[] UNLOCK_COMMAND_LIST = { "Unlock_Button", "UL" };
    
    public static final String[] TRUNK_COMMAND_LIST = { "Trunk_Button", "Trunk", "Trunk2", "Trunk2x",
        "Trunk2_3S", "Trunk3", "Tailgate4", "Tailgate4_2x", "Tailgate5", "RearGlass4" };
    
    public static final String[] REMOTE_START_COMMAND_LIST = { "RemoteStart_Button", "RemStart1x",
        "RemStart2x", "RemStart3x", "RemStrt3_1X", "RemStrt3_2X", "RemStrt3_3X", "RemStrt4",
        "RemStrt4_2L", "RemStrt4_2X", "RemStrt4_3L", "RemStrt4_3X", "RemStrt4_L_2RS", "RemStrt4_L3S",
        "RemStrt4B", "RemStrt5_L_2RS", "RemStart5_2x", "RemStrt6", "RemStrt6_2L", "RemStrt6_3L",
        "RemStrt6_L_2RS", "RemStrt6B", "RemStrt7" };
    
    public static final String[] REMOTE_STOP_COMMAND_LIST = { "RemoteStop_Button", "RemStart3_1xSTOP",
        "RemStart3_2xSTOP", "RemStart3_3xSTOP", "RemStrt4STOP", "RemStrt5OFF", "RemStart5OFF_3S",
        "RemStrt6STOP", "RemStrt7OFF" };
    
    // Map to quickly lookup label functions and create the corresponding commands
    private static HashMap<String, Class<? extends KeylessRideCommand>> commandMap = new HashMap<String, Class<? extends KeylessRideCommand>>();
    
    static {
        // The map is filled once from these arrays, so later changes to the public arrays do not
        // reach it; a label in two lists would keep the class of the last loop, but the shown
        // lists share none.
        for (String panicCommand : PANIC_COMMAND_LIST) {
            commandMap.put(panicCommand, KeylessRidePanicCommand.class);
        }
        for (String lockCommand : LOCK_COMMAND_LIST) {
            commandMap.put(lockCommand, KeylessRideLockCommand.class);
        }
        for (String unlockCommand : UNLOCK_COMMAND_LIST) {
            commandMap.put(unlockCommand, KeylessRideUnlockCommand.class);
        }
        for (String trunkCommand : TRUNK_COMMAND_LIST) {
            commandMap.put(trunkCommand, KeylessRideTrunkCommand.class);
        }
        for (String startCommand : REMOTE_START_COMMAND_LIST) {
            commandMap.put(startCommand, KeylessRideRemStartCommand.class);
        }
        for (String stopCommand : REMOTE_STOP_COMMAND_LIST) {
            commandMap.put(stopCommand, KeylessRideRemStartStopCommand.class);
        }
        
    }
    
    /**
     * Returns null for a null label and for an unmapped one, logging only the latter. Example:
     * "UL" finds KeylessRideUnlockCommand, whose no-argument constructor fixes the UNLOCK kind;
     * the label "UL" and the decoded payload are then set on it.
     */
    public static KeylessRideCommand createKeylessRideCommandBasedOnLabelFunction(String labelFunction,
        String commandPayloadBase64) {
        KeylessRideCommand command = null;
        if (labelFunction != null) {
            
            Class<? extends KeylessRideCommand> commandClass = commandMap.get(labelFunction);
            if (commandClass == null) {
                Ln.d("Unsupported labelFunction %s", labelFunction);
            } else {                
                try {
                    // newInstance relies on the public no-argument constructor that each command
                    // class declares.
                    command = commandClass.newInstance();
                    command.setCommandLabelFunction(labelFunction);
                    // Only the two reflection exceptions below are caught, so any exception thrown
                    // by Base64.decode reaches the caller.
                    command.setCommandPayload(Base64.decode(commandPayloadBase64, Base64.DEFAULT));
                    
                } catch (InstantiationException e) {
                    // Reflection failures become an unchecked IllegalStateException naming the
                    // label, so callers need no checked-exception handling.
                    throw new IllegalStateException("Failed to create KeylessRideCommand for label function "
                        + labelFunction);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Failed to create KeylessRideCommand for label function "
                        + labelFunction);
                }
            }
        }
        return command;
    }
    
    /**
     * Each of the six enum values maps to its subclass with a null label and payload, so
     * getCommandPayloadString on the result returns null; the else branch is reached only for a
     * null commandId, which is logged and yields null.
     */
    public static KeylessRideCommand createDefaultKeylessRideCommand(
        KeylessRideCommand.KeylessRideGeneralizedCommand commandId) {
        KeylessRideCommand command = null;
        
        if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.PANIC) {
            command = new KeylessRidePanicCommand(null, null);
        } else if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.LOCK) {
            command = new KeylessRideLockCommand(null, null);
        } else if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.UNLOCK) {
            command = new KeylessRideUnlockCommand(null, null);
        } else if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.TRUNK) {
            command = new KeylessRideTrunkCommand(null, null);
        } else if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START) {
            command = new KeylessRideRemStartCommand(null, null);
        } else if (commandId == KeylessRideCommand.KeylessRideGeneralizedCommand.REM_START_STOP) {
            command = new KeylessRideRemStartStopCommand(null, null);
        } else {
            Ln.d("createDefaultKeylessRideCommand(%s) is unsupported", commandId);
        }
        return command;
    }
}
