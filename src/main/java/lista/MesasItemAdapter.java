/*
 * Binds each DTOmesa in the list to a row inflated from R.layout.lista_mesas. Each row shows up to
 * four player slots in a two-by-two grid, each with an avatar, a name, a points line and an admin
 * badge, plus a footer with the player count, bot count and point limit. Every size, margin and
 * text size is computed at bind time as a fraction of the width given to the constructor, so the
 * row scales with that width instead of with XML dimensions. Recycled rows are reused, and every
 * visibility getView may hide is set again on each bind.
 */
package lista;

import android.content.Context;
import android.graphics.Color;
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

import dto.DTOmesa;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class MesasItemAdapter extends ArrayAdapter<DTOmesa> {
	/**
	 * Same list handed to the ArrayAdapter superclass; getView reads rows from it by position.
	 */
	private ArrayList<DTOmesa> users;
	private Context context;
	private int myWidth;
	private int myHeight;
	private int logged;

	
	public MesasItemAdapter (Context context, int textViewResourceId, ArrayList<DTOmesa> users, int i, int widthActivity, int loggeado) {
        super(context, textViewResourceId, users);
        this.users = users;
        this.context = context;
        myWidth = widthActivity;
        // Height is copied from width, so every "height" fraction below is really a fraction of
        // the width.
        myHeight = myWidth;
        logged = loggeado;
    }
    
	/**
	 * Builds one row: takes the recycled view or inflates a new one, lays out the four slots and
	 * the footer, then hides slots beyond num_jugs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	if (v == null) {
    		// Inflated with a null parent, so the root's XML layout params are not applied; the
    		// child params set below do the positioning.
    		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lista_mesas, null);
    	}
        // The font is loaded from assets on every getView call, once per row bind.
        Typeface typeDef = Typeface.createFromAsset(context.getAssets(),"fonts/BRLNSDB.TTF");
        // When the entry is null, the row is returned untouched: stale data on a recycled view, or
        // the XML defaults on a new one.
        DTOmesa o = users.get(position);
        if (o != null) {
        	
        	ImageView ilinea = (ImageView) v.findViewById(R.id.ilinea);
        	ImageView ibots = (ImageView) v.findViewById(R.id.ibots);
        	ImageView ilimite = (ImageView) v.findViewById(R.id.ilimite);
        	ImageView ijugs = (ImageView) v.findViewById(R.id.ijugs);
        	TextView tbots = (TextView) v.findViewById(R.id.tbots);
        	TextView tlimite = (TextView) v.findViewById(R.id.tlimite);
        	TextView tjugs = (TextView) v.findViewById(R.id.tjugs);
        	ImageView iadmin0 = (ImageView) v.findViewById(R.id.iadmin0);
        	ImageView iadmin1 = (ImageView) v.findViewById(R.id.iadmin1);
        	ImageView iadmin2 = (ImageView) v.findViewById(R.id.iadmin2);
        	ImageView iadmin3 = (ImageView) v.findViewById(R.id.iadmin3);
        	ImageView ijug0 = (ImageView) v.findViewById(R.id.ijug0);
            ImageView ijug1 = (ImageView) v.findViewById(R.id.ijug1);
            ImageView ijug2 = (ImageView) v.findViewById(R.id.ijug2);
            ImageView ijug3 = (ImageView) v.findViewById(R.id.ijug3);
            TextView tjug0 = (TextView) v.findViewById(R.id.tjug0);
            TextView tjug1 = (TextView) v.findViewById(R.id.tjug1);
            TextView tjug2 = (TextView) v.findViewById(R.id.tjug2);
            TextView tjug3 = (TextView) v.findViewById(R.id.tjug3);
            TextView pjug0 = (TextView) v.findViewById(R.id.pjug0);
            TextView pjug1 = (TextView) v.findViewById(R.id.pjug1);
            TextView pjug2 = (TextView) v.findViewById(R.id.pjug2);
            TextView pjug3 = (TextView) v.findViewById(R.id.pjug3);
        	
            // Slot 0, top-left. With width 720 the avatar is 80x80 px with left margin 8 and
            // top/bottom margins 5.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(myWidth/9, myWidth / 9);
        	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;
        	lp.topMargin = myHeight / 140;
	    	ijug0.setLayoutParams(lp);
	    	// An imas value of -1 marks an empty seat and shows the sombra drawable; any other
	    	// value is resolved through Avatares.getAvatar.
	    	if (o.imas[0] != -1) ijug0.setImageResource(Avatares.getAvatar(o.imas[0]));
	    	else ijug0.setImageResource(R.drawable.sombra);

        	lp = new RelativeLayout.LayoutParams(myWidth/9, myWidth / 9);
        	// Slot 1 sits in the same column, directly below slot 0.
        	lp.addRule(RelativeLayout.BELOW, ijug0.getId());
        	lp.leftMargin = myWidth / 90;
        	lp.topMargin = myHeight / 140;
	    	ijug1.setLayoutParams(lp);
	    	if (o.imas[1] != -1) ijug1.setImageResource(Avatares.getAvatar(o.imas[1]));
	    	else ijug1.setImageResource(R.drawable.sombra);
	    				   
	    	// Name box is three avatar widths wide and width/11 tall: 240x65 px at width 720.
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;	    	
	    	tjug0.setLayoutParams(lp);
	    	tjug0.setGravity(Gravity.CENTER_VERTICAL);
	    	// Size is given in raw pixels, 5% of the width (36 px at 720), so it ignores the
	    	// user's font scale.
	    	tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	    	tjug0.setText(o.nombres[0]);
	    	// The seat whose index equals o.admin is drawn in gold; every other name uses the pale
	    	// colour.
	    	if (o.admin == 0) tjug0.setTextColor(Color.rgb(247,181,0));
	    	else tjug0.setTextColor(Color.rgb(240,251,207));
	    	tjug0.setTypeface(typeDef);
	    	
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug1.getId());
	    	// Anchored right of the lower avatar and below tjug0, with a width/45 top margin (16
	    	// px at 720).
	    	lp.addRule(RelativeLayout.BELOW, tjug0.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;	 
        	lp.topMargin = myHeight / 45;
	    	tjug1.setLayoutParams(lp);
	    	tjug1.setGravity(Gravity.CENTER_VERTICAL);
	    	tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	    	tjug1.setText(o.nombres[1]);
	    	if (o.admin == 1) tjug1.setTextColor(Color.rgb(247,181,0));
	    	else tjug1.setTextColor(Color.rgb(240,251,207));
	    	tjug1.setTypeface(typeDef);
	    	
	    	// Shares tjug0's anchor and is pushed down by width/24 (30 px at 720), so it overlaps
	    	// the lower part of the name box in the same column.
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug0.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;	    	
	        lp.topMargin = myHeight / 24;
	    	pjug0.setLayoutParams(lp);
	    	pjug0.setGravity(Gravity.CENTER_VERTICAL);
	    	pjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	// %,d uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English
	    	// locale; -1 is still formatted but hidden below.
	    	pjug0.setText(String.format("%,d",o.puntos[0]));
	    	pjug0.setTypeface(typeDef);
	    	// Points are shown only when the value is not -1 and the name has no '#'. nombres[0]
	    	// must be non-null here because contains is called on it.
	    	if ((o.puntos[0] != -1)&&(!o.nombres[0].contains("#"))) pjug0.setVisibility(View.VISIBLE);
	    	else pjug0.setVisibility(View.INVISIBLE);
	    	
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug1.getId());
	    	lp.addRule(RelativeLayout.BELOW, tjug0.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;	 
        	// Same column as tjug1, pushed down by width/16 (45 px at 720).
        	lp.topMargin = myHeight / 16;
	    	pjug1.setLayoutParams(lp);
	    	pjug1.setGravity(Gravity.CENTER_VERTICAL);
	    	pjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	pjug1.setText(String.format("%,d",o.puntos[1]));
	    	pjug1.setTypeface(typeDef);
	    	if ((o.puntos[1] != -1)&&(!o.nombres[1].contains("#"))) pjug1.setVisibility(View.VISIBLE);
	    	else pjug1.setVisibility(View.INVISIBLE);

        	// Slot 2 starts the second column, placed right of slot 0's name box.
        	lp = new RelativeLayout.LayoutParams(myWidth / 9, myWidth / 9);
        	lp.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
        	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;
	    	lp.topMargin = myHeight / 140;
        	ijug2.setLayoutParams(lp);
	    	if (o.imas[2] != -1) ijug2.setImageResource(Avatares.getAvatar(o.imas[2]));
	    	else ijug2.setImageResource(R.drawable.sombra);
        	
        	// Slot 3 is below the first avatar row and right of slot 1's name box.
        	lp = new RelativeLayout.LayoutParams(myWidth / 9, myWidth / 9);
        	lp.addRule(RelativeLayout.BELOW, ijug0.getId());
        	lp.addRule(RelativeLayout.RIGHT_OF, tjug1.getId());
        	lp.leftMargin = myWidth / 90;
	    	lp.topMargin = myHeight / 140;
        	ijug3.setLayoutParams(lp);
	    	if (o.imas[3] != -1) ijug3.setImageResource(Avatares.getAvatar(o.imas[3]));
	    	else ijug3.setImageResource(R.drawable.sombra);
       				   
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug2.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;	
	    	tjug2.setLayoutParams(lp);
	    	tjug2.setGravity(Gravity.CENTER_VERTICAL);
	    	tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	    	tjug2.setText(o.nombres[2]);
	    	if (o.admin == 2) tjug2.setTextColor(Color.rgb(247,181,0));
	    	else tjug2.setTextColor(Color.rgb(240,251,207));
	    	tjug2.setTypeface(typeDef);
	         
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug3.getId());
	    	lp.addRule(RelativeLayout.BELOW, tjug2.getId());
	    	lp.leftMargin = myWidth / 90;
	    	lp.topMargin = myHeight / 140;
	       	// Only this second assignment reaches the layout, giving the same width/45 offset used
	       	// for tjug1.
	       	lp.topMargin = myHeight / 45;
	    	tjug3.setLayoutParams(lp);
	    	tjug3.setGravity(Gravity.CENTER_VERTICAL);
	    	tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
	    	tjug3.setText(o.nombres[3]);
	    	if (o.admin == 3) tjug3.setTextColor(Color.rgb(247,181,0));
	    	else tjug3.setTextColor(Color.rgb(240,251,207));
	    	tjug3.setTypeface(typeDef);
	    	
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug2.getId());
	    	lp.bottomMargin = myHeight / 140;
        	lp.leftMargin = myWidth / 90;
	        lp.topMargin = myHeight / 24;
	    	pjug2.setLayoutParams(lp);
	    	pjug2.setGravity(Gravity.CENTER_VERTICAL);
	    	pjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	pjug2.setText(String.format("%,d",o.puntos[2]));
	    	pjug2.setTypeface(typeDef);
	    	if ((o.puntos[2] != -1)&&(!o.nombres[2].contains("#"))) pjug2.setVisibility(View.VISIBLE);
	    	else pjug2.setVisibility(View.INVISIBLE);
	    	
	    	lp = new RelativeLayout.LayoutParams((myWidth / 9)*3, myHeight / 11);
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijug3.getId());
	    	lp.addRule(RelativeLayout.BELOW, tjug2.getId());
	    	lp.leftMargin = myWidth / 90;
	    	lp.topMargin = myHeight / 140;
	    	// As with tjug3, the later width/16 value is the one applied, matching pjug1.
	    	lp.topMargin = myHeight / 16;
	    	pjug3.setLayoutParams(lp);
	    	pjug3.setGravity(Gravity.CENTER_VERTICAL);
	    	pjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	pjug3.setText(String.format("%,d",o.puntos[3]));
	    	pjug3.setTypeface(typeDef);
	    	if ((o.puntos[3] != -1)&&(!o.nombres[3].contains("#"))) pjug3.setVisibility(View.VISIBLE);
	    	else pjug3.setVisibility(View.INVISIBLE);

	    	// Full-width divider, width/300 tall (2 px at 720), placed below the lower avatar row.
	    	// Every footer view anchors BELOW it.
	    	lp = new RelativeLayout.LayoutParams(myWidth, myHeight / 300);
	    	lp.addRule(RelativeLayout.BELOW, ijug1.getId());
	    	ilinea.setLayoutParams(lp);
	    	
	    	// Footer icons are width/20 square (36 px at 720), spaced by width/20 and chained left
	    	// to right through RIGHT_OF rules.
	    	lp = new RelativeLayout.LayoutParams(myWidth/20, myWidth / 20);
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.leftMargin = myWidth / 20;
	    	ijugs.setLayoutParams(lp);
	    	
	    	// Copying the current params keeps only their width and height, so the XML sizes
	    	// survive while position comes from the rules added here.
	    	lp = new RelativeLayout.LayoutParams(tjugs.getLayoutParams());
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.addRule(RelativeLayout.RIGHT_OF, ijugs.getId());
	    	lp.leftMargin = myWidth / 80;
	    	tjugs.setLayoutParams(lp);
	    	tjugs.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	// Footer counts are shown as "x " followed by the number, e.g. "x 3".
	    	tjugs.setText("x "+o.num_jugs);
	    	tjugs.setTypeface(typeDef);
	    	
	    	lp = new RelativeLayout.LayoutParams(myWidth/20, myWidth / 20);
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.addRule(RelativeLayout.RIGHT_OF, tjugs.getId());
	    	lp.leftMargin = myWidth / 20;
	    	ibots.setLayoutParams(lp);
	    	
	    	lp = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
	    	lp.leftMargin = myWidth / 80;
	    	tbots.setLayoutParams(lp);
	    	tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	tbots.setText("x "+o.num_bots);
	    	tbots.setTypeface(typeDef);
	    	
	    	// Limit icon is slightly smaller at width/21 and nudged down by width/300 to line up
	    	// with its neighbours.
	    	lp = new RelativeLayout.LayoutParams(myWidth/21, myWidth / 21);
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.addRule(RelativeLayout.RIGHT_OF, tbots.getId());
	    	lp.leftMargin = myWidth / 20;
	    	lp.topMargin = myHeight / 300;
	    	ilimite.setLayoutParams(lp);
	    	
	    	lp = new RelativeLayout.LayoutParams(tlimite.getLayoutParams());
	    	lp.addRule(RelativeLayout.BELOW, ilinea.getId());
	    	lp.addRule(RelativeLayout.RIGHT_OF, ilimite.getId());
	    	lp.leftMargin = myWidth / 80;
	    	tlimite.setLayoutParams(lp);
	    	tlimite.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
	    	tlimite.setText("x "+o.limite_puntos);
	    	tlimite.setTypeface(typeDef);
	    	
	    	// Admin badge is width/30 square (24 px at 720). No anchor rule is set, so the margins
	    	// alone place it.
	    	lp = new RelativeLayout.LayoutParams(myWidth / 30, myWidth / 30);
	    	
	    	lp.bottomMargin = myHeight / 140;
	    	// Left = 8 + (80 − 24) = 64 and top = 5 + 56 = 61 at width 720. This puts the badge's
	    	// edges on the avatar's right and bottom edges (88 and 85), in its bottom-right
	    	// corner.
	    	lp.leftMargin = myWidth / 90 + (myWidth / 9 - myWidth / 30);
	    	lp.topMargin = myHeight / 140 + (myWidth / 9 - myWidth / 30);
	    	iadmin0.setLayoutParams(lp);
	    	// The badge overlaps the avatar, so it is raised in drawing order to stay on top of
	    	// it.
	    	iadmin0.bringToFront();
	    	// Only the badge whose index equals o.admin is visible. An admin value outside 0 to 3
	    	// leaves all four badges hidden.
	    	if (o.admin != 0) iadmin0.setVisibility(View.INVISIBLE);
	    	else iadmin0.setVisibility(View.VISIBLE);     	
	    	
	    	lp = new RelativeLayout.LayoutParams(myWidth / 30, myWidth / 30);
        	// Same corner offset as iadmin0, measured from below the first avatar row so it lands
        	// on slot 1's avatar.
        	lp.addRule(RelativeLayout.BELOW, ijug0.getId());
	    	lp.leftMargin = myWidth / 90 + (myWidth / 9 - myWidth / 30);
	    	lp.topMargin = myHeight / 140 + (myWidth / 9 - myWidth / 30);
	    	iadmin1.setLayoutParams(lp);
	    	iadmin1.bringToFront();
	    	if (o.admin != 1) iadmin1.setVisibility(View.INVISIBLE);
	    	else iadmin1.setVisibility(View.VISIBLE);     	
	    	  
	    	lp = new RelativeLayout.LayoutParams(myWidth / 30, myWidth / 30);
	    	lp.addRule(RelativeLayout.RIGHT_OF, tjug0.getId());
	    	lp.bottomMargin = myHeight / 140;
	    	lp.leftMargin = myWidth / 90 + (myWidth / 9 - myWidth / 30);
	    	lp.topMargin = myHeight / 140 + (myWidth / 9 - myWidth / 30);
	    	iadmin2.setLayoutParams(lp);
	    	iadmin2.bringToFront();
	    	if (o.admin != 2) iadmin2.setVisibility(View.INVISIBLE);
	    	else iadmin2.setVisibility(View.VISIBLE);     	

	    	lp = new RelativeLayout.LayoutParams(myWidth / 30, myWidth / 30);
        	lp.addRule(RelativeLayout.BELOW, ijug0.getId());
        	lp.addRule(RelativeLayout.RIGHT_OF, tjug1.getId());
	    	lp.leftMargin = myWidth / 90 + (myWidth / 9 - myWidth / 30);
	    	lp.topMargin = myHeight / 140 + (myWidth / 9 - myWidth / 30);
	    	iadmin3.setLayoutParams(lp);
	    	iadmin3.bringToFront();
	    	if (o.admin != 3) iadmin3.setVisibility(View.INVISIBLE);
	    	else iadmin3.setVisibility(View.VISIBLE); 		    	
	    	
	    	// Slots 2 and 3 are made visible again before the count check, because a recycled row
	    	// may have hidden them for a smaller table.
	    	tjug2.setVisibility(View.VISIBLE);
	    	tjug3.setVisibility(View.VISIBLE);
	    	ijug2.setVisibility(View.VISIBLE);
	    	ijug3.setVisibility(View.VISIBLE);
	    	
	    	// Three players hide slot 3, and two hide slots 2 and 3, badges and points included.
	    	// Any other count leaves all four slots as set above.
	    	if (o.num_jugs == 3) { 
		    	pjug3.setVisibility(View.INVISIBLE);
	    		tjug3.setVisibility(View.INVISIBLE);
	    		ijug3.setVisibility(View.INVISIBLE);
		    	iadmin3.setVisibility(View.INVISIBLE);
	    	}
	    	else if (o.num_jugs == 2) { 
		    	pjug2.setVisibility(View.INVISIBLE);
		    	pjug3.setVisibility(View.INVISIBLE);
	    		tjug2.setVisibility(View.INVISIBLE);
	    		tjug3.setVisibility(View.INVISIBLE);
	    		ijug2.setVisibility(View.INVISIBLE);
	    		ijug3.setVisibility(View.INVISIBLE);
		    	iadmin2.setVisibility(View.INVISIBLE);
		    	iadmin3.setVisibility(View.INVISIBLE);
	    	}
        }    	
        // Returns the same view that was bound, whether it was recycled or newly inflated.
        return v;
    }
	
	
}
