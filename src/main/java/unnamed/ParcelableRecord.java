package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of four fields; the parcel layout is title, count, label, enabled in that
 * fixed order.
 */
public class ParcelableRecord implements Parcelable {

    private String title;

    private int count;

    private String label;

    private boolean enabled = false;

    public ParcelableRecord() {
    }

    protected ParcelableRecord(Parcel in) {
        title = in.readString();
        count = in.readInt();
        label = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        enabled = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel in) {
            return new ParcelableRecord(in);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };

    // 写入顺序须与读取顺序一致
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeString(label);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
