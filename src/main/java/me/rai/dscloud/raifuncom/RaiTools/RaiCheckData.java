/*
 * Checks strings against fixed format rules. The phone check parses the number for a region code
 * with libphonenumber and asks the library whether it is valid. The other two checks inspect the
 * string's bytes in the platform default charset, so a non-ASCII character counts as more than one
 * byte. Every method returns false for a bad format instead of throwing.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class RaiCheckData {
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // A number that cannot be parsed for this region ends in the catch, which logs it and
            // falls through to false.
            PhoneNumber numberProto = phoneUtil.parse(phoneNumber, countryCode);
            return phoneUtil.isValidNumber(numberProto);

        } catch (NumberParseException e) {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    public static boolean isElectronicInvoice(String data) {
        // The string must be exactly 8 bytes long. The first byte must equal one fixed value, and
        // each of the other seven must be in one of three byte ranges or match one of three single
        // values.
        if (data.getBytes().length != 8)
            return false;

        if (data.getBytes()[0] != 47)
            return false;
        boolean check = true;
        // The loop keeps scanning after a bad byte, but one miss is enough to make the result
        // false.
        for (int i = 1; i < data.getBytes().length; i++) {
            if ((data.getBytes()[i] >= 48 && data.getBytes()[i] <= 57)) {
            } else if ((data.getBytes()[i] >= 97 && data.getBytes()[i] <= 122)) {
            } else if ((data.getBytes()[i] >= 65 && data.getBytes()[i] <= 90)) {
            } else if (data.getBytes()[i] == 43) {
            } else if (data.getBytes()[i] == 45) {
            } else if (data.getBytes()[i] == 46) {
            } else {
                check = false;
            }
        }
        return check;
    }

    public static boolean istax(String data) {
        // Passes only for exactly 8 bytes, each in the range 48 to 57.
        if (data.getBytes().length != 8)
            return false;
        boolean check = true;
        for (int i = 0; i < data.getBytes().length; i++) {
            if ((data.getBytes()[i] >= 48 && data.getBytes()[i] <= 57)) {
            } else {
                check = false;
            }
        }
        return check;
    }
}
