/*
 * Calls the agent endpoint of the remote service to register the local agent, unregister it, or
 * fetch the registered one. Each method adds a "method" query parameter, builds the URL with
 * constructUrl, and sends a POST or GET through the inherited Transport helpers. It then turns the
 * reply into a CommonResult through parseErrorResponse. I/O and JSON failures are caught and
 * reported as errCode -1 with the exception message, so none of these exceptions reach callers. No
 * background task is created here, so callers choose the thread the network work runs on.
 */
package com.baidu.wearable.net;

import android.content.Context;

import com.baidu.wearable.agent.Agent;
import com.baidu.wearable.agent.AgentManager;
import com.baidu.wearable.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentTransport extends Transport {

	private static final String TAG = "AgentTransport";
	private static final String AGENT_KEY = "all_agents";
	private static final String URL_AGENT = "https://pcs.baidu.com/rest/2.0/services/fit/agent";

	/**
	 * Pairs the request status with the agent found; agent stays null unless a listing succeeds
	 * and holds at least one entry.
	 */
	public static class AgentResult {
		public CommonResult commonResult = new Transport.CommonResult();
		public Agent agent = null;
	}

	/**
	 * register agent
	 */
	public static CommonResult register(Context context) {
		// Starts as a fresh result so the catch blocks have an object to fill; on success it is
		// replaced by the parsed response.
		CommonResult result = new CommonResult();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "register"));
		String url = constructUrl(URL_AGENT, params);

		JSONObject requestObj = new JSONObject();
		try {
			// build request object
			requestObj.put("id", AgentManager.getLocalId(context));
			requestObj.put("display_name",
					AgentManager.getLocalDisplayName());
			requestObj.put("type", AgentManager.getLocalType());
			// set force register
			requestObj.put("force_register", true);

			JSONObject responseObj = sendPostRequest(url, requestObj);
			result = parseErrorResponse(context, responseObj);
		} catch (IOException e) {
			e.printStackTrace();
			result.errCode = -1;
			result.errMsg = e.getMessage();
		} catch (JSONException e) {
			e.printStackTrace();
			result.errCode = -1;
			result.errMsg = e.getMessage();
		}

		LogUtil.d(TAG, "agent register errCode:" + result.errCode
				+ ", errMsg:" + result.errMsg);

		return result;
	}

	/**
	 * unregister agent
	 */
	public static CommonResult unregister(Context context) {
		CommonResult result = new CommonResult();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "unregister"));
		String url = constructUrl(URL_AGENT, params);

		try {
			JSONObject responseObj = sendGetRequest(url);
			result = parseErrorResponse(context, responseObj);
		} catch (IOException e) {
			e.printStackTrace();
			result.errCode = -1;
			result.errMsg = e.getMessage();
		} catch (JSONException e) {
			e.printStackTrace();
			result.errCode = -1;
			result.errMsg = e.getMessage();
		}

		return result;

	}

	/**
	 * get registered agent
	 */
	public static AgentResult get(Context context) {
		AgentResult result = new AgentResult();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "list"));
		String url = constructUrl(URL_AGENT, params);
		try {
			JSONObject responseObj = sendGetRequest(url);
			result.commonResult = parseErrorResponse(context, responseObj);

			// Agent fields are read only when the service reports errCode 0; otherwise agent stays
			// null.
			if (result.commonResult.errCode == 0) {
				JSONArray arrayObj = responseObj.getJSONArray(AGENT_KEY);
				// Only the first entry of the array is used; an empty array leaves agent null
				// while errCode stays 0, so callers must check both.
				if (arrayObj.length() > 0) {
					JSONObject agentObj = arrayObj.getJSONObject(0);
					// getString throws JSONException if a field is missing, which ends in errCode
					// -1 even though the service reported success.
					String id = agentObj.getString("id");
					String displayName = agentObj.getString("display_name");
					String type = agentObj.getString("type");

					result.agent = new Agent(id, displayName, type);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		} catch (JSONException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		}

		return result;
	
	}
}
