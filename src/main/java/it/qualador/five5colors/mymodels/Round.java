/*
 * Plain data holder for a round: its id, the id of its map and a difficulty level. getId unboxes
 * the Long id, so setId must be called first.
 */
package it.qualador.five5colors.mymodels;

public class Round {
	
	private Long id;
	
	private long idMappa;
	
	private int livelloDiDifficolta;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLivelloDiDifficolta() {
		return livelloDiDifficolta;
	}

	public void setLivelloDiDifficolta(int livelloDiDifficolta) {
		this.livelloDiDifficolta = livelloDiDifficolta;
	}

	public long getIdMappa() {
		return idMappa;
	}

	public void setIdMappa(long idMappa) {
		this.idMappa = idMappa;
	}



}
