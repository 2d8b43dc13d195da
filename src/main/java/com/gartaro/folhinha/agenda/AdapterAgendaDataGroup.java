/*
 * Backs a list of agenda entries grouped under date headers. Callers append rows in display order
 * with addItem or addSectionHeaderItem, and header positions go into a sorted set so
 * getItemViewType can tell the two row kinds apart. getView inflates one of two layouts per kind
 * and caches a holder in the view's tag for recycling. It then fills the holder from the Agenda at
 * that position: reminder text, icon and repeat marker for items, and year, day and weekday-month
 * for headers.
 */
package com.gartaro.folhinha.agenda;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaro.folhinha.R;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.ICalendario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

public class AdapterAgendaDataGroup extends BaseAdapter {

    /**
     * These values index ListView's per-type recycle pools, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private ArrayList<ICalendario> mData = new ArrayList<ICalendario>();
    /**
     * Indexes into mData that are headers; an index is only recorded at insert time, so it stays
     * correct only while rows are appended and never removed or reordered.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private LayoutInflater mInflater;

    public AdapterAgendaDataGroup(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final ICalendario item) {
        mData.add(item);
        // Each append refreshes the list, so bulk loading triggers one refresh per row.
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final ICalendario item) {
        mData.add(item);
        // size() - 1 is the index just added; after two items, the first header is recorded as 2.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, so that a recycled convertView always comes
        // from the same type and its tag cast below matches.
        return 2; 
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ICalendario getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holderItem = null;
        ViewHolderGroup holderGroup = null;
        IViewAgenda holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = null;
            switch (type) {
                case TYPE_ITEM:
                    holderItem = new ViewHolderItem();
                    convertView = mInflater.inflate(R.layout.agenda_item_listview_detail,
                        null);
                    holderItem.ivIcon = (ImageView) convertView.findViewById(R.id.ivIconLembrete);
                    holderItem.tvLembrete = (TextView) convertView.findViewById(R.id.tvLembrete);
                    holderItem.ivRepeat = (ImageView) convertView.findViewById(R.id.ivRepeat);
                    holder = holderItem;
                    break;
                case TYPE_SEPARATOR:
                    holderGroup = new ViewHolderGroup();
                    convertView = mInflater.inflate(R.layout.agenda_item_listview_data,
                            null);
                    holderGroup.tvAno = (TextView) convertView.findViewById(R.id.tvYear);
                    holderGroup.tvMes = (TextView) convertView.findViewById(R.id.tvMonth);
                    holderGroup.tvDia = (TextView) convertView.findViewById(R.id.tvDay);
                    holder = holderGroup;
                    break;
            }
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (IViewAgenda) convertView.getTag();
        }

        // Any exception while filling, such as a cast to Agenda that fails, leaves the row showing
        // its freshly inflated or previously recycled content.
        try {
            String lembrete = "";
            if (type == TYPE_ITEM) {
                holderItem = (ViewHolderItem) holder;
                // Records which row and agenda id this holder now shows, since recycling reuses
                // holders across positions.
                holderItem.index = position;
                Calendar cal = Calendar.getInstance();
                cal.setTime(((Agenda) mData.get(position)).getDtAgenda());
                SimpleDateFormat sdfWeekDay = new SimpleDateFormat("EEEE");
                holderItem.idAgenda = ((Agenda) mData.get(position)).getIdAgenda();
                // A repeat value of 1 prefixes the weekday name, 2 the day of month, 3 both, and
                // other values nothing; a date on the 5th with value 2 gives "Dia 5:\n" before the
                // description.
                if (((Agenda) mData.get(position)).getStRepeteMes() == 1) {
                    lembrete = Captalize(sdfWeekDay.format(cal.getTime())) + ":\n";
                } else if (((Agenda) mData.get(position)).getStRepeteMes() == 2) {
                    lembrete = "Dia " + String.format("%d", cal.get(Calendar.DAY_OF_MONTH)) + ":\n";
                } else if (((Agenda) mData.get(position)).getStRepeteMes() == 3) {
                    lembrete = "Dia " + String.format("%d", cal.get(Calendar.DAY_OF_MONTH)) + ", " + Captalize(sdfWeekDay.format(cal.getTime())) + ":\n";
                }
                holderItem.tvLembrete.setText(lembrete + ((Agenda) mData.get(position)).getDsAgenda());
                // The icon is looked up by the name "icon_agenda_" plus idIcon, so idIcon 3
                // resolves the drawable icon_agenda_3.
                holderItem.ivIcon.setImageResource(getDrawable(convertView.getContext(), "icon_agenda_" + ((Agenda) mData.get(position)).getIdIcon()));
                // Any positive repeat value shows the marker; INVISIBLE rather than GONE keeps the
                // row layout from shifting.
                if (((Agenda) mData.get(position)).getStRepeteMes() > 0) {
                    holderItem.ivRepeat.setVisibility(View.VISIBLE);
                }else{
                    holderItem.ivRepeat.setVisibility(View.INVISIBLE);
                }
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(((Agenda) mData.get(position)).getDtAgenda());
                holderGroup = (ViewHolderGroup) holder;

                holderGroup.tvAno.setText("");
                holderGroup.tvDia.setText("");
                // "LLLL" is the standalone month name and "EEEE" the full weekday, both in the
                // default locale.
                SimpleDateFormat sdfMonth = new SimpleDateFormat("LLLL");
                SimpleDateFormat sdfWeekDay = new SimpleDateFormat("EEEE");

                holderGroup.tvAno.setText(String.format("%d",cal.get(Calendar.YEAR)));
                holderGroup.tvDia.setText(String.format("%d",cal.get(Calendar.DAY_OF_MONTH)));
                holderGroup.tvMes.setText(Captalize(sdfWeekDay.format(cal.getTime())) + " - " + Captalize(sdfMonth.format(cal.getTime())));
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    public int getDrawable(Context ctx, String name) {
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when no drawable has that name.
        return resources.getIdentifier(name, "drawable",
                ctx.getPackageName());
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; an empty string throws,
     * which getView's catch absorbs.
     */
    private String Captalize(String s) {
        StringBuilder builder = new StringBuilder(s);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    /**
     * Holder for reminder rows; idAgenda and index identify the entry the row currently displays.
     */
    public static class ViewHolderItem implements IViewAgenda {
        public TextView tvLembrete;
        public ImageView ivIcon;
        public int index;
        public ImageView ivRepeat;
        public int idAgenda;
    }

    /**
     * Holder for date header rows.
     */
    public static class ViewHolderGroup implements IViewAgenda {
        public TextView tvAno;
        public TextView tvMes;
        public TextView tvDia;
    }
    
    /**
     * Marker type so either holder can be stored in and read from a view tag through one variable.
     */
    public static interface IViewAgenda {

    }
}
