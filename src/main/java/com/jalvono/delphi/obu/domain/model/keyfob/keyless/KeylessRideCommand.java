/*
 * Base type for keyless ride commands: each instance pairs a generalized command kind, fixed by a
 * subclass constructor, with a label function and a raw payload that setters can replace later.
 * The payload is kept as bytes and rendered as Base64 text for getCommandPayloadString and
 * toString. Equality and hashing look only at the command kind, so two commands with different
 * labels or payloads still compare equal.
 */
package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

import android.util.Base64;

import java.io.Serializable;

public abstract class KeylessRideCommand implements Serializable {
    public enum KeylessRideGeneralizedCommand {
        TRUNK, PANIC, LOCK, UNLOCK, REM_START, REM_START_STOP
    }
    
    private KeylessRideGeneralizedCommand command;
    private String labelFunction;
    private byte[] commandPayload;
    
    public KeylessRideCommand(KeylessRideGeneralizedCommand command, String commandLabelFunction, byte[] commandPayload) {
        this.command = command;
        labelFunction = commandLabelFunction;
        this.commandPayload = commandPayload;
    }

    public String getCommandLabelFunction() {
        return labelFunction;
    }

    public void setCommandLabelFunction(String commandLabelFunction) {
        labelFunction = commandLabelFunction;
    }

    public byte[] getCommandPayload() {
        return commandPayload;
    }
    
    /**
     * A null payload gives null; NO_WRAP keeps the text on one line, so three bytes become exactly
     * four characters.
     */
    public String getCommandPayloadString() {
      return (commandPayload == null ? null : Base64.encodeToString(commandPayload, Base64.NO_WRAP));  
    }

    public void setCommandPayload(byte[] payload) {
        commandPayload = payload;
    }
    
    @Override
    public boolean equals(Object o) {
        return (o == null ? false : command.equals(((KeylessRideCommand) o).command));
    }

    @Override
    public int hashCode() {
        return (command == null ? 0 : command.hashCode());
    }

    public String toString()
    {
        return "KeylessRideCommand: label: " + labelFunction + " | payload: " + getCommandPayloadString();
    }
}
