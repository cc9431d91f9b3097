/*
 * Plain data holder for a request sent from one player, idPlayerSRC, to another, idPlayerDST, with
 * its time and the opponent as a full Utente.
 */
package it.qualador.five5colors.mymodels;

import java.util.Date;

public class Richiesta {

    private Long id;
    
    private String idPlayerSRC;
    
    private String idPlayerDST;
    
    private Date timestamp;
    
    private Utente avversario;// viene messo fuori come riferimento all'utente con cui si gioca
    
	/**
	 * The id is stored as a Long but read and written as a long, so getId unboxes it: call setId
	 * first, or the read throws NullPointerException.
	 */
	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getIdPlayerSRC() {
		return idPlayerSRC;
	}


	public void setIdPlayerSRC(String idPlayerSRC) {
		this.idPlayerSRC = idPlayerSRC;
	}


	public String getIdPlayerDST() {
		return idPlayerDST;
	}


	public void setIdPlayerDST(String idPlayerDST) {
		this.idPlayerDST = idPlayerDST;
	}


	public Date getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}


	public Utente getAvversario() {
		return avversario;
	}


	public void setAvversario(Utente avversario) {
		this.avversario = avversario;
	}

}
