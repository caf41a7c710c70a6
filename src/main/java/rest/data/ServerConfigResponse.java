/*
 * Holds the server addresses as plain strings, each getter giving back the value as received, or
 * null when its key was absent. Only id has a setter; every other field is filled by
 * deserialization alone. No getter checks or normalizes the URL, so a caller that builds paths on
 * it gets whatever form the server sent.
 */
package rest.data;

/**
 * Server addresses from getServerConfig (field names are its JSON keys): full base URLs such as
 * "https://host", used by Uris in place of the built-in host. Stored pinned at id 1.
 */
public class ServerConfigResponse {
    /**
     * Has a setter but no getter here, so the id a stored copy carries comes from setId and never
     * from the server reply.
     */
    private long id;
    private String accessServer;
    private String albumServerClearPrefix;
    private String appDownload;
    private String bbs;
    private String cloudMeetingRoom;
    private String faq;
    private String featurenemo;
    /**
     * The field name is the JSON key, so it must stay exactly as written; renaming it leaves the
     * value null. Its getter is getIPeiban.
     */
    private String iPeiban;
    private String imageUpload;
    private String liveCustomerService;
    private String logServer;
    private String nemoConfigHelpPageUrl;
    private String nemoConfigPageUrl;
    private String nemoNumberHelpUrl;
    /**
     * Keep this name exactly as it stands: it is the JSON key, and a renamed field would no longer
     * be filled.
     */
    private String newFetaure;
    private String officialSite;
    private String opennemos;
    private String serviceLine;
    private String shopping;
    /**
     * Read through getStunserver like the other entries; it may be null if the server leaves the
     * key out.
     */
    private String stunserver;
    private String tos;
    private String vodBroker;
    private String vodPub;

    public void setId(long id) {
        this.id = id;
    }

    public String getAccessServer() {
        return accessServer;
    }

    public String getAlbumServerClearPrefix() {
        return albumServerClearPrefix;
    }

    public String getAppDownload() {
        return appDownload;
    }

    public String getBbs() {
        return bbs;
    }

    public String getCloudMeetingRoom() {
        return cloudMeetingRoom;
    }

    public String getFaq() {
        return faq;
    }

    public String getFeaturenemo() {
        return featurenemo;
    }

    public String getIPeiban() {
        return iPeiban;
    }

    public String getImageUpload() {
        return imageUpload;
    }

    public String getLiveCustomerService() {
        return liveCustomerService;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getNemoConfigHelpPageUrl() {
        return nemoConfigHelpPageUrl;
    }

    public String getNemoConfigPageUrl() {
        return nemoConfigPageUrl;
    }

    public String getNemoNumberHelpUrl() {
        return nemoNumberHelpUrl;
    }

    public String getNewFetaure() {
        return newFetaure;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public String getOpennemos() {
        return opennemos;
    }

    public String getServiceLine() {
        return serviceLine;
    }

    public String getShopping() {
        return shopping;
    }

    public String getStunserver() {
        return stunserver;
    }

    public String getTos() {
        return tos;
    }

    public String getVodBroker() {
        return vodBroker;
    }

    public String getVodPub() {
        return vodPub;
    }
}
