/*
 * Settings fragment with two checkboxes that choose grid or list style for VOD. The choice is
 * stored in the "vodPreferences" shared preferences under "vodstyle", as "gridstyle" or
 * "liststyle". The boxes show the stored value when the view is created, and each click writes its
 * value and unchecks the other box, so at most one stays checked.
 */
package app.cyvato.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.shtv.familys23.R;

public class VodStyleFragment extends Fragment
{
    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle_ = getArguments();
        if (bundle_ != null)
        {
            bundle_.getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_vod_screen_options,container,false);
        try {
            final CheckBox selected_grid=(CheckBox)view.findViewById(R.id.grid_checkbox);
            final CheckBox selected_list=(CheckBox)view.findViewById(R.id.list_checkbox);
            SharedPreferences vodPreferences=getActivity().getSharedPreferences("vodPreferences",0);
            // With nothing stored, the default empty string matches neither value, so both boxes
            // start unchecked.
            String vodstyle=vodPreferences.getString("vodstyle","");
            if(vodstyle.equals("gridstyle")){selected_grid.setChecked(true);}
            if(vodstyle.equals("liststyle")){selected_list.setChecked(true);}
            selected_grid.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){SharedPreferences vodPreferences_=getActivity().getSharedPreferences("vodPreferences",0);
                    // commit writes synchronously, so the style is saved before this click handler
                    // returns.
                    SharedPreferences.Editor vodEdit=vodPreferences_.edit();vodEdit.putString("vodstyle","gridstyle");vodEdit.commit();
                    // Clicking a box that is already checked toggles it off, but its style is
                    // still written, so the preference keeps the value of the last box clicked.
                    if(selected_list.isChecked()){selected_list.setChecked(false);}}});
            selected_list.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){SharedPreferences vodPreferences_=getActivity().getSharedPreferences("vodPreferences",0);
                    SharedPreferences.Editor vodEdit=vodPreferences_.edit();vodEdit.putString("vodstyle","liststyle");vodEdit.commit();
                    if(selected_grid.isChecked()){selected_grid.setChecked(false);}}});}
        catch(Exception e){e.printStackTrace();}
        return view; }
}
