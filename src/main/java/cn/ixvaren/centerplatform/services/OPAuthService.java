package cn.ixvaren.centerplatform.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ixvaren.R;
import cn.ixvaren.centerplatform.model.OPAuthInfo;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.BaseBiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sign-in through the open platform (OP). The OP's sign-in screen answers the activity that asked
 * with RESULT_OK and the OPAuthInfo as "auth_info", and keeps that info in a file here.
 */
public class OPAuthService
{
    /**
     * The action the OP's sign-in screen is started by, with "client_id".
     */
    public static final String ACTION_AUTH = "cn.ixvaren.centerplatform.action.AUTH";

    public static final String EXTRA_AUTH_INFO = "auth_info";

    private static final String AUTH_INFO_FILE = "op_auth_info";

    public static void auth(final Activity act, final int requestCode)
    {
        Intent intent = new Intent(ACTION_AUTH);
        intent.setPackage(act.getPackageName());
        intent.putExtra("client_id", act.getString(R.string.op_client_id));
        act.startActivityForResult(intent, requestCode);
    }

    public static void saveAuthInfo(final OPAuthInfo authInfo) throws Exception
    {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(authInfoFile()));
        try
        {
            out.writeObject(authInfo);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Null when nobody has signed in through the OP.
     */
    public static OPAuthInfo getAuthInfo() throws Exception
    {
        if (!authInfoFile().exists())
        {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(authInfoFile()));
        try
        {
            return (OPAuthInfo) in.readObject();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Asks the OP whether the kept token still holds; one that no longer does is cleared. False
     * also when no token is kept.
     */
    public static boolean checkTokenOnline() throws Exception
    {
        OPAuthInfo authInfo = getAuthInfo();
        if (authInfo == null)
        {
            return false;
        }
        boolean valid = BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("OPApi", "checkToken"), null,
                "op_access_token", authInfo.getAccessToken()).getAsJsonObject().get("valid").getAsBoolean();
        if (!valid)
        {
            clearAuthInfo();
        }
        return valid;
    }

    public static void clearAuthInfo()
    {
        authInfoFile().delete();
    }

    private static File authInfoFile()
    {
        Context context = App.getAppContext();
        return new File(context.getFilesDir(), AUTH_INFO_FILE);
    }
}
