/*
 * Turns one NotificationContent into an Album header and into its album items, which
 * buildAlbumItems links back to that album.
 */
package rest.data;

import java.util.List;

public class AlbumDataBuilder {


    /**
     * Stamps every item in the notification's item list with the notification's recordid and the
     * given album, then returns that same list. A null list makes the loop throw
     * NullPointerException.
     */
    public static List<AlbumItem> buildAlbumItems(Album album, NotificationContent notificationContent) {
        List<AlbumItem> items = notificationContent.getItems();
        for (AlbumItem albumItem : items) {
            albumItem.setRecordid(notificationContent.getRecordid());
            albumItem.setAlbum(album);
        }
        return items;
    }


    /**
     * Copies recordid, channel, nemoid, operator, count and timestamp from the notification into a
     * new Album.
     */
    public static Album buildAlbum(NotificationContent notificationContent) {
        Album album = new Album();
        album.setRecordid(notificationContent.getRecordid());
        album.setChannel(notificationContent.getChannel());
        album.setNemoid(notificationContent.getNemoid());

        album.setOperator(notificationContent.getOperator());
        album.setCount(notificationContent.getCount());
        album.setTimestamp(notificationContent.getTimestamp());

        return album;

    }
}
