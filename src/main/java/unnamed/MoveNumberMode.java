package unnamed;

/**
 * Controls how move numbers and the last-move mark are shown.
 */
public enum MoveNumberMode {
    UseEmotion,// use emotion fig for prev move
    None,// do not show last move info
    ShowLastMoveNumber,// label number in prev move
    ShowAllNumber;
}
