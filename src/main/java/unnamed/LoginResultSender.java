/*
 * Parses a login reply packet with XmlParser and sends the resulting ResultHolder to the replyTo
 * Messenger, with what set to ACCOUNT_LOGIN_OK or ACCOUNT_LOGIN_FAIL from its status;
 * NettyClient.sendToService queues it for a ServiceSD context.
 */
package unnamed;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class LoginResultSender extends MessageTask {

    public LoginResultSender(String packet, Messenger replyTo) {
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
                case "q账户登录成功":
                    msg.what = NetworkConstants.ACCOUNT_LOGIN_OK;
                    break;
                case "q账户登录失败":
                    msg.what = NetworkConstants.ACCOUNT_LOGIN_FAIL;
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
