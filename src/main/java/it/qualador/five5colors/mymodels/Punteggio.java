/*
 * Plain data holder for one player's score in one round: player id, round id, points, time, the
 * move count of the solution, and a string id whose format the comment below gives. Setters store
 * their values unchecked.
 */
package it.qualador.five5colors.mymodels;

public class Punteggio {
	
	//idplayer-idround-numeromosse
	private String id;
	
	private String idPlayer;
	
	/**
	 * Integer rather than int, so an unset time reads as null, while punteggio and
	 * numeroMosseSoluzione default to 0.
	 */
	private Integer tempo;
	
	private int punteggio;
	
	private int numeroMosseSoluzione;
	
	private Long idRound;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdPlayer() {
		return idPlayer;
	}

	public void setIdPlayer(String idPlayer) {
		this.idPlayer = idPlayer;
	}

	public int getPunteggio() {
		return punteggio;
	}

	public void setPunteggio(int punteggio) {
		this.punteggio = punteggio;
	}

	public Long getIdRound() {
		return idRound;
	}

	public void setIdRound(Long idRound) {
		this.idRound = idRound;
	}

	public int getNumeroMosseSoluzione() {
		return numeroMosseSoluzione;
	}

	public void setNumeroMosseSoluzione(int numeroMosseSoluzione) {
		this.numeroMosseSoluzione = numeroMosseSoluzione;
	}

	public Integer getTempo() {
		return tempo;
	}

	public void setTempo(Integer tempo) {
		this.tempo = tempo;
	}

}
