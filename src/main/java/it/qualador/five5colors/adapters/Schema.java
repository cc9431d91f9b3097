/*
 * Holds one puzzle level (numero, difficolta, mondo, score, stars, lock flag) and static helpers
 * over the SQLite table livelli. Rows are keyed by mio_id, built as "difficolta_mondo_numero",
 * which insert, update and delete all use. The other queries sum stars, points or unlock flags,
 * filtered by world, difficulty or number. Each helper that opens a cursor closes it;
 * getAllLivelli and getSchemi hand theirs to the caller.
 */
package it.qualador.five5colors.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;

public class Schema implements Serializable
{	
	private static final long		serialVersionUID	= 8174636680510714954L;
	
	/**
	 * Column names of the livelli table, shared by every query below.
	 */
	public static final String	ID = "_id", NOME = "nome", 
								NUMERO = "numero", MIO_ID = "mio_id", 
								DIFFICOLTA = "difficolta", MONDO = "mondo", 
								SPECIAL = "special", PUNTEGGIO = "punteggio", 
								STELLE = "stelle", SBLOCCATO = "sbloccato";
	
	private String				numero;
	
	private int					punteggio;
	
	private int					stelle;
	
	private boolean				isBloccato;
	
	private int					difficolta;
	
	private int					mondo;
	
	/**
	 * Score and stars start at 0 for a level not yet played.
	 */
	public Schema(String numero, int difficolta, int mondo, boolean bloccato) {
		this.numero = numero;
		this.mondo = mondo;
		this.difficolta = difficolta;
		this.isBloccato = bloccato;
		this.punteggio = 0;
		this.stelle = 0;
	}
	public Schema(String numero, int difficolta, boolean bloccato, int punteggio, int stelle, int mondo) {
		this.difficolta = difficolta;
		this.mondo = mondo;
		this.numero = numero;
		this.isBloccato = bloccato;
		this.punteggio = punteggio;
		this.stelle = stelle;
	}
	
	public String getNumero() {
		return numero;
	}
	
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
		
	public int getPunteggio() {
		return punteggio;
	}
	

	public void setPunteggio(int punteggio) {
		this.punteggio = punteggio;
	}
	
	
	public int getStelle() {
		return stelle;
	}
	

	public void setStelle(int stelle) {
		this.stelle = stelle;
	}
	

	public boolean isBloccato() {
		return isBloccato;
	}
	

	public void setBloccato(boolean isBloccato) {
		this.isBloccato = isBloccato;
	}
	public static long insertLivello(SQLiteDatabase db, int difficolta, int mondo, int numero, String nome, String special, int punteggio, int stelle)
		{	// CREO L'OGGETTO DA INSERIRE A DB
			ContentValues v = new ContentValues();
			v.put(Schema.NOME, nome);
			v.put(Schema.DIFFICOLTA, difficolta);
			// Example: difficolta 1, mondo 2, numero 5 gives "1_2_5", which updateLivello and
			// deleteLivello later match. New rows always start with sbloccato 0.
			v.put(Schema.MIO_ID, ""+difficolta+"_"+mondo+"_"+numero );
			v.put(Schema.MONDO, mondo);
			v.put(Schema.NUMERO, numero);
			v.put(Schema.SPECIAL, special);
			v.put(Schema.PUNTEGGIO, punteggio);
			v.put(Schema.STELLE,  stelle);
			v.put(Schema.SBLOCCATO,  0);
			return db.insert("livelli", null, v);
		}
		
		public static boolean updateLivello(SQLiteDatabase db, int difficolta, int mondo, int numero, long punti, int err)
		{
			
			// Stars from errors: err 0 gives 3, err 2 gives 1, err 3 gives 0 (stays locked), err 4
			// gives -1 (unlocked by the -1 case), err 5 gives -2 (locked).
			int stelle = 3 - err;
		     
		     int sbloccato = 0;
		     if(stelle > 0 || stelle == -1){
		    	 sbloccato = 1;
		     }
		     
		     // Score, stars and unlock flag are written in one statement. The method returns true
		     // even when no row matches.
		     String rawQuery = "UPDATE livelli SET "+PUNTEGGIO+" = "+punti+", "+STELLE+" = "+stelle+", "+SBLOCCATO+" = "+sbloccato+" WHERE "+MIO_ID+" = '"+difficolta+"_"+mondo+"_"+numero+"'";
		     Log.e("RawQuery", rawQuery);
		     db.execSQL(rawQuery);
		     return true;
		     
		}
		public static boolean deleteLivello(SQLiteDatabase db, int difficolta, int mondo, int numero) {
			String rawQuery = "DELETE FROM livelli WHERE "+MIO_ID+" = '"+difficolta+"_"+mondo+"_"+numero+"'";
		    db.execSQL(rawQuery);
		    return true;
		}

