package it.qualador.five5colors.mymodels;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * User profile. It mixes fields stored on the server with client-only view state (pressed, icon,
 * isAmico) that is not derived from the other fields.
 */
public class Utente {
	
	//deriva dall'email o dal fbid
	private String nick;
	
	//non utilizzato
	private String password;
	
	//stringa con l'id derivato dall'android di riferimento
	private String deviceID;
	
	private String device;
	
	//derivato dall'email
	private String email;
	
	//derivato dal facebook
	private String nome;
	
	//presente facebook db = connessione con facebook per
	//gestire ad esempio l'aggiunta di amici
	private String facebookId;
	
	//indica il ranking relativo al sistema di punteggi
	//interno che è usato per il calcolo del livello di
	//difficoltà di un nuovo round
	private int rank;
	
	/**
	 * The getter returns this list itself, so callers editing it change the user's friends.
	 */
	private LinkedList<String> amici;
	
	//3 avatar possibili
	private int avatar = 1;
	
	//se un player appena installato la app
	//ha gia amici e partite giocate
	//viene considerato utente di questa applicazione
	//a prescindere dal collegamento con facebook
	private boolean isAppUser;
	
	//indica che questo è un amico.
	//Si imposta a true quando la lista di amici
	//di tipo Utente viene popolata
	private boolean isAmico;
	
	/**
	 * UI selection state only. It starts false and nothing here resets it.
	 */
	private boolean pressed=false;
	

	
	//non salvato su server
	//conterrà l'immagine dell'avatar
	private transient Bitmap icon;
	
	/*
	 * per la dialog che visualizza i dettagli dell'utente
	 * quando questo non ecce stato ancora caricato
	 */
	private boolean nonAncoraCaricato=true;
	
	//null se device Id. Non null in tutti gli altri casi
	//lo uso per capire quando debba chiamare SocialLeagueMatches
	private String normalNick;
	
	//nazionalita
	private String nazionalita;
	
	//sesso
	private String sesso;
	
	
	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public LinkedList<String> getAmici() {
		return amici;
	}

	public void setAmici(LinkedList<String> amici) {
		this.amici = amici;
	}

	public int getAvatar() {
		return avatar;
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public boolean isAppUser() {
		return isAppUser;
	}

	public void setAppUser(boolean isAppUser) {
		this.isAppUser = isAppUser;
	}

	public boolean isAmico() {
		return isAmico;
	}

	public void setAmico(boolean isAmico) {
		this.isAmico = isAmico;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public boolean isPressed() {
		return pressed;
	}

	public String getNormalNick() {
		return normalNick;
	}

	public void setNormalNick(String normalNick) {
		this.normalNick = normalNick;
	}

	public String getNazionalita() {
		return nazionalita;
	}

	public void setNazionalita(String nazionalita) {
		this.nazionalita = nazionalita;
	}

	public String getSesso() {
		return sesso;
	}

	public void setSesso(String sesso) {
		this.sesso = sesso;
	}
	
	
	}
