package unnamed;

/**
 * Game states with numeric codes grouped by hundreds: 0 for Inactive, the 100s for playing, the
 * 800s for other modes, the 900s for waiting and 1000 for Finished.
 */
public enum GameState {
    Inactive(0),
    PlayingUndefine(100),
    PlayingHuman(101),
    PlayingComputer(102),
    PlayingNet(103),

    OtherInsertMove(800),// 补子模式
    OtherIngsRuleSetupHandicap(801),// 让子模式

    Waiting(900),
    WaitingPromptNextStep(901),
    WaitingShowAnswer(902),
    WaitingAskCountTerritory(903),
    WaitingCountTerritory(904),
    WaitingPlayerOffline(905),
    Finished(1000);

    private final int code;

    GameState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
