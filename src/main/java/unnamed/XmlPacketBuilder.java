/*
 * Builds request packets as XML strings with an XmlSerializer. Each packet is a standalone UTF-8
 * document whose Packet root carries a Cmd attribute and wraps one element named after the
 * command. The builders differ in what goes inside that element: nothing, bundle entries as
 * attributes, a list of items, or a list of named parameters. When the serializer raises
 * IOException, each builder returns null. A single shared instance holds no state between calls.
 */
package unnamed;

import android.os.Bundle;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class XmlPacketBuilder {
    private XmlPacketBuilder() {
    }

    /**
     * Created eagerly; each method makes its own serializer and writer, so calls share nothing.
     */
    private static XmlPacketBuilder instance = new XmlPacketBuilder();

    public static XmlPacketBuilder getInstance() {
        return instance;
    }

    /**
     * For example, "Ping" yields a Packet element with Cmd set to Ping that holds an empty Ping
     * element.
     */
    public String buildCommand(String Cmd) {
        String xmlStr = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // Declares utf-8 and standalone; the StringWriter holds characters, so the encoding
            // name only appears in the declaration.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Packet");
            serializer.attribute(null, "Cmd", Cmd);
            serializer.startTag(null, Cmd);
            serializer.endTag(null, Cmd);
            serializer.endTag(null, "Packet");
            serializer.endDocument();
            writer.close();
            xmlStr = writer.toString();
            return xmlStr;
        } catch (IOException e) {
            e.printStackTrace();
            return xmlStr;
        }
    }

    /**
     * Same frame as buildCommand with a fixed register command, whose StudentInfo element, nested
     * in o用户信息, takes every bundle entry as an attribute.
     */
    public String buildRegisterPacket(Bundle bundle) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xmlStr;
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Packet");
            serializer.attribute(null, "Cmd", "q注册新账号");
            serializer.startTag(null, "q注册新账号");
            serializer.startTag(null, "o用户信息");
            serializer.startTag(null, "StudentInfo");
            for (String key : bundle.keySet()) {
                // Every value is cast to String, so a value of another type throws
                // ClassCastException, which the IOException handler does not catch.
                serializer.attribute(null, key, (String) bundle.get(key));
            }
            serializer.endTag(null, "StudentInfo");
            serializer.endTag(null, "o用户信息");
            serializer.endTag(null, "q注册新账号");
            serializer.endTag(null, "Packet");
            serializer.endDocument();
            writer.close();
            xmlStr = writer.toString();
            return xmlStr;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like buildCommand, except that the command element gets one attribute per bundle entry; for
     * example, Login with user=a gives a Login element with user set to a. Unlike the list
     * builders, it does not check bundle for null.
     */
    public String buildCommandWithArgs(String Cmd, Bundle bundle) {
        String xmlStr = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Packet");
            serializer.attribute(null, "Cmd", Cmd);
            serializer.startTag(null, Cmd);
            for (String key : bundle.keySet()) {
                serializer.attribute(null, key, (String) bundle.get(key));
            }
            serializer.endTag(null, Cmd);
            serializer.endTag(null, "Packet");
            serializer.endDocument();
            writer.close();
            xmlStr = writer.toString();
            return xmlStr;
        } catch (IOException e) {
            e.printStackTrace();
            return xmlStr;
        }
    }

    /**
     * Writes the command element with optional args attributes, then a wrapper element named
     * itemName that holds one child per map in data.
     */
    public String buildListPacket(String Cmd, Bundle args, String itemName, List<Map<String, String>> data) {
        String xmlStr = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Packet");
            serializer.attribute(null, "Cmd", Cmd);
            serializer.startTag(null, Cmd);
            if (args != null) {
                for (String key : args.keySet()) {
                    String value = (String) args.get(key);
                    serializer.attribute(null, key, value);
                }
            }
            serializer.startTag(null, itemName);
            for (Map<String, String> product : data) {
                String tag;
                // A Tag entry names the child element and is removed from the caller's map so it
                // does not become an attribute, while maps without it produce Product elements.
                // For example, {Tag=Book, id=7} gives a Book element with id 7, and passing the
                // same list again then yields a Product element.
                if (product.get("Tag") != null) {
                    tag = product.remove("Tag");
                } else {
                    tag = "Product";
                }
                serializer.startTag(null, tag);
                for (Map.Entry<String, String> entry : product.entrySet()) {
                    serializer.attribute(null, entry.getKey(), entry.getValue());
                }
                serializer.endTag(null, tag);
            }
            serializer.endTag(null, itemName);
            serializer.endTag(null, Cmd);
            serializer.endTag(null, "Packet");
            serializer.endDocument();
            writer.close();
            xmlStr = writer.toString();
            return xmlStr;
        } catch (IOException e) {
            e.printStackTrace();
            return xmlStr;
        }
    }

    /**
     * Writes the command element with optional args, then a list element named by the Name entry
     * of params. The list holds one element per remaining key, each with a single attribute named
     * by the Tag entry and set to that key's value.
     */
    public String buildNamedPacket(String Cmd, Bundle args, Map<String, String> params) {
        String xmlStr = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Packet");
            serializer.attribute(null, "Cmd", Cmd);
            serializer.startTag(null, Cmd);
            if (args != null) {
                for (String key : args.keySet()) {
                    serializer.attribute(null, key, (String) args.get(key));
                }
            }
            // Both removals change the caller's map, so a second call with the same map lacks Name
            // and Tag. For example, {Name=Items, Tag=v, a=1} gives an Items element holding an
            // element a with v set to 1.
            String listTag = params.remove("Name");
            String attr = params.remove("Tag");
            serializer.startTag(null, listTag);
            for (String param : params.keySet()) {
                serializer.startTag(null, param);
                serializer.attribute(null, attr, params.get(param));
                serializer.endTag(null, param);
            }
            serializer.endTag(null, listTag);
            serializer.endTag(null, Cmd);
            serializer.endTag(null, "Packet");
            serializer.endDocument();
            writer.close();
            xmlStr = writer.toString();
            return xmlStr;
        } catch (IOException e) {
            e.printStackTrace();
            return xmlStr;
        }
    }
}
