/*
 * Game tree whose info is a StoryGameInfo and whose root properties live in a RootProperties
 * holder. displayNode merges a node's marks and comment onto that holder through
 * PropertyBoard.applyProperties, and hideNode reapplies the node's previousProperties to restore
 * what it showed before.
 */
package unnamed;

// 游戏树，管理游戏基本信息和根属性
public class GameTree extends BaseGame {
    RootProperties rootProperties = new RootProperties();

    /**
     * 获取游戏信息
     *
     * @return gameinfo 游戏信息
     */
    @Override
    @NotNull
    public BaseInfo getInfo() {
        return getGameInfo();
    }

    public GameTree() {
        // The cast in getGameInfo depends on info being a StoryGameInfo, which this constructor
        // sets.
        info = new StoryGameInfo(this);
    }

    @NotNull
    public StoryGameInfo getGameInfo() {
        return (StoryGameInfo) super.getInfo();
    }

    @Override
    public void displayNode(GameNode node) {
        PropertyBoard.applyProperties(node, rootProperties);
    }

    @Override
    public void hideNode(GameNode node) {
        PropertyBoard.applyProperties(node.previousProperties, rootProperties);
    }

    class RootProperties implements PropertyHolder {
        @Nullable
        String comment;

        @Override
        public MarkList getPrimaryMarks() {
            // Each call returns a new empty list, so marks applied to the root are not retained;
            // only the comment is stored.
            return new MarkList();
        }

        @Override
        public MarkList getSecondaryMarks() {
            return new MarkList();
        }

        @Nullable
        @Override
        public String getComment() {
            return this.comment;
        }

        @Override
        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public boolean isPlayable(BoardPoint point) {
            // Any non-pass point counts, with no bounds or occupancy check.
            return !point.isPass();
        }
    }
}
