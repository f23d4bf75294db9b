package com.jalvono.delphi.obu.domain.model;

/**
 * State item in state list
 */
public class State {
    /**
     * Name of the state
     */
    public String name;
    
    /**
     * Alternate name of the state
     */
    public String abbreviation;

    /**
     * String formatting used to display valid State instances
     * 
     * @return String object representing the State
     */
    @Override
    public String toString() {
        // Shows only the name, never the abbreviation; a null name returns null.
        return name;
    }
}
