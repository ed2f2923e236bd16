// Stand-in for the Meizu push SDK's BasicPushStatus: the code and message every status carries.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class BasicPushStatus implements Serializable {

    public static final String SUCCESS_CODE = "200";

    public String message = "";

    public String getCode() {
        return SUCCESS_CODE;
    }
}
