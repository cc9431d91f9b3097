package it.qualador.five5colors.mymodels;

import java.util.Date;
import java.util.LinkedList;

/**
 * Match record sent to the client. The Boolean fields stay null until set, and the list is shared
 * by reference.
 */
public class Partita {
	
	private Long id;
	
	private String player1;
	
	private String player2;
	
	private int numeroRound;
		
	/**
	 * Holds Long ids, matching the type of Round.id. numeroRound is a separate field and is not
	 * derived from this list's size.
	 */
	private LinkedList<Long> listaRound;
	
	private Boolean inCorso;

	//al client serve per stampare l'avversario in partite concluse
	private Utente avversario;
	
	//al client serve per stampare il vinceitore in partite concluse
	private String vincitore;
	
	//al client serve per mostrare la data in partite concluse
	private Date timestamp;
	
	//al client serve sapere se la partita Ã¨ finita per abbandono
	private Boolean abbandonata;
	
	//usato per le statistiche
	private boolean daNotifiacare=false; 
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPlayer1() {
		return player1;
	}

	public void setPlayer1(String player1) {
		this.player1 = player1;
	}

	public String getPlayer2() {
		return player2;
	}

	public void setPlayer2(String player2) {
		this.player2 = player2;
	}

	public int getNumeroRound() {
		return numeroRound;
	}

	public void setNumeroRound(int numeroRound) {
		this.numeroRound = numeroRound;
	}

	/**
	 * Returns the list itself, so changes made by the caller change this match.
	 */
	public LinkedList<Long> getListaRound() {
		return listaRound;
	}

	public void setListaRound(LinkedList<Long> listaRound) {
		this.listaRound = listaRound;
	}

	/**
	 * Returns the Boolean object, so a match whose inCorso was never set yields null, and unboxing
	 * that null in a condition throws.
	 */
	public Boolean isInCorso() {
		return inCorso;
	}

	public void setInCorso(Boolean inCorso) {
		this.inCorso = inCorso;
	}

	public Utente getAvversario() {
		return avversario;
	}

	public void setAvversario(Utente avversario) {
		this.avversario = avversario;
	}

	public String getVincitore() {
		return vincitore;
	}

	public void setVincitore(String vincitore) {
		this.vincitore = vincitore;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date date) {
		this.timestamp = date;
	}

	public Boolean getAbbandonata() {
		return abbandonata;
	}

	public void setAbbandonata(Boolean abbandonata) {
		this.abbandonata = abbandonata;
	}

	public boolean isDaNotifiacare() {
		return daNotifiacare;
	}

	public void setDaNotifiacare(boolean daNotifiacare) {
		this.daNotifiacare = daNotifiacare;
	}
	
	
	

	
	


}
