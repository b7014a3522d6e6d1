package movies.fimplus.vn.andtv.model.notification;

import java.util.List;

/**
 * A page of the user's notifications.
 */
public class Notification {

    private List<NotificationItem> rows;

    public List<NotificationItem> getRows() {
        return rows;
    }

    /**
     * One notification: its title in the list, and its description and content in the detail.
     */
    public static class NotificationItem {
        private String title;
        private String description;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getContent() {
            return content;
        }
    }
}
