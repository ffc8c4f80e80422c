/*
 * Holds the server endpoint and the integer what codes that the result senders put on Messages
 * sent to the reply Messenger.
 */
package unnamed;

public class NetworkConstants {

    public static final boolean ENABLED = true;

    // Runs and tests point these at another machine, such as the stand-in server on this one,
    // with the system properties go.server.host and go.server.port.
    public static final String SERVER_HOST = System.getProperty("go.server.host", "chess-server.example");

    /**
     * Integer.getInteger falls back to 64435 when go.server.port is missing or not a valid
     * integer; host and port are both read once, when the class is initialised.
     */
    public static final int SERVER_PORT = Integer.getInteger("go.server.port", 64435);

    public static final int PORT_A = 64431;

    public static final int PORT_B = 64432;

    public static final String PACKAGE_NAME = "com.cydador.go.msg";

    /**
     * Each success code in the 2000s has a failure code exactly 1000 higher, such as 2001 and
     * 3001, and the result senders pick one of a pair from the parsed status.
     */
    public static final int ACCOUNT_LOGIN_OK = 2001;

    public static final int ACCOUNT_LOGIN_FAIL = 3001;
    public static final int IP_AREA_OK = 2004;
    public static final int IP_AREA_FAIL = 3004;

    public static final int CHESS_LIST_OK = 2005;
    public static final int CHESS_LIST_FAIL = 3005;

    public static final int REGISTER_OK = 2006;
    public static final int REGISTER_FAIL = 3006;

    public static final int IA_LOGIN_OK = 2007;
    public static final int IA_LOGIN_FAIL = 3007;

    public static final int ORDER_OK = 2008;
    public static final int ORDER_FAIL = 3008;

    public static final int COURSE_BUY_OK = 2009;
    public static final int COURSE_BUY_FAIL = 3009;

    public static final int RESOURCE_OK = 2010;
    public static final int RESOURCE_FAIL = 3010;
}
