/*
 * Parses a resource reply packet with XmlParser and sends the resulting ResultHolder to the
 * replyTo Messenger, with what set to RESOURCE_OK or RESOURCE_FAIL from its status;
 * NettyClient.sendToService queues it for a ServiceSU context.
 */
package unnamed;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ResourceResultSender extends MessageTask {

    public ResourceResultSender(String packet, Messenger replyTo) {
        super(packet, replyTo);
    }

    @Override
    public void execute() {
        if (replyTo != null) {
            XmlParser xmlParser = XmlParser.getInstance();
            ResultHolder holder = xmlParser.parsePacket(packet);
            Message msg = Message.obtain();
            msg.obj = holder;
            switch (holder.status) {
                // An empty status, the ResultHolder default, sends nothing; a status matching
                // neither case is still sent, with what not set here.
                case "":
                    return;
                case "q获取资源成功":
                    msg.what = NetworkConstants.RESOURCE_OK;
                    break;
                case "q获取资源失败":
                    msg.what = NetworkConstants.RESOURCE_FAIL;
                    break;
            }
            try {
                // pingBinder skips the send when the receiving process has died; a RemoteException
                // is only printed.
                if (replyTo.getBinder().pingBinder()) {
                    replyTo.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
