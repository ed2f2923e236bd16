/*
 * Polls the server every five minutes for the terminal config of BaseBiz.CURRENT_APP_ID and keeps
 * the latest answer in memory. The inherited startPoll and stopPoll begin and end the loop.
 */
package com.talnetec.ixvaren.util.poll;

import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.api.biz.TerminalBiz;

/**
 * The poll of the terminal config of the app in use.
 */
public class ConfigPollHelper extends BasePollHelper {
    private static final long POLL_INTERVAL = 5 * 60 * 1000;
    private static ConfigPollHelper instance;
    /**
     * volatile because the poll thread writes it. A failed poll throws before the assignment, so
     * the previous value stays.
     */
    private volatile String terminalConfig;

    public static synchronized ConfigPollHelper getInstance() {
        if (instance == null) {
            instance = new ConfigPollHelper();
        }
        return instance;
    }

    @Override
    protected void poll() throws Exception {
        terminalConfig = TerminalBiz.getTerminalConfig(BaseBiz.CURRENT_APP_ID);
    }

    @Override
    protected long getInterval() {
        return POLL_INTERVAL;
    }
}
