package cn.ixvaren.android.utils.version.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaren.BuildConfig;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Compares this build (BuildConfig.VERSION_CODE) with the latest version the server publishes:
 * version_code, version_name, description, url (where to get it) and forced (older builds may not
 * be used). The last answer is kept for the next start.
 */
public class LatestVersionHelper
{
    private static final String SP_NAME = "latest_version";

    /**
     * When the last known latest version is newer and forced, the update prompt takes over and
     * this returns true.
     */
    public static boolean startCheckVersionTransaction(final Activity act)
    {
        String saved = act.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("latest", null);
        JsonObject latest = saved == null ? null : JsonParser.parseString(saved).getAsJsonObject();
        if (latest != null && isNewer(latest) && latest.get("forced").getAsBoolean())
        {
            promptUpdate(act, latest);
            return true;
        }
        return false;
    }

    /**
     * Asks the server in the background, keeps the answer and offers a newer version. Unless
     * silent, being up to date is said too.
     */
    public static void checkNewVersion(final Activity act, final boolean silent)
    {
        new BizDataAsyncTask<JsonElement>(true)
        {
            @Override
            protected JsonElement doExecute() throws ZYException, BizFailure
            {
                return BaseBiz.request("VersionApi", "latest", "platform", "android");
            }

            @Override
            protected void onExecuteSucceeded(JsonElement answer)
            {
                act.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                        .putString("latest", answer.isJsonObject() ? answer.toString() : null).apply();
                if (act.isFinishing())
                {
                    return;
                }
                if (answer.isJsonObject() && isNewer(answer.getAsJsonObject()))
                {
                    promptUpdate(act, answer.getAsJsonObject());
                }
                else if (!silent)
                {
                    Toast.makeText(act, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static boolean isNewer(final JsonObject latest)
    {
        return latest.get("version_code").getAsInt() > BuildConfig.VERSION_CODE;
    }

    /**
     * A forced update can only be taken: its button opens the download and closes the app.
     */
    private static void promptUpdate(final Activity act, final JsonObject latest)
    {
        final boolean forced = latest.get("forced").getAsBoolean();
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle("发现新版本 " + latest.get("version_name").getAsString())
                .setMessage(latest.get("description").getAsString())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.get("url").getAsString())));
                        if (forced)
                        {
                            EventBus.getDefault().post(new ForcibleCloseAppEvent());
                        }
                    }
                });
        if (!forced)
        {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
