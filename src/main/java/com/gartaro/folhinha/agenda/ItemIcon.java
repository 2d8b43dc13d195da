package com.gartaro.folhinha.agenda;

/**
 * One cell of the reminder icon grid; idIcon n stands for drawable "icon_agenda_n".
 */
public class ItemIcon {

    private int idIcon;

    public ItemIcon(int idIcon) {
        this.idIcon = idIcon;
    }

    public int getIdIcon() {
        return idIcon;
    }
}
