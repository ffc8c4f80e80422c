package unnamed;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Board that applies go rules: legality checks, captures, and keeping the ko point.
 */
public class RuleBoard extends Board {
    // 禁止重复局面(如打劫等情况)的标记
    private boolean koActive = false;

    public RuleBoard(int size) {
        super(size);
    }

    public RuleBoard(RuleBoard other) {
        super(other);
        koActive = other.koActive;
    }

    //region ==================== 执行走子命令记录


    // 落子,会自动提取所有的子
    public void makeMove(MoveNode move) {
        if (move.color.isEmpty()) {// 删除一个子
            Stone stone = getStone(move.position);
            if (stone.isEmpty()) {
                throw new RuntimeException("oldStone was empty previously");// 不是一个子
            } else {//是一个子, 则记录删除的目标不能为空
                setStone(move.position, Stone.EMPTY);// 删除性质的落子, 连koPoint都不修改
                move.prisoners = new PointList(stone);
            }
        } else {// 普通落子
            // The ko point is reset on every normal move. It stays set only when this move takes a
            // single stone.
            koPoint = BoardPoint.PASS;// 不能漏掉Pass
            move.koPoint = koPoint;// 总是设置koPoint,
            if (!move.position.isPass()) {
                // 在非pass的位置
                if (!getStone(move.position).isEmpty()) {// 在已经有子的位置落子
                    throw new RuntimeException("非法走子: 原棋子颜色=" + getStone(move.position) + ", 着手=" + move.position);
                } else {// 放一个子
                    setStone(move.position, move.color);
                }

                move.prisoners = gatherAdjacentGroups(move.position);
                if (move.prisoners != null) {
                    LibertyCounter liberties = buildGroupInfo(move.position);
                    // One stone taken by a move that has no liberties apart from the gap it opens
                    // is a ko, so the taken point becomes the banned point.
                    if (move.prisoners.size() == 1 && liberties != null && liberties.groupStones.size() == 1) {
                        koPoint = move.prisoners.get(0);
                        move.koPoint = koPoint;// 被提的子
                    }

                    for (BoardPoint pos : move.prisoners)// 移除被提的子
                        setStone(pos, Stone.EMPTY);
                }
            }
        }
    }

    // 按记录重新放上这一手, 并移除被提的子
    public void redoMove(MoveNode move) {
        if (!move.position.isPass())
            setStone(move.position, move.color);

        // The ko point goes back to the one recorded with this move.
        koPoint = move.koPoint;

        if (move.prisoners != null) {// 有提子
            for (BoardPoint pos : move.prisoners)// 移除被提的子
                setStone(pos, Stone.EMPTY);
        }
    }

    // 撤销这一手, 补回被提或被删除的子
    public void undoMove(MoveNode move) {
        if (!move.position.isPass()) {
            if (move.color.isEmpty()) {// 删除子的记录
                // prisoners holds the colour of the stone that was removed, since makeMove built
                // it with that colour.
                if (move.prisoners != null && move.prisoners.stoneColor.isStone())
                    setStone(move.position, move.prisoners.stoneColor);// 补回被删除的子
                else
                    throw new RuntimeException("is NOT Stone");
            } else {// 落子历史
                setStone(move.position, Stone.EMPTY);

                if (move.prisoners != null) {// 有提子
                    // Captured stones are always the opponent's colour.
                    Stone color = move.color.opposite();
                    for (BoardPoint pos : move.prisoners)
                        setStone(pos, color);
                }
            }
        }
    }

    //endregion ==================== 执行走子命令记录


    //region ======================== 基本法则

