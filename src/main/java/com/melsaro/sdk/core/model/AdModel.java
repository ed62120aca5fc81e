/*
 * Turns the ad server's JSON answer into AdModel objects. buildAdModelsFromJsonObject checks the
 * code, walks the ads array and hands each object to buildAdModel, which copies every key into a
 * field. The getString and getList helpers turn missing or null values into empty strings and
 * lists, so after parsing no string or list field is null; only mini can be.
 */
package com.melsaro.sdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ad of the ad server's answer. The answer is
 * {"code":200,"msg":"ok","ads":[{ad},...]}; each ad's keys are the field names below,
 * "mini" holds the mini program object. Any other code means no ad.
 * Serializable: it goes into the reward and landing page activities' intents.
 */
public class AdModel implements Serializable {

    /**
     * Every String field starts as "", and parsing also yields "" for a missing key, so callers
     * can test for empty without a null check.
     */
    public String impid = "";
    public int creative_type;
    /**
     * 1 landing page, 2 download, 3 exposure only, 4 mini program
     */
    public int action;
    public int template_id;

    // material
    public ArrayList<String> image = new ArrayList<>();
    public String vurl = "";
    public String videoimage = "";
    public String normalBaseImage = "";
    public String title = "";
    public String desc = "";
    public String logo = "";
    public String source_logo = "";
    public String adsource = "";
    public int adWidth;
    public int adHeight;
    /**
     * seconds
     */
    public int duration;
    /**
     * The same constant serves as the parse fallback, so a fresh model and one whose answer lacks
     * preClose agree.
     */
    public int preClose = Constants.DEFAULT_REWARD_PRE_CLOSE_TIME;
    public int render_timeout;
    public double fullCutRatio;

    // click
    public String link = "";
    public String deeplink = "";
    public String package_name = "";
    public boolean jumpAppMarket;
    public int isgdt;
    /**
     * Null when the answer has no "mini" key or its value is not an object; check for null before
     * calling isValid.
     */
    public MiniProgram mini;
    public boolean forbidClick;
    public boolean canFullScreenClick;
    public boolean showClickButton;
    public boolean enableShake;

    // tracking
    public ArrayList<String> imptk = new ArrayList<>();
    public ArrayList<String> clicktk = new ArrayList<>();
    public ArrayList<String> deeplinktk = new ArrayList<>();
    public ArrayList<String> starttk = new ArrayList<>();
    public ArrayList<String> firsttk = new ArrayList<>();
    public ArrayList<String> midtk = new ArrayList<>();
    public ArrayList<String> thirdtk = new ArrayList<>();
    public ArrayList<String> endtk = new ArrayList<>();
    public ArrayList<String> skiptk = new ArrayList<>();
    public ArrayList<String> tendtk = new ArrayList<>();
    public ArrayList<String> downloadtk = new ArrayList<>();
    public ArrayList<String> downloadedtk = new ArrayList<>();
    public ArrayList<String> installtk = new ArrayList<>();
    public ArrayList<String> installedtk = new ArrayList<>();

    /**
     * landing page state, not from the server: 0 opened, 1 deeplink opened, 2 open failed
     */
    public int linkStatus;

    /**
     * Private with only a getter; it is set only while parsing, and is 0 when the key is absent.
     */
    private int price;

    public int getAdPrice() {
        return price;
    }

    /**
     * WeChat mini program to open on click.
     */
    public static class MiniProgram implements Serializable {
        public String appId = "";
        public String userName = "";
        public String path = "";
        public int miniprogramType;

        /**
         * Both appId and userName must be non-empty; path may be empty. For example, appId "a"
         * with userName "" gives false.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userName);
        }
    }

    /**
     * 解析广告返回数据，无广告时返回空列表
     */
    public static ArrayList<AdModel> buildAdModelsFromJsonObject(Context context, JSONObject root) {
        // Created before the try block so that every path, including a thrown error, returns a
        // non-null list.
        ArrayList<AdModel> models = new ArrayList<>();
        try {
            // A missing or non-numeric code reads as -1, which takes the no-fill branch.
            int code = root.optInt("code", -1);
            if (code != 200) {
                ADLog.e("广告返回无填充，code:" + code + "  msg:" + getString(root, "msg"));
                return models;
            }
            // Null when "ads" is missing or not an array, which gives an empty list.
            JSONArray ads = root.optJSONArray("ads");
            if (ads == null) {
                return models;
            }
            for (int i = 0; i < ads.length(); i++) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array: [{…}, 1, {…}] gives two models.
                JSONObject ad = ads.optJSONObject(i);
                if (ad != null) {
                    models.add(buildAdModel(ad));
                }
            }
            ADLog.high("广告解析完成，共" + models.size() + "条");
        } catch (Throwable t) {
            // An error partway through keeps the ads already parsed; the caller receives that
            // partial list.
            t.printStackTrace();
        }
        return models;
    }

