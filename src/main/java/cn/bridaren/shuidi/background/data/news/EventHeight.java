/*
 * Height event that turns the content JSON into an IHeight. It builds a HeightOfMine when the
 * family is the user's and a HeightOfFriend otherwise, both from the same height, age and event
 * fields.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.data.height.HeightOfFriend;
import cn.bridaren.shuidi.background.data.height.HeightOfMine;
import cn.bridaren.shuidi.background.data.height.IHeight;

import org.json.JSONObject;

public class EventHeight extends Event {
    private IHeight iheight;
    EventHeight(ServerEvent event) {
        super(event);
        JSONObject jsonObject = event.getContentData();
        float h = (float)(jsonObject.optDouble("height"));
        // The server age is multiplied by 1000, so 30 becomes 30000. A missing age gives 0.
        long age = 1000 * jsonObject.optLong("age");
        if(inMyChildList()){
            // The kYes upload status is passed because this height came from the server.
            iheight = new HeightOfMine(-1, srcId(),getChildId(), getEventTime()
                    , h, age, HeightOfMine.UploadStatus.kYes.toInt(), getMemberName(), getMemberId());
        }else {
            iheight = new HeightOfFriend(srcId(), getChildId()
                    , getEventTime(), getMemberId(), getMemberName(), h, age);
        }
        parseCommentsAndLikes();
    }

    public IHeight getHeight() {
        return iheight;
    }
}
