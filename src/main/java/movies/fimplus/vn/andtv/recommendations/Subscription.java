package movies.fimplus.vn.andtv.recommendations;

/**
 * Describes a home-screen channel of the app: its name, description, the app link it opens and
 * the drawable resource of its logo.
 */
public class Subscription {

    private String name;
    private String description;
    private String appLinkIntentUri;
    private int channelLogo;

    private Subscription(String name, String description, String appLinkIntentUri, int channelLogo) {
        this.name = name;
        this.description = description;
        this.appLinkIntentUri = appLinkIntentUri;
        this.channelLogo = channelLogo;
    }

    public static Subscription createSubscription(String name, String description,
                                                  String appLinkIntentUri, int channelLogo) {
        return new Subscription(name, description, appLinkIntentUri, channelLogo);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAppLinkIntentUri() {
        return appLinkIntentUri;
    }

    public int getChannelLogo() {
        return channelLogo;
    }
}
