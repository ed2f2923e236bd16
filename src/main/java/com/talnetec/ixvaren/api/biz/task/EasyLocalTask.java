package com.talnetec.ixvaren.api.biz.task;

import android.os.AsyncTask;

/**
 * A local job off the main thread (database, files) that reports no progress.
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
