// Stand-in for MultiContactPicker's ContactResult: one picked contact and its phone numbers.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactResult implements Serializable {
    final String name;
    private final List<RxContacts.PhoneNumber> phoneNumbers = new ArrayList<>();

    ContactResult(String name) {
        this.name = name;
    }

    void addNumber(String number) {
        phoneNumbers.add(new RxContacts.PhoneNumber(number));
    }

    public List<RxContacts.PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
