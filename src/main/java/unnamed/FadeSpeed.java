package unnamed;

/**
 * Three fade speeds, each with a label that toString returns and fromLabel parses back.
 */
enum FadeSpeed {
    Normal("Fade正常"),
    Fast("Fade快"),
    Slow("Fade慢");

    private final String label;

    FadeSpeed(String label) {
        this.label = label;
    }

    /**
     * Returns a factor where a faster fade has a smaller value: Fast 0.4, Normal 1.0, Slow 2.0.
     */
    double speed() {
        switch (this) {
            default:
            case Normal:
                return 1.0;
            case Fast:
                return 0.4;
            case Slow:
                return 2.0;
        }
    }

    /**
     * Needs the exact label; unknown strings give null.
     */
    public static FadeSpeed fromLabel(String label) {
        switch (label) {
            default:
                return null;

            case "Fade正常":
                return Normal;
            case "Fade快":
                return Fast;
            case "Fade慢":
                return Slow;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
