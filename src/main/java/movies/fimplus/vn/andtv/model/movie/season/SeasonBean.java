/*
 * Describes one season: its titles, descriptions, position, slug, episode count and two episode
 * labels. It crosses Android component boundaries as a Parcel, and its ten fields are written and
 * read in one fixed order.
 */
package movies.fimplus.vn.andtv.model.movie.season;

import android.os.Parcel;
import android.os.Parcelable;

public class SeasonBean implements Parcelable {

    private String id;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private String descriptionLong;
    private int order;
    private String slug;
    private int totalEpisode;
    private String episodeLabelVn;
    private String episodeLabelEn;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKnownAs() {
        return knownAs;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTotalEpisode() {
        return totalEpisode;
    }

    public String getEpisodeLabelVn() {
        return episodeLabelVn;
    }

    public String getEpisodeLabelEn() {
        return episodeLabelEn;
    }

    /**
     * Android looks this up by the exact name CREATOR. newArray only allocates an array of nulls.
     */
    public static final Creator<SeasonBean> CREATOR = new Creator<SeasonBean>() {
        @Override
        public SeasonBean createFromParcel(Parcel in) {
            return new SeasonBean(in);
        }

        @Override
        public SeasonBean[] newArray(int size) {
            return new SeasonBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(knownAs);
        dest.writeString(descriptionShort);
        dest.writeString(descriptionLong);
        dest.writeInt(order);
        dest.writeString(slug);
        dest.writeInt(totalEpisode);
        dest.writeString(episodeLabelVn);
        dest.writeString(episodeLabelEn);
    }

    /**
     * Leaves the strings null and order and totalEpisode at 0. Of these, only order has a setter.
     */
    public SeasonBean() {

    }

    /**
     * Mirrors writeToParcel step for step: id, title, knownAs, the two descriptions, order, slug,
     * totalEpisode, then the two labels. Any new field belongs at the same spot in both methods.
     */
    protected SeasonBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        knownAs = in.readString();
        descriptionShort = in.readString();
        descriptionLong = in.readString();
        order = in.readInt();
        slug = in.readString();
        totalEpisode = in.readInt();
        episodeLabelVn = in.readString();
        episodeLabelEn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
