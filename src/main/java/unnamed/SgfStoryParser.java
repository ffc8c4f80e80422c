/*
 * Parses a story record into a GameTree whose nodes are Move objects. parseStory reads the first
 * parenthesized block and reads its first node to fill the story information and root properties.
 * It then walks the whole block again through parseStoryBranch, which mirrors
 * SgfParser.parseSequence. Only node-level properties are applied to each node; every other tag,
 * including moves and markup, is kept as raw text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SgfStoryParser extends SgfBaseParser {
    /**
     * Returns a tree even when the text has no parenthesized block or first node; it then holds
     * only the game name.
     */
    static GameTree parseStory(String gameString) {
        StringBuilder builder = new StringBuilder(gameString);
        GameTree tree = new GameTree();
        tree.getGameInfo().gameName = "故事";

        String rootString = SgfBaseParser.readParenthesized(builder);
        if (rootString != null) {
            // The first node is read from a copy, so rootString still contains it when
            // parseStoryBranch walks the block and adds that node as a Move after the root.
            String firstNodeString = SgfStoryParser.readNodeText(new StringBuilder(rootString.trim()));
            if (firstNodeString != null) {
                applyStoryProperties(firstNodeString, tree);
                parseStoryBranch(rootString, tree);
            }
        }
        return tree;
    }

    private static void applyStoryProperties(String text, GameTree tree) {
        ArrayList<String[]> anyProperty = SgfBaseParser.splitProperties(text);
        // 同名属性的值会被拼接在一起
        Map<String, String> properties = new HashMap<>();
        for (String[] arr : anyProperty) {
            if (!SgfStoryParser.applyStoryProperty(arr[0], arr[1], tree)) {
                String allText = properties.get(arr[0]);
                if (allText != null) {
                    properties.put(arr[0], allText + arr[1]);
                } else {
                    properties.put(arr[0], arr[1]);
                }
            }
        }

        // HashMap order is unspecified, so the root properties are applied and stored raw in no
        // fixed order.
        for (Map.Entry<String, String> propertyEntry : properties.entrySet()) {
            String tag = propertyEntry.getKey();
            String value = propertyEntry.getValue();
            if (!SgfBaseParser.applyNodeProperty(tag, value, tree.getRoot())) {
                // 未处理
                tree.getRoot().rawProperties.add(new String[]{tag, value});
            }
        }
    }

    /**
     * Both the short and the long form of each tag are accepted.
     */
    private static boolean applyStoryProperty(String tag, String value, GameTree tree) {
        boolean isExpProperty = true;
        StoryGameInfo info = tree.getGameInfo();
        switch (tag) {
            case "AN": // ANnotation
            case "ANnotation": // ANnotation
                info.annotator = SgfBaseParser.readValue(value);
                break;
            case "GN": // GaMe Name
            case "GameName": // GaMe Name
                info.title = SgfBaseParser.readValue(value);
                break;
            case "SO": // SOurce
            case "SOurce": // SOurce
                info.source = SgfBaseParser.readValue(value);
                break;
            default:
                isExpProperty = false;
        }
        return isExpProperty;
    }

    private static void parseStoryBranch(String storyString, GameTree tree) {
        StringBuilder builder = new StringBuilder(storyString.trim());
        GameNode startNode = tree.getCurrent();
        while (builder.length() != 0) {
            // 至少包含一个变化分支
            if ('(' == builder.charAt(0)) {
                String branchString;
                while ((branchString = SgfBaseParser.readParenthesized(builder)) != null) {
                    parseStoryBranch(branchString, tree);
                }
                break;
            }
            String nodeString = SgfBaseParser.readNodeText(builder);
            if (nodeString == null) {
                return;
            }
            addStoryNode(nodeString, tree);
        }

        while (tree.getCurrent() != startNode) {
            // 跳回初始节点
            tree.stepBack();
        }
    }

    /**
     * Only applyNodeProperty is tried, so B, W, setup and markup tags on story nodes are stored in
     * rawProperties without being applied.
     */
    private static void addStoryNode(String nodeString, GameTree tree) {
        if (nodeString.trim().length() == 0) {
            tree.selectNode(new Move(tree.getCurrent()));
        } else {
            ArrayList<String[]> anyProperty = SgfStoryParser.splitProperties(nodeString);
            if (anyProperty.size() == 0) {
                throw new RuntimeException("无法解释节点文本：" + nodeString);
            }
            if (anyProperty.size() != 0) {
                Move node = new Move(tree.getCurrent());
                for (String[] arr : anyProperty) {
                    if (!SgfStoryParser.applyNodeProperty(arr[0], arr[1], node)) {
                        // 未处理
                        node.rawProperties.add(arr);
                    }
                }
                tree.setCurrent(node);
            }
        }
    }
}
