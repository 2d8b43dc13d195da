/*
 * Reads and writes the AGENDA table through one SQLiteDatabase handle taken from PersistenceHelper
 * and shared by a singleton. Rows become Agenda objects in construirAgendaPorCursor, and Agenda
 * objects become column values in the gerar* builders. The day queries match a row on its own
 * calendar date, or on its weekday (ST_REPETE 1), day of month (2), or day and month (3). inserir
 * and deletar(int) send ACTION_APPWIDGET_UPDATE through the context kept by getInstance.
 * fecharConexao closes the shared handle, and the next getInstance opens a new one.
 */
package com.gartaro.folhinha.database;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Agenda do banco de dados (A tabela Agenda)
 **/
public class AgendaDAO {

    public static final String NOME_TABELA = "AGENDA";

    public static final String COLUNA_ID     = "ID_AGENDA";
    public static final String COLUNA_DTAGENDA = "DT_AGENDA";
    public static final String COLUNA_DSAGENDA = "DS_AGENDA";
    public static final String COLUNA_IDICON   = "ID_ICON";
    public static final String COLUNA_STREPETE = "ST_REPETE";
    public static final String COLUNA_STAGENDA  = "ST_AGENDA";
    public static final String COLUNA_REFERENCIA  = "ID_REFERENCIA";


    /**
     * The index column is the date column, so SCRIPT_CRIACAO_INDEX creates AGENDA_DT_AGENDA_IDX on
     * DT_AGENDA.
     */
    public static final String COLUNA_INDEX  = "DT_AGENDA";

    /**
     * Script: Cria a tabela de Agenda
     */
    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + "(" +
                    COLUNA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COLUNA_DTAGENDA + " TIMESTAMP," +
                    COLUNA_DSAGENDA + " TEXT," +
                    COLUNA_STAGENDA + " INTEGER," +
                    COLUNA_STREPETE + " INTEGER," +
                    COLUNA_IDICON + " INTEGER," +
                    COLUNA_REFERENCIA + " INTEGER DEFAULT 0" +
                    ")";

    public static final String SCRIPT_CRIACAO_INDEX =
            "CREATE INDEX IF NOT EXISTS " + NOME_TABELA + "_" + COLUNA_INDEX + "_IDX"+
                    " ON " + NOME_TABELA +
                    "(" + COLUNA_INDEX + ")";

    public static final String SCRIPT_CRIACAO_REFERENCIA_INDEX =
            "CREATE INDEX IF NOT EXISTS " + NOME_TABELA + "_" + COLUNA_REFERENCIA + "_IDX"+
                    " ON " + NOME_TABELA +
                    "(" + COLUNA_REFERENCIA + ")";

    /**
     * Adds ID_REFERENCIA with the same DEFAULT 0 as the create script, so existing rows read 0.
     * SQLite rejects ADD for a column that already exists, so this only runs on a table created
     * without it.
     */
    public static final String SCRIPT_NEW_FIELD_REFERENCIA = "ALTER TABLE "+NOME_TABELA +
            " ADD "+COLUNA_REFERENCIA + " INTEGER DEFAULT 0";

    /**
     * Script: Deleta a tabela de Agenda
     */
    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    // Inicializa o database
    private SQLiteDatabase dataBase = null;

    //Instância como Singleton
    private static AgendaDAO instance;

    //Contexto para atualizar o Widget
    private static Context contextInstance;

