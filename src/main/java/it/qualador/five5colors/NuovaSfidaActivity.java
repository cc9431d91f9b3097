package it.qualador.five5colors;

import java.util.LinkedList;

import android.support.v4.app.FragmentActivity;
import it.qualador.five5colors.mymodels.Utente;

public class NuovaSfidaActivity extends FragmentActivity {
	private LinkedList<Utente> listaFacebook;

	public LinkedList<Utente> getListaFacebook() {
		return listaFacebook;
	}

	public void setListaFacebook(LinkedList<Utente> listaFacebook) {
		this.listaFacebook = listaFacebook;
	}
}
