/*
 * Parses a service reply packet with XmlParser and sends the resulting ResultHolder to the replyTo
 * Messenger, mapping each of six success and failure status pairs to its NetworkConstants what
 * code. NettyClient.sendToService queues it when the context is a ContactWithService.
 */
package unnamed;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceResultSender extends MessageTask {

    public ServiceResultSender(String packet, Messenger replyTo) {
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
                // The empty status is the ResultHolder default, so a packet that yields no status
                // sends nothing; any other unmatched status is still sent, with what not set here.
                case "":
                    return;
                case "qIP2地区成功":
                    msg.what = NetworkConstants.IP_AREA_OK;
                    break;
                case "qIP2地区失败":
                    msg.what = NetworkConstants.IP_AREA_FAIL;
                    break;
                case "q地区棋院列表成功":
                    msg.what = NetworkConstants.CHESS_LIST_OK;
                    break;
                case "q地区棋院列表失败":
                    msg.what = NetworkConstants.CHESS_LIST_FAIL;
                    break;
                case "q注册新账号成功":
                    msg.what = NetworkConstants.REGISTER_OK;
                    break;
                case "q注册新账号失败":
                    msg.what = NetworkConstants.REGISTER_FAIL;
                    break;
                case "q用户登录IA成功":
                    msg.what = NetworkConstants.IA_LOGIN_OK;
                    break;
                case "q用户登录IA失败":
                    msg.what = NetworkConstants.IA_LOGIN_FAIL;
                    break;
                case "q获取订单MP成功":
                    msg.what = NetworkConstants.ORDER_OK;
                    break;
                case "q获取订单MP失败":
                    msg.what = NetworkConstants.ORDER_FAIL;
                    break;
                case "q购买课程MP成功":
                    msg.what = NetworkConstants.COURSE_BUY_OK;
                    break;
                case "q购买课程MP失败":
                    msg.what = NetworkConstants.COURSE_BUY_FAIL;
                    break;
            }
            try {
                // pingBinder skips the send when the receiving side's process has died; a
                // RemoteException during send is printed and dropped.
                if (replyTo.getBinder().pingBinder()) {
                    replyTo.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
