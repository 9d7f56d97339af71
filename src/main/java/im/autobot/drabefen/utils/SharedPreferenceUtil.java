/*
 * Keeps values in Android SharedPreferences in two ways. Whole objects are Java-serialized,
 * Base64-encoded and stored as strings in a named file. Plain strings and booleans go to the
 * "sp_setting" file through a static handle opened on first use. The two history methods build on
 * these: place history keeps parallel ';'-joined strings of titles and coordinates in sp_setting,
 * and play history keeps one Music object whose fields each hold a ';'-joined list, read with
 * getObject and written with putObject. Both put the new entry first, drop later repeats and cap
 * the length.
 */
package im.autobot.drabefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.amap.api.services.core.PoiItem;

import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.common.ApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferenceUtil {

    /**
     * Handle to sp_setting, opened by whichever of the five accessors below runs first; once it is
     * set, the Context passed to later calls is no longer used.
     */
    static SharedPreferences prefs;

    /**
     * @Desc 实现对象的序列化。
     * @Param 对象
     * @Return 序列化以后的字符串，失败时为null
     */
    private static String serialize(Object obj) {
        // Java serialization into memory, then Base64 of the bytes; obj must be Serializable,
        // otherwise writeObject throws a NotSerializableException (an IOException) and null is
        // returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        String objStr = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            //对序列化结果进行BASE64编码
            objStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
            Log.e("insertData2Sp", "String Object2String!=null" + objStr);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("insertData2Sp", "String Object2String==null" + e.toString());
        }
        return objStr;
    }

    //对象的反序列化，失败时返回null。
    private static Object deserialize(String objStr) {
        Object obj = null;
        //对字符串进行反Base64编码。
        byte[] base64 = Base64.decode(objStr.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
            ois.close();
            Log.e("insertData2Sp", "Object String2Object success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("insertData2Sp", "Object String2Object fail" + e.getMessage());
        }
        return obj;
    }

    /**
     * @Desc 保存对象
     */
    public static void putObject(String xmlName, String key, Object obj) {

        // xmlName selects the preferences file through the application Context and key the entry;
        // commit writes synchronously.
        SharedPreferences sharedPreferences = ApplicationContext.getAppContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // If serialize failed this passes null, and putString with a null value removes the key,
        // so the old stored object is dropped.
        editor.putString(key, serialize(obj));
        editor.commit();


    }

    /**
     * @Desc 获取保存的信息
     * @Param 保存信息的文件名和键
     * @Return 反序列化后的对象，没有保存时为null
     */
    public static Object getObject(String xmlName, String key) {
        SharedPreferences sharedPreferences = ApplicationContext.getAppContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // A missing key returns null without decoding; otherwise the caller gets an Object to
        // cast, as UserUtil and savePlayHistory do.
        String saveVale = sharedPreferences.getString(key, null);
        if (null != saveVale) {
            return deserialize(saveVale);
        }
        return null;
    }

    public static String getString(Context context, String key, String defaultName) {
        // Opens sp_setting on the first call; the same check is repeated in each accessor below.
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "sp_setting", Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultName);
    }

    public static Boolean getBoolean(Context context, String key, boolean defaultBoolean) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "sp_setting", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultBoolean);
    }

    public static boolean putString(Context context, String key, String newValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "sp_setting", Context.MODE_PRIVATE);
        }
        // commit returns whether the write was stored, and that result is passed back.
        return prefs.edit().putString(key, newValue).commit();
    }

    public static boolean putBoolean(Context context, String key, boolean newValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "sp_setting", Context.MODE_PRIVATE);
        }
        return prefs.edit().putBoolean(key, newValue).commit();
    }

    public static boolean remove(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    "sp_setting", Context.MODE_PRIVATE);
        }
        return prefs.edit().remove(key).commit();
    }

    /**
     * Puts a chosen place at the head of two ';'-separated lists, titles under
     * location_history_address and "lat,lng" pairs under location_history_lnglat; item i of one
     * list belongs with item i of the other.
     */
    public static void saveHistory(Context context, PoiItem poiItem) {
        //初始化需要存储的值
        String s_name = getString(context, "location_history_address", "");
        String s_ll = getString(context, "location_history_lnglat", "");
        //新记录放在上次记录之前
        // A ';' in the title becomes ',', so the two lists stay in step.
        s_name = poiItem.getTitle().replace(";", ",") + ";" + s_name;
        //新记录放在上次记录之前
        s_ll = poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude() + ";" + s_ll;
        Log.d("SharedPreferenceUtil", "saveHistory: " + s_name + s_ll);
        //地名list
        String[] temp_name_list = s_name.split(";");
        //经纬度list
        String[] temp_ll_list = s_ll.split(";");
        //防止list的首部为空
        if (temp_name_list.length > 0) {
            //历史地名记录
            String s_name_save = temp_name_list[0];
            //历史经纬度记录
            String s_ll_save = temp_ll_list[0];
            // k counts entries kept; the new place at index 0 is always kept. On the first save
            // the old strings are empty, so "X;" splits to just ["X"]. Example: history "A;B" plus
            // new "B" splits to B, A, B and is saved as "B;A", each title with the coordinate at
            // its own index.
            int k = 1;
            //保留顺序去重
            for (int i = 1; i < temp_name_list.length; i++) {
                // Duplicates are whole titles already kept; "Park" after "Central Park" stays.
                if (!(";" + s_name_save + ";").contains(";" + temp_name_list[i] + ";")) {
                    // Appends happen only while k is 1 to 7, so at most eight places are kept and
                    // older ones are dropped.
                    if (k > 7) {
                        break;
                    }
                    k++;
                    s_name_save += ";" + temp_name_list[i];
                    s_ll_save += ";" + temp_ll_list[i];
                }
            }
            //放入sp中
            putString(context, "location_history_address", s_name_save);
            putString(context, "location_history_lnglat", s_ll_save);
        }
    }

    /**
     * Prepends music to a play history stored as one Music under file sp and key key, where the
     * i-th item of each ';'-joined field describes the i-th song; songs are deduplicated by name
     * and at most size are kept.
     */
    public static void savePlayHistory(Context context,Music music,String sp,String key,int size){
        // A missing or unreadable history gives null, and every list then starts empty.
        Music musicHistory = (Music) SharedPreferenceUtil.getObject(sp,key);
        String s_name="";
        String a_name="";
        String url="";
        String s_id="";
        String s_coverId="";
        String audio="";
        String type="";
        String time="";
        if (musicHistory!=null){
            s_name =musicHistory.getName();
            a_name =musicHistory.getArtist();
            url =musicHistory.getUrl();
            s_id =musicHistory.getsId();
            s_coverId=musicHistory.getsCoverId();
            audio=musicHistory.getAudioUrl();
            type=musicHistory.getType();
            time=musicHistory.getTime();
        }
        // Each field gets the new song's value in front. With no history, "Song;" splits to
        // ["Song"], since String.split drops trailing empty strings.
        s_name = music.getName()+";"+s_name;
        a_name = music.getArtist()+";"+a_name;
        url = music.getUrl()+";"+url;
        s_id = music.getsId()+";"+s_id;
        s_coverId=music.getsCoverId()+";"+s_coverId;
        audio=music.getAudioUrl()+";"+audio;
        type=music.getType()+";"+type;
        time=music.getTime()+";"+time;
        Log.d("SharedPreferenceUtil", "savePlayHistory: "+s_name+a_name+url+s_id+s_coverId);
        //歌名list
        String[] temp_name_list = s_name.split(";");
        String[] temp_artist_list=a_name.split(";");
        String[] temp_url_list=url.split(";");
        //歌曲id list
        String[] temp_s_id_list = s_id.split(";");
        String[] temp_s_coverId_list=s_coverId.split(";");
        String[] temp_audio_list=audio.split(";");
        String[] temp_type_list=type.split(";");
        String[] temp_time_list=time.split(";");
        //历史歌名记录
        String s_name_save = temp_name_list.length>0?temp_name_list[0]:"";
        // Artist and url fall back to the whole joined string only when split yields no items,
        // e.g. when the joined string is just ";".
        String a_name_save=a_name;
        String audio_save=temp_audio_list.length>0?temp_audio_list[0]:"";
        String  type_save=temp_type_list.length>0?temp_type_list[0]:"";
        String  time_save=temp_time_list.length>0?temp_time_list[0]:"";


        String url_save=url;
        if (temp_url_list.length > 0) {
            url_save=temp_url_list[0];
        }
        if (temp_artist_list.length>0){
            a_name_save=temp_artist_list[0];
        }
        //历史歌曲id记录
        String s_id_save="";
        String s_coverId_save="";
        // Cover ids are read with the song-id list's indices, so the two lists must stay the same
        // length.
        if (temp_s_id_list.length > 0) {
            s_id_save = temp_s_id_list[0];
            s_coverId_save=temp_s_coverId_list[0];
        }
        int k = 1;
        //保留顺序去重
        for (int i = 1; i < temp_name_list.length; i++) {
            // The repeat test is a substring check on the joined names kept so far, so a name
            // found inside a kept name ("Love" after "Lovers") is skipped too, unlike the
            // whole-title test in saveHistory.
            if (!s_name_save.contains(temp_name_list[i])) {
                // k starts at 1, so at most size-1 songs are appended after the new one; a size of
                // 1 or less keeps only the new song.
                if (k > size-1) {
                    break;
                }
                k++;
                s_name_save += ";" + temp_name_list[i];
                // When the artist list has no item at index i, nothing is appended and the else
                // branch leaves the string unchanged.
                if (i<=temp_artist_list.length-1&&temp_artist_list.length>=1){
                    a_name_save+=";"+temp_artist_list[i];
                }else {
                    a_name_save=""+a_name_save;
                }

                // These three fields append an empty item when their list is short, so their
                // positions stay matched to the names.
                audio_save+=";"+(i<temp_audio_list.length?temp_audio_list[i]:"");
                time_save+=";"+(i<temp_time_list.length?temp_time_list[i]:"");
                type_save+=";"+(i<temp_type_list.length?temp_type_list[i]:"");
                if (i<=temp_url_list.length-1&&temp_url_list.length>=1){
                    url_save+=";"+temp_url_list[i];
                }else {
                    url_save=""+url_save;
                }
                if (i<=temp_s_id_list.length-1&&temp_s_id_list.length>=1){
                    s_id_save+=";"+temp_s_id_list[i];
                    s_coverId_save+=";"+temp_s_coverId_list[i];
                }else {
                    s_id_save=""+s_id_save;
                    s_coverId_save=""+s_coverId_save;
                }
            }
        }
        //放入sp中
        Music musicTemp = new Music();
        musicTemp.setName(s_name_save);
        musicTemp.setArtist(a_name_save);
        musicTemp.setUrl(url_save);
        musicTemp.setsId(s_id_save);
        musicTemp.setsCoverId(s_coverId_save);
        musicTemp.setAudioUrl(audio_save);
        musicTemp.setType(type_save);
        musicTemp.setTime(time_save);
        putObject(sp, key, musicTemp);
    }
}
