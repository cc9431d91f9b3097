package it.qualador.five5colors.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.qualador.five5colors.adapters.Schema;

/**
 * The levels database (table livelli, see Schema). Its file is what the cloud save copies.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "five5colors.db";
	public static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mio_id is unique: the levels of a world are inserted each time it opens
		db.execSQL("CREATE TABLE livelli (" + Schema.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Schema.NOME + " TEXT, "
				+ Schema.NUMERO + " INTEGER, " + Schema.MIO_ID + " TEXT UNIQUE, " + Schema.DIFFICOLTA + " INTEGER, "
				+ Schema.MONDO + " INTEGER, " + Schema.SPECIAL + " TEXT, " + Schema.PUNTEGGIO + " INTEGER DEFAULT 0, "
				+ Schema.STELLE + " INTEGER DEFAULT 0, " + Schema.SBLOCCATO + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
