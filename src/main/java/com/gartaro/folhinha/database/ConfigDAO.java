/*
 * Keeps the install date in the CONFIGURA table, through a singleton that shares
 * PersistenceHelper's writable database. DiasInstall reads all rows and uses the first one to
 * count the whole days since install. When the table is empty, it inserts the current time instead
 * and returns 0. fecharConexao closes the shared handle, and the next getInstance opens a new one.
 */
package com.gartaro.folhinha.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Configuração do banco de dados (A tabela CONFIGURA)
 **/
public class ConfigDAO {

    public static final String NOME_TABELA = "CONFIGURA";

    public static final String COLUNA_ID     = "ID_CONFIG";
    public static final String COLUNA_DTINSTALL = "DT_INSTALL";


    /**
     * Script: Cria a tabela de Configuração
     */
    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + "(" +
                    COLUNA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COLUNA_DTINSTALL + " TIMESTAMP)";

    /**
     * Script: Deleta a tabela de Configuração
     */
    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    // Inicializa o database
    private SQLiteDatabase dataBase = null;

    //Instância como Singleton
    private static ConfigDAO instance;


    /**
     * Every statement in this class goes through this writable handle.
     */
    private ConfigDAO(Context context) {
        dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Created once, and again once its database was closed; otherwise the context passed on later
     * calls is ignored.
     */
    public static ConfigDAO getInstance(Context context) {
        if (instance == null || !instance.dataBase.isOpen()) {
            instance = new ConfigDAO(context);
        }
        return instance;
    }

    /**
     * Writes only DT_INSTALL for the row with this id. An id with no row changes nothing.
     */
    public void salvar(Config config) {
        String[] whereArgs = {String.valueOf(config.getIdConfig())};
        ContentValues contentValuesConfig = gerarContentValuesConfig(config);
        dataBase.update(NOME_TABELA, contentValuesConfig, COLUNA_ID + " =  ?", whereArgs);
    }

    public void inserir(Config config) {
        ContentValues contentValuesTarefa = gerarContentValuesConfig(config);
        // The values hold no id, so AUTOINCREMENT picks one and any id already in the Config is
        // replaced. insert returns -1 on failure, and the Config then gets -1.
        config.setIdConfig((int) dataBase.insert(NOME_TABELA, null, contentValuesTarefa));
    }

    private String getDateTime(Date dtConfig) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(dtConfig);
    }

    private String getDate(Date dtConfig) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(dtConfig);
    }

    /**
     * There is no ORDER BY, so "first" in DiasInstall means the first row SQLite returns.
     */
    public List<Config> recuperarTodos() {
        String sqlSelect = "SELECT * FROM " + NOME_TABELA;
        Cursor cursor = dataBase.rawQuery(sqlSelect, null);

        return construirConfigPorCursor(cursor);
    }

    public void deletar(Config config) {
        String[] whereArgs = {String.valueOf(config.getIdConfig())};

        dataBase.delete(NOME_TABELA, COLUNA_ID + " =  ?", whereArgs);
    }

    public void deletar(int idConfig) {
        String[] whereArgs = {String.valueOf(idConfig)};

        dataBase.delete(NOME_TABELA, COLUNA_ID + " =  ?", whereArgs);
    }

    /**
     * Long division truncates toward zero, so only whole days count: a 47-hour gap gives 1, and an
     * end 30 hours before the start gives -1. 24*60*60*1000 = 86,400,000 fits in an int, so the
     * divisor does not overflow.
     */
    public long ContaDias(Date dtStart, Date dtEnd){
        long diff = dtEnd.getTime()-dtStart.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffMin  = diff / (60 * 1000) % 60;
        long diffS   = diff / 1000 % 60;
        return diffDays;
    }

    /**
     * On the first call the table is empty, so a row with the current time is inserted and 0 is
     * returned. Later calls count days from that stored time. A stored date that fails to parse
     * leaves getDtInstall() null, and ContaDias then throws NullPointerException.
     */
    public long DiasInstall(){
        List<Config> listaConfig = this.recuperarTodos();
        if (listaConfig==null || listaConfig.size()==0)  {
            this.inserir(new Config(1, new Date()));
            return 0;
        }else{

            return ContaDias(listaConfig.get(0).getDtInstall(), new Date());
        }
    }


    /**
     * Runs the same update as salvar.
     */
    public void editar(Config config) {
        ContentValues contentValues = gerarContentValuesConfig(config);
        String[] whereArgs = {String.valueOf(config.getIdConfig())};
        dataBase.update(NOME_TABELA, contentValues, COLUNA_ID + " = ?", whereArgs);
    }

    public void fecharConexao() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
    }

    /**
     * Builds one Config per row, reading the columns by name. The finally block closes the cursor
     * even if a row fails. A null cursor gives an empty list.
     */
    private List<Config> construirConfigPorCursor(Cursor cursor) {
        List<Config> config = new ArrayList<>();
        if (cursor == null) return config;

        try {
            // 3 - Iterar sobre os itens do cursor

            if (cursor.moveToFirst()) {
                do {
                    // 3.1 - Recuperar os dados do cursor
                    int idIndex = cursor.getColumnIndex(COLUNA_ID);
                    int idconfig = cursor.getInt(cursor.getColumnIndex(COLUNA_ID));

                    int dtIndex = cursor.getColumnIndex(COLUNA_DTINSTALL);
                    String dtInstall = cursor.getString(dtIndex);

                    // 3.2 - Encapsular os dados da configuração em um objeto
                    Config objectConfig = new Config(idconfig, dtInstall);

                    // 3.3 - Adicionar configuração na lista
                    config.add(objectConfig);

                } while (cursor.moveToNext());
            }
        } finally {
            // 4 - Fechar o cursor
            cursor.close();
        }

        // 5 - Retornar a lista de Configurações
        return config;
    }

    /**
     * Only the date column is set, so inserts get an AUTOINCREMENT id and updates keep the
     * existing one.
     */
    private ContentValues gerarContentValuesConfig(Config config) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_DTINSTALL, config.getDateTime());

        return values;
    }
}
