/*
 * Lets the user create a reminder (Agenda) or edit one, and saves it through AgendaDAO when an
 * icon in the grid is tapped. onCreateView builds the icon grid and wires the repeat radio groups
 * and the calendar button. When the arguments carry UPDATE, it loads the record named by IDAGENDA
 * into the form and locks the repetition controls. Tapping an icon checks the text and asks for
 * confirmation. It then either inserts one or more records stepped by the repeat code or
 * overwrites the edited one, and afterwards notifies the listener set through SetOnSelectDay.
 */
package layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.gartaro.folhinha.IEventListener;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.agenda.CustomGridViewAdapter;
import com.gartaro.folhinha.agenda.ItemIcon;
import com.gartaro.folhinha.database.Agenda;
import com.gartaro.folhinha.database.AgendaDAO;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AgendaFragment extends Fragment implements DatePickerDialog.OnDateSetListener{
	/**
	 * Loaded only in edit mode; the save step copies its repeat code and reference id, so an
	 * edited record keeps both.
	 */
	private Agenda agendaUpdate;
	
	private View view;
	private CustomGridViewAdapter customGridAdapter;
    private ArrayList<ItemIcon> gridArray = new ArrayList<>();
	private GridView gridView;
	public AgendaFragment(){
	}
	
	/**
	 * Called after a save, with null after inserts and with the saved Agenda after an update; it
	 * may stay null.
	 */
	private IEventListener onSelected;
	@Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_agenda, container, false);
		// Builds 27 icons, constructed with 1 through 27. The list is a field, so it is emptied
		// first when onCreateView runs again.
		gridArray.clear();
		for(int i=1;i<28;i++){
			gridArray.add(new ItemIcon(i));
		}
		
		gridView = (GridView) view.findViewById(R.id.gridViewIcones);
        // The adapter is built on gridArray, so a tapped grid position is read back as
        // gridArray.get(position) when saving.
        customGridAdapter = new CustomGridViewAdapter(this.getContext(), R.layout.agenda_item_listview_icons, gridArray);
        gridView.setAdapter(customGridAdapter);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final ScrollView svLayout = (ScrollView) view.findViewById(R.id.svLayout);
        
        //Repetições
	    final RadioGroup rgRepetirDetail = (RadioGroup) view.findViewById(R.id.rbRepetirDetailGroup);
	    RadioGroup rgRepetir = (RadioGroup) view.findViewById(R.id.rbRepetirGroup);
	    // Looks up the buttons checked in the layout's initial state; a group with nothing checked
	    // gives -1 here and the lookup below yields no button.
	    RadioButton rb = (RadioButton) view.findViewById(rgRepetir.getCheckedRadioButtonId());
	    final EditText etLembrete =  (EditText) view.findViewById(R.id.etLembrete);
	    etLembrete.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
	    
	    RadioButton rbDetail = (RadioButton) view.findViewById(rgRepetirDetail.getCheckedRadioButtonId());
	    
	    // A tag of "N" on the checked button means no repetition (0); otherwise the checked detail
	    // button's tag is parsed, so those tags must be integers. Here the value only decides
	    // whether rlRepetir starts hidden.
	    int tipoRepetir = rb.getTag().toString().equals("N") ? 0 : Integer.parseInt(rbDetail.getTag().toString());
	    if(tipoRepetir == 0)	    	
	    	view.findViewById(R.id.rlRepetir).setVisibility(View.GONE);
    	else
    		view.findViewById(R.id.rlRepetir).setVisibility(View.VISIBLE);
	    
	    // The listener sits only on the button checked at creation and fires both when it is
	    // checked and when it is unchecked; the block is hidden only when that button has tag "N"
	    // and is being checked.
	    rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	boolean stNaoRepetir = (buttonView.getTag().toString().equals("N") && isChecked) == true;
            	if(stNaoRepetir)
            		view.findViewById(R.id.rlRepetir).setVisibility(View.GONE);
            	else
            		view.findViewById(R.id.rlRepetir).setVisibility(View.VISIBLE);
            	
            	buttonView.requestFocus();
            }
        });    
	    
	    Calendar calRef = new GregorianCalendar();
	    // Edit mode: the caller passes UPDATE true and the record id as IDAGENDA.
	    if(getArguments() != null && getArguments().getBoolean("UPDATE", false)){
	    	
	    	int idAgenda = getArguments().getInt("IDAGENDA", 0);
	    	agendaUpdate = AgendaDAO.getInstance(getContext()).recuperar(idAgenda);

	    	etLembrete.setText(agendaUpdate.getDsAgenda());
	    	// 0 = nunca, 1 = semanal, 2 = mensal, 3 = anual
	    	if(agendaUpdate.getStRepeteMes() == 0)
 	    		((RadioButton)view.findViewById(R.id.rbRepeatNao)).setChecked(true);
 	    	else{
 	    		((RadioButton)view.findViewById(R.id.rbRepeatSim)).setChecked(true);
 	    		if(agendaUpdate.getStRepeteMes() == 1)
 	    			((RadioButton)view.findViewById(R.id.rbRepeatSemanal)).setChecked(true);
 	    		else if(agendaUpdate.getStRepeteMes() == 2)
 	    			((RadioButton)view.findViewById(R.id.rbRepeatMensal)).setChecked(true);
 	    		else if(agendaUpdate.getStRepeteMes() == 3)
 	    			((RadioButton)view.findViewById(R.id.rbRepeatAnual)).setChecked(true);
 	    	}
 	    	((RadioButton)view.findViewById(R.id.rbRepeatSemanal)).setEnabled(false);
 	    	((RadioButton)view.findViewById(R.id.rbRepeatMensal)).setEnabled(false);
 	    	((RadioButton)view.findViewById(R.id.rbRepeatAnual)).setEnabled(false);
 	    	((EditText)view.findViewById(R.id.etNumVezes)).setEnabled(false);
 	    	((RadioButton)view.findViewById(R.id.rbRepeatSim)).setEnabled(false);
	    	((RadioButton)view.findViewById(R.id.rbRepeatNao)).setEnabled(false);
	    	
	    	calRef.setTime(agendaUpdate.getDtAgenda());
	    	// Calendar.MONTH and DatePicker both count months from 0, so the values pass across
	    	// unchanged; no change listener is attached.
	    	datePicker.init(calRef.get(Calendar.YEAR), calRef.get(Calendar.MONTH), calRef.get(Calendar.DAY_OF_MONTH), null);
	    }	    
	    
	    ImageView icon = (ImageView) view.findViewById(R.id.ivCalendar);
	    icon.setClickable(true);
	    icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				  // The dialog opens on the inline picker's date, and its callback writes the
				  // chosen date back into that picker, which is where the save step reads it.
				  int mYear = datePicker.getYear();
		          int mMonth = datePicker.getMonth();
		          int mDay = datePicker.getDayOfMonth();
		          System.out.println("the selected "+mDay);
		          DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
		        	    @Override
		        	    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		        	    	datePicker.init(year,monthOfYear,dayOfMonth,null);
		        	    }
		        	},mYear,mMonth,mDay);

		        	dpd.setThemeDark(false);
		        	dpd.showYearPickerFirst(false);
		        	dpd.setAccentColor(Color.parseColor("#c53d3d"));
		        	
		        	dpd.setTitle("Select Date From DatePickerDialog");  
		        	// The dialog is an androidx DialogFragment, shown by the activity's fragment manager.
		        	dpd.show(AgendaFragment.this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
			}});
	    
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override 
	        public void onItemClick(AdapterView<?> parent, final View viewItem, final int position, long id) {
	        	// Saving needs reminder text: with none, a snackbar is shown, the form scrolls to
	        	// the top, and no dialog opens.
	        	if(etLembrete.getText().length() == 0){
        	    	Snackbar.make(view, "Digite algum lembrete para salvar!", Snackbar.LENGTH_LONG)
        	        .setAction("Action", null).show();
        	    	
        	    	svLayout.fullScroll(ScrollView.FOCUS_UP);
        	    	return;
	        	}
        
	        	final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Atenção!");
                builder.setMessage("Deseja salvar e sair?");
                builder.setPositiveButton("Sim",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nRegistros is how many records the insert path writes. A blank count
						// field gives -1, unparsable text leaves 1, values above 365 are cut to
						// 365, 0 becomes 1, and negative numbers stay. For example, "400" gives
						// 365 and "abc" gives 1.
						int nRegistros = 1;
						boolean insert =  (getArguments() != null && getArguments().getBoolean("UPDATE", false)) == false;
						int idIcone = gridArray.get(position).getIdIcon();
						// Built from the picker's year, month and day only, so the time is
						// midnight in the default time zone.
						GregorianCalendar calendario = new GregorianCalendar(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
						RadioGroup rgRepetir = (RadioGroup) view.findViewById(R.id.rbRepetirGroup);
					    RadioGroup rgRepetirDetail = (RadioGroup) view.findViewById(R.id.rbRepetirDetailGroup);
					    RadioButton rbDetail = (RadioButton) view.findViewById(rgRepetirDetail.getCheckedRadioButtonId());
						
						int tipoRepetir = 0;
						
					    // The repeat code is read again from the current selection, not taken from
					    // the value computed at creation.
					    if(((RadioButton) view.findViewById(rgRepetir.getCheckedRadioButtonId())).getTag().toString().equals("N") == false){
						    tipoRepetir = Integer.parseInt(rbDetail.getTag().toString());
					    }					   
					    
					    EditText etNumVezes = (EditText) view.findViewById(R.id.etNumVezes);
					    
					    if(etNumVezes.getText().toString().trim().length() == 0)
					    	nRegistros = -1;
					    else{
					    	nRegistros = 1;
					    	
					    	try{
					    		nRegistros = Integer.parseInt(etNumVezes.getText().toString());
					    	}catch(Exception ie){}

					    	if(nRegistros > 365)
					    		nRegistros = 365;
					    	else if(nRegistros == 0)
					    		nRegistros = 1;
					    }
					    
			    		int refAgenda = 0;
			    		
			    		AgendaDAO database = AgendaDAO.getInstance(getContext());			    		
						if(insert){
							// calendario is advanced in place, so steps add up: the first pass
							// adds nothing and each later one moves one step past the previous
							// record. A weekly series of three records starting on the 3rd falls
							// on the 3rd, 10th and 17th. With code 0 no case matches and every
							// record gets the same date.
							for(int i=0;i<nRegistros;i++){
							    switch (tipoRepetir) {
					            case 1:{ // semanal
					            	calendario.add(Calendar.DATE, i == 0 ? 0 : 7);
					                break;
					            }
					            case 2:{ // mensal
					            	// One month on for each later record, on the chosen day or the
					            	// month's last when it is shorter: 31 Mar, 30 Apr, 31 May.
					                int day = datePicker.getDayOfMonth();
					                calendario.add(Calendar.MONTH, i == 0 ? 0 : 1);
					                calendario.set(Calendar.DATE, Math.min(day, calendario.getActualMaximum(Calendar.DAY_OF_MONTH)));
					                break;
					            }
					            case 3:{ // anual
					            	// Calendar.add pins the day when the target month is shorter,
					            	// so 29 Feb becomes 28 Feb the next year and stays on 28 Feb
					            	// after that.
					            	calendario.add(Calendar.YEAR, i == 0 ? 0 : 1);
					                break;
					            }
							    }
							    
					    		// Each looped record is stored with repeat code 0 and carries
					    		// refAgenda, so the series is a set of separate dated records tied
					    		// together by that value.
					    		Agenda agenda = new Agenda(calendario.getTime(),idIcone,etLembrete.getText().toString(), 0,refAgenda,0);
					    		database.inserir(agenda);
					    		
					    		// While refAgenda is still 0, the reference read back from the
					    		// record after inserir becomes refAgenda. That record is saved
					    		// again with it, and each later record is built with it.
					    		if(refAgenda == 0){
					    			refAgenda = agenda.getIdReferencia();
					    			agenda.setIdReferencia(refAgenda);
					    			
					    			database.salvar(agenda);
					    		}
							}
							// A blank count skips the loop and writes a single record that stores
							// the repeat code itself, with reference 0.
							if(nRegistros < 0){
								Agenda agenda = new Agenda(calendario.getTime(),idIcone,etLembrete.getText().toString(), tipoRepetir,0,0);
								database.inserir(agenda);
							}
							
							if(onSelected != null)
								onSelected.onExecute(null);
						}
						else{
							// The update replaces date, icon and text but copies the repeat code
							// and reference from the loaded record; setIdAgenda gives the new
							// object the edited record's id before salvar.
							Agenda agenda = new Agenda(calendario.getTime(),idIcone,etLembrete.getText().toString(), agendaUpdate.getStRepeteMes(),agendaUpdate.getIdReferencia(),0);
							agenda.setIdAgenda(getArguments().getInt("IDAGENDA", 0));
							
							database.salvar(agenda);
							
							if(onSelected != null){
								onSelected.onExecute(agenda);
							}
						}						
						dialog.dismiss();
					}
                });
                builder.setNegativeButton("Não",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                
                AlertDialog alert = builder.create();
                alert.show();
	        }
	    });
	    
	    return view;
    }
	
	/**
	 * The callback is read only when a save completes, so it can be set or replaced at any time
	 * before that.
	 */
	public void SetOnSelectDay(IEventListener onSelectListener){
		onSelected = onSelectListener;
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
	}
}
