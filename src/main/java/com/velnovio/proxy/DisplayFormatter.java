/*
 * Turns integer codes into short debugging strings: a permission bit mask becomes a list of 0/1
 * flags, and small code numbers become labels. label, liveState and identifyUserType each match a
 * fixed set of values and fall back to an unknown-style string for anything else.
 */
package com.velnovio.proxy;

public class DisplayFormatter {

    public static boolean flag(int value, int bit) {
        return (value & bit) != 0;
    }

    public static int flagValue(int value, int bit) {
        return flag(value, bit) ? 1 : 0;
    }

    public static String summarizePermissions(int value) {
        // Each placeholder reads one bit, from 1 up to 128. For example, value 5 (binary 101)
        // gives mic 1, stage 0, chat 1 and 0 for every other flag. Bits above 128 are ignored.
        return String.format("[mic: %d, stage: %d, chat: %d, kick: %d, auth: %d, head: %d, pen: %d, group:%d]", flagValue(value, 1), flagValue(value, 2), flagValue(value, 4), flagValue(value, 8), flagValue(value, 16), flagValue(value, 32), flagValue(value, 64), flagValue(value, 128));
    }

    public static String label(int value) {
        if (value != 0) {
            if (value != 1) {
                if (value != 2) {
                    return "[unknown]";
                }
                return "[idle]";
            }
            return "[locked]";
        }
        return "[normal]";
    }

    public static String liveState(int value) {
        // Only the low 8 bits choose the state, so 0x104 is reported as [LIVE]. The unknown branch
        // prints the full original value.
        int type = 0xFF & value;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        return "[UNKNOWN]: " + value;
                    }
                    return "[LIVE]";
                }
                return "[DISCUSSING]";
            }
            return "[LECTURE]";
        }
        return "[SUPERVISOR]";
    }

    /**
     * Only 0, 3, 6, 9 and 12 are recognised. 0 maps to "identityUnknown", while for example 1
     * falls through to "unknow identity: 1".
     */
    public static String identifyUserType(int value) {
        if (value != 0) {
            if (value != 3) {
                if (value != 6) {
                    if (value != 9) {
                        if (value != 12) {
                            return "unknow identity: " + value;
                        }
                        return "admin";
                    }
                    return "teacher";
                }
                return "student";
            }
            return "observer";
        }
        return "identityUnknown";
    }
}
