/*
 * Opens the app's SQLite database by name and version through one shared helper. onCreate runs the
 * table and index scripts of the agenda, config and history DAOs. onUpgrade drops what older
 * schemas need dropped, then runs onCreate again to rebuild.
 */
package com.gartaro.folhinha.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersistenceHelper extends SQLiteOpenHelper {

    public static final int VERSAO = 18;
    public static final String NOME_BANCO = "folhinhascj.db";
    private static PersistenceHelper instance;

    private PersistenceHelper(Context context){
        super(context, NOME_BANCO, null, VERSAO);
    }

    public static PersistenceHelper getInstance(Context context) {
        // Builds the helper on the application context, so the shared instance does not keep the
        // caller's context alive.
        if (instance==null) instance = new PersistenceHelper(context.getApplicationContext());

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AgendaDAO.SCRIPT_CRIACAO_TABELA);
        db.execSQL(AgendaDAO.SCRIPT_CRIACAO_INDEX);
        db.execSQL(AgendaDAO.SCRIPT_CRIACAO_REFERENCIA_INDEX);
        db.execSQL(ConfigDAO.SCRIPT_CRIACAO_TABELA);
        // The history scripts use IF NOT EXISTS, so running them again from onUpgrade leaves an
        // existing table in place.
        db.execSQL(HistoricoDAO.SCRIPT_CRIACAO_TABELA);
        db.execSQL(HistoricoDAO.SCRIPT_CRIACAO_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade from version 6 drops only the agenda table. From any other version up to 17,
        // the history table is dropped with its rows and the agenda field script runs; a failure
        // of either step is ignored.
        if (oldVersion == 6 ) {
            db.execSQL(AgendaDAO.SCRIPT_DELECAO_TABELA);
        }
        else if (oldVersion<=17){

            try {
                db.execSQL("DROP TABLE IF EXISTS " + HistoricoDAO.NOME_TABELA);
            }catch (Exception e){}

            try {
                db.execSQL(AgendaDAO.SCRIPT_NEW_FIELD_REFERENCIA);
            }catch (Exception e){}
        }

        // Recreates the tables and indexes removed above.
        onCreate(db);
    }
}
