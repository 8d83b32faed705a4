// Stand-in for MultiContactPicker's LimitColumn: PHONE lists only contacts that have a phone number.
package com.wafflecopter.multicontactpicker;

public enum LimitColumn {
    PHONE
}
