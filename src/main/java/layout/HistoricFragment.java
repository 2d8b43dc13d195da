/*
 * Hosts a CalendarHistoricsView and passes each day picked in it to the listener given to
 * SetOnSelectDay.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.CalendarHistoricsView;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.pagecurl.IEventSelectDayListener;

import java.util.Calendar;

public class HistoricFragment extends Fragment {
	
	/**
	 * Read only when a day is picked, so it can be replaced at any time.
	 */
	private IEventSelectDayListener onSelectDay;
	public HistoricFragment(){
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_historic, container, false);
		((CalendarHistoricsView)layout.findViewById(R.id.calendarioHistoric)).SetOnSelectDay(new IEventSelectDayListener(){
			@Override
			public void onExecute(Calendar date_selected) {
				onSelectDay.onExecute(date_selected);
			}			
		});
		
		return layout;		
    }	
	
	public void SetOnSelectDay(IEventSelectDayListener event){
		onSelectDay = event;
	}
}
