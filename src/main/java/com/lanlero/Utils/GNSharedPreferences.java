/*
 * Reads and writes app settings through several Android SharedPreferences files, one file per
 * group: session options, saved user entries, extra components, resolution, orientation, zoom,
 * toolbar position, update config, storage path and log settings. Most map getters take all stored
 * entries and then fill each known key with its stored value or a default, so callers see every
 * expected key even on first run. Orientation is also cached in static fields and turned into an
 * ActivityInfo constant. The storage root path is created on demand and feeds the sync and log
 * folders that GNFileLog builds on.
 */
package com.lanlero.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Environment;

import aldaza.rdp.aldaza.esl.R;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class GNSharedPreferences {
    public static final String ConversationStatusFile = "ConversationStatus";
    public static final String AddUserDataFile = "AddUserDataFile";
    public static final String ExpandComponentDataFile = "ExpandComponentDataFile";
    public static final String ResolutionDataFile = "ResolutionDataFile";
    /**
     * Fixed list of width x height strings; this class never reads it, and getResolutionData
     * defaults to "auto", which is not in the list.
     */
    public static String[] ResolutionList = {"800x600", "1024x768", "1280x960", "1280x1024", "1440x900", "1920x1080", "1920x1440"};
    /**
     * Every preference file in this class is opened with this private mode.
     */
    public final static int MODEL = Context.MODE_PRIVATE;
    public static final String OrientationDataFile = "OrientationDataFile";
    public static final String ZoomDataFile = "ZoomDataFile";

    public static final String ToolBarSiteFile = "ToolBarSiteFile";
    public static final String GNESLPath = "GNESLPath";
    public static final String UpdateCfgFile = "UpdateCfgFile";
    /**
     * One file holds the log level, the per-install UUID and the remote parameter cache.
     */
    public static final String GNLogSetting = "GNLogSetting";

    /**
     * Returns all stored entries plus the nine session keys, each holding its stored string or a
     * default such as "false" for audio and "3" for scalerate. Nothing is committed, so these
     * defaults are never saved.
     */
    public static Map<String, String> getConversationStatus(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                ConversationStatusFile, MODEL);

        Map<String, String> map = (Map<String, String>) sp.getAll();
        try {
            map.put("audio", sp.getString("audio", "false"));
            map.put("exit_before", sp.getString("exit_before", "true"));
            map.put("reconn_session", sp.getString("reconn_session", "true"));
            map.put("start_clipboard", sp.getString("start_clipboard", "false"));
            map.put("auto_keyboard", sp.getString("auto_keyboard", "true"));

            map.put("repeat_scan", sp.getString("repeat_scan", "true"));

                map.put("virtual_mouse", sp.getString("virtual_mouse", "true"));

            map.put("clickscale", sp.getString("clickscale", "false"));

            map.put("scalerate", sp.getString("scalerate", "3"));
        } catch (Exception e) {
            map.put("audio", "false");
            map.put("exit_before", "true");
            map.put("reconn_session", "true");
            map.put("start_clipboard", "false");
            map.put("auto_keyboard", "true");
            map.put("repeat_scan", "true");
            map.put("virtual_mouse", "true");
            map.put("clickscale", "false");
            map.put("scalerate", "3");
        }

        return map;
    }

    /**
     * Returns the stored string for one session key. An empty or missing stored value falls back
     * to that key's default, and an unknown key yields "". A null or empty key returns "" without
     * opening the preferences.
     */
    public static String getConversationStatusByKey(Context context, String key) {
        String value = "";
        if (key != null && key.length() != 0) {

            SharedPreferences sp = context.getSharedPreferences(
                    ConversationStatusFile, MODEL);
            value = sp.getString(key, "");

            if (value != null && value.length() <= 0) {
                // Keys are compared by their text, so any string naming a known key gets its default.
                if (key.equals("audio"))
                    value = "false";

                if (key.equals("exit_before"))
                    value = "true";

                if (key.equals("reconn_session"))
                    value = "true";

                if (key.equals("start_clipboard"))
                    value = "false";

                if (key.equals("auto_keyboard"))
                    value = "true";

                if (key.equals("repeat_scan"))
                    value = "true";

                    if (key.equals("virtual_mouse"))
                        value = "true";

                    if (key.equals("clickscale"))
                        value = "false";

                    if (key.equals("scalerate"))
                        value = "3";
            }
        }
        return value;
    }

    /**
     * Writes one string synchronously with commit, so it is on disk before the call returns; the
     * two getters above read it back.
     */
    public static void setConversationStatus(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(
                ConversationStatusFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, value);
        edit.commit();
        return;
    }

    /**
     * Returns every saved entry as stored, with no defaults filled in.
     */
    public static Map<String, String> getAddUserData(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                AddUserDataFile, MODEL);

        Map<String, String> map = (Map<String, String>) sp.getAll();
        // Only when the vendor resource equals "aldaza", ignoring case, is a demo entry added to
        // the returned map, and it is never written back to storage.
        if (0 == context.getResources().getString(R.string.vendor).compareToIgnoreCase("aldaza"))
        {
            // The demo name is the key and the demo server is the value, both read from string
            // resources.
            map.put(context.getResources().getString(R.string.demo), context.getResources().getString(R.string.demoserver));
        }
        return map;
    }

    /**
     * Stores one entry; writing an existing key replaces its value.
     */
    public static void setAddUserData(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(AddUserDataFile,
                MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, value);
        edit.commit();
        return;
    }

    /**
     * Follows the same pattern as getConversationStatus for the eight component keys; each
     * defaults to "false" except disk_path, which defaults to "/", and printname, which defaults
     * to "".
     */
    public static Map<String, String> getExpandComponentData(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                ExpandComponentDataFile, MODEL);

        Map<String, String> map = (Map<String, String>) sp.getAll();
        try {
            map.put("scan", sp.getString("scan", "false"));
            map.put("accelerate", sp.getString("accelerate", "false"));
            map.put("print", sp.getString("print", "false"));
            map.put("cloud_disk", sp.getString("cloud_disk", "false"));
            map.put("disk_path", sp.getString("disk_path", "/"));
            map.put("bluetooth_print", sp.getString("bluetooth_print", "false"));
            map.put("server_prints", sp.getString("server_prints", "false"));
            map.put("printname", sp.getString("printname", ""));

        } catch (Exception e) {
            // Reached when a value under one of these keys is not a string; all eight keys then
            // get their defaults.
            map.put("scan", "false");
            map.put("accelerate", "false");
            map.put("print", "false");
            map.put("cloud_disk", "false");
            map.put("disk_path", "/");
            map.put("bluetooth_print", "false");
            map.put("server_prints", "false");
            map.put("printname", "");
        }

        return map;
    }

    public static void setExpandComponentData(Context context, String key,
                                              String value) {

        SharedPreferences sp = context.getSharedPreferences(
                ExpandComponentDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, value);
        edit.commit();
        return;
    }

    /**
     * Returns the saved resolution, or "auto" when none has been saved.
     */
    public static String getResolutionData(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                ResolutionDataFile, MODEL);

        String Resolution = sp.getString("Resolution", "auto");

        return Resolution;
    }

    /**
     * The key argument is ignored; the value always goes under "Resolution", which is the key
     * getResolutionData reads.
     */
    public static void setResolutionData(Context context, String key, String Resolution) {

        SharedPreferences sp = context.getSharedPreferences(
                ResolutionDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("Resolution", Resolution);
        edit.commit();
        return;
    }


    /**
     * Cache loaded once by getOrientationData and updated by setOrientationData; it stays null
     * until the first get, so setOrientationData must be called after it.
     */
    public static Map<String, Boolean> orientationMap;
    /**
     * Orientation constant for activities; it starts as sensor-driven and is changed only by the
     * two orientation methods below.
     */
    public static int cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    public static int getOrientation() {
        return cfgOrientation;
    }

    /**
     * Loads the three orientation flags once per process; later calls return the cached map even
     * when a different context is passed. Landscape wins when both landscape and portrait are
     * true, and if neither is set cfgOrientation keeps its current value.
     */
    public static Map<String, Boolean> getOrientationData(Context context) {

        if (orientationMap == null) {
            SharedPreferences sp = context.getSharedPreferences(
                    OrientationDataFile, MODEL);

            orientationMap = (Map<String, Boolean>) sp.getAll();

            orientationMap.put("auto", sp.getBoolean("auto", true));
            orientationMap.put("landscape", sp.getBoolean("landscape", false));
            orientationMap.put("portrait", sp.getBoolean("portrait", false));

            // Example: stored landscape=false and portrait=true gives SCREEN_ORIENTATION_PORTRAIT.
            if (orientationMap.get("landscape"))
                cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if (orientationMap.get("portrait"))
                cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return orientationMap;
    }

    /**
     * Saves one flag, mirrors it into the cached map, then sets cfgOrientation from the key name.
     * The other flags are not cleared, so more than one can be stored as true.
     */
    public static void setOrientationData(Context context, String key,boolean b) {

        SharedPreferences sp = context.getSharedPreferences(
                OrientationDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(key, b);
        edit.commit();

        orientationMap.put(key, b);

        // Keys are compared by reference; the cfgOrientation change is applied even when b is false,
        // so clearing a key still switches orientation.
        if (key == "auto")
            cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        if (key == "landscape")
            cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        if (key == "portrait")
            cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return;
    }

    /**
     * Reads the four zoom flags without caching; each defaults to false, so with nothing stored
     * all four are false.
     */
    public static Map<String, Boolean> getZoomData(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                ZoomDataFile, MODEL);

        Map<String, Boolean> map = (Map<String, Boolean>) sp.getAll();
        map.put("autoscale", sp.getBoolean("autoscale", false));
        map.put("200%", sp.getBoolean("200%", false));
        map.put("100%", sp.getBoolean("100%", false));
        map.put("50%", sp.getBoolean("50%", false));

        return map;
    }

    /**
     * Stores one zoom flag; the other flags keep their values.
     */
    public static void setZoomData(Context context, String key, boolean b) {

        SharedPreferences sp = context.getSharedPreferences(ZoomDataFile,
                MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(key, b);
        edit.commit();
        return;
    }

    /**
     * Stores the toolbar position as two ints under x and y.
     */
    public static void setToolbarSiteData(Context context, Point site) {
        SharedPreferences sp = context.getSharedPreferences(ToolBarSiteFile,
                MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt("x", site.x);
        edit.putInt("y", site.y);
        edit.commit();
        return;
    }

    /**
     * Fills the caller's Point in place instead of returning a new one; it gets 0,0 when nothing
     * is stored.
     */
    public static void getToolbarSiteData(Context context, Point site) {
        SharedPreferences sp = context.getSharedPreferences(ToolBarSiteFile,
                MODEL);
        site.set(sp.getInt("x", 0), sp.getInt("y", 0));
        return;
    }

    public static void setUpdateData(Context context, String key, String val) {

        SharedPreferences sp = context.getSharedPreferences(UpdateCfgFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, val);
        edit.commit();
        return;
    }

    /**
     * Returns the stored update settings, with CheckUpdate defaulting to the string "10000".
     */
    public static Map<String, String> getUpdateData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UpdateCfgFile, MODEL);
        Map<String, String> map = (Map<String, String>) sp.getAll();
        map.put("CheckUpdate", sp.getString("CheckUpdate", "10000"));

        return map;
    }

    //subDir: 空则获取根路径, SyncFile 同步目录, Logs 日志目录
    public static String getGNESLPath(Context context, String subDir) {
        // On the first call, stores <external storage>/GNESL as the root, so later calls keep
        // returning that path. It then appends subDir and creates any missing folders. Example:
        // subDir "Logs" gives <external storage>/GNESL/Logs.
        SharedPreferences sp = context.getSharedPreferences(GNESLPath, MODEL);
        String Path;
        if (!sp.contains(GNESLPath)) {
            //设置默认路径
            File CachePath = Environment.getExternalStorageDirectory();
            Path = CachePath.toString() + "/GNESL";
            setGNESLPath(context, Path);
        } else {
            // The stored value is used as saved, so setGNESLPath can point the root anywhere.
            Path = sp.getString(GNESLPath, "");
        }

        if (subDir != null && !subDir.isEmpty()) {
            Path += (File.separator + subDir);
        }

        File CachePath = new File(Path);
        if (!CachePath.exists()) {
            CachePath.mkdirs();
        }
        return Path;
    }

    /**
     * Root plus SyncFile, created if it does not exist.
     */
    public static String getSyncFilePath(Context context) {
        return getGNESLPath(context,"SyncFile");
    }

    /**
     * Root plus Logs; GNFileLog.GeneratePath builds every log file path on top of this.
     */
    public static String getLogFilePath(Context context) {
        return getGNESLPath(context,"Logs");
    }

    /**
     * Turns a path into display text by replacing the external storage prefix with the sdcard
     * string resource; a null or empty sPath uses the root path. Paths outside external storage
     * come back unchanged.
     */
    public static String getGNESLPathAlias(Context context, String sPath) {
        String path;
        if (sPath != null && !sPath.isEmpty()) {
            path = sPath;
        } else {
            path = getGNESLPath(context, null);
        }
        return path.replace(Environment.getExternalStorageDirectory().toString(), context.getResources().getString(R.string.sdcard));
    }

    /**
     * Replaces the root path; the new folder is created only when getGNESLPath is next called.
     */
    public static void setGNESLPath(Context context, String path) {

        SharedPreferences sp = context.getSharedPreferences(GNESLPath, MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(GNESLPath, path);
        edit.commit();

    }

    /**
     * Returns the result of commit, which is true when the level was written to disk.
     */
    public static boolean setGNLogLevel(Context context,int nLevel)
    {
        boolean flag = false;

        SharedPreferences sp = context.getSharedPreferences(GNLogSetting,MODEL);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt("Level",nLevel);
        flag = edit.commit();

        return flag;
    }

    /**
     * Returns 0 when no level has been saved.
     */
    public static int getGNLogLevel(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(GNLogSetting, MODEL);
        int level = sp.getInt("Level",0);

        return level;
    }

    /**
     * Creates and stores a random UUID on the first call, so every later call in the same install
     * returns the same string.
     */
    public static String getGNLogUUID(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(GNLogSetting, MODEL);
        String szUUID;
        if(!sp.contains("UUID"))
        {
            szUUID = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = sp.edit();

            edit.putString("UUID",szUUID);
            edit.commit();
        }
        else
        {
            szUUID = sp.getString("UUID","");
        }

        return szUUID;
    }

    /**
     * Stores the string as given and returns the result of commit.
     */
    public static boolean setRemoteParamCache(Context context,String remoteparam) {

        boolean flag = false;
        SharedPreferences sp = context.getSharedPreferences(GNLogSetting, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("RemoteParamCache",remoteparam);
        flag = edit.commit();

        return flag;
    }

    /**
     * Returns an empty string when nothing is cached.
     */
    public static String getRemoteParamCache(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(GNLogSetting, MODEL);
        String szcache = sp.getString("RemoteParamCache","");
        return szcache;
    }
}
