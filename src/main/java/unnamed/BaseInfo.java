/*
 * Base game metadata; boardSize decides the board that BaseGame.initBoard builds.
 */
package unnamed;

public class BaseInfo {
    @Nullable public String summary;

    @Nullable public String gameName = "围棋";
    public int fileFormat = 4;
    public int boardSize = 19;
}
