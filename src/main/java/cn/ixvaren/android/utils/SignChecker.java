package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the app is signed with the certificate whose SHA-1 fingerprint is given (in the
 * "63:1D:8A:..." form keytool prints).
 */
public class SignChecker
{
    private static final String TAG = "SignChecker";

    private final Context context;

    private final String fingerprint;

    public SignChecker(final Context context, final String fingerprint)
    {
        this.context = context;
        this.fingerprint = fingerprint;
    }

    /**
     * True only when the package has signing certificates and each one's SHA-1 equals the
     * fingerprint. A package without certificates, or one that cannot be read, fails.
     */
    public boolean check()
    {
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (pi.signatures == null || pi.signatures.length == 0)
            {
                LogUtil.e(TAG, "no signing certificate");
                return false;
            }
            for (Signature signature : pi.signatures)
            {
                if (!fingerprint.equalsIgnoreCase(sha1(signature.toByteArray())))
                {
                    return false;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "signature check failed", e);
            return false;
        }
    }

    private static String sha1(final byte[] cert) throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
        {
            if (sb.length() > 0)
            {
                sb.append(':');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
