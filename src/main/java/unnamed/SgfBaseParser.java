/*
 * Low-level helpers that read SGF-style game text. readParenthesized and readNodeText each consume
 * one parenthesized block or one ';' node from the front of a caller's StringBuilder and leave the
 * remainder for the next call; both rely on indexOfUnnested to skip over bracketed values and
 * nested parentheses. splitProperties, readValue, readValues and unescapeText turn a node's text
 * into tag/value pairs and plain strings. applyNodeProperty stores comment, name, number and sound
 * values on a GameNode and sends PIC values to applyLinkValues. applyLinkValues appends
 * ItemReference annotations, resolving link names through findNodePath against aliases already
 * recorded on the node or its ancestors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SgfBaseParser {
    /**
     * Returns the index of the first character from chars found at nesting level zero and outside
     * any [] value, scanning from offset, or -1 if there is none. Example with chars ")", open
     * "[(", close ")]" on "(;B[aa](;W[bb]))" from 1: the values are skipped, the inner '(' raises
     * the level to 1, the first ')' lowers it to 0, and the final ')' at index 15 is returned.
     */
    private static int indexOfUnnested(@NotNull String text, String chars,
                                       int offset, String open, String close) {
        int position = -1;
        int nestedLevel = 0;

        if (offset < 0) {
            offset = 0;
        }
        // Also covers empty text, so the do-while below always starts on a valid index.
        if (offset >= text.length()) {
            return position;
        }

        int pos = offset;
        int len = text.length();
        boolean inValue = false;
        do {
            String c = String.valueOf(text.charAt(pos));
            // Inside a [] value only its closing bracket counts, so a parenthesis in a comment
            // neither opens nor closes. Elsewhere open characters are tested first, so a character
            // listed in both sets always opens.
            if (inValue) {
                inValue = !"]".equals(c);
            } else if ("[".equals(c) && open.contains(c)) {
                inValue = true;
            } else if (open.contains(c)) {
                nestedLevel++;
            } else if (nestedLevel > 0) {
                if (close.contains(c)) {
                    nestedLevel--;
                }
            } else if (chars.contains(c)) {
                // Reached only at level zero outside values, so a close character that is also in
                // chars, as ')' is for readParenthesized, is returned here instead of lowering the
                // level.
                return pos;
            }
        } while (++pos < len);
        return position;
    }

    /**
     * 从StringBuilder里面读取一段被一对小括号包围的字符串
     *
     * @param builder 记录SGF文本的StringBuilder，函数会把读取过的字符删除
     * @return 小括号内的字符串
     */
    @Nullable
    public static String readParenthesized(StringBuilder builder) {
        // 去除SGF字符串两端的空格
        builder.replace(0, builder.length(), builder.toString().trim());
        // The trim runs first, so character 65279 is removed only when it is the first character
        // left after trimming.
        if ((builder.toString().length() != 0) && (builder.toString().charAt(0) == 65279)) {
            builder.deleteCharAt(0);
        }

        String result;
        String text = builder.toString();
        // 空对象
        if (text.length() == 0) {
            result = null;
        } else if ('(' == text.charAt(0)
                && -1 != indexOfUnnested(text, ")", 1, "[(", ")]")) {
            // 一根完整的字符串
            int endIndex = indexOfUnnested(text, ")", 1, "[(", ")]");
            // The result excludes both outer parentheses, while the builder loses everything
            // through the closing one; the remaining text is not trimmed until the next call. On
            // the null paths the builder has still been trimmed.
            result = text.substring(1, endIndex);
            builder.delete(0, endIndex + 1);
        } else {
            // 不可解释的格式
            result = null;
        }
        return result;
    }

    /**
     * 从StringBuilder里面读取一个SGF节点字符串
     *
     * @param builder 记录SGF文本的StringBuilder，函数会把读取过的字符删除
     * @return 字符串
     */
    @Nullable
    public static String readNodeText(StringBuilder builder) {
        String result;
        if ((builder.length() == 0) || (builder.charAt(0) != ';')) {
            // 不是一个SGF节点文本的开头，已经到字符串尾部
            result = null;
        } else if (builder.length() == 1) {
            // 仅有一个分号
            builder.delete(0, builder.length());
            result = "";
        } else {
            // 读取SGF节点文本
            String text = builder.toString();
            // Only '[' opens, so a ';' or '(' inside a value is skipped. Example: ";B[aa];W[bb]"
            // gives endIndex 6 and result "B[aa]".
            int endIndex = indexOfUnnested(text, ";(", 1, "[", "]");
            if (endIndex != -1) {
                // 根据变化分支识别
                result = builder.substring(1, endIndex);
                // The ';' or '(' that ends the node stays in the builder, so the next readNodeText
                // call, or the caller's branch check, starts on it.
                builder.delete(0, endIndex);
            } else {
                // 已经到达字符串尾部
                result = builder.substring(1);
                builder.delete(0, builder.length());
            }
        }
        return result;
    }

    /**
     * Returns false for any tag it does not handle, which is how callers decide to keep a property
     * as raw text.
     */
    public static boolean applyNodeProperty(String tag, String value, GameNode node) {
        boolean isNodeProperty = true;
        switch (tag) {
            case "C":
                // Only the first C value is kept; later ones are ignored once a comment is set.
                if (!node.hasComment()) {
                    node.comment = SgfBaseParser.unescapeText(value);
                }
                break;
            case "N":
                node.name = SgfBaseParser.readValue(value);
                break;
            case "T":
                // Integer.parseInt throws NumberFormatException when the first T value is not a
                // number.
                node.nodeNumber = Integer.parseInt(SgfBaseParser.readValue(value));
                break;
            case "SND":
                if (!node.hasSound()) {
                    node.sound = SgfBaseParser.readValue(value);
                }
                break;
            case "PIC":
                // The boolean from applyLinkValues is dropped, so PIC always counts as handled,
                // even when its values stop early.
                applyLinkValues(value, node);
                break;
            default:
                isNodeProperty = false;
        }
        return isNodeProperty;
    }

    /**
     * Each entry is {tag, every bracketed value of that tag as written}, e.g. "AB[aa][bb]" becomes
     * {"AB", "[aa][bb]"}. The lazy ".*?" ends each value at its first ']'.
     */
    public static ArrayList<String[]> splitProperties(String text) {
        ArrayList<String[]> list = new ArrayList<>();

        // 第一组为属性名，第二组为其全部参数值
        Matcher matcher = Pattern
                .compile("(\\w+)((\\s*\\[.*?\\])+)", Pattern.DOTALL)
                .matcher(text);
        if (matcher.groupCount() != 0) {
            while (matcher.find()) {
                String property = matcher.group(1);
                String value = matcher.group(2);
                if ("B".equals(property)
                        || "W".equals(property)) {
                    // Moves go to the front so they are applied before the other properties of the
                    // node. Example: "C[x]B[aa]W[bb]" is ordered W, B, C, because each later move
                    // is inserted ahead of the earlier one.
                    list.add(0, new String[]{property, value});
                } else {
                    list.add(new String[]{property, value});
                }
            }
            return list;
        } else {
            throw new RuntimeException("无法解释节点文本：" + text);
        }
    }

    /**
     * The text must start with '[', or this throws; an empty string throws from charAt. Only the
     * first value is read, so "[a][b]" gives "a".
     */
    @Nullable
    public static String readValue(String text) {
        String value;
        if (text.charAt(0) != '[') {
            throw new RuntimeException();
        }
        int index = text.indexOf(']');
        if (index != -1) {
            value = text.substring(1, index);
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Collects the contents of every bracketed value in order, allowing whitespace between them
     * and keeping empty ones: " [aa] [bb][]" gives "aa", "bb", "".
     */
    public static ArrayList<String> readValues(String text) {
        ArrayList<String> allValue = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\s*\\[(.*?)\\]", Pattern.DOTALL)
                .matcher(text);
        while (matcher.find()) {
            allValue.add(matcher.group(1));
        }
        return allValue;
    }

    /**
     * Takes everything up to the last ']', so an escaped ']' inside a comment does not end it;
     * returns null if the text does not start with '['.
     */
    @Nullable
    public static String unescapeText(String text) {
        String result;
        if (text.charAt(0) != '[') {
            result = null;
        } else {
            int endIndex = text.lastIndexOf(']');
            if (endIndex != -1) {
                String value = text.substring(1, endIndex);
                StringBuilder builder = new StringBuilder(value);
                // Removing a backslash moves the next character onto index i, and the loop
                // increment then steps past it, so the escaped character is kept: "a\]b" becomes
                // "a]b", and a doubled backslash becomes a single one.
                for (int i = 0; i < builder.length(); ++i) {
                    if (builder.charAt(i) == '\\') {
                        builder.deleteCharAt(i);
                    }
                }
                result = builder.toString();
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Produces one BoardPoint per bracketed value, in the order they were written.
     */
    public static ArrayList<BoardPoint> parsePoints(String mark) {
        ArrayList<BoardPoint> result = new ArrayList<>();
        //提取该标记所有坐标
        ArrayList<String> allValue = readValues(mark);
        for (String p : allValue) {
            result.add(BoardPoint.parse(p));
        }
        return result;
    }

    /**
     * CRY and LAUGH are not listed here; SgfParser.applyProperty maps them to SAD and GLAD.
     */
    public static boolean isMarkupProperty(String tag) {
        return Arrays.asList("CR", "LB", "MA", "SQ", "TR", "TB", "TW").contains(tag)
                || Arrays.asList("AR", "DD", "LN", "SL").contains(tag)
                || Arrays.asList("RM", "DIAMOND", "STAR", "FORBID",
                "SAD", "NORMAL", "GLAD",
                "FRAME", "GSX").contains(tag);
    }

    /**
     * Walks the PIC values in order and carries a current path between them. "Dispose@..." and
     * "@..." values add their own entries and keep the path. "name@prop:val" resolves name to a
     * path, adds an entry there, and makes that path current. A bare "prop:val" reuses the current
     * path.
     */
    private static boolean applyLinkValues(String text, GameNode node) {
        String path = null;
        for (String value : readValues(text)) {
            String nextPath = path;
            if (value.startsWith("Dispose@")) {
                addDisposeNode(value, node);
            } else {
                int index = value.indexOf("@");
                if (index == 0) {
                    addNamedNode(value.substring(1), node);
                } else if (index == -1) {
                    // A bare value before any resolved path stops processing and returns false;
                    // entries already added by earlier values stay on the node.
                    if (path == null) {
                        return false;
                    }
                    addPathNode(path, value, node);
                    nextPath = path;
                } else {
                    String linkName = value.substring(0, index);
                    String linkValue = value.substring(index + 1);
                    // If the name cannot be resolved, the value is skipped and the previous path
                    // stays current.
                    nextPath = findNodePath(linkName, node);
                    if (nextPath != null) {
                        addPathNode(nextPath, linkValue, node);
                    } else {
                        nextPath = path;
                    }
                }
            }
            path = nextPath;
        }
        return true;
    }

    /**
     * Parses comma-separated key:value pairs, e.g. "Rk:p,PnxSubItem:s,Alias:a,x:1" gives an entry
     * at path "p.s" with alias "a" and attribute x=1. With a duplicated key, the HashMap keeps the
     * last value, but the key is listed twice, so that value is applied twice.
     */
    private static void addNamedNode(String value, GameNode node) {
        String[] attributes = value.split(",");
        HashMap<String, String> pairs = new HashMap<>();
        ArrayList<String> keySet = new ArrayList<>();
        for (String att : attributes) {
            String[] attribute = att.split(":");
            // A pair with no colon, more than one colon, or an empty value ("x:" splits to one
            // part) throws.
            if (attribute.length != 2) {
                throw new RuntimeException();
            }
            pairs.put(attribute[0], attribute[1]);
            keySet.add(attribute[0]);
        }

        ItemAttributes properties = new ItemAttributes();
        properties.modified = true;
        ItemReference control;
        String path = pairs.get("Rk");
        String subItemName = pairs.get("PnxSubItem");
        if (subItemName != null) {
            path += "." + subItemName;
        }
        control = new ItemReference(path, properties);
        ArrayList<ItemReference> extraEntries = new ArrayList<>();
        for (String s : keySet) {
            String attributeValue = pairs.get(s);
            List<String> knownKeys = Arrays.asList("Rk", "PnxSubItem");
            if (!knownKeys.contains(s)) {
                if ("Alias".equals(s)) {
                    control.alias = attributeValue;
                } else {
                    // A dotted key becomes its own entry whose path extends the control's path by
                    // every segment but the last. Example: Rk "p" with "a.b.c:1" gives path
                    // "p.a.b" with attribute c=1.
                    String[] paths = s.split("\\.");
                    String currentPath;
                    if (paths.length > 1) {
                        currentPath = control.path;
                        for (int i = 0; i <= paths.length - 2; i++) {
                            currentPath += "." + paths[i];
                        }
                        ItemAttributes propertyMap = new ItemAttributes();
                        propertyMap.applyAttribute(paths[paths.length - 1], attributeValue);
                        ItemReference entry = new ItemReference(currentPath, propertyMap);
                        extraEntries.add(entry);
                    } else {
                        control.attributes.applyAttribute(s, attributeValue);
                    }
                }
            }
        }
        // The control entry is added before its extra entries, and findNodePath searches from the
        // end, so later entries are matched first.
        node.annotations.add(control);
        if (extraEntries.size() > 0) {
            node.annotations.addAll(extraEntries);
        }
    }

    private static void addDisposeNode(String value, GameNode node) {
        // Dispose@属性值/真实节点ID或者短名
        ItemAttributes properties = new ItemAttributes();
        properties.enabled = true;

        ItemReference control;
        if ("Dispose@".equals(value)) {
            control = new ItemReference("", properties);
        } else {
            // Index 8 is the length of "Dispose@". A name that cannot be resolved is used directly
            // as the path.
            String possibleNodeName = value.substring(8);
            String nodePath = findNodePath(possibleNodeName, node);
            if (nodePath == null) {
                nodePath = possibleNodeName;
            }
            control = new ItemReference(nodePath, properties);
        }

        node.annotations.add(control);
    }

    /**
     * Needs exactly one colon. Example: link "p" with "a.b:1" gives path "p.a" and attribute b=1,
     * while "b:1" stays at "p".
     */
    private static void addPathNode(String link, String value, GameNode node) {
        //属性名:属性值
        String[] splits = value.split(":");
        if (splits.length == 2) {
            ItemAttributes propertyMap = new ItemAttributes();
            String[] paths = splits[0].split("\\.");
            String currentPath = link;
            if (paths.length > 1) {
                for (int i = 0; i <= paths.length - 2; i++) {
                    currentPath += "." + paths[i];
                }
                propertyMap.applyAttribute(paths[paths.length - 1], splits[1]);
            } else {
                propertyMap.applyAttribute(splits[0], splits[1]);
            }
            ItemReference nodeEntry = new ItemReference(currentPath, propertyMap);
            node.annotations.add(nodeEntry);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Searches the annotations of the node newest-first, then those of each ancestor in turn, and
     * returns the path of the first entry whose alias or subItem equals name; returns null once
     * the root's parent is passed.
     */
    @Nullable
    private static String findNodePath(String name, GameNode node) {
        GameNode currentNode = node;
        while (currentNode != null) {
            ListIterator<ItemReference> listIt = currentNode.annotations.listIterator(currentNode.annotations.size());
            // 从后往前查找别名或子项名称匹配的节点，找不到则继续查找父节点
            while (listIt.hasPrevious()) {
                ItemReference e = listIt.previous();
                if (name.equals(e.alias) || name.equals(e.subItem)) {
                    return e.path;
                }
            }

            currentNode = currentNode.parent;
        }
        return null;

    }

}
