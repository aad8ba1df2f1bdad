/*
 * Maps numeric SDK codes to localized strings from the library's string resources. getStatusText
 * covers the contiguous range 111 through 122 with a switch. getErrorText covers 100 through 110,
 * 900 through 902 and 1000 with an if chain. Both need a Context to resolve the resources and
 * return null for any other code, so callers must handle null before displaying the text.
 */
package com.jalnelia.rtc.youke;

import android.content.Context;

import com.jalnelia.youkelib.R;

public class ErrorMessages {

    /**
     * Each case reads exactly one resource, so code 111 yields the status_local_created string.
     * Any code outside 111–122, including the 100–110 error codes, falls through with
     * statusMessage still null.
     */
    public static String getStatusText(int code, Context context) {
        String statusMessage = null;
        switch (code) {
            case 111:
                statusMessage = context.getString(R.string.status_local_created);
                break;
            case 112:
                statusMessage = context.getString(R.string.status_room_created);
                break;
            case 113:
                statusMessage = context.getString(R.string.status_local_joined);
                break;
            case 114:
                statusMessage = context.getString(R.string.status_room_joined);
                break;
            case 115:
                statusMessage = context.getString(R.string.status_local_dropped);
                break;
            case 116:
                statusMessage = context.getString(R.string.status_room_dropped);
                break;
            case 117:
                statusMessage = context.getString(R.string.status_activity_paused);
                break;
            case 118:
                statusMessage = context.getString(R.string.status_activity_resumed);
                break;
            case 119:
                statusMessage = context.getString(R.string.status_engine_stopped);
                break;
            case 120:
                statusMessage = context.getString(R.string.status_engine_started);
                break;
            case 121:
                statusMessage = context.getString(R.string.status_receive_input);
                break;
            case 122:
                statusMessage = context.getString(R.string.status_send_output);
                break;
        }
        return statusMessage;
    }

    /**
     * Each branch compares one exact value, so the order of the checks does not change the result.
     * A status code such as 115 matches nothing here and gives null, as does any negative or
     * unlisted value.
     */
    public static String getErrorText(int code, Context context) {
        String errorMessage = null;
        if (code == 1000) {
            errorMessage = context.getString(R.string.error_code_1000);
        } else if (code == 100) {
            errorMessage = context.getString(R.string.error_code_100);
        } else if (code == 101) {
            errorMessage = context.getString(R.string.error_code_101);
        } else if (code == 102) {
            errorMessage = context.getString(R.string.error_code_102);
        } else if (code == 103) {
            errorMessage = context.getString(R.string.error_code_103);
        } else if (code == 104) {
            errorMessage = context.getString(R.string.error_code_104);
        } else if (code == 105) {
            errorMessage = context.getString(R.string.error_code_105);
        } else if (code == 106) {
            errorMessage = context.getString(R.string.error_code_106);
        } else if (code == 107) {
            errorMessage = context.getString(R.string.error_code_107);
        } else if (code == 108) {
            errorMessage = context.getString(R.string.error_code_108);
        } else if (code == 109) {
            errorMessage = context.getString(R.string.error_code_109);
        } else if (code == 110) {
            errorMessage = context.getString(R.string.error_code_110);
        } else if (code == 900) {
            errorMessage = context.getString(R.string.error_code_900);
        } else if (code == 901) {
            errorMessage = context.getString(R.string.error_code_901);
        } else if (code == 902) {
            errorMessage = context.getString(R.string.error_code_902);
        }
        return errorMessage;
    }
}