    private static AdModel buildAdModel(JSONObject o) {
        AdModel m = new AdModel();
        m.impid = getString(o, "impid");
        // optInt gives 0 for a missing or non-numeric value, so a missing action is 0, none of the
        // documented values 1 to 4.
        m.creative_type = o.optInt("creative_type");
        m.action = o.optInt("action");
        m.template_id = o.optInt("template_id");

        m.image = getList(o, "image");
        m.vurl = getString(o, "vurl");
        m.videoimage = getString(o, "videoimage");
        m.normalBaseImage = getString(o, "normalBaseImage");
        m.title = getString(o, "title");
        m.desc = getString(o, "desc");
        m.logo = getString(o, "logo");
        m.source_logo = getString(o, "source_logo");
        m.adsource = getString(o, "adsource");
        m.adWidth = o.optInt("adWidth");
        m.adHeight = o.optInt("adHeight");
        m.duration = o.optInt("duration");
        m.preClose = o.optInt("preClose", Constants.DEFAULT_REWARD_PRE_CLOSE_TIME);
        m.render_timeout = o.optInt("render_timeout");
        // The explicit 0 fallback matters because optDouble without one returns NaN for a missing
        // key.
        m.fullCutRatio = o.optDouble("fullCutRatio", 0);

        m.link = getString(o, "link");
        m.deeplink = getString(o, "deeplink");
        m.package_name = getString(o, "package_name");
        m.jumpAppMarket = o.optBoolean("jumpAppMarket");
        m.isgdt = o.optInt("isgdt");
        // The mini program is built only when "mini" holds a JSON object; any other value leaves
        // m.mini null.
        JSONObject mini = o.optJSONObject("mini");
        if (mini != null) {
            m.mini = new MiniProgram();
            m.mini.appId = getString(mini, "appId");
            m.mini.userName = getString(mini, "userName");
            m.mini.path = getString(mini, "path");
            m.mini.miniprogramType = mini.optInt("miniprogramType");
        }
        m.forbidClick = o.optBoolean("forbidClick");
        m.canFullScreenClick = o.optBoolean("canFullScreenClick");
        m.showClickButton = o.optBoolean("showClickButton");
        m.enableShake = o.optBoolean("enableShake");

        // Each tracking list is built fresh for this model and is empty when its key is missing.
        m.imptk = getList(o, "imptk");
        m.clicktk = getList(o, "clicktk");
        m.deeplinktk = getList(o, "deeplinktk");
        m.starttk = getList(o, "starttk");
        m.firsttk = getList(o, "firsttk");
        m.midtk = getList(o, "midtk");
        m.thirdtk = getList(o, "thirdtk");
        m.endtk = getList(o, "endtk");
        m.skiptk = getList(o, "skiptk");
        m.tendtk = getList(o, "tendtk");
        m.downloadtk = getList(o, "downloadtk");
        m.downloadedtk = getList(o, "downloadedtk");
        m.installtk = getList(o, "installtk");
        m.installedtk = getList(o, "installedtk");

        m.price = o.optInt("price");
        return m;
    }

    // a JSON null reads as "", not "null"
    private static String getString(JSONObject o, String key) {
        // A missing key also yields "", because optString defaults to the empty string.
        return o.isNull(key) ? "" : o.optString(key);
    }

    private static ArrayList<String> getList(JSONObject o, String key) {
        ArrayList<String> list = new ArrayList<>();
        // A missing key or a non-array value gives null here, and so an empty list.
        JSONArray array = o.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Null entries are dropped, and other values are converted to text: [1, null, "x"]
                // becomes ["1", "x"].
                if (!array.isNull(i)) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }
}
