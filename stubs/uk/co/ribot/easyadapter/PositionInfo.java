package uk.co.ribot.easyadapter;

/**
 * Stand-in for EasyAdapter's PositionInfo (uk.co.ribot:easyadapter): where the bound item stands in the list.
 */
public class PositionInfo {
    private final int position;
    private final boolean first;
    private final boolean last;

    public PositionInfo(int position, boolean first, boolean last) {
        this.position = position;
        this.first = first;
        this.last = last;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }
}
