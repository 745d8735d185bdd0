/*
 * Read-only album built from a JSON record of a shared show, with pages kept in the order their
 * media was taken. createFrom reads the title, creator and start time, converting st from seconds
 * to milliseconds. It then adds one page per pages entry and sorts them. Member id, family id and
 * type are all fixed at zero.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeAlbumDataOfBabyShow extends ThemeAlbumData {
    private ArrayList<ThemeAlbumPageDataOtherImp> pages = new ArrayList<>();

    ThemeAlbumDataOfBabyShow(long id, String createMemberName, String name, long time) {
        super(id, 0, createMemberName, time, name, 0, 0);
    }

    static ThemeAlbumDataOfBabyShow createFrom(JSONObject jsonInfo, long id) {
        String name = jsonInfo.optString("title");
        String createMemberName = jsonInfo.optString("creator");

        long createT = jsonInfo.optLong("st") * 1000;
        String cname = jsonInfo.optString("cname");
        long l = jsonInfo.optLong("cbirth") * 1000;
        ThemeAlbumDataOfBabyShow data = new ThemeAlbumDataOfBabyShow(id, createMemberName, name, createT);
        if (jsonInfo.has("pages")) {
            JSONArray jsonPages = jsonInfo.optJSONArray("pages");
            int size = jsonPages.length();
            for (int i = 0; i != size; i++) {
                data.pages.add(ThemeAlbumPageDataOtherImp.createFormJson(jsonPages.optJSONObject(i)));
            }
        }
        // Orders pages by mediaTakenTime, oldest first, with equal times comparing as 0.
        // Collections.sort is stable, so such pages keep their JSON order; for example, times 5,
        // 2, 5 end up as 2, 5, 5.
        Comparator<ThemeAlbumPageDataOtherImp> comparable = new Comparator<ThemeAlbumPageDataOtherImp>() {
            @Override
            public int compare(ThemeAlbumPageDataOtherImp themeAlbumPageData, ThemeAlbumPageDataOtherImp themeAlbumPageData2) {
                return themeAlbumPageData.mediaTakenTime > themeAlbumPageData2.mediaTakenTime ? 1
                        : (themeAlbumPageData.mediaTakenTime < themeAlbumPageData2.mediaTakenTime ? -1 : 0);
            }
        };
        Collections.sort(data.pages, comparable);
        return data;
    }

    @Override
    public int itemCount() {
        return pages.size();
    }

    @Override
    public ThemeAlbumPageData itemAt(int index) {
        return pages.get(index);
    }

    @Override
    public boolean editAble() {
        // This variant is never editable.
        return false;
    }
}
