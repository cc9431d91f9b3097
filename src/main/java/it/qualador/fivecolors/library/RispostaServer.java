package it.qualador.fivecolors.library;

/**
 * La risposta del server: un codice, e in messaggio ed extraData il JSON dei modelli.
 */
public class RispostaServer {

	private int codice;

	private String messaggio;

	private String extraData;

	public RispostaServer() {
	}

	public RispostaServer(int codice) {
		this.codice = codice;
	}

	public int getCodice() {
		return codice;
	}

	public String getMessaggio() {
		return messaggio;
	}

	public String getExtraData() {
		return extraData;
	}

}
