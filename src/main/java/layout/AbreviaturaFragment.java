/*
 * An Activity, not a Fragment, that shows the fragment_abreviaturas layout and registers a click
 * listener on its btnReturn button.
 */
package layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gartaro.folhinha.R;

public class AbreviaturaFragment extends Activity {
    private Button buttonClick;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_abreviaturas);

        // findViewById returns null when the layout has no btnReturn view, and the
        // setOnClickListener call below would then throw.
        buttonClick =  (Button) findViewById(R.id.btnReturn);

        buttonClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
