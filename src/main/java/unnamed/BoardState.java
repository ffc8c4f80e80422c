/*
 * Names six board states, from locked and forbidden to three pass levels.
 */
package unnamed;

public enum BoardState{
    Lock,
    Forbid,
    Open,
    PassLow,
    PassMiddle,
    PassHigh,
}
