/*
 * Parses rank text into a RankLevel, answers band questions by comparing enum constants, and
 * formats the level back to text. Parsing upper-cases and trims the input and accepts two
 * spellings per level. It maps null or anything unmatched to Unknown, so construction never fails.
 * The band predicates and compareTo go by enum declaration position, while toString goes by
 * getValue(), so the two can disagree if RankLevel is edited.
 */
package unnamed;

/**
 * Wraps a RankLevel value. Ordering, equality and hashing all delegate to the wrapped RankLevel,
 * so two Rank objects built from different spellings of the same rank are equal.
 */
public class Rank implements Comparable {
    /**
     * Shared Unknown instance. It equals any Rank parsed from null or unrecognised text, since
     * equality compares levels.
     */
    static final Rank UNKNOWN = new Rank(RankLevel.Unknown);
    /**
     * Final and assigned once, so a Rank is immutable after construction.
     */
    private final RankLevel rank;

    /**
     * Used only for the UNKNOWN constant.
     */
    private Rank(RankLevel myRank) {
        rank = myRank;
    }

    /**
     * Every path assigns rank, including null input, as the final field requires.
     */
    public Rank(@Nullable String text) {
        if (text == null) {
            rank = RankLevel.Unknown;
        } else {
            // Upper-casing happens before trimming, so " 3k " and "3K" both match case 3K; text
            // with inner spaces, such as "3 k", falls to the default.
            switch (text.toUpperCase().trim()) {
                // Each group pairs two spellings that fall through to a single assignment.
                case "初段":
                case "1P":
                    rank = RankLevel.P1;
                    break;
                case "二段":
                case "2P":
                    rank = RankLevel.P2;
                    break;
                case "三段":
                case "3P":
                    rank = RankLevel.P3;
                    break;
                case "四段":
                case "4P":
                    rank = RankLevel.P4;
                    break;
                case "五段":
                case "5P":
                    rank = RankLevel.P5;
                    break;
                case "六段":
                case "6P":
                    rank = RankLevel.P6;
                    break;
                case "七段":
                case "7P":
                    rank = RankLevel.P7;
                    break;
                case "八段":
                case "8P":
                    rank = RankLevel.P8;
                    break;
                case "九段":
                case "9P":
                    rank = RankLevel.P9;
                    break;
                case "1段":
                case "1D":
                    rank = RankLevel.D1;
                    break;
                case "2段":
                case "2D":
                    rank = RankLevel.D2;
                    break;
                case "3段":
                case "3D":
                    rank = RankLevel.D3;
                    break;
                case "4段":
                case "4D":
                    rank = RankLevel.D4;
                    break;
                case "5段":
                case "5D":
                    rank = RankLevel.D5;
                    break;
                case "6段":
                case "6D":
                    rank = RankLevel.D6;
                    break;
                case "7段":
                case "7D":
                    rank = RankLevel.D7;
                    break;
                case "1级":
                case "1K":
                    rank = RankLevel.K1;
                    break;
                case "2级":
                case "2K":
                    rank = RankLevel.K2;
                    break;
                case "3级":
                case "3K":
                    rank = RankLevel.K3;
                    break;
                case "4级":
                case "4K":
                    rank = RankLevel.K4;
                    break;
                case "5级":
                case "5K":
                    rank = RankLevel.K5;
                    break;
                case "6级":
                case "6K":
                    rank = RankLevel.K6;
                    break;
                case "7级":
                case "7K":
                    rank = RankLevel.K7;
                    break;
                case "8级":
                case "8K":
                    rank = RankLevel.K8;
                    break;
                case "9级":
                case "9K":
                    rank = RankLevel.K9;
                    break;
                case "10级":
                case "10K":
                    rank = RankLevel.K10;
                    break;
                case "11级":
                case "11K":
                    rank = RankLevel.K11;
                    break;
                case "12级":
                case "12K":
                    rank = RankLevel.K12;
                    break;
                case "13级":
                case "13K":
                    rank = RankLevel.K13;
                    break;
                case "14级":
                case "14K":
                    rank = RankLevel.K14;
                    break;
                case "15级":
                case "15K":
                    rank = RankLevel.K15;
                    break;
                case "16级":
                case "16K":
                    rank = RankLevel.K16;
                    break;
                case "17级":
                case "17K":
                    rank = RankLevel.K17;
                    break;
                case "18级":
                case "18K":
                    rank = RankLevel.K18;
                    break;
                case "19级":
                case "19K":
                    rank = RankLevel.K19;
                    break;
                case "20级":
                case "20K":
                    rank = RankLevel.K20;
                    break;
                case "21级":
                case "21K":
                    rank = RankLevel.K21;
                    break;
                case "22级":
                case "22K":
                    rank = RankLevel.K22;
                    break;
                case "23级":
                case "23K":
                    rank = RankLevel.K23;
                    break;
                case "24级":
                case "24K":
                    rank = RankLevel.K24;
                    break;
                case "25级":
                case "25K":
                    rank = RankLevel.K25;
                    break;
                // Empty strings and unlisted spellings become Unknown, the same result as null.
                default:
                    rank = RankLevel.Unknown;
                    break;
            }
        }
    }

