package unnamed;

import android.os.Messenger;

public abstract class MessageTask {
    protected final String action;
    protected final Messenger replyTo;

    public MessageTask(String action, Messenger replyTo) {
        this.action = action;
        this.replyTo = replyTo;
    }

    public abstract void execute();
}
