/*
 * Maps device error codes to readable text. A static table is filled once when the class loads,
 * with one entry for zero and one for each single-bit code, and getErrorMessage looks a code up by
 * exact value.
 */
package com.quademex.adas.constant;

import java.util.HashMap;

public class ErrorMessages {

    /**
     * Keys are zero plus single bit flags, so a value with several bits set, such as 0x00000003L,
     * has no entry of its own.
     */
    private static HashMap<Long, String> errorMessages = new HashMap<Long, String>();
    static {
        errorMessages.put(0x00000000L, "0x00000000 OK, no error");
        errorMessages.put(0x00000001L, "0x00000001 Parameter loaded from NVM error");
        errorMessages.put(0x00000002L, "0x00000002 Parameter out of range");
        errorMessages.put(0x00000004L, "0x00000004 Parameter of incorrect value");
        errorMessages.put(0x00000008L, "0x00000008 Wait overtime");
        errorMessages.put(0x00000010L, "0x00000010 Device of Module is busy");
        errorMessages.put(0x00000020L, "0x00000020 Device of Module has not been init");
        errorMessages.put(0x00000040L, "0x00000040 Request not support");
        errorMessages.put(0x00000080L, "0x00000080 Buffer is empty");
        errorMessages.put(0x00000100L, "0x00000100 Buffer is full");
        errorMessages.put(0x00000200L, "0x00000200 Internal peripherals error");
        errorMessages.put(0x00000400L, "0x00000400 External IC error");
        errorMessages.put(0x00000800L, "0x00000800 Can not access to the desire area");
        errorMessages.put(0x00001000L, "0x00001000 Value Check Error");
        errorMessages.put(0x00002000L, "0x00002000 CAN bus-off");
        errorMessages.put(0x00004000L, "0x00004000 Process has been aborted");
        errorMessages.put(0x00008000L, "0x00008000 Data overflow");
        // key is the sign-extended 32-bit value (-2147483648)
        errorMessages.put((long) 0x80000000, "0x80000000 Unknow");
    }

    /**
     * Returns the text for an exact key match and null for any code not in the table, since
     * HashMap.get returns null for an absent key. The 0x80000000 entry is reached only with
     * -2147483648L, while 2147483648L finds nothing.
     */
    public static String getErrorMessage(Long err) {
        return errorMessages.get(err);
    }

}
