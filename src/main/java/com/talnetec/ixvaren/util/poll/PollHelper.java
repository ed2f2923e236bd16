package com.talnetec.ixvaren.util.poll;

import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.model.NewMessageCount;

import org.greenrobot.eventbus.EventBus;

/**
 * The long poll of the signed-in user's new message count. Each answer is kept and announced with
 * UpdateNewMessageCountEvent.
 */
public class PollHelper extends BasePollHelper {
    private static final long POLL_INTERVAL = 30 * 1000;
    private static PollHelper instance;
    private volatile NewMessageCount newMessageCount;

    public static synchronized PollHelper getInstance() {
        if (instance == null) {
            instance = new PollHelper();
        }
        return instance;
    }

    /**
     * Null until the first poll has answered.
     */
    public NewMessageCount getNewMessageCount() {
        return newMessageCount;
    }

    @Override
    protected void poll() throws Exception {
        newMessageCount = UserBiz.countNew(0, 0);
        EventBus.getDefault().post(new UpdateNewMessageCountEvent());
    }

    @Override
    protected long getInterval() {
        return POLL_INTERVAL;
    }
}
