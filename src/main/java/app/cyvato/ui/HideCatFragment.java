/*
 * Fragment that shows a parent-password form before the hidden-categories screen opens.
 * onCreateView picks one of three layouts: TV when HomeActivity.isTvDevice says so, else tablet
 * according to the isTablet resource, else mobile. It then attaches a ParentPasswordClickListener
 * to the send button. isTablet and metrics are kept as fields because that listener reads them on
 * click to choose which activity to start, so onCreateView must run before any click.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.telbetor.cyvato.HomeActivity;
import com.shtv.familys23.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class HideCatFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        View view;
        metrics = new DisplayMetrics();
        // Fills metrics so that densityDpi is available both for the TV check here and for the
        // click listener later.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)) {
            view  = inflater.inflate(R.layout.fragment_hide_cat_tv, container, false);
        }else if (isTablet) {
            view  = inflater.inflate(R.layout.fragment_hide_cat, container, false);
        } else {
            view  = inflater.inflate(R.layout.fragment_hide_cat_mobile, container, false);
        }
        // If the chosen layout lacks either view, the listener is not attached and the exception
        // is only logged; the inflated view is still returned.
        try {
            EditText passin = (EditText) view
                    .findViewById(R.id.parent_pass_et);
            Button passchk = (Button) view
                    .findViewById(R.id.req_send_button);
            passchk.setOnClickListener(new ParentPasswordClickListener(this, passin));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }


}
