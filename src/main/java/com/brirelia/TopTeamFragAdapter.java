/*
 * Feeds a ListView of user teams, one row per map in the list it is given. Each row shows the name
 * and points stored under TopTeamsFragment's keys, with the rank view hidden.
 */
package com.brirelia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopTeamFragAdapter extends BaseAdapter{

	private TopTeamsFragment activity;
    private ArrayList<HashMap<String, String>> data; 
    /**
     * The inflater of this adapter's screen; each adapter keeps its own.
     */
    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    
    public TopTeamFragAdapter(LayoutInflater mInflat,TopTeamsFragment a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater=mInflat;
        imageLoader=new ImageLoader(mInflat.getContext());
    }
    
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the team map, as getItemId does.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is and only its texts are rewritten; new rows are
        // inflated without a parent.
        if(convertView==null)
            vi = inflater.inflate(R.layout.topteam_row_layout, null);

        TextView teamname = (TextView)vi.findViewById(R.id.teamname); // team name
        TextView teamscore = (TextView)vi.findViewById(R.id.teamscore); // team points
        TextView teamrank = (TextView)vi.findViewById(R.id.teamrank); // rank, hidden
        
        // The position must lie below getCount, which is the size of this same list.
        HashMap<String, String> team = data.get(position);
        
        // Setting all values in listview
        teamrank.setVisibility(View.GONE);
        teamname.setText(team.get(TopTeamsFragment.KEY_NAME));
        teamscore.setText(team.get(TopTeamsFragment.KEY_POINTS));
        
        return vi;
    }
}