    // try playing a move. Only check based on whether it's empty, tigerMouth, suicide, ko, etc.
    // repeat value need to be checked with history.
    public boolean canPlay(Stone currentColor, BoardPoint position) {
        if (position.isPass())// move to pass position? yes
            return true;

        // 走到的地方必须为空白,不能在非空白位置走子
        if (!getStone(position).isEmpty())
            return false;// move to non-empty position?

        //禁全局同型(粗略禁)
        if (position.equals(koPoint))// move to ko local position?
            return false;

        // 自杀?(先落棋子看看有没有气)
        setStone(position, currentColor);
        LibertyCounter liberties = buildGroupInfo(position);

        // A non-null result means the new group has no liberty. It is still legal if it takes an
        // opposing group that has none either.
        if (liberties != null) {// 落子后连同一气自都没有
            Stone opponent = currentColor.opposite();
            for (BoardPoint pos : position.getNeighbours())// 判断是否能吃到敌基
                if (getStone(pos).equals(opponent))// 有一个敌基
                    if (buildGroupInfo(pos) != null) {// 敌吃后没气说明不是打劫也不是自杀
                        setStone(position, Stone.EMPTY);
                        return true;// 有一个敌整体没气, 说明本手能吃敌, 就一定是可以落子的, 跳出本函数
                    }

            setStone(position, Stone.EMPTY);
            return false;// up is self kill?
        } else
            setStone(position, Stone.EMPTY);

        return true;
    }

    public PointList getChain(BoardPoint pos) {
        if (getStone(pos).isStone()) {
            PointList chain = new PointList(getStone(pos));
            collectChain(chain, pos);
            return chain;
        } else
            throw new RuntimeException("is NOT Stone");
    }

    private void collectChain(PointList chain, BoardPoint pos) {
        chain.add(pos);

        for (BoardPoint pt : pos.getNeighbours())
            if ((getStone(pt).equals(chain.stoneColor))) {
                if (!chain.contains(pt)) {
                    collectChain(chain, pt);
                }
            }
    }

    private LibertyCounter analyzeLiberties(BoardPoint pos) {
        if (!getStone(pos).isStone())
            throw new RuntimeException("is NOT stone");

        LibertyCounter liberties = new LibertyCounter(this);
        liberties.color = getStone(pos);
        for (BoardPoint p : pos.getNeighbours())
            liberties.scanGroup(p);

        return liberties;
    }

    public int countLiberties(BoardPoint pos) {
        LibertyCounter counter = analyzeLiberties(pos);
        return counter.liberties.size();
    }

    public int countLibertiesInto(BoardPoint pos, PointList points) {
        LibertyCounter counter = analyzeLiberties(pos);
        points.addAllPoints(counter.liberties);
        return counter.liberties.size();
    }

    public PointList getLibertyPoints(BoardPoint pos) {
        PointList pts = new PointList();
        countLibertiesInto(pos, pts);
        return pts;
    }

    public int countEmptyNeighbors(PointList vitalPoints) {
        PointList liberty = new PointList();
        return collectEmptyNeighbors(vitalPoints, liberty);
    }

    public int collectEmptyNeighbors(PointList totalBlanks, PointList collector) {
        for (BoardPoint pt : totalBlanks)
            for (BoardPoint p : pt.getNeighbours())
                if (getStone(p).equals(Stone.EMPTY)) {
                    collector.addIfAbsent(p);
                }

        return collector.size();
    }

    //endregion ======================== 基本法则

    //region ======================== 落子尝试

    /**
     * @return 落子后该子所在棋串的气数. 会改变koActive
     */
    public int tryPlay(Stone color, BoardPoint pos) {
        if (!getStone(pos).isEmpty())
            throw new RuntimeException("is NOT empty");// 目标位置不是空, 不能走这

        if (!canPlay(color, pos)) {
            // koActive is set only when the move is refused because of the ko point.
            koActive = pos.equals(koPoint);
        } else {
            MoveNode mo = new MoveNode(color, pos);
            // makeMove sets the ko point for the trial move; it is put back below.
            BoardPoint savedKoPoint = koPoint;
            makeMove(mo);
            int liberties = countLiberties(pos);
            if (liberties == 1) {
                koActive = (mo.prisoners != null && mo.prisoners.size() == 1 && mo.prisoners.get(0).equals(koPoint));
            }
            // undoMove takes the test move back off, so the board is left as it was.
            undoMove(mo);
            koPoint = savedKoPoint;
            return liberties;
        }
        return 0;
    }

