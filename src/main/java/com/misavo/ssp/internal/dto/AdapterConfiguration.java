package com.misavo.ssp.internal.dto;

/**
 * What the ad's creative may do on this device; everything is allowed unless switched off.
 */
public class AdapterConfiguration {
    public boolean allowExpand = true, allowPhoto = true, allowCalendar = true, allowSMS = true, allowTel = true;

    public boolean isAllowExpand() { return allowExpand; }

    public boolean isAllowPhoto() { return allowPhoto; }

    public boolean isAllowCalendar() { return allowCalendar; }

    public boolean isAllowSMS() { return allowSMS; }

    public boolean isAllowTel() { return allowTel; }
}
