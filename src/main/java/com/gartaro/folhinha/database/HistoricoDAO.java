/*
 * Stores day records, each a date string and an integer status, in one SQLite table through a
 * shared instance that holds a writable database from PersistenceHelper. Writes turn a Historico
 * into column values with gerarContentValuesHistorico, and reads pass their cursor to
 * construirHistoricoPorCursor, which builds the list and closes the cursor. inserir first queries
 * the same day and status and writes only when nothing matches. Updates and deletes match on the
 * date string alone, so they touch every row of that day. fecharConexao closes the shared
 * database, and the next getInstance builds a fresh instance.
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

public class HistoricoDAO {

    public static final String NOME_TABELA = "HISTORICO";
    /**
     * The column is declared DATE, but values written are the strings from Historico.getDate() and
     * reads use getString. COLUNA_INDEX reuses it, so the index is built on this column.
     */
    public static final String COLUNA_ID = "DT_HISTORICO";
    public static final String COLUNA_STHISTORICO = "ST_HISTORICO";
    public static final String COLUNA_INDEX = COLUNA_ID;

    /**
     * There is no primary key or unique constraint, so several rows can share a date; only inserir
     * keeps out a second row with the same date and status.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS "+NOME_TABELA+
            "("+COLUNA_ID+" DATE NOT NULL," +
            COLUNA_STHISTORICO+" INTEGER"+
            ")";

    /**
     * The index name joins table and column, giving HISTORICO_DT_HISTORICO_IDX.
     */
    public static final String SCRIPT_CRIACAO_INDEX = "CREATE INDEX IF NOT EXISTS "+NOME_TABELA+"_"+COLUNA_INDEX+"_IDX ON "+NOME_TABELA+"("+COLUNA_INDEX+")";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS "+NOME_TABELA;

    private static HistoricoDAO instance;
    private SQLiteDatabase dataBase = null;

    private HistoricoDAO(Context context){
        this.dataBase = PersistenceHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Creates the single instance on first use, and again once its database was closed; other
     * calls ignore the context passed in.
     */
    public static HistoricoDAO getInstance(Context context) {
        if (instance==null || !instance.dataBase.isOpen()) instance = new HistoricoDAO(context);

        return instance;
    }

    /**
     * Overwrites date and status of every row whose date equals the Historico's date string. When
     * no row matches, nothing is written, because update never inserts.
     */
    public void salvar(Historico historico){
        String whereClause = COLUNA_ID+" =  ?";
        String[] whereArgs = {historico.getDate()};
        ContentValues contentValues = gerarContentValuesHistorico(historico);
        dataBase.update(NOME_TABELA,
                contentValues,
                whereClause,
                whereArgs);
    }

    public boolean inserir(Historico historico){

        // Rows with the same date but a different status do not block the insert.
        List<Historico> historicosDiario = recuperarDia(historico.dtHistorico,historico.stHistorico);
        if (historicosDiario.size()==0) {
            ContentValues contentValues = gerarContentValuesHistorico(historico);
            dataBase.insert(NOME_TABELA, null, contentValues);

            return true;
        }
        else
            return false;
    }

    /**
     * Lookups by Date compare the column against this yyyy-MM-dd string, so they find only rows
     * stored in that same format.
     */
    private String getDate(Date dtHistorico){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(dtHistorico);
    }

    public List<Historico> recuperarTodos(){
        Cursor cursor = dataBase.rawQuery("SELECT * FROM "+NOME_TABELA, null);
        return construirHistoricoPorCursor(cursor);

    }

    /**
     * Unlike the other overloads, this one always filters on status 0.
     */
    public List<Historico> recuperarDia(Date dtHistorico) {

        String where = "WHERE "+COLUNA_ID +"='" + getDate(dtHistorico) + "'" + " AND "+COLUNA_STHISTORICO+"=0";

        final String SQL = "SELECT * FROM "+NOME_TABELA+" "+ where;

        Cursor cursor = dataBase.rawQuery(SQL, null);
        return construirHistoricoPorCursor(cursor);
    }

    public List<Historico> recuperarDia(Date dtHistorico,int stHistorico) {

        String where = "WHERE "+COLUNA_ID +"='" + getDate(dtHistorico) + "'" + " AND "+COLUNA_STHISTORICO+"="+ stHistorico;

        final String SQL = "SELECT * FROM "+NOME_TABELA+" "+ where;

        Cursor cursor = dataBase.rawQuery(SQL, null);
        return construirHistoricoPorCursor(cursor);
    }

    /**
     * The date is bound as an argument, and the status is concatenated as a number. A null date
     * becomes the text "null" through String.valueOf and so matches no real day.
     */
    public List<Historico> recuperarDia(String sDtHistorico,int stHistorico) {

        String where = "WHERE "+COLUNA_ID +"=?" + " AND "+COLUNA_STHISTORICO+"="+ stHistorico;

        final String SQL = "SELECT * FROM "+NOME_TABELA+" "+ where;

        Cursor cursor = dataBase.rawQuery(SQL, new String[]{String.valueOf(sDtHistorico)});
        return construirHistoricoPorCursor(cursor);
    }

    /**
     * Removes every row of that day, whatever its status.
     */
    public void deletar(Historico historico){
        String whereClause = COLUNA_ID+" =  ?";
        String[] whereArgs = {historico.getDate()};
        dataBase.delete(NOME_TABELA, whereClause, whereArgs);
    }

    public void deletar(Date dtHistorico){
        String whereClause = COLUNA_ID+" =  ?";
        String[] whereArgs = {getDate(dtHistorico)};
        dataBase.delete(NOME_TABELA, whereClause, whereArgs);
    }

    public void editar(Historico historico){
        ContentValues contentValues = gerarContentValuesHistorico(historico);

        String whereClause = COLUNA_ID+" = ?";
        String[] whereArgs = {historico.getDate()};

        dataBase.update(NOME_TABELA, contentValues, whereClause, whereArgs);
    }

    /**
     * The next getInstance rebuilds the shared instance on an open database.
     */
    public void fecharConexao(){
        // Closing the connection makes the shared instance stale; getInstance checks isOpen for
        // this case.
        if (dataBase != null && dataBase.isOpen()){
            dataBase.close();
        }
    }

    /**
     * Returns an empty list for a null cursor or no rows. The cursor is always closed here, so
     * callers must not use it afterwards.
     */
    private List<Historico> construirHistoricoPorCursor(Cursor cursor){

        List<Historico> list = new ArrayList<Historico>();

        if (cursor == null){
            return list;
        }

        try{
            if (cursor.moveToFirst()){
                do {
                    // Columns are looked up by name from SELECT *, so the order of columns in the
                    // table does not matter.
                    String id = cursor.getString(cursor.getColumnIndex(COLUNA_ID));
                    int stHistorico = cursor.getInt(cursor.getColumnIndex(COLUNA_STHISTORICO));

                    Historico historico = new Historico(id,stHistorico);
                    list.add(historico);

                } while (cursor.moveToNext());
            }
        }finally {
            // Fecha o cursor
            cursor.close();
        }

        return list;
    }

    // retornar um ContentValues a partir de um objeto historico
    private ContentValues gerarContentValuesHistorico(Historico historico){
        ContentValues contentValues = new ContentValues();
        // getDate() supplies the same string that salvar, editar and deletar use in their WHERE
        // clauses.
        contentValues.put(COLUNA_ID,historico.getDate());
        contentValues.put(COLUNA_STHISTORICO,historico.getStHistorico());
        return contentValues;
    }

    public boolean containRows(){
        // Reads the whole table only to count it; returns true when at least one row exists.
        Cursor cursor = dataBase.rawQuery("SELECT * FROM "+NOME_TABELA, null);
        try {
            return (cursor.getCount() > 0);
        } finally {
            cursor.close();
        }
    }

}
