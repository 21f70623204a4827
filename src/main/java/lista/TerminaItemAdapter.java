/*
 * Fills each row of a player results list from a DTOjug: an avatar, the player's name, and a
 * right-aligned points line beneath it. All sizes are fractions of the stored width, and an avatar
 * index of -1 falls back to a placeholder image.
 */
package lista;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class TerminaItemAdapter extends ArrayAdapter<DTOjug> {
	
	 	private ArrayList<DTOjug> users;
	 	private Context context;
	    private int myWidth;
	    private int myHeight;

	    public TerminaItemAdapter(Context context, int textViewResourceId, ArrayList<DTOjug> items, int h, int w) {
	    	
	    	super(context, textViewResourceId, items);
	        this.users = items;
	        this.context = context;
	        
	        myWidth=w;
	        myHeight=w;
	        
	    }
	    
	    @Override
	    public View getView(int pos, View convertView, ViewGroup parent) {
	    	
	        View v = convertView;

	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.lista_termina, null);
	        }
	        
	        // A null entry returns the row as inflated or recycled.
	        DTOjug u = users.get(pos);
	        
	        if (u != null) {
	        	
	        	ImageView ima = (ImageView) v.findViewById(R.id.ijug);
	        	
	            TextView tjug = (TextView) v.findViewById(R.id.tjug);
	            tjug.setSelected(true);
	            TextView tpuntos = (TextView) v.findViewById(R.id.tpuntos);
	            tpuntos.setSelected(true);
	            
	            // With a width of 1080 the avatar is 108 px square, the name box is 594 px wide
	            // with 43 px text, and the points use 39 px text (8640/220 rounded down).
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(myWidth/10, myWidth/10);
	            lp.bottomMargin=myHeight/140;
	            lp.topMargin=myHeight/140;
	            ima.setLayoutParams(lp);
	            
	            // -1 marks a player with no avatar, and the sombra drawable is shown instead.
	            // Setting one of the two images on every call keeps a recycled row from showing a
	            // previous player's image.
	            if (u.ima != -1) {
	            	ima.setImageResource(Avatares.getAvatar(u.ima));
	            } else {
	            	ima.setImageResource(R.drawable.sombra);
	            }
	            
	            lp = new RelativeLayout.LayoutParams(myWidth*55/100, myHeight/20);
	            lp.addRule(RelativeLayout.RIGHT_OF, ima.getId());
	            tjug.setLayoutParams(lp);
	            tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/200);
	            
	            tjug.setText(u.nombre);
	            
	            // Points go below the name, also to the right of the avatar, and are
	            // right-aligned.
	            lp = new RelativeLayout.LayoutParams(myWidth*60/100, myHeight/20);
	            lp.addRule(RelativeLayout.BELOW, tjug.getId());
	            lp.addRule(RelativeLayout.RIGHT_OF, ima.getId());
	            tpuntos.setLayoutParams(lp);
	            
	            tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/220);
	            
	            tpuntos.setGravity(Gravity.RIGHT);
	            tpuntos.setText(u.puntos);

	        }

	        return v;
	        
	    }
}
