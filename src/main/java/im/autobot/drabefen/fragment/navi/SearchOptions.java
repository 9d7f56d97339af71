/*
 * Holds four route-preference flags by position, set through the constructor or the setters; the
 * is* accessors give them names: first is congestion, second is cost, third is highway and fourth
 * is fast.
 */
package im.autobot.drabefen.fragment.navi;

public class SearchOptions {
    /**
     * The flags have no meaning of their own; only the accessors below give them one, so a caller
     * must pass them in the order those accessors expect.
     */
    private boolean firstOption;
    private boolean secondOption;
    private boolean thirdOption;
    private boolean fourthOption;
    /**
     * 搜索选项类
     */
    public SearchOptions(boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption) {
        super();
        setFirstOption(firstOption);
        setSecondOption(secondOption);
        setThirdOption(thirdOption);
        setFourthOption(fourthOption);
    }

    public boolean getFirstOption() {
        return firstOption;
    }

    public void setFirstOption(boolean firstOption) {
        this.firstOption = firstOption;
    }

    public boolean getSecondOption() {
        return secondOption;
    }

    public void setSecondOption(boolean secondOption) {
        this.secondOption = secondOption;
    }

    public boolean getThirdOption() {
        return thirdOption;
    }

    public void setThirdOption(boolean thirdOption) {
        this.thirdOption = thirdOption;
    }

    public boolean getFourthOption() {
        return fourthOption;
    }

    public void setFourthOption(boolean fourthOption) {
        this.fourthOption = fourthOption;
    }

    /*
     * What AmapFragment hands to AMapNavi.strategyConvert(congestion, avoidHighway, avoidCost, highwayFirst),
     * from the options as it builds them: (avoid congestion, free way, paid way, avoid highway).
     */
    public boolean isAvoidCongestion() {
        return firstOption;
    }

    public boolean isFastFirst() {
        return fourthOption;
    }

    public boolean isCostFirst() {
        return secondOption;
    }

    public boolean isHighWayFirst() {
        return thirdOption;
    }

}
