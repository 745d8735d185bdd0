/*
 * A list page of message-center entries that reads its count and items straight from the shared
 * IMessageCenter, so a change there shows once the adapter is notified. Construction inflates the
 * layout, registers listeners and sets up the adapter in that order; the pager stays registered
 * for list updates and new-count changes until destory is called, which also resets the count.
 * Tapping an entry opens the detail screen for that entry's type with the entry's owner id, and an
 * empty center shows the tips view instead of the list.
 */
package cn.bridaren.shuidi.ui.messageCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.background.messageCenter.IMessageItem;
import cn.bridaren.shuidi.ui.data.height.ActivityHeightDesc;
import cn.bridaren.shuidi.ui.data.media.ActivityMediaDesc;
import cn.bridaren.shuidi.ui.data.more.album.ActivityDynamicAlbumDesc;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.ActivityThemeAlbumDesc;
import cn.bridaren.shuidi.ui.data.record.ActivityRecordDesc;
import cn.bridaren.shuidi.ui.data.sound_record.ActivitySoundRecordDesc;
import cn.bridaren.shuidi.ui.data.sticker.ActivityStickerDesc;
import cn.bridaren.shuidi.ui.data.weight.ActivityWeightDesc;

public class MessagePager extends LinearLayout implements IMessageCenter.UpdateListener,
        AdapterView.OnItemClickListener, IMessageCenter.NewCountUpdateListener {
    private ListView listView;
    private MessageCenterAdapter adapter;
    private TextView tips;

    public MessagePager(Context context) {
        super(context);
        init();
    }

    private void init() {
        getViews();
        setListeners();
        initViews();
    }

    public IMessageCenter msgCenter;

    private void getViews() {
        // The message center is fetched here, before setListeners registers on it.
        msgCenter = ShuiDi.controller().getIMessageCenter();
        LayoutInflater.from(getContext()).inflate(R.layout.
                view_message_center_pager, this, true);
        listView = (ListView) findViewById(R.id.listAllComment);
        tips = (TextView) findViewById(R.id.tips);
    }

    private void setListeners() {
        // The new-count and list-update listeners are registered here and cleared in destory().
        msgCenter.registerNewMsgUpdateListener(this);
        msgCenter.setUpdateListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        // The tips view shows whenever the adapter's isEmpty returns true, that is when the center
        // has no items.
        listView.setEmptyView(tips);
        adapter = new MessageCenterAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Resets the new-message count and clears the list-update and new-count listeners.
     */
    public void destory() {
        msgCenter.resetMessageNewCount();
        msgCenter.setUpdateListener(null);
        msgCenter.unregisterNewMsgUpdateListener(this);
    }

    //interface IMessageCenter.UpdateListener
    @Override
    public void onMessageListUpdate() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The list position is used directly as the center's item index, the same index getView
        // reads cells from.
        IMessageItem item = msgCenter.itemAtIndex(pos);
        switch (item.type()) {
            case kMedia: {
                ActivityMediaDesc.open(getContext(), item.ownerID());
                break;
            }
            case kRecord: {
                ActivityRecordDesc.open(getContext(), item.ownerID());
                break;
            }
            case kSoundRecord: {
                ActivitySoundRecordDesc.open(getContext(), item.ownerID());
                break;
            }
            case kHeight: {
                ActivityHeightDesc.open(getContext(), item.ownerID());
                break;
            }
            case kWeight: {
                ActivityWeightDesc.open(getContext(), item.ownerID());
                break;
            }
            case kSticker: {
                ActivityStickerDesc.openById(getContext(), item.ownerID());
                break;
            }
            // Dynamic albums take a QueryAlbum built from the id rather than the bare id.
            case kDynamicAlbum: {
                openDynamicAlbumDescActivity(item.ownerID());
                break;
            }
            case kThemeAlbum: {
                ActivityThemeAlbumDesc.open(getContext(), item.ownerID());
                break;
            }
            // Other item types are ignored, so tapping them opens nothing.
            default: {
                break;
            }
        }
    }

    private void openDynamicAlbumDescActivity(long albumId) {
        QueryAlbum album = new QueryAlbum(albumId);
        ActivityDynamicAlbumDesc.open(getContext(), album);
    }

    //NewCountUpdateListener 接口
    @Override
    public void onMessageNewCountUpdate() {
        // A new-count change redraws every visible cell through getView.
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps no data of its own: count, cells and emptiness are read from msgCenter on each call,
     * and getItem returns null, so clicks look items up by position in msgCenter instead.
     */
    private class MessageCenterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgCenter.itemCount();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellMessageCenter view;
            // Recycled rows are reused as cells; updateItem clears the old item's thumbnail
            // listener and bitmap before showing the new one.
            if (null == convertView) {
                view = new CellMessageCenter(getContext());
            } else {
                view = (CellMessageCenter) convertView;
            }
            view.updateItem(msgCenter.itemAtIndex(position));
            return view;
        }

        @Override
        public boolean isEmpty() {
            return msgCenter.itemCount() == 0;
        }
    }
}
