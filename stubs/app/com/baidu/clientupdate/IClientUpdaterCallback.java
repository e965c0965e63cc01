/*
 * Stand-in for the Baidu client-update SDK's callback: the raw answer, errors, and the parsed
 * update information.
 */
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    void onFetched(JSONObject response);

    void onError(JSONObject response);

    void onException(JSONObject response);

    void onCompleted(ClientUpdateInfo updateInfo, RecommandAppInfo recommandAppInfo, AppSearchInfo appSearchInfo);
}
