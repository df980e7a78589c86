/*
 * Holds the outcome of an in-app billing operation as an integer code plus a readable message. The
 * constructor fixes both values once. The message is built from getResponseDesc, which maps each
 * code to a text entry, and isSuccess/isFailure only test whether the code equals
 * IAP_RESPONSE_CODE_OK.
 */
package com.eltanix.bf_google_iap;

class Response {    
    public static final int IAP_RESPONSE_CODE_OK = 0;
    public static final int IAP_RESPONSE_CODE_USER_CANCELED = 1;
    public static final int IAP_RESPONSE_CODE_BILLING_UNAVAILABLE = 3;
    public static final int IAP_RESPONSE_CODE_ITEM_UNAVAILABLE = 4;
    public static final int IAP_RESPONSE_CODE_DEVELOPER_ERROR = 5;
    public static final int IAP_RESPONSE_CODE_ERROR = 6;
    public static final int IAP_RESPONSE_CODE_ITEM_ALREADY_OWNED = 7;
    public static final int IAP_RESPONSE_CODE_NOT_OWNED = 8;
    public static final int IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED = 9;
    public static final int IAP_RESPONSE_CODE_REMOTE_EXCEPTION = 10;
    public static final int IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT = 11;
    public static final int IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE = 12;
    public static final int IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL = 13;
    public static final int IAP_RESPONSE_CODE_SEND_INTENT_EXCEPTION = 14;
    public static final int IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE = 15;
    public static final int IAP_RESPONSE_CODE_INIT_NOT_REQUESTED = 16;
    public static final int IAP_RESPONSE_CODE_BAD_RESPONSE = 17;
    public static final int IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE = 18;
    public static final int IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA = 19;
    public static final int IAP_RESPONSE_CODE_PURCHASE_VERIFICATION_FAILED = 20;
    public static final int IAP_RESPONSE_CODE_INVALID_CONSUMPTION = 21;
    public static final int IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN = 22;
    public static final int IAP_RESPONSE_CODE_CANNOT_RETREIVE_APPLICATION = 23;
    
    /**
     * Code as passed in; it is not checked against the constants, so values that have no constant,
     * such as 2 or 40, are kept as given.
     */
    private int m_response;
    private String m_message;
    
    public Response(int response, String message) {
        m_response = response;
        // A null or whitespace-only message is replaced by the code's description alone; otherwise
        // the description is appended, so code 4 with message "lookup" yields "lookup (response:
        // 4:Item unavailable)".
        if (message == null || message.trim().length() == 0) {
            m_message = getResponseDesc();
        }
        else {
            m_message = message + " (response: " + getResponseDesc() + ")";
        }

    }
    
    public String getMessage() { return m_message; }
    public int getResponse() { return m_response; }
    public String getResponseDesc() {
        // Entries are split on "/" and listed in code order from 0, so each code's entry sits at
        // the array index equal to the code; no text may contain a "/" or the later indices would
        // shift.
        String[] iap_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Devloper Error/6:Unknown error/" +
                "7:Item Already Owned/8:Item Not Owned/" +
                "9:Subscriptions not supported/10:Remote Exception/" +
                "11:Request in flight/12:Billing service not available/" +
                "13:Main activity null/14:Send intent exception/" +
                "15:Invalid bundle resposne code/16:Initialization not requested/" +
                "17:Bad response/18:Null data from purchase response/" +
                "19:Json exception parsing purchase data/20:Purchase verification failed/" +
                "21:Invalid consumption/22:Missing purchase token/" +
                "23:Cannot retrieve applicaiton from runtime store.").split("/");
        String result;
        // Negative codes and codes past the last entry (23) fall through to a generic form, so 30
        // gives "30:Unknown".
        if (m_response >= 0 && m_response < iap_msgs.length)
        {
            result = iap_msgs[m_response];
        }
        else 
        {
            result = String.valueOf(m_response) + ":Unknown";
        }
        return result;
    }
    public boolean isFailure() {
        return !isSuccess();
    }
    public boolean isSuccess() {
        return m_response == IAP_RESPONSE_CODE_OK;
    }
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
