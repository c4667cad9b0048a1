/*
 * Reads the version-check reply into a VersionInfo holding the version name, download url, a
 * display state, an integer version code and the update text.
 */
package com.dorrorel.sc.request;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.dorrorel.sc.bean.VersionInfo;
import com.dorrorel.sc.interfaces.ResponseListener;
import com.dorrorel.sc.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionRequest extends BaseRequest {

	public static final String TAG = CheckVersionRequest.class.getSimpleName();

	public CheckVersionRequest(int method, String url, String json,
			ResponseListener lisener) {
		super(method, url, json, lisener);
	}

	@Override
	protected Response<VersionInfo> parseData(String data) {

		Logger.i(TAG, "check version response data = " + data);

		Response<VersionInfo> success = null;

		try {
			VersionInfo versionInfo = new VersionInfo();
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);

			// All five keys must be present. Any missing one, or a showumeng or versionCode that
			// is not an integer, throws, and the whole result becomes null.
			versionInfo.setVer(jsonObject.getString("ver"));
			versionInfo.setUrl(jsonObject.getString("url"));
			// The showumeng integer is stored as the show state.
			versionInfo.setShowState(jsonObject.getInt("showumeng"));
			versionInfo.setVersionCode(jsonObject.getInt("versionCode"));
			versionInfo.setUpdateContent(jsonObject.getString("updateContent"));
			// No Volley cache entry is attached to the result.
			success = Response.success(versionInfo, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

}
