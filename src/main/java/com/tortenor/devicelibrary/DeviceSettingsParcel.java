package com.tortenor.devicelibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Parcelable class for representing just the {@link DeviceSettings} component of a {@link Device}.
 * Convert {@link DeviceSettings} to {@link DeviceSettingsParcel}
 * </p>
 * <p>
 * For example: <pre>DeviceSettings mySettings = // some settings<br>
 *Bundle bundle = new Bundle();<br>
 *bundle.put{@link Bundle#putParcelable(String, Parcelable) putParcelable}("myKey",
 * {@link DeviceSettingsParcel#DeviceSettingsParcel(DeviceSettings) new DeviceSettingsParcel(mySettings)});<br>
 * </pre>
 * <p>
 * And can be reversed via the {@link DeviceSettingsParcel#settings} field
 * </p>
 */
public final class DeviceSettingsParcel implements Parcelable {

    /**
     * Android uses this to rebuild instances when it reads them from a Parcel.
     */
    public static final Creator<DeviceSettingsParcel> CREATOR =
            new Creator<DeviceSettingsParcel>() {
                @Override
                public DeviceSettingsParcel createFromParcel(final Parcel source) {
                    return new DeviceSettingsParcel(source);
                }

                @Override
                public DeviceSettingsParcel[] newArray(final int size) {
                    return new DeviceSettingsParcel[size];
                }
            };

    public final DeviceSettings settings;

    private DeviceSettingsParcel(final Parcel source) {
        final Map<String, String> map = new HashMap<>();
        // The read order must mirror writeToParcel: first the entry count, then alternating key
        // and value strings.
        final int mapSize = source.readInt();

        for (int i = 0; i < mapSize; i++) {
            final String key = source.readString();
            map.put(key, source.readString());
        }

        // Builds a new DeviceSettings rather than restoring the sender's object, so identity is
        // lost and only DeviceSettings.equals links the two.
        settings = new DeviceSettings();
        settings.putSettings(map);
    }

    public DeviceSettingsParcel(final DeviceSettings settings) {
        // Wraps the given settings without copying, so writeToParcel writes whatever they hold at
        // that moment.
        this.settings = settings;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public String toString() {
        return settings.getMap().toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Map<String, String> map = settings.getMap();
        // The count lets the reader know how many pairs follow. A null key or value goes through
        // writeString and is read back as null.
        dest.writeInt(map.size());
        final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
