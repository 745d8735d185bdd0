package cn.bridaren.shuidi.ui.main.recommend;

/**
 * One page of the recommend pager: the picture it shows and its page number, counted from 1.
 */
public class RecommendPageItem {
    final int imageRes;
    final int pageNo;

    private RecommendPageItem(int imageRes, int pageNo) {
        this.imageRes = imageRes;
        this.pageNo = pageNo;
    }

    /**
     * create is the only way in; both fields are final, so an item never changes once built.
     */
    public static RecommendPageItem create(int imageRes, int pageNo) {
        return new RecommendPageItem(imageRes, pageNo);
    }
}
