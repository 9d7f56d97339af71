package im.autobot.drabefen.fragment.navi;

public class SearchOptions {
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

}
