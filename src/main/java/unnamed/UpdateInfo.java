/*
 * A plain holder with getters and setters, made Parcelable so it can travel in a Bundle.
 * writeToParcel writes the four fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. The strings start as null and the version code as 0 until the
 * setters are called.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update server's version file: the package's address, its version code, the release notes
 * and whether the update is important. The parcel layout is these four fields in that fixed order.
 */
public class UpdateInfo implements Parcelable {

    private String apkUrl;

    private int versionCode;

    private String info;

    private boolean important = false;

    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        apkUrl = in.readString();
        versionCode = in.readInt();
        info = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        important = in.readByte() != 0;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this factory by the exact name CREATOR when it rebuilds the object from a
     * parcel.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    // 写入顺序须与读取顺序一致
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkUrl);
        dest.writeInt(versionCode);
        dest.writeString(info);
        dest.writeByte((byte) (important ? 1 : 0));
    }
}
