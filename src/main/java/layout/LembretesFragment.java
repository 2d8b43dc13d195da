/*
 * Lists the reminders for one day, or for the whole month when the STMONTH argument is true,
 * around dtReference, and groups them under date headers. Once the list is built, the day is
 * marked through leuDia. Tapping a reminder passes its id to the listener from setOnSelected.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.agenda.AdapterAgendaDataGroup;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.gartaro.folhinha.database.ICalendario;

import java.util.Date;
import java.util.List;

public class LembretesFragment extends Fragment {
	
	IEventListener OnSelected;
	Date dtReference = new Date();
	
	public LembretesFragment(){
	}
	
	/**
	 * The query runs in onCreateView, so the date must be set before the view is created;
	 * otherwise it is the fragment's creation time.
	 */
	public void setDateReference(Date ref){
		dtReference = ref;
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lembretes, container, false);
				
		 final AdapterAgendaDataGroup adapterGroup = new AdapterAgendaDataGroup(getContext()); 
		 
		 ListView lvAgenda = (ListView) view.findViewById(R.id.lvAgenda);
		 AgendaDAO db = AgendaDAO.getInstance(view.getContext());		
		 List<Agenda> listAgenda;
		 
		 if(getArguments() != null && getArguments().getBoolean("STMONTH", false))
			  listAgenda = db.recuperarMes(dtReference);
	     else
	    	 listAgenda = db.recuperarDia(dtReference);
		 
		 
		    String sCurrentDate="";
	        // A header is added whenever an item's date text differs from the previous item's, so
	        // each date gets a single header only if the DAO returns the list in date order. Dates
	        // A, A, B give a header, A, A, then a header and B.
	        for (int i = 0; i < listAgenda.size(); i++) {
	        	if(!listAgenda.get(i).getDate().equals(sCurrentDate))
	        		adapterGroup.addSectionHeaderItem(listAgenda.get(i));
	        	
	        	adapterGroup.addItem(listAgenda.get(i));
	            sCurrentDate = listAgenda.get(i).getDate();
	        }
	        
	        lvAgenda.setAdapter(adapterGroup);
	        // leuDia is called with the reference date even when a whole month is listed.
	        db.leuDia(dtReference);
	        lvAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					ICalendario obj = adapterGroup.getItem(position);	
					
					// Only positions holding an Agenda send an id; any other ICalendario item is
					// ignored.
					if(obj instanceof Agenda){
						int idAgenda = ((Agenda)obj).getIdAgenda();
						
						if(OnSelected != null)
							OnSelected.onExecute(idAgenda);
					}
					
				}});		    
		    
			
		    return view;	
    }  

	public void setOnSelected(IEventListener event){
		OnSelected = event;
	}
}