    @Nullable
    private LibertyCounter buildGroupInfo(BoardPoint pos) {
        LibertyCounter liberties = new LibertyCounter(this);
        liberties.analyze(pos);
        // noLiberty is true when no empty point was reached, so a non-null result means the group
        // has no liberties.
        return (!liberties.noLiberty) ? null : liberties;// 只返回无气的组
    }

    @Nullable
    private PointList gatherAdjacentGroups(BoardPoint pos) {
        if (!getStone(pos).isStone())
            throw new RuntimeException("is NOT stone");

        Stone opponent = getStone(pos).opposite();
        PointList adjacent = new PointList();
        for (BoardPoint pt : pos.getNeighbours()) {// find a group near by and no liberty
            if (getStone(pt).equals(opponent) && !adjacent.contains(pt)) {
                LibertyCounter deadGroup = buildGroupInfo(pt);
                if (deadGroup != null) {
                    for (BoardPoint p : deadGroup.groupStones) {// collect all stone needed to be captured
                        adjacent.add(p);
                    }
                }
            }
        }
        // null means nothing is taken. Callers test for null rather than an empty list.
        return (adjacent.size() == 0) ? null : adjacent;
    }

    //endregion ======================== 落子尝试

    static class LibertyCounter {
        /**
         * A weak link means the counter does not keep the board alive. The board has to outlive
         * the call.
         */
        final WeakReference<RuleBoard> boardRef;
        Stone color = Stone.EMPTY;
        PointList groupStones = new PointList();
        PointList liberties = new PointList();
        boolean noLiberty = false;

        LibertyCounter(RuleBoard b) {
            boardRef = new WeakReference<>(b);
        }

        // 查找pos所在的棋串, 没有遇到空点(无气)时noLiberty为true
        public void analyze(BoardPoint pos) {
            color = boardRef.get().getStone(pos);
            if (color.isStone()) {
                groupStones.clear();
                noLiberty = (floodLiberties(pos) >= 0);
            } else
                throw new RuntimeException("is NOT stone");
        }

        // 遇到空点时返回-1
        private int floodLiberties(BoardPoint pos) {
            Stone stone = boardRef.get().getStone(pos);
            // Returning -1 stops the flood search at the first liberty found, so groupStones may
            // only be part of the group.
            if (stone.isEmpty()) return -1;// 遇到空点
            if (!stone.equals(color)) return 0;// 颜色和要找的棋串不同
            if (groupStones.contains(pos)) return 0;// 这个点已经扫描了

            groupStones.add(pos);// 否则颜色一样且未扫描

            int total = 0;
            for (BoardPoint pt : pos.getNeighbours()) {
                int result = floodLiberties(pt);
                if (result < 0) {
                    return -1;// 发现气
                } else
                    total += result;
            }

            return total;
        }

        private int scanGroup(BoardPoint pos) {
            if (groupStones.contains(pos))// 子已经找过了
                return 0;

            Stone stone = boardRef.get().getStone(pos);
            if (stone.isStone()) {// 是有子的地方
                int total = 0;//在点上遍历到气的总数量
                if (stone.equals(color)) {// 是一个颜色的子
                    groupStones.add(pos);
                    // 扫描相邻节点
                    for (BoardPoint n : pos.getNeighbours()) {
                        total += scanGroup(n);
                    }
                }
                return total;
            } else if (stone.equals(Stone.WALL))// 位置是边缘
                return 0;
            else {// 位置是空
                // Empty points also go into groupStones, so a shared liberty is counted only once.
                groupStones.add(pos);
                liberties.add(pos);
                return 1;
            }
        }

    }
}
