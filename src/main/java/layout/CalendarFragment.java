/*
 * Shows the twelve months of one year, each in its own CalendarView, and forwards a month
 * selection to the listener set through setOnSelectMonth. onCreateView takes the year from
 * Util.GetCalendarAtivo, fills the views through setCalendario and prints the year in tvAno.
 * setCalendario reads the inflated view field, so it works only after onCreateView has run.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.CalendarView;
import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.Util;

import java.util.Calendar;

public class CalendarFragment extends Fragment {
	private View view;
	private IEventListener onSelectMonth;
	public CalendarFragment(){}
	private int addYears = 0;
	@Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_calendar, container, false);
		
		int ano = Util.GetCalendarAtivo().get(Calendar.YEAR);
		
		setCalendario(ano);
		
		TextView tvAno = (TextView) view.findViewById(R.id.tvAno);
		// Concatenating with an empty string turns the int into its decimal text.
		tvAno.setText(""+ano);
			
	    return view;		
    }
	
	public void setCalendario(int ano){	
		// All twelve views share one listener, which checks onSelectMonth only when a month is
		// picked. The callback may therefore be registered after the views are filled, and
		// selections made before that are dropped.
		IEventListener mesSelected = new IEventListener(){
			@Override
			public void onExecute(Object obj) {
				if(onSelectMonth != null)
					onSelectMonth.onExecute(obj);
				
			}};
		
		 // Month indexes follow Calendar.MONTH, 0 for January through 11 for December, matching
		 // the calendarioM0 to calendarioM11 ids.
		 CalendarView cv0 = (CalendarView) view.findViewById(R.id.calendarioM0);
		 cv0.setCalendar(GetCalendar(ano,0)); 
		 cv0.setOnSelected(mesSelected);
		 CalendarView cv1 = (CalendarView) view.findViewById(R.id.calendarioM1);
		 cv1.setCalendar(GetCalendar(ano,1));
		 cv1.setOnSelected(mesSelected);
		 CalendarView cv2 = (CalendarView) view.findViewById(R.id.calendarioM2);
		 cv2.setCalendar(GetCalendar(ano,2));
		 cv2.setOnSelected(mesSelected);
		 CalendarView cv3 = (CalendarView) view.findViewById(R.id.calendarioM3);
		 cv3.setCalendar(GetCalendar(ano,3));
		 cv3.setOnSelected(mesSelected);
		 CalendarView cv4 = (CalendarView) view.findViewById(R.id.calendarioM4);
		 cv4.setCalendar(GetCalendar(ano,4));
		 cv4.setOnSelected(mesSelected);
		 CalendarView cv5 = (CalendarView) view.findViewById(R.id.calendarioM5);
		 cv5.setCalendar(GetCalendar(ano,5));
		 cv5.setOnSelected(mesSelected);
		 CalendarView cv6 = (CalendarView) view.findViewById(R.id.calendarioM6);
		 cv6.setCalendar(GetCalendar(ano,6));
		 cv6.setOnSelected(mesSelected);
		 CalendarView cv7 = (CalendarView) view.findViewById(R.id.calendarioM7);
		 cv7.setCalendar(GetCalendar(ano,7));
		 cv7.setOnSelected(mesSelected);
		 CalendarView cv8 = (CalendarView) view.findViewById(R.id.calendarioM8);
		 cv8.setCalendar(GetCalendar(ano,8));
		 cv8.setOnSelected(mesSelected);
		 CalendarView cv9 = (CalendarView) view.findViewById(R.id.calendarioM9);
		 cv9.setCalendar(GetCalendar(ano,9));
		 cv9.setOnSelected(mesSelected);
		 CalendarView cv10 = (CalendarView) view.findViewById(R.id.calendarioM10);
		 cv10.setCalendar(GetCalendar(ano,10));
		 cv10.setOnSelected(mesSelected);
		 CalendarView cv11 = (CalendarView) view.findViewById(R.id.calendarioM11);
		 cv11.setCalendar(GetCalendar(ano,11));
		 cv11.setOnSelected(mesSelected);	
	} 
	
	/**
	 * Returns a Calendar on the first of the given month, keeping the current time of day. All
	 * three fields are set before any is read, so today's day cannot roll the month over: on the
	 * 31st, month 1 still gives 1 February.
	 */
	private Calendar GetCalendar(int anoRef, int mesRef){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR,anoRef);
        cal.set(Calendar.MONTH,mesRef);
        cal.set(Calendar.DAY_OF_MONTH,1);
        
        return cal;
	}
	
	public void setOnSelectMonth(IEventListener event){
		onSelectMonth = event;
	}
}
