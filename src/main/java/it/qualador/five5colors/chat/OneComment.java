package it.qualador.five5colors.chat;

/**
 * A chat line, kept with Gson in the chat file named after the opponent and sent to the server.
 */
public class OneComment {
	private String mittente;
	private String comment;
	private long data;
	private boolean letto;

	public OneComment(String mittente, String comment, long data) {
		this.mittente = mittente;
		this.comment = comment;
		this.data = data;
	}
	public String getMittente() {
		return mittente;
	}
	public String getComment() {
		return comment;
	}
	public boolean isLetto() {
		return letto;
	}
	public void setLetto(boolean letto) {
		this.letto = letto;
	}
}
