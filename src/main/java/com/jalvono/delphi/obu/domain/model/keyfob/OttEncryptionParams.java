/*
 * Pairs a Cipher with a starting Count; both are set once by the constructor and then only read
 * through the two getters, as no setters exist.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;

public class OttEncryptionParams
{
    private Cipher cipher;
    private Count startingCount;
    
    public OttEncryptionParams(Cipher cipher, Count startingCount)
    {
        this.cipher = cipher;
        this.startingCount = startingCount;
    }
    
    
    public Cipher getCipher()
    {
        return cipher;
    }

    
    public Count getStartingCount()
    {
        return startingCount;
    }
    
    
}
