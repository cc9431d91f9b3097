package it.qualador.five5colors.utils;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * POST dei parametri al server di gioco; la risposta JSON letta con Gson.
 * Con la proprieta' di sistema five5colors.server (es. http://127.0.0.1:PORT) ogni richiesta
 * va a quell'indirizzo con il path del chiamante; senza, all'url del chiamante.
 */
public class RestClient {

	/**
	 * @throws org.apache.http.conn.ConnectTimeoutException se la connessione scade
	 */
	public static <T> T doPostEccezione(String url, List<NameValuePair> params, Class<T> cls) throws IOException {
		String server = System.getProperty("five5colors.server");
		if (server != null) {
			url = server + URI.create(url).getRawPath();
		}
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			String json = EntityUtils.toString(client.execute(post).getEntity(), HTTP.UTF_8);
			return new Gson().fromJson(json, cls);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
