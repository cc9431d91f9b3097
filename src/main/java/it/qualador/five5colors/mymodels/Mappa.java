/*
 * Plain data holder for one map: an id, the map's text, its number, how many solutions it has and
 * its solution string. It has getters and setters only, with no checks, so a null id or map text
 * is kept exactly as given.
 */
package it.qualador.five5colors.mymodels;

public class Mappa {

	private Long id;
	
	private String mappa;
	
	private int numeroMappa;
		
	private int numeroSoluzioni;

	//lista di mappe migliori concatenate. Spezzate via ";"
	private String soluzione;
	
	public String getMappa() {
		return mappa;
	}

	public void setMappa(String mappa) {
		this.mappa = mappa;
	}

	public int getNumeroSoluzioni() {
		return numeroSoluzioni;
	}

	public void setNumeroSoluzioni(int numeroSoluzioni) {
		this.numeroSoluzioni = numeroSoluzioni;
	}

	public String getSoluzione() {
		return soluzione;
	}

	public void setSoluzione(String soluzione) {
		this.soluzione = soluzione;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getNumeroMappa() {
		return numeroMappa;
	}

	public void setNumeroMappa(int numeroMappa) {
		this.numeroMappa = numeroMappa;
	}
	
	
	
}
