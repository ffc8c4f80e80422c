/*
 * A game that installs a GameInfo in its constructor, so getInfo and getGameInfo return that
 * object cast.
 */
package unnamed;

public class Game extends BaseGame {
    @Override
    @NotNull
    public BaseInfo getInfo()
    {
        return getGameInfo();
    }

    @NotNull
    public GameInfo getGameInfo() { return (GameInfo)super.getInfo(); }

    public Game() {
        info = new GameInfo(this);
    }
}
