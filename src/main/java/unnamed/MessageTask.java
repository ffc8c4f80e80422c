/*
 * Unit of work that carries a packet string and the Messenger for replies; TaskQueue workers call
 * execute.
 */
package unnamed;

import android.os.Messenger;

public abstract class MessageTask {
    protected final String packet;
    protected final Messenger replyTo;

    public MessageTask(String packet, Messenger replyTo) {
        this.packet = packet;
        this.replyTo = replyTo;
    }

    public abstract void execute();
}
