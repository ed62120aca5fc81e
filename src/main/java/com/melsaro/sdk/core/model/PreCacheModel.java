/*
 * Parses the pre-cache answer text into a list of material urls. Only entries whose "url" is
 * present, not JSON null and non-empty are kept; unparsable text or a code other than 200 gives an
 * empty list.
 */
package com.melsaro.sdk.core.model;

import com.melsaro.sdk.util.ADLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One material to pre-cache, from the /cache answer {"code":200,"data":[{"url":"..."},...]}.
 */
public class PreCacheModel {

    public String url = "";

    /**
     * 解析预缓存返回数据，无数据时返回空列表
     */
    public static ArrayList<PreCacheModel> buildPreCacheModels(String responseText) {
        ArrayList<PreCacheModel> models = new ArrayList<>();
        try {
            // Text that cannot be parsed throws here, is caught below, and the empty list is
            // returned.
            JSONObject root = new JSONObject(responseText);
            int code = root.optInt("code", -1);
            if (code != 200) {
                ADLog.highE("预缓存无数据，code:" + code);
                return models;
            }
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                return models;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // For example, {"url":""}, {"url":null} and a bare string entry are all skipped,
                // while {"url":"a"} is kept.
                if (item != null && !item.isNull("url") && item.optString("url").length() > 0) {
                    PreCacheModel model = new PreCacheModel();
                    model.url = item.optString("url");
                    models.add(model);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return models;
    }
}
