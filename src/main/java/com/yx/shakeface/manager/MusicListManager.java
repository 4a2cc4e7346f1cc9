/*
 * Builds the in-game song list from the bundled music_list.json asset, merging each entry with the
 * player's stored level and best score from LocalDatabase. It also maps song ids to their cover
 * drawable and, for ids 11 to 20, to their audio raw resource. loadMusicList rereads the asset on
 * every call and returns a new list. The id lookups are plain switches that return 0 for ids they
 * do not know.
 */
package com.yx.shakeface.manager;

import com.yx.shakeface.R;
import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.util.AssetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicListManager {

    /**
     * The holder class creates the single instance lazily; the private constructor prevents any
     * other instance.
     */
    private static class InstanceHolder {
        private static MusicListManager instance = new MusicListManager();
    }

    private MusicListManager() {
    }

    public static MusicListManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns an empty list, never null, when the asset cannot be read. Elements that are not JSON
     * objects are skipped, and missing keys leave bean fields at their defaults.
     */
    public ArrayList<MusicInfoBean> loadMusicList() {
        ArrayList<MusicInfoBean> musicList = new ArrayList<>();
        JSONArray jArray = AssetUtil.readAssetJson(SfApplication.getContext(), "music_list.json");
        if (null != jArray) {
            for (int i=0; i<jArray.length(); ++i) {
                JSONObject obj = jArray.optJSONObject(i);
                if (null != obj) {
                    MusicInfoBean musicInfo = new MusicInfoBean();
                    // Stays 0 when "musicId" is absent, which skips the database lookup below.
                    int musicId = 0;
                    if (obj.has("musicId")) {
                        musicId = obj.optInt("musicId");
                        musicInfo.setMusicId(musicId);
                    }
                    if(obj.has("musicName")) {
                        musicInfo.setMusicName(obj.optString("musicName"));
                    }
                    if(obj.has("musicLevel")) {
                        musicInfo.setMusicLevel(obj.optString("musicLevel"));
                    }
                    if(obj.has("musicDuration")) {
                        musicInfo.setMusicDuration(obj.optString("musicDuration"));
                    }
                    if(obj.has("faceJson")) {
                        musicInfo.setFaceJson(obj.optString("faceJson"));
                    }
                    // 更新歌曲等级
                    if (musicId > 0) {
                        // Overwrites any "musicLevel" read from the asset, so the stored level
                        // wins for every entry with a positive id; the asset's level survives only
                        // when the id is 0 or less.
                        musicInfo.setMusicLevel(LocalDatabase.getInstance().getMusicLevel(musicId));
                        musicInfo.setGameMaxScore(LocalDatabase.getInstance().getBestScore(musicId));
                    }
                    if (obj.has("musicMaxScore")) {
                        musicInfo.setMusicMaxScore(obj.optInt("musicMaxScore"));
                    }
                    if (obj.has("musicSinger")) {
                        musicInfo.setMusicSinger(obj.optString("musicSinger"));
                    }
                    musicList.add(musicInfo);
                }
            }
        }

        return musicList;
    }

    /**
     * Ids 1 to 20 have covers; any other id returns 0, a value Android never assigns to a
     * resource.
     */
    public int getCoverResId(int musicId) {
        int resId = 0;
        switch (musicId) {
            case 1:
                resId = R.drawable.cover_elysium;
                break;
            case 2:
                resId = R.drawable.cover_love;
                break;
            case 3:
                resId = R.drawable.cover_sweets_parade;
                break;
            case 4:
                resId = R.drawable.cover_look_what_you_made_me_do;
                break;
            case 5:
                resId = R.drawable.cover_one_night_lover;
                break;
            case 6:
                resId = R.drawable.cover_two_u;

                break;
            case 7:
                resId = R.drawable.cover_real_life;
                break;
            case 8:
                resId = R.drawable.cover_i_like_me_better;
                break;
            case 9:
                resId = R.drawable.cover_friends;
                break;
            case 10:
                resId = R.drawable.cover_number;
                break;
            case 11:
                resId = R.drawable.cover_shanshanlaichi;
                break;
            case 12:
                resId = R.drawable.cover_qianbenying;
                break;
            case 13:
                resId = R.drawable.cover_secretbase;
                break;
            case 14:
                resId = R.drawable.cover_putao;
                break;
            case 15:
                resId = R.drawable.cover_july;
                break;
            case 16:
                resId = R.drawable.cover_shanshanfaguang;
                break;
            case 17:
                resId = R.drawable.cover_shagnxinderen;
                break;
            case 18:
                resId = R.drawable.cover_skintight;
                break;
            case 19:
                resId = R.drawable.cover_hello_omfg;
                break;
            case 20:
                resId = R.drawable.cover_yossism;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * Only ids 11 to 20 have bundled audio here; ids 1 to 10 and unknown ids return 0, meaning no
     * raw resource.
     */
    public int getMusicResId(int musicId) {
        int resId = 0;
        switch (musicId) {
            case 11:
                resId = R.raw.shanshanlaichi;
                break;
            case 12:
                resId = R.raw.qianbenying;
                break;
            case 13:
                resId = R.raw.secretbase;
                break;
            case 14:
                resId = R.raw.putao;
                break;
            case 15:
                resId = R.raw.july;
                break;
            case 16:
                resId = R.raw.shanshanfaguang;
                break;
            case 17:
                resId = R.raw.shagnxinderen;
                break;
            case 18:
                resId = R.raw.skintight;
                break;
            case 19:
                resId = R.raw.hello_omfg;
                break;
            case 20:
                resId = R.raw.yossism;
                break;
            default:
                break;
        }

        return resId;
    }

}
