package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.entity.other.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the MessageEvents the screens post on the default EventBus while a test runs.
 */
public class PostedMessages extends ExternalResource {
    private final List<Integer> ids = new ArrayList<>();

    public boolean contains(int id) {
        return ids.contains(id);
    }

    /**
     * Called on the posting thread, since no thread mode is given.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        ids.add(event.getMessageId());
    }

    @Override
    protected void before() {
        // Counts only while the rule runs, so events posted outside the test are not seen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
    }
}
