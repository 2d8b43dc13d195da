package com.gartaro.folhinha.apitempo;

import com.gartaro.folhinha.apitempo.model.Agora;
import com.gartaro.folhinha.apitempo.model.Previsao;
import com.gartaro.folhinha.apitempo.model.Tempo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response with an "agora" object for current conditions and a "previsoes" array of
 * forecasts into a Tempo.
 */
public class JSONAgenciaIdeiasParser {

    /**
     * Given a JSON string this method decodes it and returns a Tempo object
     * with the current conditions and the forecasts.
     * 
     * @param data JSON string
     * @return Tempo object with data
     * @throws JSONException
     */
    public static Tempo getWeather(String data) throws JSONException {
        // Every key read here is required: a missing one throws JSONException and no partial Tempo
        // is returned.
        Tempo tempo = new Tempo();
        Agora agora = new Agora();

        // We create out JSONObject from the data
        JSONObject jObj = new JSONObject(data);

        // We get the "agora" object with the current conditions
        JSONObject agoraObj = getObject("agora", jObj);

        // We get agora data from the tempo object
        agora.setData_hora(getString("data_hora", agoraObj));
        // All fields are kept as strings; nothing is converted to a number here.
        agora.setDescricao(getString("descricao", agoraObj));
        agora.setTemperatura(getString("temperatura", agoraObj));
        agora.setUmidade(getString("umidade", agoraObj));
        agora.setVisibilidade(getString("visibilidade", agoraObj));
        agora.setVento_velocidade(getString("vento_velocidade", agoraObj));
        agora.setVento_direcao(getString("vento_direcao", agoraObj));
        agora.setPressao(getString("pressao", agoraObj));
        agora.setPressao_status(getString("pressao_status", agoraObj));
        agora.setNascer_do_sol(getString("nascer_do_sol", agoraObj));
        agora.setPor_do_sol(getString("por_do_sol", agoraObj));
        agora.setImagem(getString("imagem", agoraObj));

        tempo.setAgora(agora);

        // An empty "previsoes" array yields a Tempo with no forecasts added.
        JSONArray jArr = jObj.getJSONArray("previsoes");

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject obj = jArr.getJSONObject(i);

            Previsao prev = new Previsao();

            prev.setData(getString("data", obj));
            prev.setImagem(getString("imagem", obj));
            prev.setDescricao(getString("descricao", obj));
            prev.setTemperatura_max(getString(
                    "temperatura_max", obj));
            prev.setTemperatura_min(getString(
                    "temperatura_min", obj));

            // Forecasts are added in the order they appear in the array.
            tempo.getPrevisao().add(prev);
        }

        return tempo;
    }

    private static JSONObject getObject(String tagName, JSONObject jObj)
            throws JSONException {
        return jObj.getJSONObject(tagName);
    }

    private static String getString(String tagName, JSONObject jObj)
            throws JSONException {
        return jObj.getString(tagName);
    }

    private static float getFloat(String tagName, JSONObject jObj)
            throws JSONException {
        return (float) jObj.getDouble(tagName);
    }

    private static int getInt(String tagName, JSONObject jObj)
            throws JSONException {
        return jObj.getInt(tagName);
    }

}