    /**
     * Takes the writable handle, which every query and update in this class uses.
     */
    private AgendaDAO(Context context) {
        dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The DAO is built with the first context, and again once its database was closed.
     * contextInstance, the application context of the latest call, is the one used for widget
     * broadcasts, so getInstance must have run before inserir or deletar(int).
     */
    public static AgendaDAO getInstance(Context context) {
        if (instance == null || !instance.dataBase.isOpen()) {
            instance = new AgendaDAO(context);
        }
        contextInstance = context.getApplicationContext();
        return instance;
    }

    /**
     * Updates all columns except the id for the row with this id. An id with no row, such as the 0
     * of an unsaved Agenda, changes nothing and raises no error. No widget broadcast is sent.
     */
    public void salvar(Agenda agenda) {
        String[] whereArgs = {String.valueOf(agenda.getIdAgenda())};
        ContentValues contentValuesAgenda = gerarContentValuesAgenda(agenda);
        dataBase.update(NOME_TABELA, contentValuesAgenda, COLUNA_ID + " =  ?", whereArgs);
    }

    /**
     * Both values are ints, so concatenating them into the SQL gives plain numeric literals.
     * Unlike inserir, this sends no widget broadcast.
     */
    public void setStatus(int idAgenda, int stEvento) {
        String s = "update "+NOME_TABELA+" SET "+COLUNA_STAGENDA+"="+Integer.toString(stEvento)+" WHERE "+COLUNA_ID+"="+Integer.toString(idAgenda);
        dataBase.execSQL(s);
    }

    public void inserir(Agenda agenda) {
        ContentValues contentValuesTarefa = gerarContentInsertValuesAgenda(agenda);
        // insert returns the new AUTOINCREMENT id, or -1 on failure, so the Agenda gets -1 when
        // the insert fails. The broadcast then asks the app widgets to redraw with the new row.
        agenda.setIdAgenda((int) dataBase.insert(NOME_TABELA, null, contentValuesTarefa));
        Intent bcc = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        contextInstance.sendBroadcast(bcc);
    }

    private String getDateTime(Date dtAgenda) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(dtAgenda);
    }

