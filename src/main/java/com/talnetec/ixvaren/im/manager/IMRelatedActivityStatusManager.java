package com.talnetec.ixvaren.im.manager;

/**
 * Whether the screens that show instant messages are open, so that messages arriving for a
 * screen the user is looking at do not count as new.
 */
public class IMRelatedActivityStatusManager {
    private static IMRelatedActivityStatusManager instance;
    private final ActivityStatus noticeCenterStatus = new ActivityStatus();

    public static synchronized IMRelatedActivityStatusManager getInstance() {
        if (instance == null) {
            instance = new IMRelatedActivityStatusManager();
        }
        return instance;
    }

    public ActivityStatus getNoticeCenterStatus() {
        return noticeCenterStatus;
    }

    public static class ActivityStatus {
        private volatile boolean open;

        public boolean isOpen() {
            return open;
        }

        /**
         * Called by the screen as it opens (true) and closes (false).
         */
        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
