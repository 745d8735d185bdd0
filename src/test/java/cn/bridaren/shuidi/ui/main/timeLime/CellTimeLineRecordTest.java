/*
 * Checks that a timeline text-record cell given an item with no record shows an empty content
 * text.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;
import cn.bridaren.shuidi.ui.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timeline cell of a text record. */
@RunWith(RobolectricTestRunner.class)
public class CellTimeLineRecordTest extends ServerTestBase {

    @Test
    public void anItemWithoutItsRecordShowsNoText() {
        CellTimeLineRecord cell = new CellTimeLineRecord(RuntimeEnvironment.getApplication());
        // The empty braces make an anonymous subclass of TimeLineItem; both the record and the
        // second argument are null.
        cell.setTimeLineItem(new TimeLineItem((IRecord) null, null) {}, null);

        assertEquals("", ((TextView) cell.findViewById(R.id.recondContent)).getText().toString());
    }
}
