/*
 * Holds one choice of a selectable list, a stored value with a display label and an optional
 * numeric id, and can pass between Android components as a Parcel. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, must stay in step field by field.
 */
package id.co.fenrelio.strim.model.apps;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionItem implements Parcelable {

    private String value;
    private String label;

    /**
     * Boxed so it can be null; the two-argument constructor leaves it null.
     */
    private Long id;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    /**
     * Reads must follow the write order in writeToParcel: value, label, then id.
     */
    private OptionItem(Parcel parcel){
        this.value = parcel.readString();
        this.label = parcel.readString();
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    public OptionItem(String value, String label) {
        this.value = value;
        this.label = label;
    }


    /**
     * Parameter names differ from their targets: id becomes value, name becomes label and
     * id_ticket becomes id.
     */
    public OptionItem(String id, String name,Long id_ticket) {
        this.value = id;
        this.label = name;
        this.id=id_ticket;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Views that render items through toString show the label, not the value.
        return this.label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(this.value);
        dest.writeString(this.label);
        // writeValue, unlike writeLong, records a type tag and handles a null id.
        dest.writeValue(this.id);
    }
}
