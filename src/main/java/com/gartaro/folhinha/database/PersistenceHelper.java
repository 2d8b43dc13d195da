package com.gartaro.folhinha.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The only helper for folhinhascj.db. Raising VERSAO makes existing installs run onUpgrade.
 */
public class PersistenceHelper extends SQLiteOpenHelper {

    public static final int VERSAO = 18;
    public static final String NOME_BANCO = "folhinhascj.db";
    private static PersistenceHelper instance;

    private PersistenceHelper(Context context){
        super(context, NOME_BANCO, null, VERSAO);
    }

    public static PersistenceHelper getInstance(Context context) {
        if (instance==null) instance = new PersistenceHelper(context.getApplicationContext());

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS, so onUpgrade can rerun onCreate over the tables it
        // kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS AGENDA(ID_AGENDA INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,DT_AGENDA TIMESTAMP,DS_AGENDA TEXT,ST_AGENDA INTEGER,ST_REPETE INTEGER,ID_ICON INTEGER,ID_REFERENCIA INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS AGENDA_DT_AGENDA_IDX ON AGENDA(DT_AGENDA)");
        db.execSQL("CREATE INDEX IF NOT EXISTS AGENDA_ID_REFERENCIA_IDX ON AGENDA(ID_REFERENCIA)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CONFIGURA(ID_CONFIG INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,DT_INSTALL TIMESTAMP)");
        db.execSQL(HistoricoDAO.SCRIPT_CRIACAO_TABELA);
        db.execSQL(HistoricoDAO.SCRIPT_CRIACAO_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Coming from version 6, only AGENDA is dropped and rebuilt. HISTORICO is kept.
        if (oldVersion == 6 ) {
            db.execSQL("DROP TABLE IF EXISTS AGENDA");
        }
        else if (oldVersion<=17){

            // Errors are ignored so that a missing table or an existing column cannot stop the
            // upgrade before onCreate runs.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + HistoricoDAO.NOME_TABELA);
            }catch (Exception e){}

            try {
                db.execSQL("ALTER TABLE AGENDA ADD ID_REFERENCIA INTEGER DEFAULT 0");
            }catch (Exception e){}
        }

        onCreate(db);
    }
}
