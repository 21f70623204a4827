/*
 * Fills each row of a room list from a DTOsalones: the room name, the number of connected players,
 * and a background that marks the room as usable or disabled for the current login state. Sizes
 * and text sizes come from the stored dimensions, and the login flag set at construction chooses
 * the background.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOsalones;

import java.util.ArrayList;

import txl.Chinchon.R;

public class SalonesItemAdapter extends ArrayAdapter<DTOsalones> {
	
	 	private ArrayList<DTOsalones> users;
	 	private Context context;
	    private int myWidth;
	    private int myHeight;
	    /**
	     * Login flag: the values 0 and 1 choose the rules at the end of getView, and any other
	     * value gives every room the normal box.
	     */
	    private int logged;

	    public SalonesItemAdapter(Context context, int textViewResourceId, ArrayList<DTOsalones> items, int h, int w, int loggeado) {
	    	
	        super(context, textViewResourceId, items);
	        this.users = items;
	        this.context = context;
	        
	        myWidth=w;
	        myHeight=w;
	        logged=loggeado;
	        
	    }
	    
	    @Override
	    public View getView(int pos, View convertView, ViewGroup parent) {
	    	
	        View v = convertView;

	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.lista_salones, null);
	        }
	        
	        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
	        
	        // A null entry leaves the inflated or recycled row untouched.
	        DTOsalones u = users.get(pos);
	        
	        if (u != null) {
	        	
	        	RelativeLayout rela = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
	        	
	        	ImageView check = (ImageView) v.findViewById(R.id.ilisto);
	        	
	            TextView tt = (TextView) v.findViewById(R.id.tnombre);
	            // The selected state is what lets a marquee-ellipsized TextView scroll its text.
	            tt.setSelected(true);
	            TextView bot = (TextView) v.findViewById(R.id.tconectados);
	            bot.setSelected(true);
	            
	            // With a width of 1080 the check icon is 60x60 px and both texts are 54 px.
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(myWidth/18, myWidth/18);
	            lp.bottomMargin=myHeight/140;
	            lp.leftMargin=myWidth/90;
	            lp.topMargin=myHeight/30;
	            check.setLayoutParams(lp);
	            
	            // The name takes 55% of the width and keeps the height from the XML.
	            lp = new RelativeLayout.LayoutParams(myWidth*55/100, tt.getLayoutParams().height);
	            lp.addRule(RelativeLayout.RIGHT_OF, check.getId());
	            lp.topMargin=myHeight/75;
	            lp.leftMargin=myWidth/75;
	            tt.setLayoutParams(lp);
	            tt.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	            
	            tt.setText(context.getString(R.string.l_salon) + " " + u.nombre);
	            
	            tt.setTypeface(tf);
	            
	            lp = new RelativeLayout.LayoutParams(myWidth*60/100, bot.getLayoutParams().height);
	            lp.addRule(RelativeLayout.BELOW, tt.getId());
	            lp.addRule(RelativeLayout.RIGHT_OF, check.getId());
	            lp.rightMargin=myWidth/30;
	            lp.topMargin=myHeight/85;
	            
	            bot.setLayoutParams(lp);
	            
	            bot.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	            
	            bot.setText(u.num_con + " jugs");
	            
	            bot.setGravity(Gravity.RIGHT);
	            
	            bot.setTypeface(tf);
	            
	            // sin login solo el salon 0 queda habilitado; con login, todos menos el 0
	            if (logged == 0 && u.id_salon != 0) {
	            	// For example, logged 0 with room 2, or logged 1 with room 0, gets
	            	// box_disabled.
	            	rela.setBackgroundResource(R.drawable.box_disabled);
	            }
	            
	            else if (logged == 1 && u.id_salon == 0) {
	            	rela.setBackgroundResource(R.drawable.box_disabled);
	            }
	            else {
	            	// Reached for logged 0 with room 0, for logged 1 with any other room, and for
	            	// any other flag value. Setting a background in every branch also clears a
	            	// disabled look left on a recycled row.
	            	rela.setBackgroundResource(R.drawable.box);
	            }

	        }

	        return v;
	        
	    }
}