		public static Cursor getAllLivelli(SQLiteDatabase db){
			String[] COLONNE = new String[]{
		    	Schema.ID, Schema.NUMERO, 
		    	Schema.MONDO, Schema.NOME, 
		    	Schema.SPECIAL, Schema.PUNTEGGIO, 
		    	Schema.STELLE };
			// No selection, so every row is returned; the caller must close the cursor.
			return db.query("livelli", COLONNE, null, null, null, null, null);
		}
		
		public static Cursor getSchemi(SQLiteDatabase db, int mondo, int difficolta){
			String query = "SELECT * FROM livelli WHERE "+MONDO+" = "+mondo+" AND "+DIFFICOLTA+" = "+difficolta;
			// Returns all columns of the levels in one world and difficulty; the caller owns the
			// cursor.
			return db.rawQuery(query, null);
		}
		
public static int getStelle(SQLiteDatabase db, int mondo, int difficolta){
			
			String query = "SELECT SUM("+STELLE+") FROM livelli WHERE "+MONDO+" = "+mondo+" AND "+DIFFICOLTA+" = "+difficolta;
			Cursor cur = db.rawQuery(query, null);
			int res = 0;
			// An aggregate query yields a single row; the cursor is closed before returning.
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res;
		}
/**
 * Same sum, narrowed to the level whose numero equals schema.
 */
public static int getStelleSchema(SQLiteDatabase db, int mondo, int difficolta, int schema){
	
		// SELECT SUM(stelle) FROM livelli WHERE mondo = 0 AND difficolta = 1 AND numero = 1
		String query = "SELECT SUM("+STELLE+") FROM livelli WHERE "+MONDO+" = "+mondo+" AND "+DIFFICOLTA+" = "+difficolta+" AND "+NUMERO+" = "+schema;
		Cursor cur = db.rawQuery(query, null);
		int res = 0;
		if(cur.moveToFirst()){
			res = cur.getInt(0);
		}
		cur.close();
		return res;
}
		public static int getStelle(SQLiteDatabase db, int difficolta){
			
			String query = "SELECT SUM("+STELLE+") FROM livelli WHERE "+DIFFICOLTA+" = "+difficolta;
			Cursor cur = db.rawQuery(query, null);
			int res = 0;
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res;
		}
		public static int getStelle(SQLiteDatabase db){
			
			String query = "SELECT SUM("+STELLE+") FROM livelli";
			Cursor cur = db.rawQuery(query, null);
			int res = 0;
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res;
		}
		
public static int getPunti(SQLiteDatabase db, int difficolta){
			
			// The summed score is read as an int.
			String query = "SELECT SUM("+PUNTEGGIO+") FROM livelli WHERE "+DIFFICOLTA+" = "+difficolta;
			Cursor cur = db.rawQuery(query, null);
			int res = 0;
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res;
		}
			
		public static int getPuntiTotali(SQLiteDatabase db){
			
			String query = "SELECT SUM("+PUNTEGGIO+") FROM livelli";
			Cursor cur = db.rawQuery(query, null);
			int res = 0;
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res;
		}
		
		public static boolean getMondoSbloccato(SQLiteDatabase db, int mondo, int difficolta){
			
			// Only rows with sbloccato = 1 are summed, so the sum counts unlocked levels. The
			// world counts as unlocked only at exactly 15; 14 or 16 gives false.
			String query = "SELECT SUM("+SBLOCCATO+") FROM livelli WHERE "+MONDO+" = "+mondo+" AND "+DIFFICOLTA+" = "+difficolta+" AND "+SBLOCCATO+" = 1";
			Cursor cur = db.rawQuery(query, null);
			
			int res = 0;
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			Log.e("SBLOCCATO "+mondo, ""+res);
			return res == 15;
		}
		
		public static boolean getLivelloSbloccato(SQLiteDatabase db, int difficolta){
			
			// Same count across every world of one difficulty, true only at exactly 90.
			String query = "SELECT SUM("+SBLOCCATO+") FROM livelli WHERE "+DIFFICOLTA+" = "+difficolta+" AND "+SBLOCCATO+" = 1";
			int res = 0;
			Cursor cur = db.rawQuery(query, null);
			if(cur.moveToFirst()){
				res = cur.getInt(0);
			}
			cur.close();
			return res == 90;
		}
}
