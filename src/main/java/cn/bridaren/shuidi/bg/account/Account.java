/*
 * Describes a signed-in account with its login state, token and numeric user id, a LoginType enum
 * that maps login providers to fixed integer codes, and a no-argument completion Callback.
 */
package cn.bridaren.shuidi.bg.account;

public interface Account {
    public boolean isLoggedIn();
    public String getToken();
    public long getUserId();
    public enum LoginType {
        kUnknown(-1),
        kQQ(1),
        kSina(2),
        kPhone(3),
        kWeixin(11),
        ;

        private int value;

        LoginType(int value) {
            this.value = value;
        }

        /**
         * Scans every constant for a matching code, so an unlisted code such as 0 yields kUnknown
         * rather than an exception.
         */
        public static LoginType valueOf(int value) {
            for (LoginType type : LoginType.values()) {
                if (type.toInt() == value) {
                    return type;
                }
            }
            return kUnknown;
        }

        public int toInt() {
            return value;
        }
    }

    public interface Callback {
        public void onDone();
    }
}
