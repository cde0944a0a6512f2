/*
 * Holds the app-wide settings. onCreate sets the defaults and creates the share folders,
 * loadPreferences fills the fields from the "prefSet" preferences and AppPrefs, and
 * savePreferences writes them back under the same keys. The same settings can also travel in a
 * Parcel (writeToParcel and the Parcel constructor) or a Bundle (saveState and restoreState).
 * Enums are stored by name in preferences but by ordinal in parcels and bundles, so reordering the
 * enum constants changes what stored ordinals decode to. showItemsData and theme are built in
 * onCreate and must exist before loadPreferences or savePreferences call into them.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.data.GPSShowItemsData;
import com.norritec.data.themeData;
import com.norritec.misc.AppPrefs;
import com.norritec.misc.FileUtil;

import java.io.File;

public class Myapp extends Application implements Parcelable {
    /**
     * Constant order matters: ordinals 0, 1 and 2 are written to parcels and bundles and decoded
     * back by position.
     */
    public enum UnitFormat {
        METRIC, IMPERIAL, NAUTICAL
    } // metric , imperial ,nautical mile.

    public enum LatLngFormat {
        FORMAT_DEG, FORMAT_MIN, FORMAT_SEC
    } // degrees, degrees + minutes, degrees + minutes + seconds
    public enum MapType {
        MAP_NORMAL, MAP_TERRAIN, MAP_SATELLITE
    }

    /**
     * unitFormat, latLngFormat and mapType stay null until onCreate or the Parcel constructor
     * assigns them, and getMapTypeIndex and writeToParcel dereference them.
     */
    private UnitFormat unitFormat;
    // metric / imperial selection
    private LatLngFormat latLngFormat;
    // latlng display format selection
    private MapType mapType;

    /**
     * Kept in preferences as an int under "SaveFileType". loadPreferences casts it back to byte
     * and defaults to 1.
     */
    private byte saveFileType;
    // save file format

    private int showHideFlags;
    // show/hide bit flags

    private int timeInterval;
    // time interval between dot
    private boolean logNmea; // log NMEA raw data

    public boolean removeExif;  // remove EXIF
    public boolean debugSessionTmpDb; // debug session temp database
    public int distanceIntervalIndex; // distance interval index
    public boolean showAccuracy; // show accuracy

    /**
     * Refers to this Application, so preference and file-directory lookups use the application
     * context rather than an activity.
     */
    Context appContext = this;
    public GPSShowItemsData showItemsData; // display items
    public themeData theme;
    String defaultPathname = "";

    /**
     * These start as true, but loadPreferences sets googleMapLock and chartLock to false when no
     * stored value exists.
     */
    public boolean googleMapLock = true;
    public boolean chartLock = true;
    public boolean createThumbnailOnSave = true; // create thumbnail on saving session

    public Myapp() {
    }

    public void setLatLngFormat(LatLngFormat latlngFormat) {
        this.latLngFormat = latlngFormat;
    }

    public boolean isLogNmea() {
        return logNmea;
    }

    /**
     * Gives 0 for normal, 1 for terrain and 2 for satellite, the same numbering that
     * setMapTypeIndex and the "MapType" preference use.
     */
    public int getMapTypeIndex() {
        return this.mapType.ordinal();
    }


    public byte getSaveFileType() {
        return saveFileType;
    }

    public int getShowHideFlags() {
        return showHideFlags;
    }

    public LatLngFormat getLatLngFormat() {
        return latLngFormat;
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    public boolean isImperial() {
        return (this.unitFormat == UnitFormat.IMPERIAL);
    }

    public boolean isMetric() {
        return (this.unitFormat == UnitFormat.METRIC);
    }

    /**
     * Reads every setting from "prefSet" or AppPrefs. An unrecognised lat/lng string leaves
     * latLngFormat unchanged. The unit string falls through to NAUTICAL for anything that is not
     * "METRIC" or "IMPERIAL", so a stored "XYZ" becomes NAUTICAL.
     */
    public void loadPreferences() {
        SharedPreferences prefs = appContext.getSharedPreferences("prefSet", MODE_PRIVATE);
        String s_latlngFm = prefs.getString("LatLngFormat", "FORMAT_DEG");
        if (s_latlngFm.equals("FORMAT_DEG")) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (s_latlngFm.equals("FORMAT_MIN")) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else if (s_latlngFm.equals("FORMAT_SEC")) {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }

        String s_unitFm = prefs.getString("unitFormat", "METRIC");
        if (s_unitFm.equals("METRIC")) {
            unitFormat = UnitFormat.METRIC;
        } else if (s_unitFm.equals("IMPERIAL")) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        // The stored int is narrowed to byte, so only its low 8 bits survive (for example, 1 stays
        // 1).
        saveFileType = (byte) prefs.getInt("SaveFileType", 1);

        showHideFlags = AppPrefs.getShowHideItems(appContext);
        timeInterval = AppPrefs.getTimeInterval(appContext);
        logNmea = AppPrefs.isLogNmeaEnabled(appContext);

        // These objects are created in onCreate, so onCreate must run before this call.
        this.showItemsData.loadPrefs(appContext);
        this.theme.load(appContext);

        // MapType
        int map_type = prefs.getInt("MapType", 0);
        // A stored value outside 0–2 matches no case and leaves mapType as it was, which is
        // MAP_NORMAL after onCreate.
        switch (map_type) {
            case 0:
                this.mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                this.mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                this.mapType = MapType.MAP_SATELLITE;
                break;
        }

        // google map lock setting
        this.googleMapLock = prefs.getBoolean("bGoogleMapLock", false);

        // chart lock setting
        this.chartLock = prefs.getBoolean("bChartLock", false);

        //create thumbnail on saving session
        this.createThumbnailOnSave = prefs.getBoolean("bCreateThumbnailOnSaving", true);

        //remove EXIF
        this.removeExif = prefs.getBoolean("b_removeEXIF", false);

        // debug session temp database
        this.debugSessionTmpDb = prefs.getBoolean("b_debugSessionTmpDB", false);

        // distance interval index
        this.distanceIntervalIndex = prefs.getInt("m_distance_interval_index", 0);

        // show accuracy
        this.showAccuracy = prefs.getBoolean("b_showAccuracy", true);
    }

    /**
     * Points to the shared public Pictures folder on external storage, not an app-private
     * directory.
     */
    public String getPicturesPath() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return file.getAbsolutePath();
    }

    /**
     * Builds on the internal files directory: if getFilesDir is /x/files, the result is
     * /x/files/share.
     */
    public String getSharePath() {
        return getFilesPath() + "/share";
    }

    public String getShareTempPath() {
        return getFilesPath() + "/share/temp";
    }

    /**
     * Returns the same folder as getShareTempPath.
     */
    public String getTempPath() {
        return getFilesPath() + "/share/temp";
    }

    public String getFilesPath() {
        File filesDir = appContext.getFilesDir();
        // Returns an empty string rather than null, so callers that concatenate never get a "null"
        // prefix.
        if (filesDir == null) {
            return "";
        } else {
            return filesDir.getAbsolutePath();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Defaults are set before anything reads these fields. Stored settings are applied only
        // when a caller later invokes loadPreferences.
        unitFormat = UnitFormat.METRIC;
        latLngFormat = LatLngFormat.FORMAT_DEG;
        mapType = MapType.MAP_NORMAL;
        this.showItemsData = new GPSShowItemsData(this);
        theme = new themeData();
        Log.v("GPSLogger", "Myapp");

        // Creates share before share/temp, since temp sits inside share.
        FileUtil.createDir(this.getSharePath());
        FileUtil.createDir(this.getShareTempPath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Myapp(Parcel) field for field.
        // Booleans travel as 1 or 0.
        dest.writeInt(unitFormat.ordinal());
        dest.writeInt(latLngFormat.ordinal());
        dest.writeInt(mapType.ordinal());
        dest.writeByte(saveFileType);
        dest.writeInt(showHideFlags);
        dest.writeInt(timeInterval);
        dest.writeInt(logNmea ? 1 : 0);
        dest.writeString(defaultPathname);
        // Nested settings objects are written with the same flags and read back with their own
        // class loaders.
        dest.writeParcelable(showItemsData, flags);
        dest.writeParcelable(theme, flags);
        dest.writeInt(this.googleMapLock ? 1 : 0);
        dest.writeInt(this.chartLock ? 1 : 0);
        dest.writeInt(this.createThumbnailOnSave ? 1 : 0);
        dest.writeInt(this.removeExif ? 1 : 0);
        dest.writeInt(this.debugSessionTmpDb ? 1 : 0);
        dest.writeInt(this.distanceIntervalIndex);
        dest.writeInt(this.showAccuracy ? 1 : 0);
    }

    public static final Parcelable.Creator<Myapp> CREATOR
            = new Parcelable.Creator<Myapp>() {
        public Myapp createFromParcel(Parcel in) {
            return new Myapp(in);
        }

        public Myapp[] newArray(int size) {
            return new Myapp[size];
        }
    };

    public void setUnitFormat(UnitFormat input) {
        this.unitFormat = input;
    }

    /**
     * Any index other than 1 or 2 selects the normal map, so -1 or 5 give MAP_NORMAL.
     */
    public void setMapTypeIndex(int idx) {
        switch (idx) {
            case 0: // normal map
                this.mapType = MapType.MAP_NORMAL;
                break;
            case 1: // terrain map
                this.mapType = MapType.MAP_TERRAIN;
                break;
            case 2: // satellite map
                this.mapType = MapType.MAP_SATELLITE;
                break;
            default:
                this.mapType = MapType.MAP_NORMAL;
                break;
        }
    }

    public void setShowHideFlags(int input) {
        this.showHideFlags = input;
    }

    public void setSaveFileType(byte my_byte) {
        this.saveFileType = my_byte;
    }

    public void setLogNmea(boolean logNmea) {
        this.logNmea = logNmea;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Uses the context passed in rather than appContext.
     */
    public String getFilesDirPath(Context context) {
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. An ordinal outside 0–1 decodes
     * to the last constant (unit 7 becomes NAUTICAL), and a boolean is true only for exactly 1.
     */
    public Myapp(Parcel in) {
        {

            int n;
            n = in.readInt();
            if (n == 0) {
                this.unitFormat = UnitFormat.METRIC; // 0: metric
            } else if (n == 1) {
                this.unitFormat = UnitFormat.IMPERIAL;
            } else {
                this.unitFormat = UnitFormat.NAUTICAL;
            }

            n = in.readInt();
            if (n == 0) {
                latLngFormat = LatLngFormat.FORMAT_DEG;
            } else if (n == 1) {
                latLngFormat = LatLngFormat.FORMAT_MIN;
            } else {
                latLngFormat = LatLngFormat.FORMAT_SEC;
            }

            n = in.readInt();
            if (n == 0) {
                mapType = MapType.MAP_NORMAL;
            } else if (n == 1) {
                mapType = MapType.MAP_TERRAIN;
            } else {
                mapType = MapType.MAP_SATELLITE;
            }

            // readByte pairs with the writeByte used for saveFileType.
            saveFileType = in.readByte();
            showHideFlags = in.readInt();
            timeInterval = in.readInt();
            int logNMEA = in.readInt();
            logNmea = (logNMEA == 1);
            defaultPathname = in.readString();
            // The class loaders of the nested types are passed so the Parcel can rebuild them.
            showItemsData = in.readParcelable(GPSShowItemsData.class.getClassLoader());
            theme = in.readParcelable(themeData.class.getClassLoader());
            this.googleMapLock = (in.readInt() == 1);
            this.chartLock = (in.readInt() == 1);
            this.createThumbnailOnSave = (in.readInt() == 1);
            this.removeExif = (in.readInt() == 1);
            this.debugSessionTmpDb = (in.readInt() == 1);
            this.distanceIntervalIndex = in.readInt();
            this.showAccuracy = (in.readInt() == 1);
        }
    }


    /**
     * Preferences come from the given activity, while AppPrefs and the nested saves use the
     * appContext parameter, which hides the field of the same name. Each commit() writes
     * synchronously, so this runs several blocking writes in sequence.
     */
    public void savePreferences(Activity my_activity, Context appContext) {
        SharedPreferences prefs = my_activity.getSharedPreferences("prefSet", MODE_PRIVATE);
        String latlngFm;
        if (latLngFormat == LatLngFormat.FORMAT_DEG) {
            latlngFm = "FORMAT_DEG";
        } else if (latLngFormat == LatLngFormat.FORMAT_MIN) {
            latlngFm = "FORMAT_MIN";
        } else
        {
            latlngFm = "FORMAT_SEC";
        }
        String unitFm;
        if (unitFormat == UnitFormat.METRIC) {
            unitFm = "METRIC";
        } else if (unitFormat == UnitFormat.IMPERIAL) {
            unitFm = "IMPERIAL";
        } else {
            unitFm = "NAUTICAL";
        }

        // saveFileType is widened to int here, matching the getInt read in loadPreferences.
        prefs.edit().putString("LatLngFormat", latlngFm).putString("unitFormat", unitFm).putInt("SaveFileType", saveFileType).commit();

        AppPrefs.setShowHideItems(appContext, this.showHideFlags);
        AppPrefs.setTimeInterval(appContext, this.timeInterval);
        AppPrefs.setLogNmea(appContext, this.logNmea);

        this.showItemsData.savePrefs(appContext);
        this.theme.save(appContext);

        //Map type
        prefs.edit().putInt("MapType", this.mapType.ordinal()).commit();

        //google map lock
        prefs.edit().putBoolean("bGoogleMapLock", this.googleMapLock)
                .putBoolean("bChartLock", this.chartLock)
                .putBoolean("bCreateThumbnailOnSaving", this.createThumbnailOnSave)
                .putBoolean("b_removeEXIF", this.removeExif)
                .putBoolean("b_debugSessionTmpDB", this.debugSessionTmpDb)
                .putInt("m_distance_interval_index", this.distanceIntervalIndex)
                .putBoolean("b_showAccuracy", this.showAccuracy)
                .commit();

    }

    /**
     * Bundle keys differ from the preference keys for the enums and saveFileType. Enums are stored
     * by ordinal, as in parcels.
     */
    public void saveState(Bundle outState) {
        outState.putInt("eunitFormat", unitFormat.ordinal());
        outState.putInt("elatlngFormat", latLngFormat.ordinal());
        outState.putInt("mapFormat", mapType.ordinal());
        outState.putInt("byteSaveFileFormat", saveFileType);
        outState.putInt("showHideByte", showHideFlags);
        outState.putInt("m_timeInterval", timeInterval);
        outState.putInt("bLogNMEA", logNmea ? 1 : 0);
        outState.putString("strDefaultPathname", defaultPathname);
        outState.putParcelable("Itemsdata", showItemsData);
        outState.putParcelable("theme", theme);
        outState.putInt("bGoogleMapLock", this.googleMapLock ? 1 : 0);
        outState.putInt("bChartLock", this.chartLock ? 1 : 0);
        outState.putInt("bCreateThumbnailOnSaving", this.createThumbnailOnSave ? 1 : 0);
        outState.putInt("b_removeEXIF", this.removeExif ? 1 : 0);
        outState.putInt("m_distance_interval_index", this.distanceIntervalIndex);
    }

    /**
     * Expects a bundle filled by saveState. A missing int key reads as 0, which decodes to METRIC,
     * FORMAT_DEG, MAP_NORMAL or false.
     */
    public void restoreState(Bundle savedInstanceState) {
        int n = savedInstanceState.getInt("eunitFormat");
        if (n == 0) {
            unitFormat = UnitFormat.METRIC;
        } else if (n == 1) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        n = savedInstanceState.getInt("elatlngFormat");
        if (n == 0) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (n == 1) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }

        n = savedInstanceState.getInt("mapFormat");
        if (n == 0) {
            mapType = MapType.MAP_NORMAL;
        } else if (n == 1) {
            mapType = MapType.MAP_TERRAIN;
        } else {
            mapType = MapType.MAP_SATELLITE;
        }

        // Narrows the stored int back to the byte field.
        saveFileType = (byte) savedInstanceState.getInt("byteSaveFileFormat");
        showHideFlags = savedInstanceState.getInt("showHideByte");
        timeInterval = savedInstanceState.getInt("m_timeInterval");
        int logNMEA = savedInstanceState.getInt("bLogNMEA");
        logNmea = (logNMEA == 1);
        defaultPathname = savedInstanceState.getString("strDefaultPathname");
        showItemsData = savedInstanceState.getParcelable("Itemsdata");
        theme = savedInstanceState.getParcelable("theme");
        this.googleMapLock = (savedInstanceState.getInt("bGoogleMapLock") == 1);
        this.chartLock = (savedInstanceState.getInt("bChartLock") == 1);
        this.createThumbnailOnSave = (savedInstanceState.getInt("bCreateThumbnailOnSaving") == 1);
        this.removeExif = (savedInstanceState.getInt("b_removeEXIF") == 1);
        this.distanceIntervalIndex = savedInstanceState.getInt("m_distance_interval_index");
    }

    /**
     * Writes only this one key, so a change to distanceIntervalIndex can be kept without a full
     * savePreferences.
     */
    public void saveDistanceIntervalIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefSet", MODE_PRIVATE);
        prefs.edit().putInt("m_distance_interval_index", this.distanceIntervalIndex).commit();
    }
}
