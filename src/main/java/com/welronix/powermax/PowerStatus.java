package com.welronix.powermax;

/**
 * Central definition of the permission status strings,
 * which are sent in the phone-home data.
 */
public enum PowerStatus {
    /**
     * The short code, not the constant name, is what goes into the "perm" field of the phone-home
     * payload.
     */
    Ready("OK"),
    NotNeeded("NA"),
    NeedConfig("N1"),
    NeedReconfig("N2"),
    CantFind("MI");
    
    /**
     * Tests whether the basic app functions can run,
     * or if the missing permissions prevent that.
     * 
     * @return true if basic app functions can run
     */
    public boolean isSatisfied() { 
        // CantFind counts as satisfied, but NeedConfig and NeedReconfig do not.
        return this == Ready || this == NotNeeded || this == CantFind;
    }
    
    private final String code;
    
    private PowerStatus(String code) {
        this.code = code;
    }
    
    @Override
    public String toString() {
        return code;
    }
}
