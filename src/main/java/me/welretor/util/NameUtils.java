package me.welretor.util;

import org.apache.commons.lang3.StringUtils;

import me.welretor.model.Attendee;

public class NameUtils {

    public static String fullNameOf(Attendee attendee) {
        return joinNames(attendee.getFirstName(), attendee.getLastName(), attendee.getEmail());
    }

    /**
     * Only null counts as missing, so empty strings are kept: "" and "Lee" give " Lee". The result
     * can be null when the email is null.
     */
    public static String joinNames(String firstName, String lastName, String email) {
        if (firstName != null) {
            if (lastName != null) {
                return firstName + " " + lastName;
            } else {
                return firstName;
            }
        }
        if (lastName != null) {
            return lastName;
        }

        return email;
    }

    /**
     * Splits name by space and returns a string array equal to size 2.
     * Least defined name format is without space first name, and without first name last name.
     */
    public static String[] splitName(String name) {
        // Everything after the first space goes into the second entry, each word followed by a
        // space: "Ann Lee Ray" gives {"Ann", "Lee Ray "}. Null or failing input gives {"", ""}.
        String[] split = {"", ""};
        if (StringUtils.isNotBlank(name)) {
            String[] temp = name.split(" ");
            split[0] = temp[0];
            for (int i = 1; i < temp.length; i++) {
                split[1] += temp[i] + " ";
            }
        }
        return split;
    }
}
