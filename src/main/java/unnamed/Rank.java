package unnamed;

/**
 * Wraps a Rank2 value. Ordering, equality and hashing all delegate to the wrapped Rank2, so two
 * Rank objects built from different spellings of the same rank are equal.
 */
public class Rank implements Comparable {
    static final Rank UNKNOWN = new Rank(Rank2.Unknown);
    private final Rank2 rank;

    private Rank(Rank2 myRank) {
        rank = myRank;
    }

    public Rank(@Nullable String text) {
        if (text == null) {
            rank = Rank2.Unknown;
        } else {
            // Input is upper-cased and trimmed first, so "1p", " 1P " and "1P" all map to the same
            // rank. Null and any unlisted spelling fall back to Unknown rather than throwing.
            switch (text.toUpperCase().trim()) {
                // Each rank accepts two spellings, a CJK form and a digit-plus-letter form. Adding
                // a rank means adding both case labels.
                case "初段":
                case "1P":
                    rank = Rank2.P1;
                    break;
                case "二段":
                case "2P":
                    rank = Rank2.P2;
                    break;
                case "三段":
                case "3P":
                    rank = Rank2.P3;
                    break;
                case "四段":
                case "4P":
                    rank = Rank2.P4;
                    break;
                case "五段":
                case "5P":
                    rank = Rank2.P5;
                    break;
                case "六段":
                case "6P":
                    rank = Rank2.P6;
                    break;
                case "七段":
                case "7P":
                    rank = Rank2.P7;
                    break;
                case "八段":
                case "8P":
                    rank = Rank2.P8;
                    break;
                case "九段":
                case "9P":
                    rank = Rank2.P9;
                    break;
                // Amateur dan uses a digit before 段, while the pro cases above use a CJK numeral.
                // "1段" and "初段" therefore parse to different ranks.
                case "1段":
                case "1D":
                    rank = Rank2.D1;
                    break;
                case "2段":
                case "2D":
                    rank = Rank2.D2;
                    break;
                case "3段":
                case "3D":
                    rank = Rank2.D3;
                    break;
                case "4段":
                case "4D":
                    rank = Rank2.D4;
                    break;
                case "5段":
                case "5D":
                    rank = Rank2.D5;
                    break;
                case "6段":
                case "6D":
                    rank = Rank2.D6;
                    break;
                case "7段":
                case "7D":
                    rank = Rank2.D7;
                    break;
                case "1级":
                case "1K":
                    rank = Rank2.K1;
                    break;
                case "2级":
                case "2K":
                    rank = Rank2.K2;
                    break;
                case "3级":
                case "3K":
                    rank = Rank2.K3;
                    break;
                case "4级":
                case "4K":
                    rank = Rank2.K4;
                    break;
                case "5级":
                case "5K":
                    rank = Rank2.K5;
                    break;
                case "6级":
                case "6K":
                    rank = Rank2.K6;
                    break;
                case "7级":
                case "7K":
                    rank = Rank2.K7;
                    break;
                case "8级":
                case "8K":
                    rank = Rank2.K8;
                    break;
                case "9级":
                case "9K":
                    rank = Rank2.K9;
                    break;
                case "10级":
                case "10K":
                    rank = Rank2.K10;
                    break;
                case "11级":
                case "11K":
                    rank = Rank2.K11;
                    break;
                case "12级":
                case "12K":
                    rank = Rank2.K12;
                    break;
                case "13级":
                case "13K":
                    rank = Rank2.K13;
                    break;
                case "14级":
                case "14K":
                    rank = Rank2.K14;
                    break;
                case "15级":
                case "15K":
                    rank = Rank2.K15;
                    break;
                case "16级":
                case "16K":
                    rank = Rank2.K16;
                    break;
                case "17级":
                case "17K":
                    rank = Rank2.K17;
                    break;
                case "18级":
                case "18K":
                    rank = Rank2.K18;
                    break;
                case "19级":
                case "19K":
                    rank = Rank2.K19;
                    break;
                case "20级":
                case "20K":
                    rank = Rank2.K20;
                    break;
                case "21级":
                case "21K":
                    rank = Rank2.K21;
                    break;
                case "22级":
                case "22K":
                    rank = Rank2.K22;
                    break;
                case "23级":
                case "23K":
                    rank = Rank2.K23;
                    break;
                case "24级":
                case "24K":
                    rank = Rank2.K24;
                    break;
                case "25级":
                case "25K":
                    rank = Rank2.K25;
                    break;
                default:
                    rank = Rank2.Unknown;
                    break;
            }
        }
    }

    public boolean isDanOrPro() {
        // These range checks rely on the declaration order of Rank2 constants, not on getValue().
        // Reordering the enum silently changes every predicate below.
        return rank.compareTo(Rank2.K25) < 0;
    }

    public boolean isKyu() {
        // Kyu ranks run from K25 up to K1 in enum order, so K25 is the lower bound and K1 the
        // upper.
        return rank.compareTo(Rank2.K25) >= 0 && rank.compareTo(Rank2.K1) <= 0;
    }

    public boolean isBeginnerKyu() {
        return rank.compareTo(Rank2.K25) >= 0 && rank.compareTo(Rank2.K20) <= 0;
    }

    public boolean isIntermediateKyu() {
        return rank.compareTo(Rank2.K19) >= 0 && rank.compareTo(Rank2.K15) <= 0;
    }

    public boolean isKyu14OrLower() {
        return rank.compareTo(Rank2.K14) >= 0;
    }

    public boolean isKyu14To10() {
        return rank.compareTo(Rank2.K14) >= 0 && rank.compareTo(Rank2.K10) <= 0;
    }

    public boolean isKyu9To5() {
        return rank.compareTo(Rank2.K9) >= 0 && rank.compareTo(Rank2.K5) <= 0;
    }

    public boolean isKyu4To1() {
        return rank.compareTo(Rank2.K4) >= 0 && rank.compareTo(Rank2.K1) <= 0;
    }

    public boolean isDan() {
        // Dan is everything from D1 up to, but not including, P1. This assumes the dan constants
        // sit between the kyu and pro constants in enum order.
        return rank.compareTo(Rank2.D1) >= 0 && rank.compareTo(Rank2.P1) < 0;
    }

    public boolean isProOrKyu() {
        // This counts every constant at or after P1 in enum order. Any Rank2 constant declared
        // after P9, possibly Unknown, would also satisfy it.
        return rank.compareTo(Rank2.P1) >= 0;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // A non-Rank argument throws ClassCastException, and null throws NullPointerException.
        return rank.compareTo(((Rank) o).rank);
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Rank argument throws here instead of returning false.
        return rank == ((Rank) obj).rank; // 传入的pr不能为null
    }

    @Override
    public int hashCode() {
        return rank.hashCode();
    }

    @Override
    public String toString() {
        String str;
        switch (rank) {
            case Unknown:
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
                // Pro values are offset by 100, so a value of 103 prints "3p".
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
                // Kyu values are non-positive, so 1 - value gives the kyu number. A value of 0
                // gives "1k" and -24 gives "25k".
                str = (1 - rank.getValue()) + "k";
                break;
            case D1:
            case D2:
            case D3:
            case D4:
            case D5:
            case D6:
            case D7:
                str = rank.getValue() + "d";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }
}
