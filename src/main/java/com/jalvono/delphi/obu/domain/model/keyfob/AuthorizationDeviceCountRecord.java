/*
 * Extends an authorization device record with a current count next to the starting one;
 * incrementCount moves the current count forward.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;

public class AuthorizationDeviceCountRecord extends AuthorizationDeviceRecord {
    private Count startingCount;
    /**
     * These fields hide the superclass's startingCount. The overridden getter and setter use this
     * class's field, while the base field keeps whatever was passed to super.
     */
    private Count currentCount;
    public AuthorizationDeviceCountRecord(Cipher cipher, String obuId, String deviceBTAddressBase64, Count startingCount, Count currentCount ){
        super(cipher, startingCount, obuId, deviceBTAddressBase64);
        this.startingCount = new Count(startingCount);
        this.currentCount = new Count(currentCount);
    }
    /**
     * Leaves both counts null, so setCurrentCount must run before incrementCount.
     */
    public AuthorizationDeviceCountRecord(){
        super();
    }

    @Override
    public Count getStartingCount() {
        return startingCount;
    }

    @Override
    public void setStartingCount(Count startingCount) {
        this.startingCount = startingCount;
    }

    public Count getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(Count currentCount) {
        this.currentCount = currentCount;
    }

    public void incrementCount(){
        // Stores the value that increment() returns rather than relying on in-place change, so the
        // field always refers to that returned Count.
        this.currentCount = this.currentCount.increment();
    }
}
