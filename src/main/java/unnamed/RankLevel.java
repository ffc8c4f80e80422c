package unnamed;

/**
 * K25 to K1 map to -24 through 0, D1 to D7 to 1 through 7, and P1 to P9 to 101 through 109, with
 * Unknown at -25. Values rise in declaration order, so getValue can compare ranks.
 */
public enum RankLevel {
    Unknown(-25),
    K25(-24),
    K24(-23),
    K23(-22),
    K22(-21),
    K21(-20),
    K20(-19),
    K19(-18),
    K18(-17),
    K17(-16),
    K16(-15),
    K15(-14),
    K14(-13),
    K13(-12),
    K12(-11),
    K11(-10),
    K10(-9),
    K9(-8),
    K8(-7),
    K7(-6),
    K6(-5),
    K5(-4),
    K4(-3),
    K3(-2),
    K2(-1),
    K1(0),
    D1(1),
    D2(2),
    D3(3),
    D4(4),
    D5(5),
    D6(6),
    D7(7),
    P1(101),
    P2(102),
    P3(103),
    P4(104),
    P5(105),
    P6(106),
    P7(107),
    P8(108),
    P9(109),
    ;

    private final int value;

    RankLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