    /**
     * True for every constant declared before K25; compareTo on an enum works on declaration
     * position.
     */
    public boolean isDanOrPro() {
        // These range checks rely on the declaration order of RankLevel constants, not on
        // getValue(). Reordering the enum silently changes every predicate below.
        return rank.compareTo(RankLevel.K25) < 0;
    }

    /**
     * True for K25 through K1 inclusive in declaration order, so both bounds themselves count.
     */
    public boolean isKyu() {
        return rank.compareTo(RankLevel.K25) >= 0 && rank.compareTo(RankLevel.K1) <= 0;
    }

    /**
     * Inclusive band from K25 to K20 in declaration order.
     */
    public boolean isBeginnerKyu() {
        return rank.compareTo(RankLevel.K25) >= 0 && rank.compareTo(RankLevel.K20) <= 0;
    }

    public boolean isIntermediateKyu() {
        return rank.compareTo(RankLevel.K19) >= 0 && rank.compareTo(RankLevel.K15) <= 0;
    }

    /**
     * One-sided test: true for K14 and every constant declared after it, not only kyu levels.
     */
    public boolean isKyu14OrLower() {
        return rank.compareTo(RankLevel.K14) >= 0;
    }

    /**
     * Each of these three is an inclusive two-sided band over declaration order, with both named
     * ends included.
     */
    public boolean isKyu14To10() {
        return rank.compareTo(RankLevel.K14) >= 0 && rank.compareTo(RankLevel.K10) <= 0;
    }

    public boolean isKyu9To5() {
        return rank.compareTo(RankLevel.K9) >= 0 && rank.compareTo(RankLevel.K5) <= 0;
    }

    public boolean isKyu4To1() {
        return rank.compareTo(RankLevel.K4) >= 0 && rank.compareTo(RankLevel.K1) <= 0;
    }

    /**
     * Lower bound inclusive at D1, upper bound exclusive at P1.
     */
    public boolean isDan() {
        return rank.compareTo(RankLevel.D1) >= 0 && rank.compareTo(RankLevel.P1) < 0;
    }

    public boolean isProOrKyu() {
        // This counts every constant at or after P1 in enum order. Any RankLevel constant declared
        // after P9, possibly Unknown, would also satisfy it.
        return rank.compareTo(RankLevel.P1) >= 0;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Casts without a type check, so comparing with a non-Rank throws ClassCastException; the
        // sign follows enum declaration order, not getValue().
        return rank.compareTo(((Rank) o).rank);
    }

    @Override
    public boolean equals(Object obj) {
        // Reference comparison suffices because enum constants are singletons; it stays consistent
        // with hashCode, which also uses only the level.
        return rank == ((Rank) obj).rank; // 传入的pr不能为null
    }

    @Override
    public int hashCode() {
        return rank.hashCode();
    }

    @Override
    public String toString() {
        String str;
        // Each branch derives its number from getValue(), so the output depends on the values
        // RankLevel assigns.
        switch (rank) {
            case Unknown:
                // Unknown renders as an empty string, which the parsing constructor maps back to
                // Unknown.
                str = "";
                break;
            case P1:
            case P2:
            case P3:
            case P4:
            case P5:
            case P6:
            case P7:
            case P8:
            case P9:
                // Pro levels print getValue() minus 100 with a p suffix; a value of 105 would
                // print 5p.
                str = (rank.getValue() - 100) + "p";
                break;
            case K25:
            case K24:
            case K23:
            case K22:
            case K21:
            case K20:
            case K19:
            case K18:
            case K17:
            case K16:
            case K15:
            case K14:
            case K13:
            case K12:
            case K11:
            case K10:
            case K9:
            case K8:
            case K7:
            case K6:
            case K5:
            case K4:
            case K3:
            case K2:
            case K1:
                // Kyu levels print 1 minus getValue(), so a value of 0 would print 1k and -9 would
                // print 10k.
                str = (1 - rank.getValue()) + "k";
                break;
            case D1:
            case D2:
            case D3:
            case D4:
            case D5:
            case D6:
            case D7:
                // Dan levels print getValue() unchanged with a d suffix.
                str = rank.getValue() + "d";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }
}
