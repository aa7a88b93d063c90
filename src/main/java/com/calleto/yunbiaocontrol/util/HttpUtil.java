/*
 * Sends form-encoded POST requests with the Apache HttpClient and returns the response body as a
 * string. post turns the parameter map into pairs through buildNameValuePairs and encodes them as
 * UTF-8 form data. It sets 5-second connect and read timeouts and runs the request on the calling
 * thread. Only a 200 response replaces the default result; other statuses and caught protocol or
 * I/O exceptions leave it in place.
 */
package com.calleto.yunbiaocontrol.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	

	/**
	 * 使用http协议以post方式提交数据，返回服务器结果，失败时返回"faile"
	 * 
	 */
	public static String post(String url, Map<String, String> postParams) {
		Log.e("NetTool", "发送数据 ＝ " + url);
		String result = "faile";
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			// A null or empty map sets no entity, so the POST goes out with an empty body.
			if (postParams != null && postParams.size() > 0) {
				List<NameValuePair> params = buildNameValuePairs(postParams);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			// 5000 ms each: at most 5 seconds to connect and at most 5 seconds of waiting between
			// data reads.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status, such as 404 or 500, leaves result at its initial value.
			if (statusCode == HttpStatus.SC_OK) {
				response.getEntity().getContentLength();
				result = EntityUtils.toString(response.getEntity());
				Log.i("NetTool", "返回数据 ＝ " + result);
				// Removes the first and the last character when the body starts with a quote, so a
				// body of "ok" in quotes becomes ok.
				if (result.startsWith("\"")) {
					result = result.substring(1, result.length() - 1);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Null map gives an empty list. Pairs follow the map's own iteration order, which for a
	 * HashMap is not fixed, and null values are passed on unchanged.
	 */
	public static List<NameValuePair> buildNameValuePairs(Map<String, String> keyValue) { 
		List<NameValuePair> result = new ArrayList<NameValuePair>(); 
		if(keyValue != null) { 
			Set<String> set = keyValue.keySet(); 
			for (String key : set) { 
				String value = keyValue.get(key); 
				result.add(new BasicNameValuePair(key, value)); 
			} 
		}
		return result; 
	}
}
