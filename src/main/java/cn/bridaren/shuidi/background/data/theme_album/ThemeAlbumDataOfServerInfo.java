/*
 * Read-only album parsed from a server detail record, holding its pages in the order the server
 * lists them. createFromJSONObject maps cid to the creator id, cn to the creator name and mid to
 * the family id. It converts ct from seconds to milliseconds, and type is fixed at zero.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ThemeAlbumDataOfServerInfo extends ThemeAlbumData {
    private ArrayList<ThemeAlbumPageDataOtherImp> pages = new ArrayList<>();

    private ThemeAlbumDataOfServerInfo(long id, long creataMemberId, String createMemberName, long createTime, String themeAlbumName, long familyId) {
        super(id, creataMemberId, createMemberName, createTime, themeAlbumName, familyId, 0);
    }

    static ThemeAlbumDataOfServerInfo createFromJSONObject(JSONObject jsonObject) {
        long id = jsonObject.optLong("id");
        long publishTime = jsonObject.optLong("ct") * 1000;
        long mid = jsonObject.optLong("mid");
        long cid = jsonObject.optLong("cid");
        String publisher = jsonObject.optString("cn");
        String themeAlbumName = jsonObject.optString("name");
        ThemeAlbumDataOfServerInfo data = new ThemeAlbumDataOfServerInfo(id, cid, publisher, publishTime, themeAlbumName, mid);
        // Without a pages key the album simply has no pages instead of failing.
        if(jsonObject.has("pages")){
            JSONArray jsonPages = jsonObject.optJSONArray("pages");
            int size = jsonPages.length();
            for (int i=0; i!=size; i++)
                data.pages.add(ThemeAlbumPageDataOtherImp.createFormJson(jsonPages.optJSONObject(i)));
        }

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
        // Never editable, whatever family the album belongs to.
        return false;
    }
}
