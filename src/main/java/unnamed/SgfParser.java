/*
 * Builds a game tree from one parenthesized record. readGame takes the next block from the
 * builder, and parseGame reads the root node. createGameTree chooses the tree type from PTYPE,
 * reads FF and SZ, and splits the root properties between game info and the root node.
 * parseSequence then walks the remaining nodes and variations recursively. Each node gets a new
 * GameNode; applyProperty places setup stones and moves, and falls back to node properties,
 * markup, and finally raw storage. Variations depend on parseSequence stepping the tree back to
 * where each branch began.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SgfParser extends SgfBaseParser {
    /**
     * 读取一局棋谱
     *
     * @param builder 记录SGF文本的StringBuilder，函数会把一局棋谱读取后删除
     * @return 棋谱树，失败则返回null
     */
    @Nullable
    public static BaseGame readGame(StringBuilder builder) {
        BaseGame gameTree;
        // Only the first parenthesized block is removed, so repeated calls on the same builder
        // read one game each until this returns null.
        String gameString = SgfBaseParser.readParenthesized(builder);
        if (gameString != null) {
            gameTree = parseGame(gameString.trim());
        } else {
            gameTree = null;
        }
        return gameTree;
    }

    /**
     * 解析一局棋谱
     *
     * @param gameString 一局棋谱的文本
     * @return 棋谱树，失败则返回null
     * @throws RuntimeException 异常
     */
    @Nullable
    public static BaseGame parseGame(String gameString) {
        // The check reads the trimmed copy, so leading whitespace is accepted.
        StringBuilder builder = new StringBuilder(gameString.trim());
        if (builder.length() == 0 || builder.charAt(0) != ';') {
            throw new RuntimeException("gameString格式不正确");
        }

        BaseGame gameTree;
        String rootString = SgfBaseParser.readNodeText(builder);
        if (rootString != null) {
            gameTree = createGameTree(rootString);
            // Everything after the root node is the main line and its variations. parseSequence
            // steps back to its starting node, so the tree must be at the root again when it
            // returns.
            parseSequence(gameTree, builder.toString());
            if (!gameTree.isAtRoot()) {
                throw new RuntimeException("NOT at BeginPosition");
            }
        } else {
            gameTree = null;
        }

        return gameTree;
    }

    /**
     * PTYPE decides the tree class and summary. The two review types listed first give a Game;
     * every other type gives a GameRecord. Some problem types are folded into a broader summary,
     * and any other value is accepted only as a two-letter uppercase code.
     */
    private static BaseGame createGameTree(String rootText) {
        BaseGame gameTree;

        String gameType = null;
        Matcher typeMatcher = Pattern.compile("PTYPE\\[(.*?)\\]", Pattern.DOTALL)
                .matcher(rootText);
        if (typeMatcher.find()) {
            gameType = typeMatcher.group(1);
        }
        if (gameType == null) {
            gameTree = new GameRecord();
            throw new RuntimeException("暂不支持棋谱");
        }

        List<String> reviewTypes = Arrays.asList("课件", "复盘");
        if (reviewTypes.contains(gameType)) {
            gameTree = new Game();
            gameTree.getInfo().summary = gameType;
        } else {
            gameTree = new GameRecord();
            gameTree.getInfo().summary = gameType;
            List<String> mappedTypes = Arrays.asList("布局", "对杀", "死活", "官子", "基础", "手筋", "其他");
            // Types in this list keep their own text as the summary.
            if (mappedTypes.contains(gameType)) {
                // 全部支持
            } else {
                List<String> mappedTypesLess;
                mappedTypesLess = Arrays.asList("做活", "攻杀");
                if (mappedTypesLess.contains(gameType)) {
                    gameTree.getInfo().summary = "死活";
                } else {
                    mappedTypesLess = Arrays.asList("连接", "切断");
                    if (mappedTypesLess.contains(gameType)) {
                        gameTree.getInfo().summary = "手筋";
                    } else {
                        mappedTypesLess = Arrays.asList("判断", "选择", "规则");
                        if (mappedTypesLess.contains(gameType)) {
                            gameTree.getInfo().summary = "基础";
                        } else {
                            // Example: "AB" is kept as the summary, "ab" throws, and a
                            // single-character type throws from charAt(1).
                            char leftClass = gameType.charAt(0);
                            char rightClass = gameType.charAt(1);
                            if (!((leftClass >= 'A') && (leftClass <= 'Z')
                                    && (rightClass >= 'A') && (rightClass <= 'Z'))) {
                                throw new RuntimeException("不可识别的题目类型：" + gameType);
                            }
                        }
                    }
                }
            }
        }

        gameTree.getInfo().gameName = "围棋";

        // FF and SZ are read here because applyGameProperty treats them as header tags and drops
        // them. Only the first match in the root text is used, and the board size is stored before
        // the root properties that check points against the board are applied.
        Matcher fileFormatMatcher = Pattern.compile("(FF|FileFormat)\\[(\\d+)\\]")
                .matcher(rootText);
        if (fileFormatMatcher.find()) {
            String fileFormat = fileFormatMatcher.group(2);
            gameTree.getInfo().fileFormat = Integer.parseInt(fileFormat);
        }

        Matcher sizeMatcher = Pattern.compile("(SZ|SiZe)\\[(\\d+)\\]")
                .matcher(rootText);
        if (sizeMatcher.find()) {
            String boardSize = sizeMatcher.group(2);
            gameTree.getInfo().boardSize = Integer.parseInt(boardSize);
        }

        applyRootProperties(rootText, gameTree);
        return gameTree;
    }

    /**
     * Reads nodes until the first '(' and then parses each following parenthesized block as a
     * variation from the current node. Example: ";B[aa](;W[bb])(;W[cc])" adds B, then parses W[bb]
     * and W[cc] each starting from the B node.
     */
    private static void parseSequence(BaseGame tree, String sequenceString) {
        StringBuilder builder = new StringBuilder(sequenceString.trim());
        GameNode startNode = tree.getCurrent();
        while (builder.length() != 0) {
            // 至少包含一个变化分支
            if ('(' == builder.charAt(0)) {
                String branchString;
                while ((branchString = SgfBaseParser.readParenthesized(builder)) != null) {
                    parseSequence(tree, branchString);
                }
                break;
            }
            String nodeString = SgfBaseParser.readNodeText(builder);
            if (nodeString == null) {
                return;
            }
            parseNode(tree, nodeString);
        }

        // Returning to the start node lets the next sibling variation begin from the same node as
        // this one.
        while (tree.getCurrent() != startNode) {
            // 跳回初始节点
            tree.stepBack();
        }
    }

    /**
     * An empty node text still adds a node, through selectNode; any other text must yield at least
     * one property or it throws.
     */
    private static void parseNode(BaseGame tree, String nodeString) {
        if (nodeString.trim().length() == 0) {
            tree.selectNode(new GameNode(tree.getCurrent()));
        } else {
            ArrayList<String[]> anyProperty = SgfBaseParser.splitProperties(nodeString);
            if (anyProperty.size() == 0) {
                throw new RuntimeException("节点无法解释：" + nodeString);
            }
            if (anyProperty.size() != 0) {
                GameNode node = new GameNode(tree.getCurrent());
                for (String[] propertyString : anyProperty) {
                    // Properties are applied in the order set by splitProperties, with moves
                    // first, and the node becomes current only after all of them have been
                    // applied.
                    if (!applyProperty(propertyString[0], propertyString[1], node)) {
                        // 未处理
                        node.rawProperties.add(propertyString);
                    }
                }
                tree.setCurrent(node);
            }
        }
    }

    /**
     * Returns true when the property changed the node. Errors in setup stones, moves or markup
     * throw instead of returning false.
     */
    public static boolean applyProperty(String tag, String value, GameNode current) {
        boolean handled = true;
        switch (tag) {
            case "AB": // Add Black
            case "AW": // Add White
            case "AE": // Add Empty
                // Because splitProperties puts B and W first, a node holding both a move and AB,
                // AW or AE always reaches this throw.
                if (current.hasMove()) {
                    throw new RuntimeException("不允许在同一个节点中同时存在多个标准或设置着手");
                }
                if (!current.hasMove()) {
                    // The colour comes from the tag's second letter; if it does not parse, the
                    // values are ignored.
                    Stone color = Stone.parse(String.valueOf(tag.charAt(1)));
                    if (color != null) {
                        for (BoardPoint point : parsePoints(value)) {
                            if (!current.gameRef.get().getBoard().isOnBoard(point)) {
                                throw new RuntimeException();
                            }
                            // An off-board point throws, while an on-board point that is already
                            // occupied is skipped.
                            if (current.gameRef.get().getBoard().getStone(point).isEmpty()) {
                                current.setStone(color, point);
                            }
                        }
                    }
                }
                break;
            case "B": // Black
            case "W": // White
                // A move is allowed only on a non-root node with no setup stones and no earlier
                // move, so a second B or W in one node throws.
                if (!current.isRoot() && !current.hasPlacements() && !current.hasMove()) {
                    String pointString = SgfBaseParser.readValue(value);
                    BoardPoint move = BoardPoint.parse(pointString);
                    if (!current.gameRef.get().getBoard().isValidPoint(move)) {
                        throw new RuntimeException();
                    }
                    Stone stone = Stone.parse(tag);
                    if (stone != null && current.gameRef.get().getBoard().isValidPoint(move)) {
                        current.gameRef.get().attachNode(current, stone, move);
                    }
                } else {
                    throw new RuntimeException();
                }
                break;
            default:
                // Unhandled tags go through node properties, then markup tags, then the CRY/LAUGH
                // aliases; only a tag that fails all three returns false.
                if (applyNodeProperty(tag, value, current)) {
                    // 处理属性
                } else if (isMarkupProperty(tag)) {
                    applyMarkupProperty(tag, value, current);
                } else {
                    Map<String, String> commonProperties = new HashMap<>();
                    commonProperties.put("CRY", "SAD");
                    commonProperties.put("LAUGH", "GLAD");
                    String realProperty = commonProperties.get(tag);
                    if (realProperty != null) {
                        applyMarkupProperty(realProperty, value, current);
                    } else {
                        handled = false;
                    }
                }
        }
        return handled;
    }

    /**
     * The root is handled in two passes. Game-information tags fill the info object first. The
     * rest are held until after tree.restart() and then applied to tree.getRoot(), where a B or W
     * throws because the node is the root.
     */
    private static void applyRootProperties(String rootString, BaseGame tree) {
        ArrayList<String[]> anyProperty = SgfBaseParser.splitProperties(rootString);
        ArrayList<String[]> waitingStringsList = new ArrayList<>();
        for (String[] arr : anyProperty) {
            if (!applyGameProperty(arr[0], arr[1], tree)) {
                waitingStringsList.add(arr);
            }
        }

        tree.restart();
        for (String[] str : waitingStringsList) {
            if (!applyProperty(str[0], str[1], tree.getRoot())) {
                // 未处理
                tree.getRoot().rawProperties.add(str);
            }
        }
    }

    /**
     * File header tags return true, so they are dropped instead of stored as raw properties. Which
     * tags count as game information depends on whether the tree is a GameRecord or a Game.
     */
    private static boolean applyGameProperty(String tag, String value, BaseGame tree) {
        boolean isGameProperty = true;
        if (isFileHeaderProperty(tag)) {
            // 忽略文件属性
        } else if (tree instanceof GameRecord) {
            ProblemGameInfo info = (ProblemGameInfo) tree.getInfo();
            switch (tag) {
                case "GN": // GaMe Name
                    info.title = SgfBaseParser.readValue(value);
                    break;
                case "PLEVEL": // Problem LEVEL
                    info.level = new Rank(SgfBaseParser.readValue(value));
                    break;
                case "SO": // SOurce
                    info.source = SgfBaseParser.readValue(value);
                    break;
                case "PSOLUTION": // Problem SOLUTION
                    info.solution = SgfBaseParser.readValue(value);
                    break;
                case "PRESULT": // Problem RESULT
                    info.result = SgfBaseParser.readValue(value);
                    break;
                case "PRESULTTEXT": // Problem RESULT TEXT
                    info.resultText = SgfBaseParser.readValue(value);
                    break;
                // VW is not game information here, so it goes on to applyProperty on the root and,
                // being no markup tag, ends up in rawProperties.
                case "VW":
                    isGameProperty = false;
                    break;
                default:
                    isGameProperty = false;
            }
        } else if (tree instanceof Game) {
            GameInfo info = (GameInfo) tree.getInfo();
            switch (tag) {
                case "GN":
                    info.title = SgfBaseParser.readValue(value);
                    break;
                case "MOVECOUNT":
                    info.moveCount = SgfBaseParser.readValue(value);
                    break;
                case "DT":
                    info.date = SgfBaseParser.readValue(value);
                    break;
                case "PB":
                    info.blackPlayer = SgfBaseParser.readValue(value);
                    break;
                case "PW":
                    info.whitePlayer = SgfBaseParser.readValue(value);
                    break;
                case "RE":
                    info.result = SgfBaseParser.readValue(value);
                    break;
                case "AN":
                    info.annotator = SgfBaseParser.readValue(value);
                    break;
                case "SO":
                    info.source = SgfBaseParser.readValue(value);
                    break;
                case "PLEVEL":
                    info.level = new Rank(SgfBaseParser.readValue(value));
                    break;
                default:
                    isGameProperty = false;
            }
        } else {
            try {
                throw new RuntimeException("不可识别的棋谱文档");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            isGameProperty = false;
        }
        return isGameProperty;
    }

    /**
     * PTYPE is included because createGameTree has already consumed it.
     */
    private static boolean isFileHeaderProperty(String tag) {
        return Arrays.asList("SZ", "SiZe",
                "FF", "FileFormat",
                "GM", "GaMe",
                "AP", "APplication",
                "CA", "ChArset",
                "ST", "STyle",
                "PTYPE").contains(tag);
    }

    /**
     * Label marks need "pp:text" values. Area marks accept a single point for DD and SL, or a
     * five-character "pp:pp" pair for any area tag. RM clears marks, and any other tag sets a mark
     * text at each point. Label and pair points must be empty of stones or this throws.
     */
    private static void applyMarkupProperty(String tag, String value, GameNode node) {
        if (MarkList.isLabelMark(tag)) {
            for (String label : SgfBaseParser.readValues(value)) {
                // Example: "dd:A" labels point "dd" with "A"; "d:A" or "ddA" throws.
                if (label.length() < 4 || label.charAt(2) != ':') {
                    throw new RuntimeException();
                }
                if (label.length() >= 4 && label.charAt(2) == ':') {
                    String pointString = label.substring(0, 2);
                    String alias = label.substring(3);
                    BoardPoint point = BoardPoint.parse(pointString);
                    if (!node.gameRef.get().getBoard().getStone(point).isEmpty()) {
                        throw new RuntimeException();
                    }
                    if (node.gameRef.get().getBoard().getStone(point).isEmpty()) {
                        node.setLabel(alias, point);
                    }
                }
            }
        } else if (MarkList.isAreaLabel(tag)) {
            for (String label : SgfBaseParser.readValues(value)) {
                int labelLength = label.length();
                if (labelLength == 2 && Arrays.asList("DD", "SL").contains(tag)) {
                    // 区域标记
                    BoardPoint point = BoardPoint.parse(label);
                    if (!node.gameRef.get().getBoard().isOnBoard(point)) {
                        throw new RuntimeException();
                    }
                    if (node.gameRef.get().getBoard().isOnBoard(point)) {
                        node.setMarkText(tag, point);
                    }
                } else if (labelLength == 5 && label.charAt(2) == ':') {
                    BoardPoint lpoint = BoardPoint.parse(label);
                    if (!node.gameRef.get().getBoard().getStone(lpoint.getHighPart()).isEmpty()
                            || !node.gameRef.get().getBoard().getStone(lpoint.getLowPart()).isEmpty()) {
                        throw new RuntimeException();
                    }
                    if (node.gameRef.get().getBoard().getStone(lpoint.getHighPart()).isEmpty()
                            && node.gameRef.get().getBoard().getStone(lpoint.getLowPart()).isEmpty()) {
                        node.setMarkText(tag, lpoint);
                    }
                } else {
                    throw new RuntimeException();
                }
            }
        } else if ("RM".equals(tag)) {
            // RM removes marks at on-board points and silently ignores off-board points.
            for (BoardPoint point : parsePoints(value)) {
                if (node.gameRef.get().getBoard().isOnBoard(point)) {
                    node.removeMark(point, false);
                }
            }
        } else {
            // Off-board points are skipped here rather than rejected, unlike setup stones.
            for (BoardPoint point : parsePoints(value)) {
                if (node.gameRef.get().getBoard().isOnBoard(point)) {
                    node.setMarkText(tag, point);
                }
            }
        }
    }
}