    private String getDate(Date dtAgenda) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(dtAgenda);
    }

    /**
     * Compares the stored "yyyy-MM-dd HH:mm:ss" text with a bare "yyyy-MM-dd" as strings. A row at
     * any hour of the start day still passes, because the shorter prefix sorts first. There is no
     * status filter and no ORDER BY, and repeating reminders dated before the start are left out.
     */
    public List<Agenda> recuperarTodos( Date dtInicial) {
        String where =" WHERE "+COLUNA_DTAGENDA+ ">='"+getDate(dtInicial)+"'";
        String sqlSelect = "SELECT * FROM " + NOME_TABELA + where;
        Cursor cursor = dataBase.rawQuery(sqlSelect, null);

        return construirAgendaPorCursor(cursor);
    }

    /**
     * AND binds tighter than OR, so the status < 2 test applies only to the exact-date match, and
     * the repeat branches match whatever the status. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, and subtracting 1 gives SQLite's %w range of 0 to 6: a Wednesday gives 4-1 = '3'.
     * Day and month are zero-padded to match %d and %m, and MONTH is 0-based, so March gives 2+1 =
     * '03'.
     */
    public List<Agenda> recuperarDia( Date dtRef) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dtRef);
        String where = "WHERE ("+
                        COLUNA_STAGENDA + "<2"+
                        " AND (date("+COLUNA_DTAGENDA + ")='"+getDate(dtRef)+"')"+
                        " OR ( " + COLUNA_STREPETE + "=1 AND  strftime('%w', " + COLUNA_DTAGENDA + ")="
                                 + "'" + String.format("%01d",calendar.get(Calendar.DAY_OF_WEEK)-1) +"')"+
                        " OR ( " + COLUNA_STREPETE + "=2 AND  strftime('%d', " + COLUNA_DTAGENDA + ")="
                                 + "'" + String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH)) +"')"+
                        " OR ( " + COLUNA_STREPETE + "=3 AND strftime('%d', " + COLUNA_DTAGENDA + ")="
                                 + "'" +String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+"'"+
                                 " AND strftime('%m', " + COLUNA_DTAGENDA + ")="
                                 + "'" +String.format("%02d",calendar.get(Calendar.MONTH)+1)+"'"+") )";

        // Sorts by the stored text, which is chronological for this format. Repeating reminders
        // sort by their original date, not by the requested day.
        String sqlSelect = "SELECT * FROM " + NOME_TABELA + " " + where + " ORDER BY "+COLUNA_DTAGENDA;

        Cursor cursor = dataBase.rawQuery(sqlSelect, null);
        return construirAgendaPorCursor(cursor);
    }

   /**
    * The first branch takes rows with status < 2 whose month number equals dtRef's month, in any
    * year. Every weekly (1) and monthly (2) row is returned whatever its date. A yearly (3) row is
    * returned only when both its day and month equal dtRef's day and month.
    */
   public List<Agenda> recuperarMes( Date dtRef) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dtRef);

        String where = "WHERE "+
                "("+
                    COLUNA_STAGENDA + "<2"+
                " AND strftime('%m', " + COLUNA_DTAGENDA + ")="
                + "'" +String.format("%02d",calendar.get(Calendar.MONTH)+1)+"'"+")"+
                " OR "+
                "(( " + COLUNA_STREPETE + "=1)"+
                " OR ( " + COLUNA_STREPETE + "=2)"+
                " OR ( " + COLUNA_STREPETE + "=3 AND strftime('%d', " + COLUNA_DTAGENDA + ")="
                + "'" +String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+"'"+" AND strftime('%m', " + COLUNA_DTAGENDA + ")="
                + "'" +String.format("%02d",calendar.get(Calendar.MONTH)+1)+"'"+") )";
        String sqlSelect = "SELECT * FROM " + NOME_TABELA + " " + where + " ORDER BY "+COLUNA_DTAGENDA;
        Cursor cursor = dataBase.rawQuery(sqlSelect, null);
        return construirAgendaPorCursor(cursor);
    }

    /**
     * Uses the same filter as recuperarDia, but with the caller's Calendar. With LIMIT 1, the list
     * holds the earliest stored match or is empty.
     */
    public List<Agenda> recuperarFirst( Calendar calendar) {
        String where =
                "WHERE ("+
                        COLUNA_STAGENDA + "<2"+
                        " AND (date("+COLUNA_DTAGENDA + ")='"+getDate(calendar.getTime())+"')"+
                        " OR ( " + COLUNA_STREPETE + "=1 AND  strftime('%w', " + COLUNA_DTAGENDA + ")="
                        + "'" + String.format("%01d",calendar.get(Calendar.DAY_OF_WEEK)-1) +"')"+
                        " OR ( " + COLUNA_STREPETE + "=2 AND  strftime('%d', " + COLUNA_DTAGENDA + ")="
                        + "'" + String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH)) +"')"+
                        " OR ( " + COLUNA_STREPETE + "=3 AND strftime('%d', " + COLUNA_DTAGENDA + ")="
                        + "'" +String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+"'"+
                        " AND strftime('%m', " + COLUNA_DTAGENDA + ")="
                        + "'" +String.format("%02d",calendar.get(Calendar.MONTH)+1)+"'"+") )";

        String sqlSelect = "SELECT * FROM " + NOME_TABELA + " " + where + " ORDER BY "+COLUNA_DTAGENDA + " LIMIT 1";

        Cursor cursor = dataBase.rawQuery(sqlSelect, null);

        return construirAgendaPorCursor(cursor);
    }
    /**
     * Moves rows dated exactly on dtRef from status 0 to 1. Rows in any other status, and
     * repeating rows stored under other dates, are left as they are.
     */
    public void leuDia( Date dtRef) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dtRef);

        String where = "WHERE "+
                "date("+COLUNA_DTAGENDA + ")='"+getDate(dtRef)+"' "+
                "AND "+
                COLUNA_STAGENDA+"=0 ";

        String sqlUpdate = "UPDATE " + NOME_TABELA +" SET "+COLUNA_STAGENDA+"=1 " + where;

        dataBase.execSQL(sqlUpdate);
    }

    /**
     * Returns null when no row has this id. Otherwise it returns the single row, since ID_AGENDA
     * is the primary key.
     */
    public Agenda recuperar(int idTarefa) {
        String sqlSelect = "SELECT * FROM " + NOME_TABELA + " WHERE " + COLUNA_ID + " = " + idTarefa;
        Cursor cursor = dataBase.rawQuery(sqlSelect, null);
        List<Agenda> listaAgenda = construirAgendaPorCursor(cursor);
        return listaAgenda.isEmpty() ? null : listaAgenda.get(0);
    }

    /**
     * Deletes by id without the widget broadcast that deletar(int) sends.
     */
    public void deletar(Agenda agenda) {
        String[] whereArgs = {String.valueOf(agenda.getIdAgenda())};

        dataBase.delete(NOME_TABELA, COLUNA_ID + " =  ?", whereArgs);
    }

    /**
     * Deletes by id and then broadcasts, so widgets drop the removed reminder. getInstance must
     * have set contextInstance first.
     */
    public void deletar(int idAgenda) {
        String[] whereArgs = {String.valueOf(idAgenda)};

        dataBase.delete(NOME_TABELA, COLUNA_ID + " =  ?", whereArgs);

        // Update Widget
        Intent bcc = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        contextInstance.sendBroadcast(bcc);
    }

    /**
     * Runs the same update as salvar.
     */
    public void editar(Agenda agenda) {
        ContentValues contentValues = gerarContentValuesAgenda(agenda);
        String[] whereArgs = {String.valueOf(agenda.getIdAgenda())};
        dataBase.update(NOME_TABELA, contentValues, COLUNA_ID + " = ?", whereArgs);
    }

    /**
     * Closes the handle shared through the singleton. The next getInstance opens it again.
     */
    public void fecharConexao() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
    }

    /**
     * Builds one Agenda per row, reading each column by name from a SELECT * result. The finally
     * block closes the cursor even if building a row throws. A null cursor gives an empty list.
     * The date comes back as text, and a value that does not match "yyyy-MM-dd HH:mm:ss" becomes a
     * null date in the Agenda constructor.
     */
    private List<Agenda> construirAgendaPorCursor(Cursor cursor) {
        List<Agenda> agendas = new ArrayList<>();
        if (cursor == null) return agendas;

        try {
            // 3 - Iterar sobre os itens do cursor

            if (cursor.moveToFirst()) {
                do {
                    // 3.1 - Recuperar os dados do cursor
                    int idIndex = cursor.getColumnIndex(COLUNA_ID);
                    int idAgenda = cursor.getInt(cursor.getColumnIndex(COLUNA_ID));

                    int dtIndex = cursor.getColumnIndex(COLUNA_DTAGENDA);
                    String dtAgenda = cursor.getString(dtIndex);

                    int dsAgendaIndex = cursor.getColumnIndex(COLUNA_DSAGENDA);
                    String dsAgenda = cursor.getString(dsAgendaIndex);

                    int idIconIndex = cursor.getColumnIndex(COLUNA_IDICON);
                    int idIcon = cursor.getInt(idIconIndex);

                    int stRepeteMesIndex = cursor.getColumnIndex(COLUNA_STREPETE);
                    int stRepeteMes = cursor.getInt(stRepeteMesIndex);

                    int stAgendaIndex = cursor.getColumnIndex(COLUNA_STAGENDA);
                    int stAgenda = cursor.getInt(stAgendaIndex);

                    int idReferenciaIndex = cursor.getColumnIndex(COLUNA_REFERENCIA);
                    int idReferencia = cursor.getInt(idReferenciaIndex);

                    // 3.2 - Encapsular os dados da agenda em um objeto
                    Agenda agenda = new Agenda(idAgenda, dtAgenda, idIcon, dsAgenda, stRepeteMes, idReferencia, stAgenda);

                    // 3.3 - Adicionar agenda na lista
                    agendas.add(agenda);

                } while (cursor.moveToNext());
            }
        } finally {
            // 4 - Fechar o cursor
            cursor.close();
        }

        // 5 - Retornar a lista de Agendas
        return agendas;
    }

    /**
     * Leaves out ID_AGENDA, so an update keeps the row's id. The date goes in as
     * Agenda.getDateTime() text in the default locale.
     */
    private ContentValues gerarContentValuesAgenda(Agenda agenda) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_DTAGENDA, agenda.getDateTime());
        values.put(COLUNA_DSAGENDA, agenda.getDsAgenda());
        values.put(COLUNA_IDICON, agenda.getIdIcon());
        values.put(COLUNA_STREPETE, agenda.getStRepeteMes());
        values.put(COLUNA_STAGENDA, agenda.getStAgenda());
        values.put(COLUNA_REFERENCIA, agenda.getIdReferencia());

        return values;
    }

    /**
     * Holds the same columns as the update builder. Because the id is left out, AUTOINCREMENT
     * assigns it on insert.
     */
    private ContentValues gerarContentInsertValuesAgenda(Agenda agenda) {
        ContentValues values = new ContentValues();
        values.put(COLUNA_DTAGENDA, agenda.getDateTime());
        values.put(COLUNA_DSAGENDA, agenda.getDsAgenda());
        values.put(COLUNA_IDICON, agenda.getIdIcon());
        values.put(COLUNA_STREPETE, agenda.getStRepeteMes());
        values.put(COLUNA_STAGENDA, agenda.getStAgenda());
        values.put(COLUNA_REFERENCIA, agenda.getIdReferencia());

        return values;
    }

}
