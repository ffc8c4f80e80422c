/*
 * Keeps a square board in a flat array padded with WALL cells, so a step off any edge reads a wall
 * instead of leaving the array. Points are 1-based (x, y) mapped to stride*y + x. initialize sets
 * size, stride and walls, and both constructors and copyTo run it before any stone is placed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 棋盘基类
 */
public class Board {
    private Stone[] cells;
    private int stride = 0;
    private int size = 0;

    protected BoardPoint koPoint = BoardPoint.PASS;

    public Board(int boardSize) {
        this.initialize(boardSize);
    }

    public Board(Board boardBase) {
        boardBase.copyTo(this);
    }

    public int getStride() {
        return stride;
    }

    public int getSize() {
        return this.size;
    }

    private void initialize(int boardSize) {
        if (boardSize < 2 || boardSize > 26) {
            throw new RuntimeException("BoardBase::size has wrong range");
        }

        this.size = boardSize;
        // one extra column per row for the wall
        this.stride = this.size + 1;

        // equals (stride * (stride + 1)) + 1
        int boardLength = (this.stride * this.stride) + this.stride + 1;
        this.cells = new Stone[boardLength];

        // all cells empty until overwritten by wall
        Arrays.fill(this.cells, Stone.EMPTY);

        for (int i = 0; i < boardLength; ++i) {
            // Column 0 also serves as the right wall, since x = size+1 on row y is the same index
            // as column 0 of row y+1.
            if (i < this.stride || i % this.stride == 0 || i >= this.stride * this.stride) {
                cells[i] = Stone.WALL;   // top row, bottom rows and the first cell of each row
            }
        }
    }

    public void copyTo(Board other) {
        // Reallocates the target, so its walls are rebuilt rather than copied and only playable
        // cells are transferred.
        other.initialize(this.size);
        other.koPoint = this.koPoint;
        for (BoardPoint pt : listPoints()) {
            other.setStone(pt, this.getStone(pt));
        }
    }

    /**
     * 清空棋盘上的棋子;
     */
    public void clear() {
        // Walls and koPoint are left unchanged.
        for (BoardPoint pt : listPoints()) {
            setStone(pt, Stone.EMPTY);
        }
    }

    public final Stone getStone(int intX, int intY) {
        // No bounds check; 0 or size+1 on either axis reads a wall cell.
        return this.cells[(this.stride * intY) + intX];
    }

    protected void setStone(int intX, int intY, Stone stone) {
        this.cells[(this.stride * intY) + intX] = stone;
    }

    public final Stone getStone(BoardPoint point) {
        return this.getStone(point.x, point.y);
    }

    public void setStone(BoardPoint point, Stone stone) {
        setStone(point.x, point.y, stone);
    }

    public ArrayList<BoardPoint> listPoints() {
        ArrayList<BoardPoint> points = new ArrayList<>();
        int intX = 0;
        int intY = 1;
        // Fills rows in order with x innermost, building size*size new points on each call; size 2
        // gives (1,1),(2,1),(1,2),(2,2).
        for (; ; ) {
            if (intX == this.size) {
                if (intY == this.size) {
                    return points;
                }
                ++intY;
                intX = 1;
            } else ++intX;
            points.add(new BoardPoint(intX, intY));
        }
    }

    public boolean isOnBoard(BoardPoint point) {
        return point.x > 0 && point.y > 0 && point.x <= this.size && point.y <= this.size;
    }

    /**
     * 判断某个位置是否存在;
     *
     * @param point 指定位置;
     * @return 如果是pass或者是某个位置点，如A10，则返回true；否则为false;
     */
    public boolean isValidPoint(BoardPoint point) {
        return point.isPass() || isOnBoard(point);
    }
}
