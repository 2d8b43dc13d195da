/*
 * Shows a prayer screen. The fragment inflates its layout and loads the text of the oracao string
 * resource into its WebView as UTF-8 HTML; it keeps no state and handles no user interaction.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.gartaro.folhinha.R;

public class OracaoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oracao, container, false);

        String oracao = getResources().getString(R.string.oracao);
        WebView webView = (WebView)view.findViewById(R.id.webView);
        webView.loadData(oracao, "text/html; charset=UTF-8", null);

        return view;
    }
}
