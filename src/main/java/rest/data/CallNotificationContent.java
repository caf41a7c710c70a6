/*
 * Data holder for a call notification: a subType int and a Callcontent payload that lists online
 * users, each with a call mode and id, plus the onlineNemos ids. Onlineusers and Callcontent are
 * inner, non-static classes, so creating either one directly needs an enclosing
 * CallNotificationContent instance.
 */
package rest.data;

public class CallNotificationContent {

    private int subType;

    private Callcontent content;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Callcontent getContent() {
        return content;
    }

    public void setContent(Callcontent content) {
        this.content = content;
    }

    /**
     * One online user entry. Both fields are 0 until set.
     */
    public class Onlineusers {
        private int callMode;
        private long id;

        public int getCallMode() {
            return callMode;
        }

        public void setCallMode(int callMode) {
            this.callMode = callMode;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }


    /**
     * Payload of the notification. Both arrays stay null until set.
     */
    public class Callcontent {
        /**
         * Reads 0 when the payload never set it.
         */
        private long nemoDeviceId=0;

        private Onlineusers[] onlineUsers;

        private long[] onlineNemos;

        public long getNemoDeviceId() {
            return nemoDeviceId;
        }

        public void setNemoDeviceId(long nemoDeviceId) {
            this.nemoDeviceId = nemoDeviceId;
        }

        public Onlineusers[] getOnlineUsers() {
            return onlineUsers;
        }

        public void setOnlineUsers(Onlineusers[] onlineUsers) {
            this.onlineUsers = onlineUsers;
        }

        public long[] getOnlineNemos() {
            return onlineNemos;
        }

        public void setOnlineNemos(long[] onlineNemos) {
            this.onlineNemos = onlineNemos;
        }
    }
}
