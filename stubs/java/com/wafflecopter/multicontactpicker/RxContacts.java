// Stand-in for MultiContactPicker's RxContacts.PhoneNumber.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;

public class RxContacts {
    public static class PhoneNumber implements Serializable {
        private final String number;

        PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
