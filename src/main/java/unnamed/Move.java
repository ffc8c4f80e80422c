/*
 * A GameNode subtype adding no state; both constructors only forward to GameNode.
 */
package unnamed;

public class Move extends GameNode {

    public Move(BaseGame gameTree) {
        super(gameTree);
    }

    public Move(@NotNull GameNode node) {
        super(node);
    }
}
