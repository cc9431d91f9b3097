/*
 * Stand-in for the game server (the real one is not rebuilt). It answers the app's form POSTs on
 * /utenti, /richieste and /partita (param "act") with the RispostaServer JSON the app reads
 * ({codice, messaggio, extraData}, the last two holding JSON of the models), computed from what
 * the app has sent before and kept in memory. start() binds 127.0.0.1 on a free port and sets the
 * system property five5colors.server, which RestClient follows. It sends no push messages.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer implements HttpHandler {

	private static HttpServer server;
	private static final Gson gson = new Gson();
	private static final Random random = new Random();

	private final Map<String, JsonObject> utenti = new LinkedHashMap<String, JsonObject>();
	private final Map<Long, JsonObject> richieste = new LinkedHashMap<Long, JsonObject>();
	private final Map<Long, JsonObject> partite = new LinkedHashMap<Long, JsonObject>();
	private final Map<Long, JsonObject> mappe = new HashMap<Long, JsonObject>(); // per round
	private final Map<Long, JsonArray> punteggi = new HashMap<Long, JsonArray>(); // per partita
	private final Map<String, JsonArray> chat = new HashMap<String, JsonArray>(); // per destinatario
	private long ultimoId;

	/** Starts a new, empty server on 127.0.0.1 (stopping the previous one); returns its address. */
	public static synchronized String start() throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new GameServer());
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("five5colors.server", url);
		return url;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty("five5colors.server");
	}

	public static void main(String[] args) throws IOException {
		System.out.println("-Dfive5colors.server=" + start());
	}

	@Override
	public void handle(HttpExchange scambio) throws IOException {
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		InputStream in = scambio.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			corpo.write(buf, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String coppia : corpo.toString("UTF-8").split("&")) {
			int i = coppia.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(coppia.substring(0, i), "UTF-8"), URLDecoder.decode(coppia.substring(i + 1), "UTF-8"));
			}
		}
		String path = scambio.getRequestURI().getPath();
		byte[] risposta = gson.toJson(rispondi(path.substring(path.lastIndexOf('/') + 1), Integer.parseInt(p.get("act")), p)).getBytes("UTF-8");
		scambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		scambio.sendResponseHeaders(200, risposta.length);
		scambio.getResponseBody().write(risposta);
		scambio.close();
	}

	private JsonObject rispondi(String path, int act, Map<String, String> p) {
		String nick = p.get("nick");
		JsonObject u = nick == null ? null : utenti.get(nick);
		JsonObject partita = p.get("id") == null ? null : partite.get(Long.valueOf(p.get("id")));
		switch (path + act) {
		case "utenti0": // registrazione
			if (u != null) {
				return risposta(100, null, null);
			}
			u = copia(new JsonObject(), p, p.keySet().toArray(new String[0]));
			u.remove("act");
			u.add("amici", new JsonArray());
			utenti.put(nick, u);
			return risposta(101, u, null);
		case "utenti1": // aggiorna l'utente
		case "utenti8": // amici cambiati
			JsonObject inviato = gson.fromJson(p.get("Utente"), JsonObject.class);
			u = utenti.get(testo(inviato, "nick"));
			for (Map.Entry<String, JsonElement> e : inviato.entrySet()) {
				u.add(e.getKey(), e.getValue());
			}
			return risposta(109, u, null);
		case "utenti3": // login
			if (u == null || !p.get("password").equals(testo(u, "password"))) {
				return risposta(105, null, null);
			}
			return risposta(104, copia(u, p, "deviceID", "nazionalita", "device"), null);
		case "utenti4": // login Facebook
			u = perFacebook(p.get("facebookId"));
			return u == null ? risposta(106, null, null) : risposta(107, copia(u, p, "deviceID", "nazionalita"), null);
		case "utenti7": // amici
			JsonArray amici = new JsonArray();
			for (JsonElement a : u == null ? new JsonArray() : u.getAsJsonArray("amici")) {
				if (utenti.containsKey(a.getAsString())) {
					amici.add(utenti.get(a.getAsString()));
				}
			}
			return risposta(108, amici, null);
		case "utenti9": // ricerca
			JsonArray trovati = new JsonArray();
			for (JsonObject t : utenti.values()) {
				if (testo(t, "nick").toLowerCase().contains(nick.toLowerCase())) {
					trovati.add(t);
				}
			}
			return risposta(110, trovati, null);
		case "utenti13": // chat
			if (!chat.containsKey(p.get("nickDST"))) {
				chat.put(p.get("nickDST"), new JsonArray());
			}
			chat.get(p.get("nickDST")).add(gson.fromJson(p.get("OneComment"), JsonObject.class));
			return risposta(13, null, null);
		case "utenti21": // profilo
			return u == null ? risposta(105, null, null) : risposta(104, u, null);
		case "utenti23": // la versione dell'app: sotto five5colors.versioneMinima va aggiornata
			int minima = Integer.getInteger("five5colors.versioneMinima", 0);
			JsonObject versione = risposta(Integer.parseInt(p.get("versione")) < minima ? -1 : 23, null, null);
			versione.addProperty("extraData", "Update to version " + minima + " to keep playing.");
			return versione;
		case "utenti25": // amico Facebook
			u = utenti.get(testo(gson.fromJson(p.get("Utente"), JsonObject.class), "nick"));
			JsonObject amico = perFacebook(p.get("facebookId"));
			if (amico != null && !u.getAsJsonArray("amici").contains(amico.get("nick"))) {
				u.getAsJsonArray("amici").add(amico.get("nick"));
			}
			return risposta(109, u, null);
		case "richieste0": // rivincita
		case "richieste10": // sfida
			String dst = p.get("idPlayerDST");
			if (perFacebook(p.get("facebookId")) != null) {
				dst = testo(perFacebook(p.get("facebookId")), "nick");
			}
			if ("true".equals(p.get("casuale"))) {
				List<String> altri = new ArrayList<String>(utenti.keySet());
				altri.remove(p.get("idPlayerSRC"));
				dst = altri.isEmpty() ? null : altri.get(random.nextInt(altri.size()));
			}
			if (dst == null || !utenti.containsKey(dst)) {
				return risposta(207, null, null);
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", ++ultimoId);
			r.addProperty("idPlayerSRC", p.get("idPlayerSRC"));
			r.addProperty("idPlayerDST", dst);
			r.add("timestamp", gson.toJsonTree(new Date()));
			richieste.put(ultimoId, r);
			return risposta(201, r, null);
		case "richieste11": // richieste per me
			JsonArray lista = new JsonArray(), sfidanti = new JsonArray();
			for (JsonObject t : richieste.values()) {
				if (testo(t, "idPlayerDST").equals(p.get("idPlayerDST"))) {
					lista.add(t);
					sfidanti.add(utenti.get(testo(t, "idPlayerSRC")));
				}
			}
			return risposta(204, lista, sfidanti);
		case "richieste16": // accetta
			r = richieste.remove(Long.valueOf(p.get("id")));
			return r == null ? risposta(207, null, null) : risposta(202, nuovaPartita(testo(r, "idPlayerSRC"), testo(r, "idPlayerDST")), null);
		case "richieste20": // rifiuta
			richieste.remove(Long.valueOf(p.get("id")));
			return risposta(203, null, null);
		case "richieste24": // una vita
			return risposta(205, null, null);
		case "partita12": // punteggio di un round
			JsonObject punteggio = gson.fromJson(p.get("Punteggio"), JsonObject.class);
			for (JsonObject t : partite.values()) {
				if (t.getAsJsonArray("listaRound").contains(punteggio.get("idRound"))) {
					JsonArray dati = punteggi.get(t.get("id").getAsLong());
					for (int i = dati.size() - 1; i >= 0; i--) {
						JsonObject s = dati.get(i).getAsJsonObject();
						if (testo(s, "idPlayer").equals(testo(punteggio, "idPlayer")) && s.get("idRound").getAsLong() == punteggio.get("idRound").getAsLong()) {
							dati.remove(i);
						}
					}
					dati.add(punteggio);
					t.add("timestamp", gson.toJsonTree(new Date()));
					if (dati.size() == 6 && t.get("inCorso").getAsBoolean()) {
						chiudi(t, dati);
					}
					return risposta(12, t, null);
				}
			}
			return risposta(302, null, null);
		case "partita14": // tocca a me
		case "partita15": // tocca all'avversario
		case "partita19": // completate
			lista = new JsonArray();
			JsonArray avversari = new JsonArray();
			List<JsonObject> tutte = new ArrayList<JsonObject>(partite.values());
			Collections.reverse(tutte);
			for (JsonObject t : tutte) {
				String avversario = nick.equals(testo(t, "player1")) ? testo(t, "player2") : nick.equals(testo(t, "player2")) ? testo(t, "player1") : null;
				if (avversario != null && (act == 19 ? !t.get("inCorso").getAsBoolean()
						: t.get("inCorso").getAsBoolean() && (act == 14) == (conta(t, nick) <= conta(t, avversario)))) {
					lista.add(t);
					avversari.add(utenti.get(avversario));
				}
			}
			return risposta(act == 14 ? 7 : act == 15 ? 8 : 11, lista, avversari);
		case "partita17": // la mappa di un round
			JsonObject mappa = mappe.get(Long.valueOf(p.get("id")));
			return mappa == null ? risposta(302, null, null) : risposta(301, mappa, null);
		case "partita18": // i punteggi della partita
			return partita == null ? risposta(302, null, null) : risposta(9, punteggi.get(partita.get("id").getAsLong()), null);
		case "partita22": // abbandona
			if (partita.get("inCorso").getAsBoolean()) {
				partita.addProperty("inCorso", false);
				partita.addProperty("abbandonata", true);
				partita.addProperty("vincitore", nick.equals(testo(partita, "player1")) ? testo(partita, "player2") : testo(partita, "player1"));
				partita.add("timestamp", gson.toJsonTree(new Date()));
			}
			return risposta(10, partita, null);
		default:
			return risposta(0, null, null);
		}
	}

	/** A match of three rounds, each with a map made up here: a 6x6 board of colours 0-4 and the moves of a solution. */
	private JsonObject nuovaPartita(String player1, String player2) {
		JsonObject partita = new JsonObject();
		partita.addProperty("id", ++ultimoId);
		partita.addProperty("player1", player1);
		partita.addProperty("player2", player2);
		partita.addProperty("numeroRound", 3);
		JsonArray round = new JsonArray();
		for (int r = 1; r <= 3; r++) {
			JsonObject mappa = new JsonObject();
			StringBuilder schema = new StringBuilder(), soluzione = new StringBuilder();
			for (int i = 0; i < 36; i++) {
				schema.append(random.nextInt(5));
			}
			int mosse = 5 + random.nextInt(6);
			for (int i = 0; i < mosse; i++) {
				soluzione.append(i > 0 ? ";" : "").append(random.nextInt(5));
			}
			mappa.addProperty("id", ++ultimoId);
			mappa.addProperty("mappa", schema.toString());
			mappa.addProperty("numeroMappa", r);
			mappa.addProperty("numeroSoluzioni", mosse);
			mappa.addProperty("soluzione", soluzione.toString());
			mappe.put(ultimoId, mappa);
			round.add(ultimoId);
		}
		partita.add("listaRound", round);
		partita.addProperty("inCorso", true);
		partita.addProperty("abbandonata", false);
		partita.add("timestamp", gson.toJsonTree(new Date()));
		partite.put(partita.get("id").getAsLong(), partita);
		punteggi.put(partita.get("id").getAsLong(), new JsonArray());
		return partita;
	}

	/** Six scores: the match is over, won by the higher total of the round points the app shows. */
	private void chiudi(JsonObject partita, JsonArray dati) {
		int[] totale = new int[2];
		JsonArray round = partita.getAsJsonArray("listaRound");
		for (int r = 0; r < round.size(); r++) {
			for (JsonElement e : dati) {
				JsonObject s = e.getAsJsonObject();
				if (s.get("idRound").getAsLong() == round.get(r).getAsLong()) {
					int mosse = s.get("punteggio").getAsInt(), soluzione = s.get("numeroMosseSoluzione").getAsInt();
					totale[testo(s, "idPlayer").equals(testo(partita, "player1")) ? 0 : 1] += Math.max(0, 2 * soluzione - mosse) * 100
							+ (s.has("tempo") ? s.get("tempo").getAsInt() : 0) + (mosse <= soluzione ? (r + 1) * 100 : 0);
				}
			}
		}
		partita.addProperty("inCorso", false);
		partita.addProperty("vincitore", totale[0] > totale[1] ? testo(partita, "player1") : totale[0] < totale[1] ? testo(partita, "player2") : "");
	}

	private int conta(JsonObject partita, String giocatore) {
		int n = 0;
		for (JsonElement s : punteggi.get(partita.get("id").getAsLong())) {
			if (giocatore.equals(testo(s.getAsJsonObject(), "idPlayer"))) {
				n++;
			}
		}
		return n;
	}

	private JsonObject perFacebook(String facebookId) {
		for (JsonObject u : utenti.values()) {
			if (facebookId != null && facebookId.length() > 0 && facebookId.equals(testo(u, "facebookId"))) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject copia(JsonObject u, Map<String, String> p, String... chiavi) {
		for (String chiave : chiavi) {
			if (p.containsKey(chiave)) {
				u.addProperty(chiave, p.get(chiave));
			}
		}
		return u;
	}

	private static String testo(JsonObject o, String chiave) {
		return o.has(chiave) && !o.get(chiave).isJsonNull() ? o.get(chiave).getAsString() : null;
	}

	private static JsonObject risposta(int codice, JsonElement extraData, JsonElement messaggio) {
		JsonObject r = new JsonObject();
		r.addProperty("codice", codice);
		if (messaggio != null) {
			r.addProperty("messaggio", messaggio.toString());
		}
		if (extraData != null) {
			r.addProperty("extraData", extraData.toString());
		}
		return r;
	}
}
