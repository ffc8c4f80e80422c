/*
 * STAND-IN: a plain stand-in for the maker's account and course server, which is not rebuilt.
 * It lets the app's network code run against this machine; it holds no real accounts, courses or
 * payments. It listens on loopback, reads the app's framing ("GWXV", int32 length, AES text with
 * the app's IV and placeholder key) and answers each command in the reply format the app parses:
 * IP region and clubs from its own settings, accounts kept in memory, the courses of a device
 * (none unless a test's own call adds one), and "unpaid" for every billing command.
 * On the same port it also stands in for the maker's update server: an HTTP GET (sent through
 * the proxy setting http.proxyHost/http.proxyPort that points the app's update address at this
 * machine) gets the version file, with the version code from its settings, or the small package
 * file that the version file names.
 *
 * Start: java stubs/server/StandInServer.java [port]   (port defaults to the app's 64435)
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class StandInServer extends Thread {
    private static final byte[] MAGIC = "GWXV".getBytes(StandardCharsets.US_ASCII);
    // The app's placeholder key and its IV (unnamed.CryptoUtil).
    private static final byte[] KEY = new byte[32];
    private static final byte[] IV = {
            0x4A, (byte) 0xB4, 0x69, (byte) 0xB5, 0x6D, (byte) 0xB6, 0x6D, (byte) 0xB7,
            0x79, (byte) 0xB8, 0x4C, (byte) 0xB9, 0x75, (byte) 0xBA, 0x6F, (byte) 0xBB,
    };
    // Its own settings: the region every address is placed in, and the clubs of each region
    // (province, area, club number, short name).
    static final String PROVINCE = "浙江", AREA = "杭州";
    static final String[][] CLUBS = {
            {"浙江", "杭州", "571", "西湖棋院"},
            {"浙江", "杭州", "572", "钱塘棋社"},
            {"江苏", "南京", "251", "玄武棋院"},
    };

    // The update server's settings: the app's version file, the package it offers and its version.
    static final String VERSION_FILE = "/AppVersion.xml", PACKAGE_FILE = "/Go.apk";
    static final int VERSION_CODE = 2;
    static final String VERSION_INFO = "新版本：修正了已知问题。";
    static final byte[] PACKAGE = "stand-in package of version 2".getBytes(StandardCharsets.US_ASCII);

    private final ServerSocket serverSocket;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> courses = new ConcurrentHashMap<>();
    private final AtomicInteger nextAccount = new AtomicInteger(100001);

    public StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 64435;
        System.out.println("stand-in server on 127.0.0.1:" + port);
        new StandInServer(port).run();
    }

    /** Stands in for a purchase: only a test's own call gives a device a course. */
    public void addCourse(String deviceId, String course) {
        courses.computeIfAbsent(deviceId, k -> ConcurrentHashMap.newKeySet()).add(course);
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                connections.add(socket);
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
            // the server socket was closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedInputStream buffered = new BufferedInputStream(s.getInputStream());
            buffered.mark(4);
            boolean http = "GET ".equals(new String(buffered.readNBytes(4), StandardCharsets.US_ASCII));
            buffered.reset();
            if (http) {
                answerHttp(buffered, s.getOutputStream());
                return;
            }
            DataInputStream in = new DataInputStream(buffered);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            String request;
            while ((request = readPacket(in)) != null) {
                String reply = answer(request);
                if (reply != null) {
                    byte[] body = aes(Cipher.ENCRYPT_MODE, IV, reply.getBytes(StandardCharsets.UTF_8));
                    out.write(MAGIC);
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private static String readPacket(DataInputStream in) throws IOException, GeneralSecurityException {
        int matched = 0;
        while (matched < MAGIC.length) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            matched = b == MAGIC[matched] ? matched + 1 : (b == MAGIC[0] ? 1 : 0);
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(aes(Cipher.DECRYPT_MODE, IV, body), StandardCharsets.UTF_8);
    }

    /** One HTTP GET: the version file, the package (or the byte range asked for), else 404. */
    private static void answerHttp(InputStream in, OutputStream out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String path = URI.create(reader.readLine().split(" ")[1]).getPath();
        String host = "", range = null;
        for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
            String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim().toLowerCase();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equals("host")) {
                host = value;
            } else if (name.equals("range")) {
                range = value;
            }
        }
        String status = "200 OK", type = "application/vnd.android.package-archive";
        byte[] body = PACKAGE;
        if (path.equals(VERSION_FILE)) {
            type = "text/xml; charset=utf-8";
            body = ("<update><apk>http://" + host + PACKAGE_FILE + "</apk><version>" + VERSION_CODE
                    + "</version><info>" + VERSION_INFO + "</info><important>false</important></update>")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (!path.equals(PACKAGE_FILE)) {
            status = "404 Not Found";
            type = "text/plain";
            body = new byte[0];
        } else if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            status = "206 Partial Content";
            body = Arrays.copyOfRange(body, Math.min(from, to + 1), to + 1);
        }
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The reply to one request, or null for a command that gets none. */
    String answer(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        String cmd = root.getAttribute("Cmd");
        Element args = first(root, cmd);
        switch (cmd) {
            case "qIP2地区":
                return reply(cmd + "成功", element(cmd + "成功", null, "省份", PROVINCE, "地区", AREA));
            case "q地区棋院列表": {
                StringBuilder rows = new StringBuilder();
                for (String[] club : CLUBS) {
                    if (club[0].equals(args.getAttribute("省份")) && club[1].equals(args.getAttribute("地区"))) {
                        rows.append(element("x", null, "丹朱号", club[2], "简称", club[3]));
                    }
                }
                return reply(cmd + "成功", element("l棋院List", rows.toString()));
            }
            case "q注册新账号": {
                Map<String, String> user = attributes(first(root, "StudentInfo"));
                for (Map<String, String> kept : accounts.values()) {
                    if (kept.get("邮箱").equals(user.get("邮箱"))) {
                        return failure(cmd, "该邮箱已注册");
                    }
                }
                String id = String.valueOf(nextAccount.getAndIncrement());
                user.put("丹朱号", id);
                accounts.put(id, user);
                return reply(cmd + "成功", userTree(user));
            }
            case "q账户登录": {
                String name = args.getAttribute("丹朱号或邮箱");
                for (Map<String, String> kept : accounts.values()) {
                    if ((kept.get("丹朱号").equals(name) || kept.get("邮箱").equals(name))
                            && kept.get("密码").equals(args.getAttribute("密码"))) {
                        return reply(cmd + "成功", userTree(kept));
                    }
                }
                return failure(cmd, "账号或密码错误");
            }
            case "q用户登录IA": {
                StringBuilder rows = new StringBuilder();
                for (String course : courses.getOrDefault(args.getAttribute("设备Id"), Set.of())) {
                    rows.append(element("x", null, "Name", course));
                }
                return reply(cmd + "成功", element("l课程", rows.toString()));
            }
            case "q获取订单MP":
            case "q确认支付MP":
                return failure(cmd, "支付未完成");
            default:
                // c用户积分更新, <退出 /> and anything else get no answer.
                return null;
        }
    }

    /** The 用户信息 tree, its password encrypted with the IV keyed by the account number. */
    private static String userTree(Map<String, String> user) throws GeneralSecurityException {
        String id = user.get("丹朱号");
        String clubName = "";
        for (String[] club : CLUBS) {
            if (club[2].equals(user.get("所属棋院"))) {
                clubName = club[3];
            }
        }
        byte[] iv = IV.clone();
        for (int i = 0; i < iv.length && i < id.length(); i++) {
            iv[i] = (byte) id.charAt(i);
        }
        String password = Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, iv, user.get("密码").getBytes(StandardCharsets.UTF_8)));
        String children = element("o所属棋院", element("C", null, "丹朱号", user.get("所属棋院"), "简称", clubName))
                + element("o杂项", element("M", null, "电话", user.get("电话")));
        return element("o用户信息", element("S", children, "丹朱号", id, "密码", password,
                "姓名", user.get("姓名"), "性别", user.get("性别"), "邮箱", user.get("邮箱"),
                "省份", user.get("省份"), "地区", user.get("地区"), "QQ", ""));
    }

    private static String reply(String status, String body) {
        return element("Packet", element(status, body), "Cmd", status);
    }

    private static String failure(String cmd, String error) {
        return element("Packet", element(cmd + "失败", null, "Error", error), "Cmd", cmd + "失败");
    }

    /** Compact XML: the app's parser takes no whitespace between the tags of a tree. */
    private static String element(String tag, String body, String... attributes) {
        StringBuilder sb = new StringBuilder("<").append(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            String value = attributes[i + 1] == null ? "" : attributes[i + 1];
            sb.append(' ').append(attributes[i]).append("=\"").append(value.replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append('"');
        }
        return body == null ? sb.append("/>").toString()
                : sb.append('>').append(body).append("</").append(tag).append('>').toString();
    }

    private static Element first(Element root, String tag) {
        return root.getTagName().equals(tag) ? root : (Element) root.getElementsByTagName(tag).item(0);
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (String key : new String[]{"姓名", "邮箱", "密码", "性别", "所属棋院", "电话", "省份", "地区"}) {
            map.putIfAbsent(key, "");
        }
        return map;
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
