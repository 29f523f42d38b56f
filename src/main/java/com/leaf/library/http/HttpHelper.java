/*
 * Builds Apache HttpClient GET, form POST, JSON POST and multipart POST requests and runs them
 * through one shared client. getInstance creates the singleton, whose constructor fills the static
 * httpClient and requestConfig, so it must run before findCookieByName or executeRequest touch the
 * client. The createParams, createJsonParams and getParamFromBean helpers turn varargs pairs, maps
 * or bean fields into the parameters the create* builders take. Each builder applies a
 * TRequestConfig's encoding, extra headers and optional timeouts, and executeRequest sends the
 * built request and returns the body as a string.
 */
package com.leaf.library.http;

import android.util.Log;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.util.BeanTools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HttpHelper
 */
public class HttpHelper {
	public static final String TAG = "HttpUtil";
	public static HttpHelper instance;
	public static TRequestConfig requestConfig;
	/**
	 * Assigned only in the private constructor, so it stays null until getInstance has run;
	 * executeRequest runs every request on this one client and its cookie store.
	 */
	public static AbstractHttpClient httpClient;
	
	/**
	 * Registers http on port 80 and https on port 443 and uses a thread-safe connection manager so
	 * the single client can serve requests from several threads at once.
	 */
	private HttpHelper() {
		HttpParams httpParams = new BasicHttpParams();
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schReg), httpParams);
		
		requestConfig = new TRequestConfig();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance and one client.
	 */
	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * 根据cookiesName查找cookie
	 * @param cookiesName
	 * @return
	 */
	public static Cookie findCookieByName(String cookiesName) {
		// Static, yet it reads httpClient, so getInstance must have been called first. A null
		// name, a missing store or no match gives null, and among cookies sharing a name the first
		// in the store's list wins.
		if (cookiesName == null) {
			return null;
		}
		CookieStore cookieStore = httpClient.getCookieStore();
		if (cookieStore == null) {
			return null;
		}
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (cookiesName.equals(c.getName())) {
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the arguments as name, value, name, value; starting at i = 1 means an odd trailing
	 * name is dropped, so ("a", "1", "b") gives [a=1]. A null array gives null and an empty one an
	 * empty list.
	 */
	public static List<NameValuePair> createParams(String... params) {
		List<NameValuePair> listParams = null;
		if (params != null) {
			listParams = new ArrayList<NameValuePair>();
			for (int i = 1; i < params.length; i = i + 2) {
				listParams.add(new BasicNameValuePair(params[i - 1],params[i]));
			}
		}
		return listParams;
	}
	
	/**
	 * Pairs come out in the map's iteration order; a null map gives null rather than an empty
	 * list.
	 */
	public static List<NameValuePair> createParams(Map<String, String> paramsMap) {
		List<NameValuePair> listParams = null;
		if (paramsMap != null) {
			listParams = new ArrayList<NameValuePair>();
			Set<Entry<String, String>> entrySet = paramsMap.entrySet();
			Iterator<Entry<String, String>> it = entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, String> e = it.next();
				String key = e.getKey();
				String value = e.getValue();
				listParams.add(new BasicNameValuePair(key, value));
			}
		}
		return listParams;
	}
	
	/**
	 * Same pairing as createParams but into a JSON object, so a repeated name keeps only its last
	 * value; a put that throws is printed and skipped.
	 */
	public static JSONObject createJsonParams(String... params) {
		JSONObject jsonParams = null;
		if (params != null) {
			jsonParams = new JSONObject();
			for (int i = 1; i < params.length; i = i + 2) {
				try {
					jsonParams.put(params[i - 1],params[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonParams;
	}
	
	/**
	 * Turns every field that BeanTools reports for the bean's class, private ones included through
	 * setAccessible, into a name/value pair using toString. Fields that read as null or fail to
	 * read are skipped. The name is the Column annotation's name when non-empty, else the field
	 * name, and prefix is then prepended, so a field progress with prefix "d." becomes
	 * "d.progress".
	 */
	public static List<NameValuePair> getParamFromBean(Object bean, String prefix) {
		List<NameValuePair> listParams = null;
		if (bean != null) {
			listParams = new ArrayList<NameValuePair>();
			Class<?> beanClass = bean.getClass();
			List<Field> allFields = BeanTools.getAllFieldsList(beanClass);
			for (Field field : allFields) {
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(bean);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					continue;
				}
				if (value == null) {
					continue;
				}
				String columnName = field.getName();
				Column column = field.getAnnotation(Column.class);
				if (column != null && column.name().length() > 0) {
					columnName = column.name();
				}
				if (prefix != null) {
					columnName = prefix + columnName;
				}
				BasicNameValuePair nvp = new BasicNameValuePair(columnName, value.toString());
				listParams.add(nvp);
			}
		}
		return listParams;
	}
	
	/**
	 * 创建带json参数的post请求
	 * @param url
	 * @param data		要post的json数据
	 * @param requestConfig 配置
	 * @return
	 */
	public static HttpRequestBase createPostRequest(String url, JSONObject data, TRequestConfig requestConfig) {
		// A null config is replaced by a fresh default TRequestConfig, so the encoding, timeouts
		// and headers below come from its defaults.
		if (requestConfig == null) {
			requestConfig = new TRequestConfig();
		}
		String encode = requestConfig.getEncode();
		Integer reqTimeoutConnect = requestConfig.getTimeoutConnection();
		Integer reqTimeoutSocket = requestConfig.getTimeoutSocket();
		Map<String, Object> headers = requestConfig.getHeaders();

		HttpPost postMethod = new HttpPost(url);
		if (data != null) {
			try {

				// The JSON text is encoded with the configured encoding; if that name is
				// unsupported the exception is printed and the request is returned without a body.
				StringEntity entity = new StringEntity(data.toString(), "application/json", encode);
				// The charset belongs to the content type; Content-Encoding names a compression.
				entity.setContentType("application/json; charset=" + encode);
				postMethod.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// A header literally named charset carrying the encoding, added by each request builder
		// here.
		postMethod.addHeader("charset", encode);
		// Extra headers are appended with addHeader, so a name already present is sent twice;
		// entries with null values are skipped.
		if (headers != null) {
			Set<Entry<String, Object>> entrySet = headers.entrySet();
			Iterator<Entry<String, Object>> it = entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, Object> it_e = it.next();
				Object obj = it_e.getValue();
				if (obj != null) {
					postMethod.addHeader(it_e.getKey(), obj.toString());
				}
			}
		}
		// New params are attached only when at least one timeout is set; a timeout left unset
		// there falls back to the client's own parameters.
		if (reqTimeoutConnect != null || reqTimeoutSocket != null) {
			HttpParams httpParameters = new BasicHttpParams();
			if (reqTimeoutConnect != null) {
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						reqTimeoutConnect);
			}
			if (reqTimeoutSocket != null) {
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						reqTimeoutSocket);
			}
			postMethod.setParams(httpParameters);
		}
		return postMethod;
	}
	
	/**
	 * Same steps as the JSON variant, but the pairs are sent as an
	 * application/x-www-form-urlencoded body.
	 */
	public static HttpRequestBase createPostRequest(String url, List<NameValuePair> data, TRequestConfig requestConfig) {
		if (requestConfig == null) {
			requestConfig = new TRequestConfig();
		}
		String encode = requestConfig.getEncode();
		Integer reqTimeoutConnect = requestConfig.getTimeoutConnection();
		Integer reqTimeoutSocket = requestConfig.getTimeoutSocket();
		Map<String, Object> headers = requestConfig.getHeaders();
		
		HttpPost postMethod = new HttpPost(url); 
		if (data != null) {
			UrlEncodedFormEntity entity = null;
			try {
				// If the encoding is rejected the error is logged and entity stays null, so
				// setEntity below leaves the request without a body.
				entity = new UrlEncodedFormEntity(data, encode);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			postMethod.setEntity(entity);
		}
		postMethod.addHeader("charset", encode);
		if (headers != null) {
			Set<Entry<String, Object>> entrySet = headers.entrySet();
			Iterator<Entry<String, Object>> it = entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, Object> it_e = it.next();
				Object obj = it_e.getValue();
				if (obj != null) {
					postMethod.addHeader(it_e.getKey(), obj.toString());
				}
			}
		}
		if (reqTimeoutConnect != null || reqTimeoutSocket != null) {
			HttpParams httpParameters = new BasicHttpParams();
			if (reqTimeoutConnect != null) {
				// Set the timeout in milliseconds until a connection is established. 
				HttpConnectionParams.setConnectionTimeout(httpParameters, reqTimeoutConnect); 
			}
			if (reqTimeoutSocket != null) {
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data. 
				HttpConnectionParams.setSoTimeout(httpParameters, reqTimeoutSocket); 
			}
			postMethod.setParams(httpParameters);
		}
		return postMethod;
	}
	
	/**
	 * Builds a multipart body from text fields and files, then applies the same charset header,
	 * extra headers and timeouts as the other POST builders.
	 */
	public static HttpRequestBase createPostFileRequest(String url, List<NameValuePair> data, Map<String, File> files, TRequestConfig requestConfig) {
		if (requestConfig == null) {
			requestConfig = new TRequestConfig();
		}
		String encode = requestConfig.getEncode();
		Integer reqTimeoutConnect = requestConfig.getTimeoutConnection();
		Integer reqTimeoutSocket = requestConfig.getTimeoutSocket();
		Map<String, Object> headers = requestConfig.getHeaders();
		
		HttpPost postMethod = new HttpPost(url);
		// STRICT mode with a null boundary lets the library generate the boundary; Charset.forName
		// sits outside any try, so an encoding name it rejects throws out of this method.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName(encode));
		if (data != null) {
			for (NameValuePair nvp : data) {
				// Pairs with a null name or value are skipped, and a text part whose StringBody
				// cannot be built is logged and left out.
				if (nvp.getValue() == null || nvp.getName() == null) {
					continue;
				}
				StringBody stringBody = null;
				try {
					stringBody = new StringBody(nvp.getValue(), Charset.forName(encode));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				if (stringBody != null) {
					entity.addPart(nvp.getName(), stringBody);
				}
			}
		}
		if (files != null) {
			Set<Entry<String, File>> entrySet = files.entrySet();
			for (Entry<String, File> entry : entrySet) {
				// Each file becomes a part under its map key; entries with a null key or file are
				// skipped.
				if (entry.getKey() != null && entry.getValue() != null) {
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
		// The multipart entity is set even when both data and files are null or empty.
		postMethod.setEntity(entity);
		postMethod.addHeader("charset", encode);
		if (headers != null) {
			Set<Entry<String, Object>> entrySet = headers.entrySet();
			Iterator<Entry<String, Object>> it = entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, Object> it_e = it.next();
				Object obj = it_e.getValue();
				if (obj != null) {
					postMethod.addHeader(it_e.getKey(), obj.toString());
				}
			}
		}
		if (reqTimeoutConnect != null || reqTimeoutSocket != null) {
			HttpParams httpParameters = new BasicHttpParams();
			if (reqTimeoutConnect != null) {
				// Set the timeout in milliseconds until a connection is established. 
				HttpConnectionParams.setConnectionTimeout(httpParameters, reqTimeoutConnect); 
			}
			if (reqTimeoutSocket != null) {
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data. 
				HttpConnectionParams.setSoTimeout(httpParameters, reqTimeoutSocket); 
			}
			postMethod.setParams(httpParameters);
		}
		return postMethod;
	}
	
	/**
	 * Unlike the POST builders this is an instance method, though it reads no instance state.
	 */
	public HttpRequestBase createGetRequest(String url, List<NameValuePair> params, TRequestConfig requestConfig) {
		if (requestConfig == null) {
			requestConfig = new TRequestConfig();
		}
		String encode = requestConfig.getEncode();
		Integer reqTimeoutConnect = requestConfig.getTimeoutConnection();
		Integer reqTimeoutSocket = requestConfig.getTimeoutSocket();
		Map<String, Object> headers = requestConfig.getHeaders();
		
		if (params != null) {
			String paramsStr = URLEncodedUtils.format(params, encode);
			url = url + "?" + paramsStr;
		}
		HttpGet getMethod = new HttpGet(url);
		getMethod.addHeader("charset", encode);
		if (headers != null) {
			Set<Entry<String, Object>> entrySet = headers.entrySet();
			Iterator<Entry<String, Object>> it = entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, Object> it_e = it.next();
				Object obj = it_e.getValue();
				if (obj != null) {
					getMethod.addHeader(it_e.getKey(), obj.toString());
				}
			}
		}
		if (reqTimeoutConnect != null || reqTimeoutSocket != null) {
			HttpParams httpParameters = new BasicHttpParams();
			if (reqTimeoutConnect != null) {
				/* Set the timeout in milliseconds until a connection is established. */
				HttpConnectionParams.setConnectionTimeout(httpParameters, reqTimeoutConnect);
			}
			if (reqTimeoutSocket != null) {
				/*
				* Set the default socket timeout (SO_TIMEOUT) in milliseconds which
				* is the timeout for waiting for data.
				*/
				HttpConnectionParams.setSoTimeout(httpParameters, reqTimeoutSocket);
			}
			getMethod.setParams(httpParameters);
		}
		return getMethod;
	}
	
	/**
	 * Returns the shared static client, which is null before getInstance has run.
	 */
	public AbstractHttpClient getHttpClient() {
		return httpClient;
	}
	
	/**
	 * Executes on the shared client, so cookies stored from earlier responses are sent and new
	 * ones kept. The body is decoded with the charset named by the response's last charset header;
	 * without one, EntityUtils falls back to the entity's content-type charset and then to
	 * ISO-8859-1.
	 */
	public String executeRequest(HttpRequestBase request) throws ClientProtocolException, IOException {
		HttpResponse response = getHttpClient().execute(request);
		String encode = null;
		Header charsetHeader = response.getLastHeader("charset");
		if (charsetHeader != null) {
			encode = charsetHeader.getValue();
		}
		return EntityUtils.toString(response.getEntity(), encode);
	}
}
