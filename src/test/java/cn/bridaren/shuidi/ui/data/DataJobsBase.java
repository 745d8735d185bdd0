package cn.bridaren.shuidi.ui.data;

import static org.junit.Assert.*;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.cydevex.util.StrUtil;

/**
 * Signs a parent with one child in at the stand-in server, the way the login screen does, so the
 * data screens have an account and a selected child. Tests run on {@link App}.
 */
public abstract class DataJobsBase {
    /**
     * The application under test, pointed at a stand-in server that it starts before it first
     * reads the server setting.
     */
    public static class App extends ShuiDi {
        static {
            try {
                String server = System.getProperty("shuidi.server");
                if (server == null) {
                    System.setProperty("shuidi.server", "127.0.0.1:" + StubServer.start(0));
                } else if (StubServer.port() == 0) {
                    StubServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Store store;
    protected long childId;

    protected static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected ChildInfo signInWithChild(String phone) throws Exception {
        store = StubServer.store();
        synchronized (store) {
            Store.User u = store.newUser();
            u.phone = phone;
            u.pw = StrUtil.encodePassword("secret");
            u.name = "爸爸";
            Store.Family f = store.ensureFamily(u, 1);
            Store.Child c = new Store.Child();
            c.id = store.nextId();
            c.familyId = f.id;
            c.name = "宝宝";
            c.birth = Store.now() - 86400L * 300;
            store.children.put(c.id, c);
            f.children.add(c.id);
            childId = c.id;
        }
        final boolean[] done = new boolean[2];
        ShuiDi.instance().getAccount().phoneLogin(phone, "secret", new Account.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int familyCount, String errorMsg) {
                done[0] = true;
                done[1] = success;
            }
        });
        waitFor(() -> done[0]);
        assertTrue(done[1]);
        waitFor(() -> ShuiDi.controller().getChildManager().getSelectedChild() != null);
        return ShuiDi.controller().getChildManager().getSelectedChild();
    }
}
