package com.gartaro.folhinha.widgets;

import com.gartaro.folhinha.PageFlipView.DownloadJsonAsyncTask;

import java.util.List;

/**
 * Values shared across screens and the widget: the last location the weather screen received and
 * the year's phrase list downloaded by the main screen.
 */
public class GlobalData {

    // 0 até que a tela de tempo receba uma localização
    private static double latitude;
    private static double longitude;
    // null até o download terminar, ou quando ele falha
    private static volatile List<DownloadJsonAsyncTask.FraseMes> fraseMesList;

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        GlobalData.latitude = latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        GlobalData.longitude = longitude;
    }

    public static void setFraseMesList(List<DownloadJsonAsyncTask.FraseMes> fraseMesList) {
        GlobalData.fraseMesList = fraseMesList;
    }

    /**
     * True when the list has a phrase for that day; mes counts from 1, as PageInfo gives it.
     */
    public static boolean isFrase(int mes, int dia) {
        return getFraseDia(mes, dia) != null;
    }

    /**
     * The phrase of that day, or null when there is no list yet or it has no entry for the day.
     */
    public static DownloadJsonAsyncTask.FraseDia getFraseDia(int mes, int dia) {
        List<DownloadJsonAsyncTask.FraseMes> lista = fraseMesList;
        if (lista == null)
            return null;

        for (DownloadJsonAsyncTask.FraseMes fraseMes : lista) {
            if (fraseMes.getMes() != mes)
                continue;
            for (DownloadJsonAsyncTask.FraseDia fraseDia : fraseMes.getFraseDiaList()) {
                if (fraseDia.getDia() == dia)
                    return fraseDia;
            }
        }
        return null;
    }
}
