/*
 * Tests RestClient.doPostEccezione against a local GameServer, which is started inside the test
 * and stopped after each one. Form pairs are posted and the reply is parsed into a RispostaServer
 * whose code and extra data are checked.
 */
package it.qualador.five5colors.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gameserver.GameServer;
import it.qualador.fivecolors.library.RispostaServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RestClientTest {

	@After
	public void ferma() {
		GameServer.stop();
	}

	@Test
	public void laImpostazioneMandaAlServerIlPathDelChiamanteSenzaLasciaLUrl() throws Exception {
		String url = GameServer.start();
		List<NameValuePair> registrazione = Arrays.<NameValuePair>asList(new BasicNameValuePair("act", "0"),
				new BasicNameValuePair("nick", "anna"), new BasicNameValuePair("password", "segreta"));
		// While GameServer.start's setting is in place, a post to the public URL is answered with
		// code 101 for this registration (act 0).
		RispostaServer r = RestClient.doPostEccezione("https://fivecolorsgame.appspot.com/utenti", registrazione, RispostaServer.class);
		assertEquals(101, r.getCodice());

		// With the setting cleared, the login goes straight to the local URL; getting code 104 and
		// nick "anna" back shows the earlier registration reached this same local server.
		System.clearProperty("five5colors.server");
		List<NameValuePair> login = Arrays.<NameValuePair>asList(new BasicNameValuePair("act", "3"),
				new BasicNameValuePair("nick", "anna"), new BasicNameValuePair("password", "segreta"));
		r = RestClient.doPostEccezione(url + "/utenti", login, RispostaServer.class);
		assertEquals(104, r.getCodice());
		assertEquals("anna", new Gson().fromJson(r.getExtraData(), JsonObject.class).get("nick").getAsString());
	}
}
