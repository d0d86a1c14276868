package com.wellaren.model.forum;

/** The forum and the signed-in user of one module. */
public class ForumSession {
    public long moduleId;
    public Forum forum;
    public ForumUser user;
    /** Set by the data store while it loads this session. */
    public volatile boolean busy;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canSearch() {
        return forum != null && "1".equals(forum.searchEnabled);
    }

    public boolean canMessage() {
        return isSignedIn() && "1".equals(user.canMessage);
    }

    public boolean canConverse() {
        return isSignedIn() && "1".equals(user.canConverse);
    }

    public boolean isBusy() {
        return busy;
    }
}
