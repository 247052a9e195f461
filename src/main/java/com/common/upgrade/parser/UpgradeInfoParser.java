/*
 * Builds an UpgradeInfo from one upgrade-check JSON object. Scalar fields are read with optString
 * and optBoolean, so a missing key becomes "" or false instead of an error. The "languagesVersion"
 * and "description" values carry JSON array text that is parsed a second time into per-region
 * lists of region/value pairs. Each list is set only when its array has elements. Malformed array
 * text or a non-object element throws JSONException to the caller, so no partial UpgradeInfo is
 * returned.
 */
package com.common.upgrade.parser;

import android.text.TextUtils;

import com.common.upgrade.bean.LanguageDescriptionInfo;
import com.common.upgrade.bean.LanguageVersionInfo;
import com.common.upgrade.bean.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfoParser extends AbstractJsonParser<UpgradeInfo> {

  @Override protected UpgradeInfo parse(JSONObject jsonObject) throws JSONException {
    UpgradeInfo upgradeInfo = new UpgradeInfo();
    String url = jsonObject.optString("url");
    String version = jsonObject.optString("version");
    String result = jsonObject.optString("result");
    String versionName = jsonObject.optString("versionName");
    String mustUpdate = jsonObject.optString("mustUpdate");
    String md5 = jsonObject.optString("md5");
    String key = jsonObject.optString("key");
    String gpKey = jsonObject.optString("gpKey");
    boolean isJumpGp = jsonObject.optBoolean("isJumpGp");
    // Holds array text, e.g. [{"region":"en","value":"2"}] gives one LanguageVersionInfo with
    // region "en" and value "2".
    String languagesVersion = jsonObject.optString("languagesVersion");
    JSONArray languagesVersionInfoArray = null;
    if (!TextUtils.isEmpty(languagesVersion)) {
      // Text that is not a valid JSON array throws here and aborts the whole parse.
      languagesVersionInfoArray = new JSONArray(languagesVersion);
    }
    if (languagesVersionInfoArray != null) {
      // An empty array skips the setter, so the list keeps whatever default UpgradeInfo has.
      if (languagesVersionInfoArray.length() != 0) {
        List<LanguageVersionInfo> languageVersionInfos = new ArrayList<>();
        for (int i = 0; i < languagesVersionInfoArray.length(); i++) {
          LanguageVersionInfo languageVersionInfo = new LanguageVersionInfo();
          // Throws if an element is not an object; a missing region or value becomes "".
          JSONObject languageObject = languagesVersionInfoArray.getJSONObject(i);
          languageVersionInfo.setRegion(languageObject.optString("region"));
          languageVersionInfo.setValue(languageObject.optString("value"));
          languageVersionInfos.add(languageVersionInfo);
        }
        upgradeInfo.setLanguagesVersionInfos(languageVersionInfos);
      }
    }
    // A missing or empty "description" yields "", which is read as no description.
    String description = jsonObject.optString("description");
    // The "[]" substitute gives a zero-length array, so the branch below is skipped without a
    // separate null check.
    JSONArray languagesDescriptionInfoArray = new JSONArray(TextUtils.isEmpty(description) ? "[]" : description);
    if (languagesDescriptionInfoArray.length() != 0) {
      List<LanguageDescriptionInfo> languagesDescriptionInfos = new ArrayList<>();
      for (int i = 0; i < languagesDescriptionInfoArray.length(); i++) {
        LanguageDescriptionInfo languageDescriptionInfo = new LanguageDescriptionInfo();
        JSONObject languageObject = languagesDescriptionInfoArray.getJSONObject(i);
        languageDescriptionInfo.setRegion(languageObject.optString("region"));
        languageDescriptionInfo.setValue(languageObject.optString("value"));
        languagesDescriptionInfos.add(languageDescriptionInfo);
      }
      upgradeInfo.setLanguagesDescriptionInfos(languagesDescriptionInfos);
    }
    // The scalar fields are set last, after both nested arrays parsed without error.
    upgradeInfo.setUrl(url);
    upgradeInfo.setVersion(version);
    upgradeInfo.setResult(result);
    upgradeInfo.setVersionName(versionName);
    upgradeInfo.setMustUpdate(mustUpdate);
    upgradeInfo.setMd5(md5);
    upgradeInfo.setKey(key);
    upgradeInfo.setGpKey(gpKey);
    upgradeInfo.setJumpGp(isJumpGp);
    return upgradeInfo;
  }
}
