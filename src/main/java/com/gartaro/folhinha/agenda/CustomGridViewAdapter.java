/*
 * Each grid cell is inflated only when no recycled view is offered, its ImageView is cached in a
 * ViewHolder stored as the view's tag, and the icon is looked up by drawable name each time a
 * position is bound.
 */
package com.gartaro.folhinha.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.gartaro.folhinha.R;

import java.util.ArrayList;

/**
 * Adapter of the reminder icon grid: each cell is the given layout with drawable
 * "icon_agenda_<idIcon>" in its ImageView ivLembreteIcon.
 */
public class CustomGridViewAdapter extends ArrayAdapter<ItemIcon> {

    private Context context;
    private int layoutResourceId;
    /**
     * getView reads each cell's icon from this list by position.
     */
    private ArrayList<ItemIcon> data;

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<ItemIcon> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
        // once per inflated cell.
        if (convertView == null) {
            // The parent is passed so the layout's params apply, but not attached, since the grid
            // adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivLembreteIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getIdentifier returns 0 when no drawable has that name, which clears the image
        holder.ivIcon.setImageResource(getDrawable("icon_agenda_" + data.get(position).getIdIcon()));
        return convertView;
    }

    /**
     * Looks the resource up by name at run time; idIcon 3 gives "icon_agenda_3".
     */
    private int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    static class ViewHolder {
        ImageView ivIcon;
    }
}
